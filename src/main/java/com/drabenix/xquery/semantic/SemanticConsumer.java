// Stand-in for the XQuery engine's receiver of semantic information: only the members the full-text extension calls.
package com.drabenix.xquery.semantic;

import com.drabenix.error.TLException;

/**
 * Receives the semantic information that a {@link SemanticModel} finds.
 */
public interface SemanticConsumer
{
   /**
    * Tell whether the consumer wants to receive this kind of information;
    * only such information is passed to {@link #onSemanticInfo}.
    */
   public boolean isOfInterest( SemanticInfo info);

   /**
    * Receive semantic information found in the content.
    *
    * @param info the kind of information
    * @param value the value that the kind carries, or null
    */
   public void onSemanticInfo( SemanticInfo info, Object value) throws TLException;
}
