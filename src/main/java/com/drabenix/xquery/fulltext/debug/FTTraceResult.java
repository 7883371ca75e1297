/*
 * Writes an XML report of every successful full-text match, listing the normalized words of the
 * matched context. The constructor opens an output sequence at the given URI and starts a root
 * report element. contains routes the caller's iterator through a TrackWordsIterator whose
 * listener is this object, so m_words holds only the current context's words. release completes
 * and returns the output.
 */
package com.drabenix.xquery.fulltext.debug;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.Writeable;
import com.drabenix.xquery.fulltext.DelegatingFTSearch;
import com.drabenix.xquery.fulltext.FTSearch;
import com.drabenix.xquery.fulltext.WordIterator;

import java.util.ArrayList;
import java.util.List;

public class FTTraceResult extends DelegatingFTSearch implements WordListener {

    private final QueryRuntime m_queryRuntime;
    private Writeable m_writeable;
    private OutputSequence m_output;
    private final QName m_result;
    private final QName m_word;
    private final List<CharArrayReference> m_words;

    private TrackWordsIterator m_iterator;

    /**
     * Running node id, incremented before each stored node, so the report root gets id 1.
     */
    private int m_nodeId;

    public FTTraceResult(QueryRuntime queryRuntime, FTSearch delegatee,
            CharArrayReference uri) throws TLException {
        super(delegatee);
        m_queryRuntime = queryRuntime;
        m_words = new ArrayList<CharArrayReference>();
        m_iterator = new TrackWordsIterator(this);
        QNameTable nameTable = m_queryRuntime.getNameTable();
        m_result = nameTable.get(null, "result");
        m_word = nameTable.get(null, "word");
        m_writeable = m_queryRuntime.getWriteable(uri);
        m_output = m_writeable.getOutputSequence(m_queryRuntime,
                2, new XSString());
        // Root at depth 0; result elements go at depth 1, word elements at 2 and their text at 3.
        m_output.storeElement(++m_nodeId, null, nameTable.get(null, "report"),
                0, null, false);
    }

    public XSBoolean contains(WordIterator iterator) throws TLException {
        // Retargeting fires onNewSearchContext, which empties m_words before the delegate reads
        // the new context.
        m_iterator.target(iterator);
        XSBoolean result = super.contains(m_iterator);
        // Words are gathered while the delegate pulls from m_iterator, so the list is complete
        // only after super.contains returns; a failed match writes nothing.
        if (result.getBooleanValue()) {
            m_output.storeElement(++m_nodeId, null, m_result, 1, null, false);
            for (CharArrayReference word : m_words) {
                m_output.storeElement(++m_nodeId, null, m_word, 2, null, false);
                m_output.storeText(++m_nodeId, word,
                        3, true);
            }
        }
        return result;
    }

    public void release() {
        m_words.clear();
        // m_output is nulled in the finally block, so a second release skips this step even if
        // completion failed.
        if (m_writeable != null && m_output != null) {
            try {
                m_output.setComplete();
            } catch (TLException e) {
                // Ignore
            } finally {
                m_writeable.release(m_queryRuntime, m_output);
                m_output = null;
            }
        }
        super.release();
    }

    public void onNewSearchContext() {
        m_words.clear();
    }

    public void onTokenizeWord(CharArrayReference word) {
        m_words.add(word.copy(true));
    }
}
