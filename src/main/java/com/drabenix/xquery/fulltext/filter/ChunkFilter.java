/*
 * Declares the contract for starting a chunk filter on an item with its consumer.
 */
package com.drabenix.xquery.fulltext.filter;

import com.drabenix.error.TLException;
import com.drabenix.xml.io.OutputSequence;

public interface ChunkFilter extends OutputSequence
{

    void initialize(Object item, ChunkFilterConsumer filterConsumer,
	    int initialSize) throws TLException;
}
