// Stand-in for the XQuery engine's node-iterable sequence: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import com.drabenix.error.TLException;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;

/**
 * A sequence whose current item can be read node by node.
 */
public interface Iterable
{
   /** Descriptor of this interface for generated code. */
   public static final ClassInfo CLASS = new ClassInfo( Iterable.class);

   /** Descriptor of {@link #useIteration(boolean)} for generated code. */
   public static final MethodInfo USE_ITERATION = new MethodInfo( CLASS, "useIteration", boolean.class, void.class);

   /**
    * Get an iterator over the nodes of the sequence's current item; it
    * follows the sequence as it moves to other items.
    */
   public NodeIterator getIterator();

   /**
    * Tell the sequence whether it will be read through
    * {@link #getIterator()} rather than item by item.
    */
   public void useIteration( boolean enable) throws TLException;
}
