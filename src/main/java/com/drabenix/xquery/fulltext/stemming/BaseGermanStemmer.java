/*
 * Adapts the Snowball German stemmer to the full-text stemmer interface, running it on the basis
 * text as is. The reference-based stem leaves the stem length in a field, which the Word-based
 * stem reads right after to call Word.stemAs.
 */
package com.drabenix.xquery.fulltext.stemming;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTStemmer;
import com.drabenix.xquery.fulltext.Word;

import org.tartarus.snowball.ext.GermanStemmer;

public class BaseGermanStemmer extends GermanStemmer implements FTStemmer
{
    private int m_unmodified;

    public final CharArrayReference stem(final FTComparator ftComparator,
                                         final CharArrayReference base)
    {
        setCurrent(base.toString());
        String current = null;
        if (stem()) {
            current = getCurrent();
            // Updated only when the Snowball stem succeeds; otherwise the value from the previous
            // call stays.
            m_unmodified = current.length();
        }
        return base.equals(current) ? base : new CharString(current);
    }

    public void stem(final FTComparator ftComparator, final Word word)
    {
        word.stemAs(stem(ftComparator, word.getBasis()), m_unmodified);
    }
}
