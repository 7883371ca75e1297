// Stand-in for the XQuery engine's node queue: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

/**
 * A queue of buffered nodes that a {@link QueueMediator} fills on request;
 * the mediator tells queues apart by identity only.
 */
public interface NodeQueue
{
}
