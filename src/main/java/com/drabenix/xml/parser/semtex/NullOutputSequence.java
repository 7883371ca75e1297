// Stand-in for the XQuery engine's discarding output sequence: only the members the full-text extension calls.
package com.drabenix.xml.parser.semtex;

import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.AbstractOutputSequence;

/**
 * The shared output sequence that discards every event.
 */
public final class NullOutputSequence
    extends AbstractOutputSequence
{
   private static final NullOutputSequence INSTANCE = new NullOutputSequence();

   private NullOutputSequence()
   {
   }

   /**
    * Get the shared instance.
    */
   public static NullOutputSequence getInstance()
   {
      return INSTANCE;
   }

   /**
    * A sequence that keeps no names has no name table: null.
    */
   public QNameTable getNameTable()
   {
      return null;
   }
}
