/*
 * Wraps a full-text search so that every word tokenized during contains is normalized and tallied
 * in a TrackedWords, and writes that tally as XML to the given URI on release. A single
 * TrackWordsIterator is retargeted at each caller iterator, and each retarget also starts a new
 * context in the tally.
 */
package com.drabenix.xquery.fulltext.debug;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.DelegatingFTSearch;
import com.drabenix.xquery.fulltext.FTSearch;
import com.drabenix.xquery.fulltext.WordIterator;

public class FTTraceWords extends DelegatingFTSearch {

    private final QueryRuntime m_queryRuntime;
    private final TrackedWords m_trackedWords;
    private final TrackWordsIterator m_trackWordsIterator;
    private final CharArrayReference m_traceURI;

    public FTTraceWords(QueryRuntime queryRuntime, FTSearch delegatee,
            CharArrayReference traceDestinationURI) {
        super(delegatee);
        m_queryRuntime = queryRuntime;
        m_trackedWords = new TrackedWords();
        m_trackWordsIterator = new TrackWordsIterator(m_trackedWords);
        m_traceURI = traceDestinationURI;
    }

    public XSBoolean contains(WordIterator wordIterator) throws TLException {
        m_trackWordsIterator.target(wordIterator);
        return super.contains(m_trackWordsIterator);
    }

    public void release() {
        // The delegate is released first; a failed trace write is dropped, so release does not
        // throw it.
        super.release();
        try {
            m_trackedWords.output(m_queryRuntime, m_traceURI);
        } catch (TLException e) {
            // Trace output failures are ignored
        }
    }

}
