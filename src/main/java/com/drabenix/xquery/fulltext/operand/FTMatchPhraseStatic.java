package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.common.Trie;
import com.drabenix.xquery.fulltext.io.WordArrayIterator;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Phrase operand whose words are fixed when it is built. The words live in a WordArrayIterator
 * shared with the superclass, so iterating it here moves the superclass's cursor too.
 */
public class FTMatchPhraseStatic extends FTMatchPhrase {

    /** Phrase. */
    private final WordArrayIterator m_phrase;

    /**
     * @param index the ordinal of the <code>FTMatchPhraseStatic</code>.
     * @param size the number of words in this <code>FTMatchPhraseStatic</code>.
     * @param comparator
     */
    public FTMatchPhraseStatic(final int index, final int size, final FTComparator comparator) {
        this(index, size, comparator, null);
    }

    /**
     * @param index the ordinal of the <code>FTMatchPhraseStatic</code>.
     * @param size the number of words in this <code>FTMatchPhraseStatic</code>.
     * @param comparator
     * @param sw
     */
    public FTMatchPhraseStatic(final int index, final int size, final FTComparator comparator,
            final FTStopWords sw) {
        // The iterator is sized to size words up front. Constructors that take an array use the
        // array length, so that iterator is filled exactly.
        super(index, new WordArrayIterator(size), comparator, sw);

        // The cast holds because the constructor above always hands super a WordArrayIterator. The
        // typed field saves a cast on every later use.
        m_phrase = (WordArrayIterator) getPhrase();
    }

    /**
     * Constructor usually used to create modified versions of the operand.
     * @param index the ordinal of the <code>FTMatchPhraseStatic</code>.
     * @param words
     * @param comparator
     */
    public FTMatchPhraseStatic(final int index, final CharArrayReference[] words, final FTComparator comparator) {
        // The array length fixes the phrase size, and the words are appended in array order.
        this(index, words.length, comparator);

        for (int idx = 0; idx < words.length; ++idx) {
            m_phrase.add(words[idx]);
        }
    }

    /**
     * @param index the ordinal of the <code>FTMatchPhraseStatic</code>.
     * @param words
     * @param comparator
     */
    public FTMatchPhraseStatic(final int index, final String[] words, final FTComparator comparator) {
        this(index, words.length, comparator);

        for (int idx = 0; idx < words.length; ++idx) {
            m_phrase.add(words[idx]);
        }
    }

    /**
     * Encodes the words of this phrase as a phrase match.
     *
     * {@inheritDoc #encode(UnsyncStringBuffer)}
     */
    @Override
    public final void encode(final UnsyncStringBuffer str) {
        FTOperandFactory.encodePhraseMatch(str, getWordsInPhrase(), m_ftComparator.getUniqueId(), -1);
    }

