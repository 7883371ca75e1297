package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;

/**
 * A <tt>WordIterator</tt> that iterates through sentences.
 */
public interface SentenceIterator extends WordIterator {
    //
    // Public Method(s)
    //

    /**
     * Specifies if there is a next sentence.
     */
    boolean nextSentence() throws TLException;
}
