/*
 * Provides the Porter-style suffix machinery for stemmers that work on char array references
 * without building strings. A call to stem sets the word bounds and then runs either the
 * subclass's stem steps or handleTwoLetter, before wrapping the result. Steps find a suffix with
 * endsWithSuffix, which sets m_offset to the last index before it, and the measure, vowel and
 * replace helpers then work on characters 0..m_offset. Unless the base is this stemmer's own
 * buffer view, the first replaceSuffix copies the prefix into an internal buffer instead of
 * writing into the caller's array.
 */
package com.drabenix.xquery.fulltext.stemming;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharacterClasses;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTStemmer;
import com.drabenix.xquery.fulltext.Word;

public abstract class BasePorterStemmer implements FTStemmer
{
    /**
     * View over m_stemmed that is returned whenever a suffix was replaced; the same object is
     * reused, so a result held by a caller changes on a later call.
     */
    protected final CharArraySequence m_charArraySequence;
    protected CharArrayReference      m_working;
    protected char[]                  m_stemmed = new char[BUFFER_SIZE];

    /**
     * Always tracks the length of the original array to be stemmed.
     */
    protected int                     m_length;

    /**
     * Index of the last character before the most recently matched suffix; each successful
     * endsWithSuffix overwrites it, and a failed one leaves it alone.
     */
    protected int                     m_offset;
    protected int                     m_end;
    /**
     * Count of leading basis characters that the stem keeps unchanged; trims lower it, and
     * replaceSuffix sets it to m_offset + 1.
     */
    protected int m_unmodified;

    protected BasePorterStemmer()
    {
        m_charArraySequence = new CharArraySequence(m_stemmed, 0, 0);
    }

    public final CharArrayReference stem(final FTComparator ftComparator,
                                         final CharArrayReference base)
    {
        m_length = base.length();
        m_working = base;
        m_end = m_length - 1;
        m_unmodified = m_length;
        // Words of three or more characters run the steps; shorter ones, including the empty word
        // with m_end -1, go to handleTwoLetter.
        if (m_end > 1) {
            stem();
        }
        else {
            handleTwoLetter(base);
        }
        // A shortened stem with no copy becomes a subsequence of the base, a stem in the buffer
        // gets its view set to 0..m_end, and an untouched base is returned itself.
        if (m_end + 1 != m_length) {
            if (m_working == base) {
                m_working = m_working.getSubSequence(0, m_end + 1);
            }
            else {
                m_charArraySequence.reposition(0, m_end + 1);
            }
        }
        else if (m_working != base) {
            m_charArraySequence.reposition(0, m_end + 1);
        }
        return m_working;
    }

    public final void stem(final FTComparator ftComparator, final Word word)
    {
        word.stemAs(stem(ftComparator, word.getBasis()), m_unmodified);
    }

    protected void handleTwoLetter(final CharArrayReference base)
    {
    }

    protected abstract void stem();

    /**
     * A y counts as a consonant at the start or after a vowel, and as a vowel after a consonant;
     * in "syzygy" the y at index 1 follows s and is a vowel.
     */
    protected boolean isConsonant(final CharArrayReference reference, final int i)
    {
        switch (reference.charAt(i)) {
        case 'a':
        case 'e':
        case 'i':
        case 'o':
        case 'u':
        case 'A':
        case 'E':
        case 'I':
        case 'O':
        case 'U':
            return false;
        case 'y':
        case 'Y':
            return i == 0 || !isConsonant(reference, i - 1);
        default:
            return true;
        }
    }

    protected final boolean isDoubleConsonant(final CharArrayReference reference, final int i)
    {
        boolean doubleConsonant = false;
        if (i >= 1 && reference.charAt(i) == reference.charAt(i - 1)) {
            doubleConsonant = isConsonant(reference, i);
        }
        return doubleConsonant;
    }

    protected final boolean isVowelInStem()
    {
        boolean vowel = false;
        for (int i = 0; i <= m_offset; i++) {
            if (!isConsonant(m_working, i)) {
                vowel = true;
                break;
            }
        }
        return vowel;
    }

