// Stand-in for the XQuery engine's node locations: only the members the full-text extension calls.
package com.drabenix.xquery.metadata;

import com.drabenix.xquery.metadata.location.DirectStreamCharacterOffset;

/**
 * Where a node is in its source.  Each kind of location has an id, by which
 * {@link #getInstance(int)} creates one.
 */
public abstract class NodeLocation
{
   /**
    * Create a location.
    */
   protected NodeLocation()
   {
   }

   /**
    * Create a new location of the kind with this id.
    *
    * @throws IllegalArgumentException if no kind has this id
    */
   public static NodeLocation getInstance( int id)
   {
      switch (id)
      {
         case DirectStreamCharacterOffset.ID:
            return new DirectStreamCharacterOffset();

         default:
            throw new IllegalArgumentException( "No node location kind " + id);
      }
   }
}
