// Stand-in for the XQuery engine's push-down of a comparison to a constant: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical.pushdown;

import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.ConstructorInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.codegen.VarReference;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.io.pushdown.SimpleRestriction;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.operator.Operator;
import com.drabenix.xquery.plan.physical.AbstractPhysicalStep;
import com.drabenix.xquery.plan.physical.Constant;
import com.drabenix.xquery.plan.physical.External;
import com.drabenix.xquery.plan.physical.Refinable;
import com.drabenix.xquery.plan.physical.functions.Argument;
import com.drabenix.xquery.streaming.StreamingQueriable;

/**
 * A restriction of the items of a refinable to those that compare to a
 * value, made as a {@link SimpleRestriction} for a queriable to apply.  The
 * preamble makes the restriction; the code defines its value and hands it
 * on to the queriable of the context document, the one source of the
 * stand-in, which takes it back at the clean-up.  The stand-in does not use
 * the positions, conditions and references.
 */
public class RestrictSimple
    extends AbstractPhysicalStep
{
   private static final ConstructorInfo SIMPLE_RESTRICTION =
      new ConstructorInfo( SimpleRestriction.CLASS, new Class<?>[] { Operator.class });

   private static final MethodInfo HAND_ON = new MethodInfo( new ClassInfo( RestrictSimple.class), "handOn",
      SimpleRestriction.class, void.class);

   private final Operator m_operator;

   private final int m_dataTypeId;

   private final TypedValue m_operand;

   private VarReference m_restriction;

   /**
    * Create a restriction.
    *
    * @param lexicalForm the comparison, for messages
    * @param start the first position of the restricted items
    * @param end the last position of the restricted items
    * @param item the refinable whose items are restricted
    * @param conditions the conditions of the restriction
    * @param comparisonOperand which operand of the comparison the items are
    * @param references the references of the comparison
    * @param isDynamic whether the value is completed when the query runs
    * @param dataTypeId the type of the value, a TypedValue type id
    * @param operator the comparison
    * @param operand the value
    */
   public RestrictSimple( XQueryExpression lexicalForm, int start, int end, Refinable item, int conditions,
      int comparisonOperand, MetaReferenceSet references, boolean isDynamic, int dataTypeId, Operator operator,
      TypedValue operand)
   {
      super( lexicalForm);
      m_operator = operator;
      m_dataTypeId = dataTypeId;
      m_operand = operand;
   }

   public void setup( CompilerCache cache)
   {
      m_restriction = VarReference.create( SimpleRestriction.CLASS, cache);
   }

   public ByteCodeOutputStream preamble( CompilerCache cache, ByteCodeOutputStream stream)
   {
      stream.newObject( SimpleRestriction.CLASS);
      stream.dup();
      stream.push( (Object) m_operator);
      stream.invoke( SIMPLE_RESTRICTION);
      stream.store( m_restriction);
      return stream;
   }

   public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
   {
      stream.load( m_restriction);
      stream.dup();
      defineConstantValues( stream, cache);
      stream.invoke( HAND_ON);
      return stream;
   }

   public void cleanUp( CompilerCache cache, ByteCodeOutputStream stream)
   {
      stream.push( (Object) null);
      stream.invoke( HAND_ON);
   }

   /**
    * Hand a restriction on to the queriable of the context document, if the
    * query has one, for the items it is asked for next.  Called by the
    * generated code.
    *
    * @param restriction the restriction, or null for none
    */
   public static void handOn( SimpleRestriction restriction)
   {
      Queriable queriable = StaticContext.getInstance().getQueriable( 0);

      if (queriable instanceof StreamingQueriable)
      {
         ((StreamingQueriable) queriable).restrict( restriction);
      }
   }

   public short getStackUsage()
   {
      return 8;
   }

   public short getStackNetUsage()
   {
      return 0;
   }

   /**
    * Emit the code that defines the value of the restriction: [restriction]
    * to [].
    */
   protected void defineConstantValues( ByteCodeOutputStream stream, CompilerCache cache)
   {
      Constant.push( stream, getLexicalForm(), m_operand.getTypeId(), m_operand);
      stream.invoke( SimpleRestriction.DEFINE);
   }

   /**
    * Emit the code that checks the value of an external variable: it must be
    * one value of the restriction's type.  [value] to [value].
    */
   protected void typeCheck( CompilerCache cache, ByteCodeOutputStream stream, External external)
   {
      cache.pushQueryRuntime( stream);
      stream.swap();
      stream.push( (Object)null);
      stream.push( m_dataTypeId);
      stream.push( getLexicalForm());
      stream.push( getLexicalForm());
      stream.invoke( Argument.CONVERT);
   }
}
