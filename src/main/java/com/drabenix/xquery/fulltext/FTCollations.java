package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.Collation;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.StaticException;
import com.drabenix.xquery.fulltext.language.English;

import java.util.HashMap;
import java.util.Map;

/**
	Utility class aimed at facilitating the use of collations in full-text
	search.
**/
public final class FTCollations
{
	/**
		This method will return the default collator for use with
		full-text search.
		@return
			This method will return the collator of the English language.
	**/
	public static FTCollator getDefaultCollator()
	{
		// The English collator is also the one registered for the codepoint collation URI.
		return English.getInstance().getCollator();
	}
	
	
	/**
		This method will return the collator identified by the
		supplied collation URI.
		@param engine
			The engine in which the query is running.
		@param collationUri
			The URI representing the collation to be retrieved.
		@return
			This method will return the collator identified by
			the supplied collation URI, or null if none is known.
		@throws TLException
			This method reports an invalid collation URI error to the
			engine if it does not locate a collator for the URI.
	**/
	public static FTCollator getCollator(QueryRuntime engine,
		CharArrayReference collationUri)
		throws TLException
	{
		// When no collator is found, the error is reported to the engine; if engine.error returns,
		// the result is null.
		FTCollator collator = COLLATORS.get(collationUri);
		if (collator == null)
			engine.error(StaticException.invalidCollationUri(
				collationUri.toString()));
		return collator;
	}
	
	/**
	 * Filled only by the static block below, so only the codepoint URI is known. Lookup relies on
	 * CharArrayReference equals and hashCode.
	 */
	private static final Map<CharArrayReference, FTCollator> COLLATORS = 
		new HashMap<CharArrayReference, FTCollator>();
	
	// pre-load the URIs with the known values
	static
	{
		COLLATORS.put(Collation.CODEPOINT,
			English.getInstance().getCollator());
	}
	
	private FTCollations()
	{}
}
