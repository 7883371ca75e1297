package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;

/**
 * A <tt>FullTextIterator</tt> iterates through a specific construct.
 */
public interface FullTextIterator<E extends BasicTextInfo> {
    //
    // Public Method(s)
    //

    /**
     * Initializes iterator.
     */
    void initialize(QueryRuntime queryRuntime, TokenizerOptions options,
                    FTLanguage ftLanguage);

    /**
     * Refreshes iterator.
     */
    void refresh() throws TLException;

    /**
     * Specifies if iterator has a next FTConstruct.
     */
    boolean hasNext(E info) throws TLException;

    /**
     * Gets next FTConstruct.
     *
     * @return next FTConstruct or <tt>null</tt> if none remain.
     */
    CharArrayReference next(E info) throws TLException;

    /**
     * Resets iterator.
     */
    void reset() throws TLException;

    /**
     * Releases iterator.
     */
    void release();
}
