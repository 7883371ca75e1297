/*
 * Scores sentences as a title by averaging over all words: 0.5 for each proper noun and 1 for each
 * common noun that isValidNounContext accepts. Other words add nothing, and the result must reach
 * 0.5.
 */
package com.drabenix.xquery.fulltext.nlp.semantic;

import com.drabenix.xquery.fulltext.FTLanguage;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Label to Title mapping.
 * <p>
 * @see SemanticProperty
 */

public class TitleSemanticProperty extends AuthorSemanticProperty {

    public TitleSemanticProperty(final FTLanguage ftLanguage,
                                 final WordTagPairHandler wordTagPairs) {
        super(ftLanguage, wordTagPairs, MAX_WORDS_ALLOWED);
    }

    @Override
    public boolean isCandidate() {
        if (m_isInbound) {
            // The sum is kept in a local and then assigned, so repeated calls give the same rank.
            float min = 0;
            for (final Iterator<List<WordTagPair>> it = m_wordTagPairs.iterator(); it.hasNext(); ) {
                final List<WordTagPair> wordTagPairs = it.next();
                for (final WordTagPair wordTagPair : wordTagPairs) {
                    if (wordTagPair.isProperNoun()) {
                        min += AVG_VALUE;
                        // continue stops a proper noun from also being scored as a common noun.
                        continue;
                    }
                    if (wordTagPair.isNoun() &&
                            isValidNounContext(wordTagPair.getWord())) {
                        min += HIGH_VALUE;
                    }
                }
            }
            // For example, one accepted common noun and one verb give 1/2 = 0.5 and pass, while
            // two proper nouns and a verb give 1/3 and fail.
            m_ranked = min / m_wordTagPairs.size();
            return m_ranked >= AVG_VALUE;
        }
        return false;
    }
}
