// Stand-in for the XQuery engine's compile-time constant: only the members the full-text extension calls.
package com.drabenix.xquery.compile;

import com.drabenix.util.Stack;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.common.SchemaDefinition;
import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.compile.types.ItemType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.Constant;
import com.drabenix.xquery.plan.physical.Provider;

/**
 * A constant of a query, known when the query is compiled: one atomic
 * value, or the empty sequence when the value is empty.
 */
public class LiteralExpression
    extends Expression
{
   /**
    * The id of this class.
    */
   public static final int CLASS_ID = getUniqueClassId();

   private final TypedValue m_value;

   /**
    * Create a constant whose lexical form is the text of its value.
    *
    * @param value its value; an empty value is the empty sequence
    */
   public LiteralExpression( TypedValue value)
   {
      this( new XQueryExpression( value.getTypeId() == TypedValue.TYPE_STRING ? '"' + value.toString() + '"'
                                  : value.toString(), 0, 0), value);
   }

   /**
    * Create a constant.
    *
    * @param lexical its lexical form
    * @param value its value; an empty value is the empty sequence
    */
   public LiteralExpression( XQueryExpression lexical, TypedValue value)
   {
      super( lexical);
      m_value = value;
      setSequenceType( value.isEmpty() ? new SequenceType( null, 0, 0) : new SequenceType( getItemType( value), 1, 1));
   }

   /**
    * Get the value of the constant.
    */
   public TypedValue getValue()
   {
      return m_value;
   }

   public int getClassId()
   {
      return CLASS_ID;
   }

   /**
    * A constant is known when the query is compiled.
    */
   @Override
   public boolean isStatic()
   {
      return true;
   }

   /**
    * A constant has one item, or none for the empty sequence.
    */
   @Override
   public int getCount()
   {
      return m_value.isEmpty() ? 0 : 1;
   }

   public Sequence simplify()
   {
      return this;
   }

   /**
    * A constant refers to nothing.
    */
   public void setBase( MetaReferenceSet onStack, boolean forIteration, SchemaDefinition schema,
      Stack<MetaReferenceSet> inlineables)
   {
   }

   public Sequence inline( MetaReferenceSet inlineables)
   {
      return this;
   }

   /**
    * A constant never changes, so it is its own copy.
    */
   public Sequence copy()
   {
      return this;
   }

   /**
    * A constant uses no position.
    */
   public boolean containsPositionTest()
   {
      return false;
   }

   /**
    * Translate into a step that provides the value.
    */
   public Provider translate( ExecutionPlan plan, Provider in)
   {
      Constant constant = new Constant( getLexicalValue(), m_value);

      plan.add( constant);
      return constant;
   }

   /**
    * Get the type of an atomic value by its type id.
    */
   private static ItemType getItemType( TypedValue value)
   {
      switch (value.getTypeId())
      {
         case TypedValue.TYPE_INTEGER:
            return BaseAtomicType.XS_INTEGER;
         case TypedValue.TYPE_BOOLEAN:
            return BaseAtomicType.XS_BOOLEAN;
         case TypedValue.TYPE_DOUBLE:
            return BaseAtomicType.XS_DOUBLE;
         default:
            return BaseAtomicType.XS_STRING;
      }
   }
}
