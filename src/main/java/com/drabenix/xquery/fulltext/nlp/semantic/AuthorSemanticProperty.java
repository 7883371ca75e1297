/*
 * Scores sentences as a possible author field by giving each word a weight and averaging that
 * weight over all words. A word's weight depends on its tag, on whether it is in the people-name
 * dictionary for the property's language, and on whether it matches an email pattern.
 * isValidNounContext and its static letter tests are also used by TitleSemanticProperty, which
 * extends this class.
 */
package com.drabenix.xquery.fulltext.nlp.semantic;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;
import com.drabenix.xquery.fulltext.FTLanguage;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Label to Author mapping.
 * <p>
 * @see SemanticProperty
 */

public class AuthorSemanticProperty extends PropertySemanticProperty {

    private static final String EMAIL_REGEX = "^[\\w\\-]([\\.\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

    private static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);

    public AuthorSemanticProperty(final FTLanguage ftLanguage,
                                  final WordTagPairHandler wordTagPairs) {
        // Uses the 100-word limit inherited from PropertySemanticProperty.
        this(ftLanguage, wordTagPairs, MAX_WORDS_ALLOWED);
    }

    public AuthorSemanticProperty(final FTLanguage ftLanguage,
                                  final WordTagPairHandler wordTagPairs,
                                  final int maxItem) {
        super(ftLanguage, wordTagPairs, maxItem);
    }

    @Override
    public boolean isCandidate() {
        if (m_isInbound) {
            // The dictionary is fetched from the shared factory on each call, for this property's
            // language.
            final ProperNameDictionary lookup = ProperNameDictionaryFactory.getInstance().
                    getPeopleNameLookup(m_ftLanguage);
            for (final Iterator<List<WordTagPair>> it = m_wordTagPairs.iterator(); it.hasNext(); ) {
                final List<WordTagPair> wordTagPairs = it.next();
                for (final WordTagPair wordTagPair : wordTagPairs) {
                    // Proper nouns score 1. Common nouns score 1 when they are in the dictionary
                    // or are an email address, otherwise 0.5 if isValidNounContext accepts them.
                    // All other tags score 0.
                    if (wordTagPair.isProperNoun()) {
                        m_ranked += HIGH_VALUE;
                    } else {
                        final CharArrayReference word = wordTagPair.getWord();
                        if (wordTagPair.isNoun()) {
                            if (lookup.find(word)) {
                                m_ranked += HIGH_VALUE; // w/ Name.
                            } else if (isEmailAddress(word)) {
                                m_ranked += HIGH_VALUE;
                            } else {
                                if (isValidNounContext(word)) {
                                    m_ranked += AVG_VALUE;
                                }
                            }
                        }
                    }

                }
            }
            // Divides by the total word count, not the sentence count. For example, 4 words
            // holding one proper noun and one dictionary name give 2/4 = 0.5, which meets the
            // threshold.
            m_ranked /= m_wordTagPairs.size();
            return m_ranked >= AVG_VALUE;
        }
        return false;
    }

    @Override
	public float ranked() {
        return m_ranked;
    }

    /**
     * @param word <code>CharArrayReference</code> representing the word.
     * @return <code>true</code> if the <code>CharArrayReference</code> represents
     *         a valid Noun Phrase (e.g. "car123"), even if <code>Tag</code> symbol has difference
     *         result (c.f: "Num" and "Noun" in English). <code>false</code> not a valid Noun Phrase
     *         or cannot determine the status (e,g: "2:1")
     */
    protected boolean isValidNounContext(final CharArrayReference word) {
        // A word without an ASCII letter, such as "2:1", is rejected before either parser runs.
        if (hasAlpha(word)) {
            if (isAlphaNumeric(word)) {
                return true;
            }
            // A word with letters that is not a plain letter-digit mix is still accepted unless it
            // parses as a double or a date-time, using this instance's reused XSDouble and
            // XSDateTime.
            if (!NumericSemanticProperty.isNumeric(m_double, word)
                    && !DateTimeSemanticProperty.isDateTime(m_dateTime, word)) {
                return true;
            }
        }
        return false;
    }

    static boolean isAlphaNumeric(final CharArrayReference word) {
        assert Strings.lengthOf(word) != 0 : "Invalid word input. Must not be <null> or empty.";
        boolean alpha = false;
        boolean digit = false;

        // Lowercasing first lets uppercase ASCII letters count. Character.isDigit also accepts
        // non-ASCII digits. Any other character, such as a hyphen, returns false at once.
        final char[] charArray = Strings.toLowerCase(word).getArray();
        for (final char c : charArray) {
            if (Character.isDigit(c)) {
                digit = true;
            } else if (c > 'z' || c < 'a') {
                return false;
            } else {
                alpha = true;
            }
        }
        // Both kinds are required: "car123" gives true, while "car" or "123" give false.
        return alpha && digit;
    }

    static boolean hasAlpha(final CharArrayReference word) {
        assert Strings.lengthOf(word) != 0 : "Invalid word input. Must not be <null> or empty.";
        // Only a to z after lowercasing count, so a word of accented letters alone gives false.
        final char[] charArray = Strings.toLowerCase(word).getArray();
        for (final char c : charArray) {
            if (c <= 'z' && c >= 'a') {
                return true;
            }
        }
        return false;
    }

    static boolean isEmailAddress(final CharArrayReference word) {
        // matches requires the whole word to fit the pattern, not just part of it.
        return EMAIL_PATTERN.matcher(word).matches();
    }
}
