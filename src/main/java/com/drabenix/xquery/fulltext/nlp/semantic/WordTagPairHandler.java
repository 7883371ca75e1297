/*
 * Groups tagged words into sentences for one field, each sentence a list of WordTagPair, kept in
 * the order added. The semantic properties read the sentences through iterator. They use size for
 * per-word averages, numberOfSentences for per-sentence averages, and isEmpty in their bounds
 * check.
 */
package com.drabenix.xquery.fulltext.nlp.semantic;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * WordTagPair container for sentences attached to a <code>CharArrayReference</code> field.
 */

public final class WordTagPairHandler {

    private final CharArrayReference m_field;

    private final List<List<WordTagPair>> m_wordTagPairs;

    public WordTagPairHandler(final CharArrayReference field) {
        m_field = field;
        m_wordTagPairs = new ArrayList<List<WordTagPair>>();
    }

    public void add(final List<WordTagPair> wordTagPairs) {
        // Stores the given list itself, so later changes to that list show here.
        m_wordTagPairs.add(wordTagPairs);
    }

    public int size() {
        // Walks every sentence on each call and sums their lengths.
        int size = 0;
        for (List<WordTagPair> sentence : m_wordTagPairs) {
            size += sentence.size();
        }
        return size;
    }

    public int numberOfSentences() {
        return m_wordTagPairs.size();
    }

    public boolean isEmpty() {
        // True only when there are no sentences; a handler holding one empty sentence is not
        // empty, yet its size is 0.
        return m_wordTagPairs.isEmpty();
    }

    public Iterator<List<WordTagPair>> iterator() {
        return m_wordTagPairs.iterator();
    }

    @Override
    public String toString() {
        final UnsyncStringBuffer sb = new UnsyncStringBuffer();
        // Prints the field, then each sentence in parentheses with every pair followed by two
        // spaces, for example f [ (w:T  ) ].
        sb.append(m_field).append(" [");
        for (final List<WordTagPair> wordTagPairs : m_wordTagPairs) {
            sb.append(" (");
            for (final WordTagPair wordTagPair : wordTagPairs) {
                sb.append(wordTagPair).append("  ");
            }
            sb.append(") ");
        }
        sb.append("]");
        return sb.toString();
    }
}
