/*
 * Tallies normalized words across search contexts and writes the tally as XML. As a WordListener,
 * it numbers contexts by counting onNewSearchContext calls and keeps one Entry per distinct word
 * in a TreeMap, so the report lists words in key order. Each Entry records how often its word
 * occurred and in how many distinct contexts. output(runtime, uri) opens an output sequence, fills
 * it through output(runtime, output), and then completes and releases it in finally blocks.
 */
package com.drabenix.xquery.fulltext.debug;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.Writeable;

import java.util.TreeMap;

public class TrackedWords implements WordListener {

    private final TreeMap<CharArrayReference, Entry> m_map;
    /**
     * Current context number; it starts at 0 and only increases.
     */
    private int m_context;

    public TrackedWords() {
        m_map = new TreeMap<CharArrayReference, Entry>();
    }

    public final void onNewSearchContext() {
        m_context++;
    }

    public final void onTokenizeWord(CharArrayReference reference) {
        Entry entry = m_map.get(reference);
        if (entry == null) {
            entry = new Entry(reference, m_context);
            // Keyed by the entry's own m_word, not by the incoming reference.
            m_map.put(entry.m_word, entry);
        } else {
            entry.notifyInstance(m_context);
        }
    }

    public final void output(QueryRuntime queryRuntime, CharArrayReference uri)
            throws TLException {
        Writeable writeable = null;
        OutputSequence output = null;
        try {
            writeable = queryRuntime.getWriteable(uri);
            output = writeable.getOutputSequence(queryRuntime,
                    2, new XSString());
            output(queryRuntime, output);
        } finally {
            // Nested finally, so the release runs even when setComplete throws.
            try {
                if (output != null) {
                    output.setComplete();
                }
            } finally {
                if (writeable != null && output != null) {
                    writeable.release(queryRuntime, output);
                }
            }
        }
    }

    public final void output(QueryRuntime queryRuntime, OutputSequence output)
            throws TLException {
        QNameTable nameTable = queryRuntime.getNameTable();
        QName report = nameTable.get(null, "report");
        QName total = nameTable.get(null, "total");
        QName word = nameTable.get(null, "word");
        QName count = nameTable.get(null, "count");
        QName numberOfContexts = nameTable.get(null, "number-of-contexts");
        XSInteger integer = new XSInteger();

        int index = 0;
        // Report at depth 0 whose total is the number of distinct words, then one word element per
        // entry at depth 1, with count and number-of-contexts attributes and the word as text at
        // depth 2.
        output.storeElement(++index, null, report, 0, null, false);
        integer.attachInteger(m_map.size());
        output.storeAttribute(++index, null, total, integer, 1, null, null,
                true);
        for (Entry entry : m_map.values()) {
            output.storeElement(++index, null, word, 1, null, false);
            integer.attachInteger(entry.m_total);
            output.storeAttribute(++index, null, count, integer, 2, null, null,
                    true);
            integer.attachInteger(entry.m_contextCount);
            output.storeAttribute(++index, null, numberOfContexts, integer, 2,
                    null, null, true);
            output.storeText(++index, entry.m_word,
                    2, true);
        }
    }

    private static class Entry {

        private final CharArrayReference m_word;
        private int m_context;
        private int m_total;
        private int m_contextCount;

        private Entry(CharArrayReference word, int context) {
            m_word = word.copy(true);
            m_context = context;
            m_total = 1;
            m_contextCount = 1;
        }

        /**
         * Context numbers only grow, so comparing with the last context seen counts each context
         * once; occurrences in contexts 1, 1, 3 give total 3 and contextCount 2.
         */
        public final void notifyInstance(int context) {
            m_total++;
            if (m_context != context) {
                m_context = context;
                m_contextCount++;
            }
        }
    }
}
