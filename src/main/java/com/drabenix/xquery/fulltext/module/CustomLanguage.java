/*
 * Wraps a full-text language so that its word, sentence and paragraph separators can be replaced
 * one by one. target copies all three separators from the language it is given. setBreaks then
 * overrides each separator with a supplied string, or restores the value from getFTLanguage() when
 * that string is empty.
 */
package com.drabenix.xquery.fulltext.module;

import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.language.DelegatingFTLanguage;

public class CustomLanguage extends DelegatingFTLanguage
{
    private String m_wordBreak;
    private String m_sentenceBreak;
    private String m_paragraphBreak;

    public CustomLanguage(FTLanguage ftLanguage)
    {
        super(ftLanguage);
    }

    public String getWordSeparator()
    {
        return m_wordBreak;
    }

    public String getSentenceSeparator()
    {
        return m_sentenceBreak;
    }

    public String getParagraphSeparator()
    {
        return m_paragraphBreak;
    }

    /**
     * Retargets the delegate and takes that language's three separators as the current ones, so
     * any earlier setBreaks overrides are discarded.
     */
    public void target(FTLanguage ftLanguage)
    {
        super.target(ftLanguage);

        m_wordBreak = ftLanguage.getWordSeparator();
        m_sentenceBreak = ftLanguage.getSentenceSeparator();
        m_paragraphBreak = ftLanguage.getParagraphSeparator();
    }

    /**
     * The three breaks are handled independently. An empty argument reverts that separator to the
     * one from getFTLanguage(), and any other argument's string form becomes the separator.
     */
    public void setBreaks(XSString wordBreak, XSString sentenceBreak, XSString paragraphBreak)
    {
        if (wordBreak.isEmpty())
            m_wordBreak = getFTLanguage().getWordSeparator();
        else if (!m_wordBreak.equals(wordBreak))
            m_wordBreak = wordBreak.toString();

        if (sentenceBreak.isEmpty())
            m_sentenceBreak = getFTLanguage().getSentenceSeparator();
        else if (!m_sentenceBreak.equals(sentenceBreak))
            m_sentenceBreak = sentenceBreak.toString();

        if (paragraphBreak.isEmpty())
            m_paragraphBreak = getFTLanguage().getParagraphSeparator();
        else if (!m_paragraphBreak.equals(paragraphBreak))
            m_paragraphBreak = paragraphBreak.toString();
    }
}