    /**
     * Returns one of four things. If some word expanded to several alternatives, an ordered
     * conjunction with an FTOr per such word. If every expanded word had exactly one replacement,
     * a new static phrase. If nothing changed and forceCopy is set, a plain copy. Otherwise this
     * same instance.
     */
    @Override
    public FTOperand expand(final QueryRuntime qc, final FTExpansion expansion, final boolean forceCopy)
    throws TLException {
        boolean containsExpanded = false;
        boolean asFTOr = false;

        // one List of words for each word of the FTMatchPhraseStatic: its
        // expansion results, empty if there are none; null if unexpanded
        final List<List<CharArrayReference>> newPhrase = new ArrayList<List<CharArrayReference>>();

        final Word oldWord = new Word();

        // The shared iterator must be rewound before each full pass, or the walk would start
        // wherever the last caller left it.
        m_phrase.reset();
        while (m_phrase.hasNext()) {
            // One Word instance is reused for every phrase word rather than allocating one per
            // word.
            oldWord.assume(m_phrase.next());

            final Iterator<Word> expIt = expansion.expand(qc, m_ftComparator, oldWord);
            if (expIt.hasNext()) {
                Word newWord = expIt.next();
                // A word counts as expanded when expansion yields more than one result, or a
                // single result that differs from the original.
                if ((expIt.hasNext()) || (!oldWord.equals(newWord))) {
                    // expanded
                    final List<CharArrayReference> tmpList = new ArrayList<CharArrayReference>();
                    containsExpanded = true;
                    // This is set only when some word has at least two alternatives. A single
                    // substitution is handled by the cheaper literal-replacement branch.
                    asFTOr |= expIt.hasNext();
                    newPhrase.add(tmpList);

                    // need to copy to insulate ourselves
                    tmpList.add(newWord.getBasis().copy(true));
                    while (expIt.hasNext()) {
                        newWord = expIt.next();
                        tmpList.add(newWord.getBasis().copy(true));
                    }

                } else {
                    // not expanded
                    newPhrase.add(null);
                }
            } else {
                // no expansion results
                newPhrase.add(new ArrayList<CharArrayReference>());
            }
        }

        FTOperand result;

        if (asFTOr) {
            // check which words have needed an expanded version
            // all others are null
            final FTOperand[] newWords = new FTOperand[newPhrase.size()];

            // The second pass walks the phrase in step with newPhrase, so entry idx is paired with
            // the original word at the same position.
            m_phrase.reset();
            for (int idx = 0; idx < newWords.length; ++idx) {
                final List<CharArrayReference> word = newPhrase.get(idx);
                final CharArrayReference cStr = m_phrase.next();
                if (word == null) {
                    // for the 'unexpanded' word, don't need to build Trie - this
                    // will build a normal FTMatchWord
                    newWords[idx] = new FTMatchWord(-1, cStr, m_ftComparator);
                } else if (word.isEmpty()) {
                    // find any word
                    newWords[idx] = FTMatchAnyWord.getInstance();
                } else {
                    final FTOperand[] tmp = new FTOperand[word.size()];
                    for (int wIdx = 0; wIdx < tmp.length; ++wIdx) {
                        // build an FTOr of matchWords
                        tmp[wIdx] = new FTMatchWord(-1, word.get(wIdx), m_ftComparator);
                    }

                    // For example, "big cat" with "cat" expanding to {cat, cats} becomes
                    // FTOrdered(FTAnd(big, FTOr(cat, cats))). FTOrdered keeps the original word
                    // order.
                    newWords[idx] = new FTOr(tmp);
                }
            }

            // now build the new top level operand
            result = new FTOrdered(new FTAnd(newWords));

        } else if (containsExpanded) {
            // literal replacement
            final CharArrayReference[] modPhrase =
                new CharArrayReference[newPhrase.size()];

            m_phrase.reset();
            for (int idx = 0; idx < modPhrase.length; ++idx) {
                final List<CharArrayReference> word = newPhrase.get(idx);
                final CharArrayReference cStr = m_phrase.next();
                if ((word == null) || word.isEmpty()) {
                    modPhrase[idx] = cStr;
                } else {
                    // When asFTOr is false, every expanded list holds exactly one entry, so index
                    // 0 is the whole replacement.
                    modPhrase[idx] = word.get(0);
                }
            }

            // build new operand; FTComparator is not expanded.
            result = new FTMatchPhraseStatic(m_index, modPhrase, m_ftComparator);

        } else if (forceCopy) {
            final CharArrayReference[] modPhrase =
                new CharArrayReference[newPhrase.size()];

            m_phrase.reset();
            for (int idx = 0; idx < modPhrase.length; ++idx) {
                modPhrase[idx] = m_phrase.next();
            }

            // build new operand; FTComparator is not expanded.
            result = new FTMatchPhraseStatic(m_index, modPhrase, m_ftComparator);

        } else {
            // Nothing was expanded and no copy was requested, so the caller gets the same instance
            // back.
            result = this;
        }

        return result;
    }

    /**
     * Add a word to this phrase.
     * @param word
     */
    public final void add(final String word) {
        assert m_phrase != null : "FTMatchPhrase::add(): this method should only " +
          "be used with the size-based constructor.";

        m_phrase.add(word);
    }

    /**
     * @return words in phrase.
     */
    public final CharArrayReference[] getWordsInPhrase() {
        return m_phrase.getWords();
    }

    /**
     * Spell-checks the phrase as a whole, not word by word. If it is judged misspelt, every
     * suggested phrase goes into a trie and the result is an FTExpandedMatch.
     */
    @Override
    public FTOperand spellCheck(final FTSpellCheck sc) throws TLException {
        // assemble a buffer containing the words
        final UnsyncStringBuffer buf = new UnsyncStringBuffer();
        final CharArrayReference[] ccaa = getWordsInPhrase();
        // Every word is followed by a space, trailing one included. For example, {big, cat}
        // becomes "big cat ".
        for (final CharArrayReference element : ccaa) {
            buf.append(element);
            buf.append(' ');
        }

        if (sc.isPhraseMisspelt(buf)) {
            final List<CharArrayReference> suggestions = sc.getPhraseSuggestions(buf);
            final Trie trie = new Trie(m_ftComparator);

            for (final CharArrayReference newPhrase : suggestions) {
                trie.add(newPhrase, true);
            }

            trie.build(true, false);
            return new FTExpandedMatch(m_index, m_ftComparator, getStopWords(), trie);
        }

        // A phrase that is not misspelt is returned unchanged.
        return this;
    }
}
