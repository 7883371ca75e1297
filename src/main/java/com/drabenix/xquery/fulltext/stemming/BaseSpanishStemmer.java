/*
 * Adapts the Snowball Spanish stemmer to the full-text stemmer interface, running it on the basis
 * text as is. The whole stem length goes into a field, which the Word-based stem passes on to
 * Word.stemAs.
 */
package com.drabenix.xquery.fulltext.stemming;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTStemmer;
import com.drabenix.xquery.fulltext.Word;

import org.tartarus.snowball.ext.SpanishStemmer;

public class BaseSpanishStemmer extends SpanishStemmer implements FTStemmer
{
    private int m_unmodified;

    public final CharArrayReference stem(final FTComparator ftComparator,
                                         final CharArrayReference base)
    {
        setCurrent(base.toString());
        String current = null;
        if (stem()) {
            current = getCurrent();
        }
        m_unmodified = current.length();
        // An unchanged word returns the caller's own reference rather than a new CharString.
        return (current.equals(base.toString())) ? base : new CharString(current);
    }

    public void stem(final FTComparator ftComparator, final Word word)
    {
        word.stemAs(stem(ftComparator, word.getBasis()), m_unmodified);
    }
}
