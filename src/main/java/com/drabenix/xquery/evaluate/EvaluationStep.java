// Stand-in for the XQuery engine's plan step of its own expressions: the code calls back into the evaluator.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.codegen.VarReference;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.types.ItemType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.ProxiedIOSequence;
import com.drabenix.xquery.plan.physical.AbstractProvider;
import com.drabenix.xquery.plan.physical.External;

import java.util.List;

/**
 * The provider of an expression that the stand-in evaluates itself: its
 * code calls the evaluator with the query runtime, which is the
 * {@link DynamicContext} of the evaluation.  The expression is a singleton
 * when its type is exactly one atomic value; its code then leaves the
 * value.  Otherwise it leaves a cursor over the items and the status of
 * the cursor, and gets the next item when its consumer jumps back.
 */
public class EvaluationStep
    extends AbstractProvider
    implements External
{
   private static final ClassInfo CLASS = new ClassInfo( EvaluationStep.class);

   private static final Class<?>[] PARAMETERS = { Sequence.class, QueryRuntime.class };

   private static final MethodInfo VALUE = new MethodInfo( CLASS, "value", PARAMETERS, TypedValue.class);

   private static final MethodInfo SEQUENCE = new MethodInfo( CLASS, "sequence", PARAMETERS, InputSequence.class);

   private final Sequence m_expression;

   private final boolean m_isSingleton;

   private VarReference m_cursor;

   /**
    * Create the step of an expression, a singleton when its type is exactly
    * one atomic value.
    */
   public EvaluationStep( Sequence expression)
   {
      this( expression, isAtomicValue( expression.getSequenceType()));
   }

   /**
    * Create the step of an expression.
    *
    * @param isSingleton whether the step gives the typed value of the first
    *        item only
    */
   public EvaluationStep( Sequence expression, boolean isSingleton)
   {
      super( expression.getLexicalValue());
      m_expression = expression;
      m_isSingleton = isSingleton;
      m_setsEntryPoint = !m_isSingleton;
   }

   private static boolean isAtomicValue( SequenceType type)
   {
      ItemType itemType = type.lowestCommonAncestor();

      return itemType != null && type.matches( new SequenceType( itemType, 1, 1)) && itemType.getNodeType() == 0
             && itemType != com.drabenix.xquery.compile.types.Item.ITEM;
   }

   /**
    * Evaluate an expression to one atomic value.  Called by the generated
    * code.
    *
    * @return the value of the first item, or an empty value
    */
   public static TypedValue value( Sequence expression, QueryRuntime runtime) throws TLException
   {
      List<Item> items = Evaluable.evaluate( expression, (DynamicContext) runtime);

      return items.isEmpty() ? new XSString() : items.get( 0).getTypedValue();
   }

   /**
    * Evaluate an expression to a sequence, before its first item.  Called
    * by the generated code.
    */
   public static InputSequence sequence( Sequence expression, QueryRuntime runtime) throws TLException
   {
      ProxiedIOSequence sequence = new ProxiedIOSequence( runtime);

      for (Item item : Evaluable.evaluate( expression, (DynamicContext) runtime))
      {
         Node.store( item, sequence);
      }
      sequence.setComplete();
      return sequence;
   }

   /**
    * Get the expression that the step evaluates.
    */
   public Sequence getExpression()
   {
      return m_expression;
   }

   public boolean isSingleton()
   {
      return m_isSingleton;
   }

   /**
    * [] to [value]: the typed value of the first item, as the value of an
    * external variable is read.
    */
   public void accessTypedValue( CompilerCache cache, ByteCodeOutputStream stream)
   {
      stream.push( (Object) m_expression);
      cache.pushQueryRuntime( stream);
      stream.invoke( VALUE);
   }

   public void setup( CompilerCache cache)
   {
      if (!m_isSingleton)
      {
         m_cursor = VarReference.create( InputSequence.CLASS, cache);
      }
   }

   /**
    * [] to [value], or to [cursor, status].
    */
   public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
   {
      stream.push( (Object) m_expression);
      cache.pushQueryRuntime( stream);
      if (m_isSingleton)
      {
         stream.invoke( VALUE);
         return stream;
      }
      stream.invoke( SEQUENCE);
      stream.store( m_cursor);
      setEntryPoint( stream, cache);
      stream.load( m_cursor);
      stream.dup();
      stream.invoke( InputSequence.NEXT);
      return stream;
   }

   public short getStackUsage()
   {
      return 3;
   }

   public short getStackNetUsage()
   {
      return (short) (m_isSingleton ? 1 : 2);
   }
}
