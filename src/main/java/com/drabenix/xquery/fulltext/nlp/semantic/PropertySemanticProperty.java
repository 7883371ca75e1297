/*
 * Scores sentences as a property value. A sentence holding a number or date-time counts 1, an
 * all-noun sentence counts 0.5, and the average per sentence must reach 0.5. The class also owns
 * the language and the reusable XSDouble and XSDateTime that AuthorSemanticProperty and its
 * subclasses pass to the static parsers.
 */
package com.drabenix.xquery.fulltext.nlp.semantic;

import com.drabenix.xml.types.XSDateTime;
import com.drabenix.xml.types.XSDouble;
import com.drabenix.xquery.fulltext.FTLanguage;

import java.util.Iterator;
import java.util.List;

/**
 * Labels Language mapping.
 * <p>
 * @see SemanticProperty
 */

public class PropertySemanticProperty extends AbstractSemanticProperty {

    protected FTLanguage m_ftLanguage;

    protected XSDouble m_double;

    protected XSDateTime m_dateTime;

    /**
     * Default word limit, which the author, title and subject checks also use.
     */
    protected final static int MAX_WORDS_ALLOWED = 100;

    public PropertySemanticProperty(final FTLanguage ftLanguage,
                                    final WordTagPairHandler wordTagPairs) {
        this(ftLanguage, wordTagPairs, MAX_WORDS_ALLOWED);
    }

    public PropertySemanticProperty(final FTLanguage ftLanguage,
                                    final WordTagPairHandler wordTagPairs,
                                    final int maxWordsAllowed) {
        super(wordTagPairs, maxWordsAllowed);
        m_ftLanguage = ftLanguage;
        m_double = new XSDouble();
        m_dateTime = new XSDateTime();
    }

    @Override
    public boolean isCandidate() {
        if (m_isInbound) {
            for (final Iterator<List<WordTagPair>> it = m_wordTagPairs.iterator(); it.hasNext(); ) {
                final List<WordTagPair> wordTagPairs = it.next();
                // Stays true only while every word seen so far is a noun.
                boolean avgNoun = true;
                for (final WordTagPair wordTagPair : wordTagPairs) {
                    // The first numeric or date-time word gives the sentence 1 and stops the scan,
                    // so a sentence never earns both 1 and 0.5.
                    if (NumericSemanticProperty.isNumeric(m_double, wordTagPair.getWord()) ||
                            DateTimeSemanticProperty.isDateTime(m_dateTime, wordTagPair.getWord())) {
                        m_ranked += HIGH_VALUE;
                        avgNoun = false;
                        break;
                    } else {
                        if(!wordTagPair.isNoun()) {
                            avgNoun = false;
                        }
                    }
                }
                // An empty sentence leaves avgNoun true and so adds 0.5.
                if (avgNoun) {
                    m_ranked += AVG_VALUE;
                }
            }
            // Averaged per sentence. For example, two sentences, one holding "42" and one of only
            // nouns, give (1 + 0.5) / 2 = 0.75.
            m_ranked /= m_wordTagPairs.numberOfSentences();
            return m_ranked >= AVG_VALUE;
        }
        return false;
    }
}
