// Stand-in for the XQuery engine's compile-time expression interface: only the members the full-text extension calls.
package com.drabenix.xquery.compile;

import com.drabenix.error.TLException;
import com.drabenix.util.Stack;
import com.drabenix.xquery.common.SchemaDefinition;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.Provider;

/**
 * A node of the compile-time expression tree of a query: an expression
 * that gives a sequence of items.
 */
public interface Sequence
{
   /**
    * Get the id of the expression's class, see
    * {@link Expression#getUniqueClassId()}.
    */
   public int getClassId();

   /**
    * Simplify the expression and its operands.
    *
    * @return the expression to use in place of this one
    */
   public Sequence simplify() throws TLException;

   /**
    * Resolve what the expression refers to, before it is translated.
    *
    * @param onStack the references in scope
    * @param forIteration whether the expression is iterated over
    * @param schema the schema that gives default types, or null
    * @param inlineables the references that may be inlined, innermost last
    */
   public void setBase( MetaReferenceSet onStack, boolean forIteration, SchemaDefinition schema,
      Stack<MetaReferenceSet> inlineables) throws TLException;

   /**
    * Inline the references of a set into the expression.
    *
    * @return the expression to use in place of this one
    */
   public Sequence inline( MetaReferenceSet inlineables) throws TLException;

   /**
    * Get a deep copy of the expression.
    */
   public Sequence copy() throws TLException;

   /**
    * Translate the expression into the steps of a plan.
    *
    * @param plan the plan the steps are added to
    * @param in the provider of the context items, or null
    * @return the step that provides the expression's value
    */
   public Provider translate( ExecutionPlan plan, Provider in) throws TLException;

   /**
    * Get the number of parts of the expression as they are known when the
    * query is compiled: 0 for the empty sequence, the number of members of a
    * sequence constructor, 1 for any other expression.
    */
   public int getCount();

   /**
    * Get a part of the expression, see {@link #getCount()}.
    */
   public Sequence itemAt( int index);

   /**
    * Tell whether the value is known when the query is compiled; such an
    * expression is a {@link LiteralExpression}.
    */
   public boolean isStatic();

   /**
    * Get the static type of the expression.
    */
   public SequenceType getSequenceType();

   /**
    * Get the lexical form of the expression, for messages.
    */
   public XQueryExpression getLexicalValue();

   /**
    * Tell the expression whether the order of its items matters.
    */
   public void setIsUnordered( boolean isUnordered);

   /**
    * Tell whether the expression uses the position of the context item.
    */
   public boolean containsPositionTest();

   /**
    * Atomize the value of the expression, as fn:data does.
    */
   public void callFnData() throws TLException;

   /**
    * Tell whether the expression is of a kind: 9 is a full-text selection.
    */
   public boolean is( int type);
}
