package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.NullIterator;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.language.SingleCharacterWords;

import java.util.Iterator;

/**
 * <p>
 * Represents stop words that are based upon the length of the word. Any word
 * that has a length less than the minimum length or greater than the maximum
 * length specified is treated as a stop word.
 * </p>
 *
 */
public final class WordLengthStopWords implements FTStopWords
{
    /** Inclusive. */
    private final int m_minimumLength;

    /** Inclusive. */
    private final int m_maximumLength;
    
    /** True to not treat single ideographic characters as stop words.*/
    private final boolean m_excludeIdeographic;
    
    /**
     * <p>
     * Constructors a new stop words instance based upon the given length
     * specification.
     * </p>
     * 
     * @param minimumLength
     *            The smallest length (inclusive) of a search word that is not
     *            considered a stop word.
     * @param maximumLength
     *            The largest length (inclusive) of a search word that is not
     *            considered a stop word.
     * @param excludeIdeographic
     *            True to exclude single ideographic characters from stop words.
     */
    public WordLengthStopWords(int minimumLength, int maximumLength,
            boolean excludeIdeographic)
    {
        m_minimumLength = minimumLength;
        m_maximumLength = maximumLength;
        m_excludeIdeographic = excludeIdeographic;
    }
    

    /**
     * <p>
     * Constructors a new stop words instance based upon the given length
     * specification.
     * </p>
     * 
     * @param minimumLength
     *            The smallest length (inclusive) of a search word that is not
     *            considered a stop word.
     * @param maximumLength
     *            The largest length (inclusive) of a search word that is not
     *            considered a stop word.
     */
    public WordLengthStopWords(int minimumLength, int maximumLength)
    {
        m_minimumLength = minimumLength;
        m_maximumLength = maximumLength;
        // Single characters accepted by SingleCharacterWords.isIt are kept by default, even when 1
        // is below the minimum length.
        m_excludeIdeographic = true; // Default.
    }

    /*
     * @see com.drabenix.xquery.fulltext.stopwords.FTStopWords#isDynamic()
     */
    public final boolean isDynamic()
    {
        // Membership depends only on a word's length, so the answer never changes between queries.
        return false;
    }

    /*
     * @see com.drabenix.xquery.fulltext.stopwords.FTStopWords#contains(com.drabenix.xquery.fulltext.FTComparator,
     *      com.drabenix.xquery.fulltext.Word)
     */
    public final boolean contains(FTComparator ftComparator, Word searchWord)
    {
        return this.contains(ftComparator, searchWord.getBasis());
    }

    /*
     * @see com.drabenix.xquery.fulltext.stopwords.FTStopWords#contains(com.drabenix.xquery.fulltext.FTComparator,
     *      com.drabenix.util.CharArrayReference)
     */
    public final boolean contains(FTComparator ftComparator,
            CharArrayReference word)
    {
        final int len = word.length();
        // Only length-1 words are tested, and only when the flag is set. Such a word is never a
        // stop word, whatever the bounds.
        if(m_excludeIdeographic && len == 1 && SingleCharacterWords.isIt(word.getArray()[0])) {
            return false;
        }
        // Both bounds are inclusive. With minimum 2 and maximum 10, lengths 2 through 10 are kept
        // and lengths 1 or 11 are stop words. A minimum above the maximum makes every other word a
        // stop word.
        return (len < m_minimumLength || len > m_maximumLength);
    }

    /*
     * @see com.drabenix.xquery.fulltext.stopwords.FTStopWords#merge(com.drabenix.xquery.fulltext.stopwords.FTStopWords,
     *      com.drabenix.xquery.fulltext.FTComparator, boolean)
     */
    public final FTStopWords merge(FTStopWords stopWords,
            FTComparator ftComparator, boolean destructive)
    {
        // Always throws, so a length rule cannot be combined with another stop word set.
        throw new UnsupportedOperationException("merge() not supported.");
    }

    /*
     * @see com.drabenix.xquery.fulltext.stopwords.FTStopWords#compile(com.drabenix.xquery.QueryRuntime,
     *      com.drabenix.xquery.fulltext.FTComparator)
     */
    public final void compile(QueryRuntime runtime, FTComparator ftComparator)
    {
        /* empty */
    }

    /*
     * @see com.drabenix.xquery.fulltext.stopwords.FTStopWords#words()
     */
    public final Iterator<CharArrayReference> words()
    {
        // The rule has no word list, so this is always empty even though contains() can return
        // true.
        return NullIterator.getInstance();
    }
    
    /*
     * @see com.drabenix.xquery.fulltext.stopwords.FTStopWords#copy()
     */
    public final FTStopWords copy()
    {
        // All fields are final, so the instance itself serves as its copy.
        return this;
    }
}
