package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;

/**
 * A <tt>ParagraphIterator</tt> iterates through paragraphs in a sequence of
 * words.
 */
public interface ParagraphIterator extends SentenceIterator {
    //
    // Public Method(s)
    //

    /**
     * Specifies if another sequence of words is available.
     */
    boolean nextParagraph() throws TLException;
}
