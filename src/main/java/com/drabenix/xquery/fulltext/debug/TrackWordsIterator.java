/*
 * Passes a delegate's words through unchanged while reporting an English-normalized form of each
 * to a WordListener. It also signals the listener each time it is retargeted at a new context.
 */
package com.drabenix.xquery.fulltext.debug;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.DelegatingWordIterator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.language.English;

public class TrackWordsIterator extends DelegatingWordIterator {

    private final WordListener m_wordListener;
    private final FTLanguage m_ftLanguage;
    private final UnsyncStringBuffer m_unsyncStringBuffer;

    public TrackWordsIterator(WordListener wordListener) {
        m_wordListener = wordListener;
        m_unsyncStringBuffer = new UnsyncStringBuffer();
        // Normalization always uses English, whatever the searched text is.
        m_ftLanguage = English.getInstance();
    }

    public CharArrayReference next(TextBreak breakObject) throws TLException {
        CharArrayReference word = super.next(breakObject);
        // The listener gets the normalized form; the caller still receives the raw word.
        if (word != null) {
            m_wordListener.onTokenizeWord(
                    m_ftLanguage.normalize(m_unsyncStringBuffer, word));
        }
        return word;
    }

    public void target(WordIterator delegatee) {
        if (m_wordListener != null) {
            // Called before retargeting, so the listener moves to the new context before any of
            // its words arrive.
            m_wordListener.onNewSearchContext();
        }
        super.target(delegatee);
    }
}
