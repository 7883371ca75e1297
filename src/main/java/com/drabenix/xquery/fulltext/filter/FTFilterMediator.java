package com.drabenix.xquery.fulltext.filter;

import com.drabenix.error.TLException;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.NodeIterator;
import com.drabenix.xquery.io.QueryTerminatedException;
import com.drabenix.xquery.io.filter.Context;
import com.drabenix.xquery.io.filter.Node;
import com.drabenix.xquery.io.filter.NodeQueue;
import com.drabenix.xquery.io.filter.QueueMediator;

/**
 * This is a PUll Queue Mediator which dynamically realises input nodes in
 * response to consumer requests. Each request pulls the next Node from
 * the underlying XML input sequence and passes it to the filter.
 * 
 * 
 */
class FTFilterMediator implements QueueMediator {

	/**
	 * This filter receives every pulled node and the completion signal.
	 */
	private final FTFilter m_ftFilter;

	/** the xml input sequence this Filter has been bound to */
	private Item m_item;

	/** boolean indicating if the context Item is atomic */
	private boolean m_isAtomic;

	/** boolean indicating whether the associated nodeIterator has been exhausted */
	private boolean m_isExhausted;

	/** boolean indicating if this is actively servicing request. */
	private boolean m_isActive;

	/** the iterator over the nodes of the bound item */
	private NodeIterator m_nodeIterator;

	/** queue which node production is waiting for (if apposite) */
	private NodeQueue m_waitQueue;

	/** boolean indicating if node is waiting for context */
	private boolean m_isWaitingForContext;

	/** the number of new nodes request from the wait queue */
	private int m_requested;
	
	/** wait context */
	private Context m_context;
	
	/** boolean indicating whether to iterate over the context  */
	private boolean m_iterate;
	
	/** last unique id */
	private UniqueId m_lastUniqueId;

	/**
	 * Constructor
	 */
	FTFilterMediator(FTFilter ftFilter) {
		m_ftFilter = ftFilter;
		// The mediator stays active until end() or a bind that is not a new context.
		m_isActive = true;
	}

	/**
	 * @see QueueMediator#isSynchronous()
	 */
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * @see QueueMediator#isActive()
	 */
	public boolean isActive() {
		return m_isActive;
	}

	/**
	 * @see QueueMediator#reset()
	 */
	public void reset() {
		m_waitQueue = null;
		m_context = null;
		m_isExhausted = false;
		m_isActive = true;
	}

	/**
	 * Records the request and keeps producing nodes from the bound input
	 * until the requested number of nodes has been produced or the input is
	 * exhausted.
	 * 
	 * @param queue
	 * @param requestSize
	 * @param context
	 * @throws QueryTerminatedException
	 * @throws TLException
	 */
	public void requestMoreNodes(NodeQueue queue, int requestSize, Context context) throws QueryTerminatedException, TLException {
		m_waitQueue = queue;
		m_isWaitingForContext = false;
		m_requested = requestSize;
		m_context = context;
		consume();
	}

	/**
	 * @see QueueMediator#requestMoreContextNodes(NodeQueue, int)
	 */
	public void requestMoreContextNodes(NodeQueue queue, int requestSize) throws QueryTerminatedException, TLException {

		m_waitQueue = queue;
		m_isWaitingForContext = true;
		m_requested = requestSize;
		consume();
	}

	/**
	 * @see QueueMediator#waitUntilComplete(NodeQueue, Node)
	 */
	public void waitUntilComplete(NodeQueue queue, Node parent) throws QueryTerminatedException, TLException {
		// The queue is not used here. Nodes are pulled until the parent's extent is finite or the
		// input is exhausted.
		while (!m_isExhausted && parent.isExtentInfinite()) {
			nextNode();
		}
	}

	/**
	 * This the central callback, allowing downstream Filters to indicate how
	 * many valid nodes are present. Each produced node that answers the
	 * pending request decrements the outstanding request count.
	 * 
	 * @param queue
	 * @param isLogical
	 * @throws TLException
	 */
	public void moreNodesProduced(NodeQueue queue, boolean isLogical) throws TLException {

		// Production counts only for the queue that made the request, or for any queue once the
		// request context is bounded.
		if (m_waitQueue == queue || (m_context!=null && m_context.isBounded())) {

			// This decrements the upstream request if the requested node type matches what was requested or
			// the inbound Context has been 'counted' by a downstream Filter.
			if (!m_isWaitingForContext || isLogical){
				m_requested--;
			}
		}
	}

