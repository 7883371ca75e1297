/*
 * Makes a full-text comparator treat words as equal when their stems match, while the wrapped
 * comparator does the final comparison of stemmed text. Words are stemmed lazily. A cheap test
 * runs first, either a prefix check against the other word's root or a trie prefix match, and only
 * words that pass it are stemmed with the stemmer from getStemmer.
 */
package com.drabenix.xquery.fulltext.stemming;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.DelegatingFTComparator;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTStemmer;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.common.Trie;

public class StemmingComparator extends DelegatingFTComparator
{
    /**
     * The wrapped comparator's stemmer at construction; only equals(FTComparator) uses it, to
     * decide whether two stemming comparators match.
     */
    private final FTStemmer m_ftStemmer;

    public StemmingComparator(final FTComparator ftComparator)
    {
        super(ftComparator);
        m_ftStemmer = ftComparator.getStemmer();
    }

    /**
     * w2 must already be stemmed. w1 is stemmed only if its basis starts with w2's root, a cheap
     * prefix filter run before stemming, with the stemmer of the language bound at the time of the call.
     */
    public boolean equals(final Word w1, final Word w2)
    {
        assert w2.isStemmed();
        boolean matches = false;
        final CharArrayReference basis1 = w1.getBasis();
        final CharArrayReference basis2 = w2.getRoot();
        final int length = basis2.length();
        if (basis1.getLength() >= length && startsWith(basis1, basis2)) {
            if (!w1.isStemmed()) {
                w1.stem(this, getStemmer());
            }
            matches = super.equals(w1.getStemmed(), w2.getStemmed());
        }
        return matches;
    }

    public boolean equals(final CharArrayReference ref1, final CharArrayReference ref2)
    {
        // A direct match returns at once. Otherwise both texts become Words, with empty text as
        // the stop word. Only w2 is stemmed here, because equals(Word, Word) requires it and stems
        // w1 itself once the prefix test passes.
        if (!super.equals(ref1, ref2)) {
            final Word w1 = (ref1.length() == 0) ? Word.STOP_WORD : new Word(ref1);
            final Word w2 = (ref2.length() == 0) ? Word.STOP_WORD : new Word(ref2);
            getStemmer().stem(this, w2);
            return equals(w1, w2);
        }
        return true;
    }
    
    public boolean isWithStemming()
    {
        return true;
    }

    public boolean equals(final FTComparator ftComparator)
    {
        return ftComparator instanceof StemmingComparator
                && ((StemmingComparator) ftComparator).m_ftStemmer.equals(m_ftStemmer)
                && ((StemmingComparator) ftComparator).getFTComparator().equals(getFTComparator());
    }

    /**
     * The same trie state is passed to both calls. The stemmed form is matched only when the
     * unstemmed basis has already reached an accepting state or given a positive prefix match.
     */
    public boolean matches(final Trie trie, final Word w, final Trie.State state)
    {
        final CharArrayReference basis = w.getBasis();
        final int match = trie.prefixMatch(basis, state);
        if (state.isAccepting() || match > 0) {
            w.stem(this, getStemmer());
            return trie.match(w.getStemmed(), state).isAccepting();
        }
        return false;
    }
}
