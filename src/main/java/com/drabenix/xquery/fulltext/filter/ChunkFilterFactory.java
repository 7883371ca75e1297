package com.drabenix.xquery.fulltext.filter;

import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.operand.FTOperand;

/**
 * Static entry point for obtaining a chunk filter by algorithm.
 */
public class ChunkFilterFactory
{
    /**
     * Provides a ChunkFilter instance for the algorithm. No algorithm is
     * currently supported, so this always returns null.
     * 
     * @param runtime
     *            the runtime to create the new instance of the algorithm within.
     * @param algorithm
     *            the algorithm to instantiate.
     * @param language
     *            the language for this match.
     * @param operand
     *            the root FTOperand for this match.
     */
    public static ChunkFilter newInstance(QueryRuntime runtime,
	    FilterAlgorithm algorithm, FTLanguage language, FTOperand operand)
    {
	// Every parameter is ignored; callers must be prepared for null.
	return null;
    }
}
