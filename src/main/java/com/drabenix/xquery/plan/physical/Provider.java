// Stand-in for the XQuery engine's value-producing plan step: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import java.util.List;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.language.XQueryExpression;

/**
 * A plan step whose code produces the items of an expression for the step
 * that consumes them.  The code of a singleton leaves its value on the
 * operand stack: a TypedValue, or another Item.  The code of any other
 * provider leaves a cursor (an Item, null when there is none) and under it
 * nothing, over it an int status that is not zero when the cursor stands on
 * an item; the consumer gets the next item by jumping back to the provider
 * with {@link #takeControl}, with the operand stack as the provider's code
 * found it.
 */
public interface Provider
    extends PhysicalStep
{
   /**
    * Tell whether the code leaves one value rather than a cursor and a status.
    */
   public boolean isSingleton();

   /**
    * Tell the provider what its consumer needs of it, as flags.  The stand-in
    * reads 2: the consumer resets the provider to read it again.  Consumers
    * also ask for 4 (nodes read through an Iterable) and 8 (nodes to filter);
    * 0 asks for nothing.
    */
   public void require( int requirements);

   /**
    * Tell whether the provider's current node can be referenced as a
    * {@link Refinable}.
    */
   public boolean isRefinable();

   /**
    * Emit the code that makes the provider ready to produce its items again.
    */
   public void reset( CompilerCache cache, ByteCodeOutputStream stream);

   /**
    * Emit the code that {@link #reset} emits for this provider itself.
    */
   public void resetProvider( CompilerCache cache, ByteCodeOutputStream stream);

   /**
    * Complete a goto that was just written so that it jumps to where the
    * provider's code gets its next item.
    */
   public void takeControl( ByteCodeOutputStream stream);

   /**
    * Get the index of the queriable whose documents the provider reads, or -1.
    */
   public int getQueriableIndex();

   /**
    * Get the source of the provider's items, {@link Source#MULTI_SOURCED} or
    * null when it has none.
    */
   public Source getOrigin();

   /**
    * Add the sources of the provider's items to a list.
    */
   public void addOrigins( List<Source> origins);

   /**
    * Get the code of the type of the provider's items: 12 is xs:boolean, 0 is
    * any item.
    */
   public int getType();

   /**
    * Get the provider whose items this one passes on changed, or null.
    */
   public Provider mutates();

   /**
    * Get the expression the provider comes from, for messages.
    */
   public XQueryExpression getLexicalForm();
}
