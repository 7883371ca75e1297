/*
 * Accepts a group of sentences only when every word parses as a date-time, and then sets the rank
 * to 1. Its word limit is the 10 of its superclass NumericSemanticProperty. The static isDateTime
 * is also used by the property and author checks.
 */
package com.drabenix.xquery.fulltext.nlp.semantic;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.GeneralDateTimeFormat;
import com.drabenix.xml.types.XSDateTime;

import java.util.Iterator;
import java.util.List;

/**
 * Label to DateTime mapping.
 * <p>
 * @see SemanticProperty
 */

public class DateTimeSemanticProperty extends NumericSemanticProperty {

    public DateTimeSemanticProperty(final WordTagPairHandler wordTagPairs) {
        super(wordTagPairs);
    }

    @Override
    public boolean isCandidate() {
        if (m_isInbound) {
            // One XSDateTime is reused for every word in this call.
            final XSDateTime dateTime = new XSDateTime();
            for (final Iterator<List<WordTagPair>> it = m_wordTagPairs.iterator(); it.hasNext(); ) {
                final List<WordTagPair> wordTagPairs = it.next();
                for (final WordTagPair wordTagPair : wordTagPairs) {
                    if (!isDateTime(dateTime, wordTagPair.getWord())) {
                        // A single failing word ends the check, and the rank keeps the 0 set by
                        // assign.
                        return false;
                    }
                }
            }
            m_ranked = HIGH_VALUE;
            return true;
        }
        return false;
    }

    static boolean isDateTime(final XSDateTime dateTime, final CharArrayReference word) {
        try {
            // A parse that throws, or that leaves the value empty, counts as not a date-time.
            GeneralDateTimeFormat.parse(dateTime, word);
            return !dateTime.isEmpty();
        } catch (final Exception ex) {
            ;
        }
        return false;
    }
}
