package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.SingletonList;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.common.Trie;
import com.drabenix.xquery.fulltext.stopwords.EmptyStopWords;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.thesaurus.FTAlgorithmicThesaurus;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class used to match the atomic elements (words) of an FTQuery parse tree
 * with FTSearchables.
 *
 */
public class FTMatchWord
    extends FTBaseMatch
{
    /**
     * Word matched by this <code>FTOperand</code>. It has the following cases:<ul>
     *
     * <li>is set to a regular word; the operand then tries to find matches
     * for the specified <em>word</em>.</li>
     *
     * <li>is set to <code>STOP_WORD</code>; the operand then automatically returns a
     * <code>FTMatchToken</code> instance for anything so long as the next
     * operand also returns a <code>FTMatchToken</code> instance (only the
     * last <code>FTMatchWord</code> instance in the operand actually
     * determines the end of the match).</li></ul>
     *
     */
    private final Word m_word;

    /**
     * The following variable is set to <code>true</code> when the above word
     * is <code>Word.STOP_WORD</code>.
     *
     */
    private final boolean m_isStopWord;

    /**
     * @param ftCase
     * @param word
     * @param comparator
     */
    public FTMatchWord(final int ftCase, final CharArrayReference word,
            final FTComparator comparator) {
        this(ftCase, word, comparator, EmptyStopWords.getInstance());
    }

    /**
     * Constructor.
     *
     * @param ftCase
     * @param word
     * @param comparator
     * @param sw
     */
    public FTMatchWord(final int ftCase, final CharArrayReference word,
            final FTComparator comparator, final FTStopWords sw) {
        super(ftCase, comparator, sw);
        m_word = newWord(word);
        // The identity test works only because newWord returns the Word.STOP_WORD singleton for
        // stop words.
        m_isStopWord = (m_word == Word.STOP_WORD);
    }

    /**
     * @param ftCase
     * @param word
     * @param comparator
     * @param sw
     */
    public FTMatchWord(final int ftCase, final String word,
            final FTComparator comparator, final FTStopWords sw) {
        // A null string is passed on as a null reference instead of being wrapped.
        this(ftCase, word != null ? new CharString(word) : null, comparator, sw);
    }

    /**
     * @param ftCase
     * @param word
     * @param comparator
     */
    public FTMatchWord(final int ftCase, final String word, final FTComparator comparator) {
        this(ftCase, new CharString(word), comparator);
    }

    /**
     * {@inheritDoc #matchWord(FTMatchSet, int, int, int, Word, int)}
     */
    @Override
    public final FTMatchToken matchWord(final FTMatchSet mq, final int paragraph,
            final int sentence, final int word, final Word value,
            final int refinement) {

        FTMatchToken mt = null;
        // A stop-word operand matches any word. A null value never matches, not even for a
        // stop word.
        if ((value != null) &&
            (m_isStopWord || equals(value, m_word))) {

            // The token comes from the match set and is filled in with this operand's index and
            // the current position.
            mt = getToken(mq);
            mt.update(m_index, paragraph, sentence, word, refinement, m_isStopWord);
        }

        return mt;
    }

    @Override
    public final FTMatchProgress isMatchInProgress() {
        // A single word either matches on the current call or not at all, so no match is ever left
        // in progress.
        return null;
    }

    @Override
    public final void encode(final UnsyncStringBuffer out) {
        FTOperandFactory.encodeWordMatch(out, m_word.getBasis(), m_ftComparator.getUniqueId(), -1);
    }

    @Override
    public final boolean equals(final FTOperand ftOp) {
        // The casts run only after super.equals has returned true, because && stops at the first
        // false.
        return super.equals(ftOp) &&
            m_index == ((FTMatchWord) ftOp).m_index &&
            m_word.equals(((FTMatchWord) ftOp).m_word);
    }

    @Override
    public boolean isIgnorable() {
        /*
         * This is only possible because of the singleton nature of STOP_WORD.
         *
         * If this method returned false, an FTMatchToken would be generated corresponding
         * to the current word, but ignored. Therefore, an optimization can be implemented by
         * using this method.
         *
         */
        return m_word == Word.STOP_WORD;
    }

    @Override
    public boolean canMatchMultipleAtoms() {
        return false;
    }

    @Override
    public FTOperand highlight() {
        // Stop-word matches are left unwrapped, so they produce no highlight.
        return isStopWordMatch() ? this : new FTHighlightedOperand(this);
    }

    /**
     * Are we matching a stop word or not?
     */
    public final boolean isStopWordMatch() {
        return m_word == Word.STOP_WORD;
    }

    @Override
    public int getMatchingAtomCount(final int ignored) {
        // A stop-word operand contributes no atoms. Every other word contributes exactly one.
        return isIgnorable() ? 0 : 1;
    }

    @Override
    public void toLuceneQuery(final UnsyncStringBuffer out) {
        // Stop words are left out of the Lucene text. Each real word is followed by a space.
        if (m_word != Word.STOP_WORD) {
            out.append(m_word.getBasis());
            out.append(' ');
        }
    }

    @Override
    public FTOperand spellCheck(final FTSpellCheck sc) throws TLException {
        // Stop words are never spell-checked.
        if ((m_word != Word.STOP_WORD) && sc.isWordMisspelt(m_word.getBasis())) {
            final List<CharArrayReference> suggestions = sc.getWordSuggestions(m_word.getBasis());
            final Trie trie = new Trie(m_ftComparator);
            for (final Iterator<CharArrayReference> iter = suggestions.iterator(); iter.hasNext();) {
                trie.add(iter.next(), false);
            }

            trie.build(true, false);
            return new FTExpandedMatch(m_index, m_ftComparator, getStopWords(), trie);
        }

        return this;
    }

    @Override
    public FTOperand map(final FTThesaurusMapping mapping) throws TLException {
        // if using algorithmic thesaurus:
        if (mapping.isAlgorithmic()) {
            // An algorithmic thesaurus changes this operand in place by swapping its comparator,
            // and the same instance is returned.
            m_ftComparator = ((FTAlgorithmicThesaurus) mapping.getThesaurus()).getComparator(m_ftComparator);
        } else {
            if (m_word != Word.STOP_WORD) {
                // A null trie means the thesaurus has no mapping for this word, so the operand is
                // returned unchanged.
                final Trie trie = mapping.mapToTrie(m_word, m_ftComparator);
                if (trie != null) {
                    return new FTExpandedMatch(m_index, m_ftComparator, getStopWords(), trie);
                }
            }
        }

        return this;
    }

    @Override
    protected List<Word> getWords() {
        return new SingletonList<Word>(m_word);
    }

    @Override
    public FTOperand expand(final QueryRuntime qc, final FTExpansion expansion, final boolean forceCopy)
    throws TLException {
        // Results are handled in three ways. No results gives a match for any word. Several
        // results give an FTExpandedMatch over a trie of them. A single result is checked against
        // the original below.
        final Iterator<Word> expIt = expansion.expand(qc, m_ftComparator, m_word);
        if (expIt.hasNext()) {
            List<CharArrayReference> trieBuild = null;
            Word newWord = expIt.next();
            if ((expIt.hasNext()) || (!newWord.equals(m_word))) {
                trieBuild = new ArrayList<CharArrayReference>();

                // insulate ourselves
                trieBuild.add(newWord.getBasis().copy(true));
                while (expIt.hasNext()) {
                    newWord = expIt.next();
                    trieBuild.add(newWord.getBasis().copy(true));
                }

            }

            // The trie is built only when there are two or more alternatives.
            if ((trieBuild != null) && (trieBuild.size() > 1)) {
                // more than one word
                final Trie trie = new Trie(m_ftComparator);
                for (final Iterator<CharArrayReference> iter = trieBuild.iterator(); iter.hasNext();) {
                    trie.add(iter.next(), true);
                }

                return new FTExpandedMatch(m_index, m_ftComparator, getStopWords(), trie);
            } else if (forceCopy || (trieBuild != null)) {
                // The copy uses the single replacement when one was produced, and otherwise the
                // original word's text.
                return new FTMatchWord(m_index, trieBuild != null ? trieBuild.get(0) : m_word.getBasis(), m_ftComparator);
            } else {
                return this;
            }
        } else {
            // An expansion with no results matches any word.
            return FTMatchAnyWord.getInstance();
        }
    }

    /**
     * @return word this operand matches
     */
    public final Word getWord() {
        return m_word;
    }
}
