// Stand-in for the XQuery engine's redirected output sequence: only the members the full-text extension calls.
package com.drabenix.xquery.module.custom;

import com.drabenix.error.TLException;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;

/**
 * An output sequence that an operator writes into and that passes what it
 * makes of the events on into another output.
 */
public interface RedirectOutputSequence
    extends OutputSequence
{
   /** Descriptor of this interface for generated code. */
   public static final ClassInfo CLASS = new ClassInfo( RedirectOutputSequence.class);

   /** Descriptor of {@link #target(OutputSequence, int)} for generated code. */
   public static final MethodInfo TARGET = new MethodInfo( CLASS, "target",
      new Class<?>[] { OutputSequence.class, int.class }, void.class);

   /**
    * Set the output that the events go on into, at a depth.
    *
    * @param out the output
    * @param depth the depth in <code>out</code> of the events stored at
    *        depth 0
    */
   public void target( OutputSequence out, int depth) throws TLException;
}
