/*
 * Adapts the Snowball French stemmer to the full-text stemmer interface, running it on the basis
 * after each character passes through FTUtility.normalizeDiacritic. The reference-based stem
 * stores the whole stem length in a field, and the Word-based stem reads that field right after to
 * call Word.stemAs, so no other stem call may come between the two.
 */
package com.drabenix.xquery.fulltext.stemming;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTStemmer;
import com.drabenix.xquery.fulltext.FTUtility;
import com.drabenix.xquery.fulltext.Word;

import org.tartarus.snowball.ext.FrenchStemmer;

public class BaseFrenchStemmer extends FrenchStemmer implements FTStemmer
{
    private int m_unmodified;

    public final CharArrayReference stem(final FTComparator ftComparator,
                                         final CharArrayReference base)
    {
        setCurrent(normalize(base));
        String current = null;
        if (stem()) {
            current = getCurrent();
        }
        m_unmodified = current.length();
        // The stem is compared with the basis before diacritic normalization, so a word whose
        // accents were changed gets a new CharString even when stemming removed nothing.
        return current.equals(base.toString()) ? base : new CharString(current);
    }

    public void stem(final FTComparator ftComparator, final Word word)
    {
        word.stemAs(stem(ftComparator, word.getBasis()), m_unmodified);
    }

    private String normalize(final CharArrayReference base)
    {
        final int length = base.length();
        final char[] characters = new char[length];
        for (int i = 0; i < length; i++) {
            characters[i] = FTUtility.normalizeDiacritic(base.charAt(i));
        }
        return String.valueOf(characters);
    }
}
