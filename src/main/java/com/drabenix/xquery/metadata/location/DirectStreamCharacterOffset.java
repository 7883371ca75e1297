// Stand-in for the XQuery engine's character offset location: only the members the full-text extension calls.
package com.drabenix.xquery.metadata.location;

import com.drabenix.xquery.metadata.NodeLocation;

/**
 * A location given as a character offset into the source stream.
 */
public class DirectStreamCharacterOffset
    extends NodeLocation
{
   /**
    * The id of this kind of location.
    */
   public static final int ID = 1;

   private int m_offset;

   /**
    * Set the character offset.
    */
   public void update( int offset)
   {
      m_offset = offset;
   }
}
