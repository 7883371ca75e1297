package com.drabenix.xquery.fulltext.filter;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.Property;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xquery.io.filter.Node;

/**
 * Callbacks arrive in this order, as driven by FTChunkFilterOutputSequence. beginChunkProcessing
 * comes once at initialize, and beginItem once per document. Each routed hit then gets beginChunk,
 * its store calls and endChunk. endChunkProcessing comes at completion, even if completion fails.
 * Every call carries the token given to initialize. notify levels are single bits: 16 debug, 8
 * info, 4 warning, 2 error, 1 anything else.
 */
public interface ChunkFilterConsumer extends OutputSequence
{
    /**
     * Indicates that the chunk processing is beginning.
     * 
     * @param item
     *            the token associated with the item of interest for this callback.
     */
    void beginChunkProcessing(Object item) throws TLException;

    /**
     * Indicates the start of processing for an item.
     * 
     * @param item
     *            the token associated with the item of interest for this callback.
     * @param uri
     *            the URI of the item for this chunk.
     */
    void beginItem(Object item, CharArrayReference uri,
	    PropertyAccessor properties) throws TLException;

    /**
     * Notifies the consumer of errors or warnings.
     * 
     * @param item
     *            the token associated with the item of interest for this callback.
     * @param levels
     *            the severity of this notification as an OR-ed set of flags.
     * @param exception
     *            the end-user targeted exception describing the notification.
     */
    void notify(Object item, int levels,
            TLMessageEnabled exception) throws TLException;

    /**
     * Indicates a chunk is under production.
     * 
     * @param item
     *            the token associated with the item of interest for this callback.
     * @param properties
     *            the properties of this chunk.
     */
    void beginChunk(Object item, Property[] properties) throws TLException;

    /**
     * Indicates the preceding chunk under production is complete and closes the chunk.
     * 
     * @param item
     *            the token associated with the item of interest for this callback.
     */
    void endChunk(Object item) throws TLException;

    /**
     * Indicates processing is complete for this item.
     * 
     * @param item
     *            the token associated with the item of interest for this callback.
     */
    void endChunkProcessing(Object item) throws TLException;

    /**
     * Writes a node to the underlying production mechanism.
     * 
     * @param node
     *            the node being produced.
     */
    void store(Node node) throws TLException;
}
