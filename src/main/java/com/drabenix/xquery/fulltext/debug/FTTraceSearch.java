/*
 * Wraps a full-text search to time each contains call and to count the words per context, then
 * reports the statistics on release. contains swaps the caller's iterator into one reused
 * TraceWordsIterator and times the delegated search in wall-clock milliseconds. It also updates
 * the total, minimum and maximum times, together with the 1-based number of the search that set
 * each extreme. release writes the figures as a search XML document to the URI given at
 * construction and prints the same figures to standard error.
 */
package com.drabenix.xquery.fulltext.debug;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSLong;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.Writeable;
import com.drabenix.xquery.fulltext.DelegatingFTSearch;
import com.drabenix.xquery.fulltext.FTSearch;
import com.drabenix.xquery.fulltext.WordIterator;

public class FTTraceSearch extends DelegatingFTSearch {

    private final QueryRuntime m_queryRuntime;
    private final CharArrayReference m_uri;
    private TraceWordsIterator m_traceWordIterator;

    /**
     * Milliseconds summed over every contains call.
     */
    private long m_totalTime;
    private long m_maxTime;
    /**
     * Search number that set m_maxTime; when times tie, the earlier search keeps the index,
     * because the index moves only when the extreme changes.
     */
    private int m_maxIndex;
    private long m_minTime;
    private int m_minIndex;
    private int m_searchCount;
    /**
     * Count of searches whose delegate returned true.
     */
    private int m_successfulSearches;

    public FTTraceSearch(QueryRuntime queryRuntime, FTSearch delegatee,
            CharArrayReference uri) {
        super(delegatee);
        m_queryRuntime = queryRuntime;
        m_uri = uri.copy(true);
        // Created without a delegate; each contains call targets it at the caller's iterator.
        m_traceWordIterator = new TraceWordsIterator(null);
        // Sentinels so that the first timed search sets both extremes; if there are no searches,
        // these values are what gets reported.
        m_minTime = Long.MAX_VALUE;
        m_maxTime = Long.MIN_VALUE;
    }

    public XSBoolean contains(WordIterator wordIterator) throws TLException {
        // Incremented before timing, so search numbers start at 1.
        m_searchCount++;
        m_traceWordIterator.target(wordIterator);
        long start = System.currentTimeMillis();
        XSBoolean result = super.contains(m_traceWordIterator);
        long time = System.currentTimeMillis() - start;
        m_totalTime += time;
        // Example: times 5, 3, 3 give min 3 at index 2, because the third search leaves newMin
        // equal to m_minTime.
        long newMin = Math.min(m_minTime, time);
        if (newMin != m_minTime) {
            m_minTime = newMin;
            m_minIndex = m_searchCount;
        }
        long newMax = Math.max(m_maxTime, time);
        if (newMax != m_maxTime) {
            m_maxTime = newMax;
            m_maxIndex = m_searchCount;
        }
        if (result.getBooleanValue()) {
            m_successfulSearches++;
        }
        return result;
    }

    public void release() {
        // The delegate is released before the report is written.
        super.release();
        QNameTable nameTable = m_queryRuntime.getNameTable();
        QName search = nameTable.get(null, "search");
        QName time = nameTable.get(null, "time");
        QName total = nameTable.get(null, "total");
        QName min = nameTable.get(null, "min");
        QName max = nameTable.get(null, "max");
        QName index = nameTable.get(null, "index");
        QName minper = nameTable.get(null, "min-per-context");
        QName maxper = nameTable.get(null, "max-per-context");
        QName words = nameTable.get(null, "words");
        QName contexts = nameTable.get(null, "contexts");
        QName searched = nameTable.get(null, "searched");
        QName matched = nameTable.get(null, "matched");

        // Node ids restart at 1; the depth argument puts time at 1, min and max at 2, and their
        // index attributes and text at 3.
        int nodeId = 0;
        Writeable writeable = null;
        OutputSequence output = null;

        // One XSLong is reattached for each value, and each is stored before the next attach
        // overwrites it.
        XSLong longValue = new XSLong();
        try {
            writeable = m_queryRuntime.getWriteable(m_uri);
            output = writeable.getOutputSequence(m_queryRuntime,
                    2, new XSString());
            output.storeElement(++nodeId, null, search, 0, null, false);
            output.storeElement(++nodeId, null, time, 1, null, false);
            longValue.attachLong(m_totalTime);
            output.storeAttribute(++nodeId, null, total, longValue, 2, null,
                    null, true);
            output.storeElement(++nodeId, null, min, 2, null, false);
            longValue.attachInteger(m_minIndex);
            output.storeAttribute(++nodeId, null, index, longValue, 3, null,
                    null, true);
            longValue.attachLong(m_minTime);
            output.storeText(++nodeId, longValue, 3,
                    true);
            output.storeElement(++nodeId, null, max, 2, null, false);
            longValue.attachInteger(m_maxIndex);
            output.storeAttribute(++nodeId, null, index, longValue, 3, null,
                    null, true);
            longValue.attachLong(m_maxTime);
            output.storeText(++nodeId, longValue, 3,
                    true);
            output.storeElement(++nodeId, null, contexts, 1, null, true);
            longValue.attachInteger(m_searchCount);
            output.storeAttribute(++nodeId, null, searched, longValue, 2, null,
                    null, true);
            longValue.attachInteger(m_successfulSearches);
            output.storeAttribute(++nodeId, null, matched, longValue, 2, null,
                    null, true);
            output.storeElement(++nodeId, null, words, 1, null, true);
            // Word counts are read from the trace iterator's package-visible fields; it adds a
            // context's count to them when it is retargeted or released.
            longValue.attachInteger(m_traceWordIterator.m_minWordCount);
            output.storeAttribute(++nodeId, null, minper, longValue, 2, null,
                    null, true);
            longValue.attachInteger(m_traceWordIterator.m_maxWordCount);
            output.storeAttribute(++nodeId, null, maxper, longValue, 2, null,
                    null, true);
            longValue.attachInteger(m_traceWordIterator.m_totalWordCount);
            output.storeAttribute(++nodeId, null, total, longValue, 2, null,
                    null, true);
        } catch (TLException e) {
            m_queryRuntime.getSystemLog()
                    .error("Failed to write search trace.", e);
        } finally {
            // The outer catch logs a completion failure; the inner finally still returns the
            // output to the writeable.
            try {
                if (output != null) {
                    try {
                        output.setComplete();
                    } finally {
                        writeable.release(m_queryRuntime, output);
                    }
                }
            } catch (TLException e) {
                m_queryRuntime.getSystemLog().error(
                        "Failed to write search trace.", e);
            }
        }
        // Printed whether or not the XML write succeeded.
        System.err.println("--------------------------------------------------");
        System.err.println("Total time executing:    " + m_totalTime + "ms.");
        System.err.println("Minimum time executing:  " + m_minTime + "ms. @ "
                + m_minIndex);
        System.err.println("Maximum time executing:  " + m_maxTime + "ms. @ "
                + m_maxIndex);
        System.err.println("Search Count:            " + m_searchCount);
        System.err.println("Successful Searches:     " + m_successfulSearches);
        System.err.println();
        System.err.println("Words per Context (min): "
                + m_traceWordIterator.m_minWordCount);
        System.err.println("Words per Context (max): "
                + m_traceWordIterator.m_maxWordCount);
        System.err.println("Total Number of Words:   "
                + m_traceWordIterator.m_totalWordCount);
        System.err.println("--------------------------------------------------");
    }

}