    /**
     * Counts Porter's m over 0..m_offset. Leading consonants are skipped, and then each vowel run
     * followed by a consonant run adds one. For "oats" with m_offset 3, the count reaches 1 at the
     * t after "oa", and the scan returns 1 after the s.
     */
    protected final int measureConsonantSequences()
    {
        int m = 0;
        int i = 0;
        while (i <= m_offset) {
            if (!isConsonant(m_working, i))
                break;
            i++;
        }
        i++;
        while (i <= m_offset) {
            while (true) {
                if (isConsonant(m_working, i))
                    break;
                i++;
                if (i > m_offset)
                    return m;
            }
            i++;
            m++;
            while (true) {
                if (i > m_offset)
                    return m;
                if (!isConsonant(m_working, i))
                    break;
                i++;
            }
            i++;
        }
        return m;
    }

    /**
     * Example: "hop" with i of 2 gives true; a final w, x or y gives false.
     */
    protected final boolean isConsonantVowelConsonant(final int i)
    {
        if (i < 2 || !isConsonant(m_working, i) || isConsonant(m_working, i - 1)
                || !isConsonant(m_working, i - 2))
            return false;

        char c = m_working.charAt(i);
        if (c == 'w' || c == 'W' || c == 'x' || c == 'X' || c == 'y' || c == 'Y')
            return false;

        return true;
    }

    protected final boolean endsWithSuffix(final String suffix)
    {
        return endsWithSuffix(suffix, true);
    }

    /**
     * The suffix must be lowercase, because a working character matches if it or its lowercase
     * form equals the suffix character. For "hopping" (m_end 6) and "ing", the match starts at 4
     * and m_offset becomes 3.
     */
    protected final boolean endsWithSuffix(final String suffix, final boolean allowModification)
    {
        final int suffixLength = suffix.length();
        final int startOfSuffix = m_end - suffixLength + 1;

        boolean sufmatch = startOfSuffix >= 0;

        if (sufmatch) {
            for (int i = 0; i < suffixLength; i++) {
                final char ch = m_working.charAt(startOfSuffix + i);
                final char c = suffix.charAt(i);
                if (ch != c && CharacterClasses.toLowerCase(ch) != c) {
                    sufmatch = false;
                    break;
                }
            }
        }
        if (sufmatch && allowModification) {
            m_offset = m_end - suffixLength;
        }
        return sufmatch;
    }

    /**
     * Writes the replacement after m_offset and makes it the new end. In "ponies", matching "ies"
     * sets m_offset to 2, and "i" then gives "poni" with m_end 3 and m_unmodified 3.
     */
    protected final void replaceSuffix(final String replacement)
    {
        final int length = replacement.length();
        if (m_working != m_charArraySequence) {
            copy(m_working, length);
        }
        else {
            ensureCapacity(m_offset + length + 1);
        }
        replacement.getChars(0, length, m_working.getArray(), m_working.getOffset() + m_offset + 1);
        m_end = m_offset + length;
        m_unmodified = m_offset + 1;
        assert m_unmodified <= m_length;
    }

    private void copy(final CharArrayReference reference, final int updateCapacity)
    {
        m_working = m_charArraySequence;
        ensureCapacity(m_offset + updateCapacity + 1);

        System.arraycopy(reference.getArray(), reference.getOffset(), m_stemmed, 0,
                         m_offset + 1);
    }

    private void ensureCapacity(final int capacity)
    {
        // Capacity equal to the current length also triggers growth, which goes in BUFFER_SIZE
        // steps, keeps the old contents and points the shared view at the new array; a need of 130
        // with 128 slots gives 256.
        if (capacity >= m_stemmed.length) {
            int newCapacity = m_stemmed.length;
            while (newCapacity < capacity) {
                newCapacity += BUFFER_SIZE;
            }
            final char[] newStemmed = new char[newCapacity];
            System.arraycopy(m_stemmed, 0, newStemmed, 0, m_stemmed.length);
            m_stemmed = newStemmed;
            m_charArraySequence.retarget(m_stemmed);
        }
    }

    protected final void replaceSuffixConditional(final String replacement)
    {
        if (measureConsonantSequences() > 0) {
            replaceSuffix(replacement);
        }
    }

    private static final int BUFFER_SIZE = 128;
}
