// Stand-in for the XQuery engine's node request context: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

/**
 * The context of a request for more nodes from a {@link QueueMediator}.
 */
public interface Context
{
   /**
    * Tell whether the request is bounded: nodes produced into any queue
    * count toward it.
    */
   public boolean isBounded();
}
