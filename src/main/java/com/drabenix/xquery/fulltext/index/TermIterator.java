package com.drabenix.xquery.fulltext.index;

import com.drabenix.util.CharArrayReference;

import java.util.Iterator;

/**
 * Each element is an index term; getAssociatedDocuments yields the documents that the term may
 * occur in.
 */
public interface TermIterator extends Iterator< CharArrayReference >
{
	/**
	 * Provides an implementation that returns the possible documents that this
	 * term appears in.
	 */
	public Iterator<IndexedDocument> getAssociatedDocuments();
}
