/*
 * Counts the words a delegate iterator yields per context and keeps the minimum, maximum and total
 * across contexts, which FTTraceSearch reads directly.
 */
package com.drabenix.xquery.fulltext.debug;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.DelegatingWordIterator;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.WordIterator;

class TraceWordsIterator extends DelegatingWordIterator {

    int m_wordCount;
    int m_contextCount;
    int m_maxWordCount = Integer.MIN_VALUE;
    int m_minWordCount = Integer.MAX_VALUE;
    int m_totalWordCount;

    public TraceWordsIterator(WordIterator delegatee) {
        super(delegatee);
    }

    /**
     * Zeroes the current count without adding it to the totals.
     */
    public void refresh() throws TLException {
        m_wordCount = 0;
        m_contextCount++;
        super.refresh();
    }

    public CharArrayReference next(TextBreak textBreak) throws TLException {
        CharArrayReference result = super.next(textBreak);
        // Only non-null words are counted.
        if (result != null) {
            m_wordCount++;
        }
        return result;
    }

    /**
     * Adds the finished context before switching; for example, contexts of 4 and then 2 words
     * raise the max to 4 and the total to 6 once the next target or release runs.
     */
    public void target(WordIterator delegatee) {
        calculateTotals();
        super.target(delegatee);
    }

    public void release() {
        calculateTotals();
        super.release();
    }

    private void calculateTotals() {
        m_maxWordCount = Math.max(m_maxWordCount, m_wordCount);
        m_minWordCount = Math.min(m_minWordCount, m_wordCount);
        m_totalWordCount += m_wordCount;
    }
}
