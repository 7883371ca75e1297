/*
 * Forwards full-text filter results to a ChunkFilterConsumer as chunk callbacks, each tagged with
 * the identity token given to initialize. initialize must run first, because the other overrides
 * use the stored consumer and token. Each storeDocument or identify call announces a new item
 * before delegating. Each routed hit is bracketed by beginChunk and endChunk. setComplete closes
 * chunk processing. The output model is chosen from the filter algorithm's URI.
 */
package com.drabenix.xquery.fulltext.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.ErrorPriority;
import com.drabenix.util.log.Priority;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.filter.algorithm.BestMatchAlgorithm;
import com.drabenix.xquery.fulltext.filter.algorithm.DefaultAlgorithm;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.io.filter.Node;

class FTChunkFilterOutputSequence extends FTFilterOutputSequence implements
	ChunkFilter
{

    private Object m_identity;

    private ChunkFilterConsumer m_chunkFilterConsumer;

    FTChunkFilterOutputSequence(QueryRuntime rt,
	    FTOperand operand, FTLanguage language, FilterAlgorithm algorithm)
	    throws TLException
    {
	super(rt, operand, language, algorithm);
    }

    public void initialize(Object identity, ChunkFilterConsumer consumer,
	    int initialSize) throws TLException
    {
	m_identity = identity;
	m_chunkFilterConsumer = consumer;
	target(consumer, initialSize);
	// Chunk processing opens only after the token and consumer are recorded; setComplete emits the
	// matching endChunkProcessing.
	consumer.beginChunkProcessing(m_identity);
    }

    @Override
    public void storeDocument(CharArrayReference documentURI,
            PropertyAccessor properties) throws TLException
    {
	// The consumer learns of the item before the superclass handles the document.
	m_chunkFilterConsumer.beginItem(m_identity,	documentURI, properties);
	super.storeDocument(documentURI, properties);
    }

    @Override
    public void identify(CharArrayReference documentURI,
            PropertyAccessor properties) throws TLException
    {
	m_chunkFilterConsumer.beginItem(m_identity,	documentURI, properties);
	super.identify(documentURI, properties);
    }

    @Override
    public void notify(Priority priority, TLException exception)
	    throws TLException
    {
	// map the priority onto the consumer's message level flags
	int levels;
	// Maps each known priority to one flag: DEBUG 16, INFO 8, WARNING 4, ERROR 2. Any other
	// priority, including null, becomes 1.
	if (priority == ErrorPriority.DEBUG)
	{
	    levels = 16;
	}
	else if (priority == ErrorPriority.INFO)
	{
	    levels = 8;
	}
	else if (priority == ErrorPriority.WARNING)
	{
	    levels = 4;
	}
	else if (priority == ErrorPriority.ERROR)
	{
	    levels = 2;
	}
	else
	{
	    levels = 1;
	}
	// The consumer is told first, so if it throws, super.notify is skipped.
	m_chunkFilterConsumer.notify(m_identity, levels, exception);
	super.notify(priority, exception);
    }

    @Override
    public void setComplete() throws TLException
    {
	try
	{
	    super.setComplete();
	}
	finally
	{
	    // This runs even when super.setComplete throws. An exception thrown here replaces the
	    // original one.
	    m_chunkFilterConsumer.endChunkProcessing(m_identity);
	}
    }

    @Override
    protected void route(HitStack.Hit hit, boolean forceBreak) throws TLException
    {
	// No chunk properties are supplied. If super.route throws, endChunk is not called.
	m_chunkFilterConsumer.beginChunk(m_identity, null);
	super.route(hit, forceBreak);
	m_chunkFilterConsumer.endChunk(m_identity);
    }

    @Override
    protected void output(Node node, int depth,//NOPMD
	    boolean isContextNode) throws TLException
    {
	// Only the node reaches the consumer; the depth and context flag are dropped.
	m_chunkFilterConsumer.store(node);
    }

    @Override
    protected FTFilter.OutputModel getOutputModel(QueryRuntime queryRuntime)
	    throws TLException
    {
	FilterAlgorithm algorithm = getFilterAlgorithm();
	// Only an exact URI match selects the best-match model; every other URI gets the default
	// model.
	if (algorithm.getURI().equals(BestMatchAlgorithm.URI))
	{
	    return BestMatchAlgorithm.getInstance().newInstance(
		    getQueryRuntime(), this, getOperand(), algorithm);
	}
	return DefaultAlgorithm.getInstance().newInstance(getQueryRuntime(),
		this, getOperand(), algorithm);
    }
}
