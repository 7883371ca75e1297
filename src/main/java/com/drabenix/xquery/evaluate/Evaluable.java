// Stand-in for the XQuery engine's own expressions: the base of the expressions the stand-in evaluates itself.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.util.Stack;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSDouble;
import com.drabenix.xquery.common.SchemaDefinition;
import com.drabenix.xquery.compile.Expression;
import com.drabenix.xquery.compile.LiteralExpression;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.Provider;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the expressions that the stand-in evaluates by walking the
 * tree: each computes its items in a dynamic context.  Its operands may be
 * any expressions of the tree.  In a plan, such an expression is a step
 * whose code calls back into the evaluator ({@link EvaluationStep}).
 */
public abstract class Evaluable
    extends Expression
    implements Cloneable
{
   /**
    * The id of the stand-in's own expressions.
    */
   public static final int CLASS_ID = getUniqueClassId();

   private Sequence[] m_operands;

   private boolean m_isAtomized;

   /**
    * Create an expression.
    *
    * @param lexical its lexical form
    * @param type its static type
    * @param operands its operands
    */
   protected Evaluable( XQueryExpression lexical, SequenceType type, Sequence... operands)
   {
      super( lexical);
      setSequenceType( type);
      m_operands = operands;
   }

   /**
    * Compute the items of the expression.
    */
   protected abstract List<Item> compute( DynamicContext context) throws TLException;

   /**
    * Get an operand.
    */
   protected final Sequence getOperand( int index)
   {
      return m_operands[index];
   }

   /**
    * Get the number of operands.
    */
   protected final int getOperandCount()
   {
      return m_operands.length;
   }

   /**
    * Evaluate an expression of the tree: a constant, or an expression of
    * the stand-in.
    */
   public static List<Item> evaluate( Sequence expression, DynamicContext context) throws TLException
   {
      if (expression instanceof LiteralExpression)
      {
         TypedValue value = ((LiteralExpression) expression).getValue();

         return value.isEmpty() ? List.of() : List.of( value);
      }
      Evaluable evaluable = (Evaluable) expression;
      List<Item> items = evaluable.compute( context);

      return evaluable.m_isAtomized ? atomize( items) : items;
   }

   /**
    * Get the typed values of items, as fn:data does.
    */
   public static List<Item> atomize( List<Item> items) throws TLException
   {
      List<Item> values = new ArrayList<Item>( items.size());

      for (Item item : items)
      {
         values.add( item.getTypedValue());
      }
      return values;
   }

   /**
    * Get the effective boolean value of items: false for none, true when
    * the first is a node, else the boolean, string or number value of the
    * only item.
    *
    * @throws TLException when there are several atomic values
    */
   public static boolean effectiveBooleanValue( List<Item> items) throws TLException
   {
      if (items.isEmpty() || !items.get( 0).isAtomic())
      {
         return !items.isEmpty();
      }
      if (items.size() > 1)
      {
         throw new QueryException( "FORG0006", "A sequence of several atomic values has no boolean value.");
      }
      TypedValue value = (TypedValue) items.get( 0);

      switch (value.getTypeId())
      {
         case TypedValue.TYPE_BOOLEAN:
            return ((XSBoolean) value).getBooleanValue();
         case TypedValue.TYPE_INTEGER:
         case TypedValue.TYPE_LONG:
         case TypedValue.TYPE_DOUBLE:
            double number = new XSDouble( value).getDoubleValue();

            return number != 0 && !Double.isNaN( number);
         default:
            return value.length() > 0;
      }
   }

   public int getClassId()
   {
      return CLASS_ID;
   }

   public Sequence simplify() throws TLException
   {
      for (int i = 0; i < m_operands.length; i++)
      {
         m_operands[i] = m_operands[i].simplify();
      }
      return this;
   }

   public void setBase( MetaReferenceSet onStack, boolean forIteration, SchemaDefinition schema,
      Stack<MetaReferenceSet> inlineables) throws TLException
   {
      for (Sequence operand : m_operands)
      {
         operand.setBase( onStack, forIteration, schema, inlineables);
      }
   }

   public Sequence inline( MetaReferenceSet inlineables) throws TLException
   {
      for (int i = 0; i < m_operands.length; i++)
      {
         m_operands[i] = m_operands[i].inline( inlineables);
      }
      return this;
   }

   public Sequence copy() throws TLException
   {
      Evaluable copy;

      try
      {
         copy = (Evaluable) clone();
      }
      catch (CloneNotSupportedException e)
      {
         throw new AssertionError( e);
      }
      copy.m_operands = new Sequence[m_operands.length];
      for (int i = 0; i < m_operands.length; i++)
      {
         copy.m_operands[i] = m_operands[i].copy();
      }
      return copy;
   }

   @Override
   public void setIsUnordered( boolean isUnordered)
   {
      for (Sequence operand : m_operands)
      {
         operand.setIsUnordered( isUnordered);
      }
   }

   public boolean containsPositionTest()
   {
      for (Sequence operand : m_operands)
      {
         if (operand.containsPositionTest())
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Atomize the items when the expression is evaluated.
    */
   @Override
   public void callFnData() throws TLException
   {
      super.callFnData();
      m_isAtomized = true;
   }

   /**
    * Translate into a step whose code evaluates the expression.
    */
   public Provider translate( ExecutionPlan plan, Provider in)
   {
      EvaluationStep step = new EvaluationStep( this);

      plan.add( step);
      return step;
   }
}