	@Override
	public void notifyProductionComplete() {
			m_isExhausted = true;
	}

	/**
	 * Binds the filter to a sequence of context nodes. An atomic binding is
	 * passed on as a single typed value.
	 * @param binding
	 */
	public final void bind(final Item binding, final boolean isNewContext, boolean iterateBinding) {

		// The iterator is recreated only for a different item. Rebinding the same item keeps its
		// current position.
		if(m_item != binding){
			m_item = binding;
			m_isAtomic = binding.isAtomic();
			m_nodeIterator = m_isAtomic ? null : ((com.drabenix.xquery.io.Iterable)binding).getIterator();			
		}
				
		// If the bind is not a new context, the mediator is exhausted and inactive, so requests
		// pull nothing until a new-context bind.
		m_isExhausted = !isNewContext;
		m_isActive = !m_isExhausted;
		m_iterate = iterateBinding;
	}

	/**
	 * Notifies this Mediator that it wont be needed until the next context Item
	 * is bound
	 * 
	 */
	public final void end() {
		m_isActive = false;
	}

	// //////////////////////// internal methods //////////////////////////////////////

	/**
	 * Helper method which continues to realise events until the request for
	 * next() downstream is satisfied
	 * 
	 * @throws TLException
	 */
	private void consume() throws TLException {

		// The loop ends only through moreNodesProduced decrementing m_requested or through
		// exhaustion. A pull that triggers no callback just loops again.
		while (!m_isExhausted && m_requested > 0) {
			nextNode();
		}
	}

	/**
	 * Helper method which attempts to obtain the next Node from the input
	 * sequence. If this fails (returned false) then EOS is signalled upstream
	 * 
	 * @throws TLException
	 */
	private void nextNode() throws TLException {

		// If there is no context node end the op if we are processing atomics or the sequence is marked as non-iterative (iterateBinding) or  we cant go any further
		if (!next() && (m_isAtomic || !m_iterate|| !next(m_item))) {
			m_isExhausted = true;
			m_ftFilter.setComplete();
		}
	}

	/**
	 * Helper method which iterates over the contextual nodes supplied via the
	 * bind() method. Returns false on exhaustion, passes on the event to the
	 * downstream Filter on success
	 * 
	 * @throws TLException
	 */
	private boolean next() throws TLException {

		boolean more = false;

		if (m_isAtomic) {
			if (!m_isExhausted) {
				// If we are atomic then we are already done and this is like an event .
				more = true;
				// An atomic binding is delivered exactly once, as a single typed value.
				m_ftFilter.storeTypedValue((TypedValue) m_item);
				// End if we have consumed this atomic (simples case) &  signal downstream
				m_isExhausted = true;
				m_isActive = false;
			}
		} else {
			/* move onto the next node in the input sequence. */
			more = m_nodeIterator.nextNode(m_ftFilter);
		}
		return more;
	}
	
	/**
	 * Helper method which attempts to move onto the next binding.Returns false if there is no 'next' value available
 	 *
	 * @param binder
	 * @return
	 * @throws TLException
	 */
	private boolean next(Item binder) throws TLException {
		
		// An atomic binder never advances.
		final boolean more = !binder.isAtomic() && ((InputSequence)binder).next();
		// refresh the filter state when the next item belongs to a different document
		if(more){
			final UniqueId uniqueId = binder.getUniqueId();
			// The filter is refreshed for the first item and whenever the document changes. An
			// item with a null id after a known one triggers no refresh, but it resets the tracker
			// so the next item does refresh.
			if(m_lastUniqueId == null  || (uniqueId != null && ! ( m_lastUniqueId.isDocumentEqual(uniqueId)))){
				m_ftFilter.refresh();
				// A fresh UniqueId is kept, built from the document id and unique id, rather than
				// the binder's own object.
				m_lastUniqueId = uniqueId != null ? new UniqueId(uniqueId.getDocumentId(), uniqueId.getUniqueId()) : null;
			}
		}
		return more;
	}
}
