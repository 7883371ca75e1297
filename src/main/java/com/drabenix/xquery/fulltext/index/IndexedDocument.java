package com.drabenix.xquery.fulltext.index;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.streaming.LocationModel;

/**
 * 
 * Represents a document that has been selected from the index by virtue of its
 * terms matching the index query.  Each index document has the position or
 * positions that the search term occurred within it.
 * 
 */
public interface IndexedDocument
{
	/**
	 * Returns the unique name (or URI) of the document within the index. This 
	 * location is used to uniquely identify a match within multiple documents
	 * of equal score.
	 */
	public CharArrayReference getURI( );

	/**
	 * Returns the match or matches associated with the given term within the
	 * document. The position of the matches are a function of the document's
	 * internal metadata and can be used for extended processing.
	 */
	public LocationModel getLocationModel( );
	
	/**
	 * Returns a number indicating the relevancy of the match with respect to 
	 * other documents that match. There is no absolute value that this score may
	 * take and therefore this value should only be compared to other scores.
	 * The larger this value is relative to other scores, the more relevant or
	 * applicable the document is.
	 */
	public double getScore( );
}
