// Stand-in for the XQuery engine's provider of referenceable nodes: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.io.pushdown.FieldSet;

/**
 * A provider of nodes whose current node other steps can read.
 */
public interface Refinable
{
   /**
    * Emit the code that pushes the sequence that stands on the current node.
    */
   public void reference( ByteCodeOutputStream stream, CompilerCache cache);

   /**
    * Get the parts of the nodes that the provider delivers.
    */
   public Included getIncluded();

   /**
    * The parts of the nodes that a refinable delivers.
    */
   public interface Included
   {
      /**
       * Get the fields that a queriable must deliver for them.
       */
      public FieldSet asFieldSet();
   }
}
