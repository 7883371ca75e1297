package com.drabenix.xml.types;

import com.drabenix.util.UnsyncStringBuffer;

/**
 * The identity of a node within its document.
 */
public interface NodeId
{
   /**
    * Get the kind of the id; 3 is the id of a text node.
    */
   public int getTypeId();

   /**
    * Append the serialized form of the id to a buffer.
    */
   public void writeExternal( UnsyncStringBuffer out);
}
