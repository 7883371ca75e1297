/*
 * Accepts a group of at most ten words in total only when every word is a valid xs:double, and
 * then sets the rank to 1. isNumeric is static, so the property and author checks can test single
 * words with their own reused XSDouble.
 */
package com.drabenix.xquery.fulltext.nlp.semantic;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.XSDouble;

import java.util.Iterator;
import java.util.List;

/**
 * Label to Numeric mapping.
 * <p>
 * @see SemanticProperty
 */

public class NumericSemanticProperty extends AbstractSemanticProperty {

    /**
     * Private, yet DateTimeSemanticProperty also gets this limit through this constructor.
     */
    private static final int MAX_WORDS_ALLOWED = 10;

    public NumericSemanticProperty(final WordTagPairHandler wordTagPairs) {
        super(wordTagPairs, MAX_WORDS_ALLOWED);
    }

    @Override
    public boolean isCandidate() {
        if (m_isInbound) {
            final XSDouble xsDouble = new XSDouble();
            for (final Iterator<List<WordTagPair>> it = m_wordTagPairs.iterator(); it.hasNext(); ) {
                final List<WordTagPair> wordTagPairs = it.next();
                for (final WordTagPair wordTagPair : wordTagPairs) {
                    // One non-numeric word ends the check, and the rank keeps its 0 from assign.
                    if (!isNumeric(xsDouble, wordTagPair.getWord())) {
                        return false;
                    }
                }
            }
            m_ranked = HIGH_VALUE;
            return true;
        }
        return false;
    }

    static boolean isNumeric(final XSDouble xsDouble, final CharArrayReference word) {
        try {
            // A failure in attach or in validate is caught and becomes false.
            xsDouble.attach(word);
            return xsDouble.validate(null);
        } catch (final Exception ex) {
            ;
        }
        return false;
    }
}
