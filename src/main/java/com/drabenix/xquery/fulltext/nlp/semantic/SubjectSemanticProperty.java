/*
 * Scores sentences as a subject line by their shape, and the average per sentence must reach 0.5.
 * A sentence whose first word is a noun and which later has a verb scores 1. A sentence of two or
 * more words that are all nouns scores 0.5, and any other scores 0. The word limit is the 100 of
 * PropertySemanticProperty.
 */
package com.drabenix.xquery.fulltext.nlp.semantic;

import com.drabenix.xquery.fulltext.FTLanguage;

import java.util.Iterator;
import java.util.List;

/**
 * Label to Subject mapping.
 * <p>
 * Under-achiever for Email subject where
 * <code>(Direct object meets XSType.XSDateTime or Numeric)</code>
 * by <code>PropertySemanticProperty</code> group context.
 * <p>
 * @see SemanticProperty
 *
 */
public class SubjectSemanticProperty extends AuthorSemanticProperty {

    public SubjectSemanticProperty(final FTLanguage ftLanguage,
                                   final WordTagPairHandler wordTagPairs) {
        super(ftLanguage, wordTagPairs, MAX_WORDS_ALLOWED);
    }

    @Override
    public boolean isCandidate() {
        if (m_isInbound) {
            for (final Iterator<List<WordTagPair>> it = m_wordTagPairs.iterator(); it.hasNext(); ) {
                final List<WordTagPair> wordTagPairs = it.next();
                // Check the word (i.e: noun) followed by verb group.
                int count = 0;
                boolean firstSeen = false;
                boolean firstMatch = false;
                boolean avgNoun = true;
                for (final WordTagPair wordTagPair : wordTagPairs) {
                    count++;
                    // The first word only records whether it is a noun; it can never trigger the
                    // verb rule itself.
                    if (!firstSeen) {
                        firstMatch = wordTagPair.isNoun();
                        firstSeen = true;
                    } else if (wordTagPair.isVerb() && firstMatch) {
                        m_ranked += HIGH_VALUE;
                        avgNoun = false;
                        break;
                    }
                    // This also applies to the first word, so a sentence that opens with a
                    // non-noun earns nothing.
                    if(!wordTagPair.isNoun()) {
                        avgNoun = false;
                    }
                }
                // count > 1 excludes a lone noun, while "budget review" tagged as two nouns adds
                // 0.5.
                if(avgNoun && count > 1) {
                    m_ranked += AVG_VALUE;
                }
            }
            // For example, one noun-then-verb sentence and one single-noun sentence give 1/2 =
            // 0.5, which passes.
            m_ranked /= m_wordTagPairs.numberOfSentences();
            return m_ranked >= AVG_VALUE;
        }
        return false;
    }
}
