// Stand-in for the XQuery engine's base of generated query classes: only the members the full-text extension calls.
package com.drabenix.xquery.codegen;

import com.drabenix.error.TLException;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.io.InputSequence;

/**
 * The base of the classes that {@link CodeGenerator} generates.  The
 * generated methods hold the query runtime in the local
 * {@link #DYNAMIC_INDEX} and the output in {@link #OUTPUT_INDEX}.
 */
public abstract class XQueryClassInstance
{
   /**
    * The local variable of the generated method that holds the query runtime.
    */
   public static final VarReference DYNAMIC_INDEX = new VarReference( 1, new ClassInfo( QueryRuntime.class));

   /**
    * The local variable of the generated method that holds the output.
    */
   public static final VarReference OUTPUT_INDEX = new VarReference( 2, new ClassInfo( OutputSequence.class));

   /**
    * The first local variable slot that is free for the plan steps.
    */
   static final int FIRST_FREE_INDEX = 3;

   /**
    * The objects that the generated code pushes as constants, by index.
    */
   protected final Object[] m_constants;

   /**
    * Initialize the generated instance.
    *
    * @param constants the objects that the generated code pushes as constants
    */
   protected XQueryClassInstance( Object[] constants)
   {
      m_constants = constants;
   }

   /**
    * Run the preamble of the generated code, once in a query run before its
    * first evaluation: set its variables up and create what its steps use.
    *
    * @param runtime the query runtime
    * @param output where the result goes
    * @throws TLException when the query fails
    */
   public abstract void preamble( QueryRuntime runtime, OutputSequence output) throws TLException;

   /**
    * Run the code of an evaluation: the plan's result goes to the output,
    * one item at a time.
    *
    * @param runtime the query runtime
    * @param output where the result goes
    * @throws TLException when the query fails
    */
   public abstract void body( QueryRuntime runtime, OutputSequence output) throws TLException;

   /**
    * Run the clean-up of the generated code, once when the query run ends.
    *
    * @param runtime the query runtime
    * @param output where the result goes
    * @throws TLException when the query fails
    */
   public abstract void cleanUp( QueryRuntime runtime, OutputSequence output) throws TLException;

   /**
    * Store one result item into the output: the current node or value of a
    * sequence with all its content, or an atomic value.  An empty value is the
    * empty sequence and stores nothing.  Called by the generated code.
    *
    * @param item an Item, or null for no item
    * @param output where the item goes
    * @throws TLException when the output fails
    */
   public static void store( Object item, OutputSequence output) throws TLException
   {
      if (item instanceof InputSequence)
      {
         ((InputSequence) item).storeAll( output, 0);
      }
      else if (item != null)
      {
         TypedValue value = ((Item) item).getTypedValue();

         if (!value.isEmpty())
         {
            output.storeTypedValue( value);
         }
      }
   }
}
