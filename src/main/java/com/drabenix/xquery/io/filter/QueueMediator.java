// Stand-in for the XQuery engine's node queue mediator: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.xquery.io.QueryTerminatedException;

/**
 * Produces nodes for a {@link NodeQueue} when its consumer asks for them:
 * the queue requests a number of nodes, and the mediator produces until
 * {@link #moreNodesProduced(NodeQueue, boolean)} has counted them or the
 * input ends.
 */
public interface QueueMediator
{
   /**
    * Tell whether nodes are produced in the requesting thread.
    */
   public boolean isSynchronous();

   /**
    * Tell whether the mediator serves requests.
    */
   public boolean isActive();

   /**
    * Make the mediator ready to produce again.
    */
   public void reset();

   /**
    * Produce at least <code>count</code> more nodes for a queue, or up to
    * the end of the input.
    *
    * @param context the context of the request
    */
   public void requestMoreNodes( NodeQueue queue, int count, Context context)
      throws QueryTerminatedException, TLException;

   /**
    * Produce at least <code>count</code> more context nodes for a queue, or
    * up to the end of the input.
    */
   public void requestMoreContextNodes( NodeQueue queue, int count) throws QueryTerminatedException, TLException;

   /**
    * Produce until a node has all its content, or up to the end of the
    * input.
    */
   public void waitUntilComplete( NodeQueue queue, Node parent) throws QueryTerminatedException, TLException;

   /**
    * Count a node produced into a queue.
    *
    * @param isLogical whether the node is a context node
    */
   public void moreNodesProduced( NodeQueue queue, boolean isLogical) throws TLException;

   /**
    * Be told that the input has no more nodes.
    */
   public void notifyProductionComplete();
}
