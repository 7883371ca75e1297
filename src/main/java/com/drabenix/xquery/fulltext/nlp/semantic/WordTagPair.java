package com.drabenix.xquery.fulltext.nlp.semantic;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.nlp.tagsets.Tag;

/**
 * A container class for Word-Tag pairs.
 * <p>
 * Does not take into account the Language mode (EN, DE, FR).
 */

public final class WordTagPair<T extends Enum & Tag> {

    private final CharArrayReference m_word;

    private final T m_tag;

    public WordTagPair(final CharArrayReference word, final T tag) {
        m_word = word;
        m_tag = tag;
    }


    /**
     * Tag queries delegate to m_tag, which must be non-null for these methods and for toString.
     */
    public boolean isNoun() {
        return m_tag.isNoun();
    }

    public boolean isProperNoun() {
        return m_tag.isProperNoun();
    }

    public boolean isVerb() {
        return m_tag.isVerb();
    }

    public CharArrayReference getWord() {
        return m_word;
    }

    @Override
    public String toString() {
        // The format is "word:TAGNAME".
        return m_word + ":" + m_tag.name();
    }
}
