/*
 * Stems English words with Porter's algorithm plus a few extra rules, using the buffer and suffix
 * helpers of BasePorterStemmer. stem runs six steps in order, and each step reads the m_end and
 * m_offset left by the one before. The steps are plural and -ed/-ing removal, y to i, two rounds
 * of suffix mapping, suffix removal, and a final cleanup of e and double l. Each step picks
 * candidate suffixes by the last or next-to-last character and replaces them only when the measure
 * of the remaining stem allows it.
 */
package com.drabenix.xquery.fulltext.stemming;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;

/**
 * This class implements the Porter stemming algorithm.
 */
public final class PorterEnglishStemmer extends BasePorterStemmer
{
    /**
     * Any two instances compare equal, so StemmingComparator treats comparators built over
     * separate instances of this stemmer as the same.
     */
    public boolean equals(final Object o)
    {
        return o != null && o.getClass() == getClass();
    }

    /**
     * Only "on", in any case, is changed: it becomes "o", with m_unmodified 1.
     */
    protected void handleTwoLetter(final CharArrayReference reference)
    {
        if (Strings.equalsIgnoreCase(reference, "on")) {
            m_end--;
            m_unmodified--;
        }
    }

    protected final boolean isConsonant(final CharArrayReference reference, final int i)
    {
        switch (reference.charAt(i)) {
        case 'a':
        case 'e':
        case 'i':
        case 'o':
        case 'u':
        case 'A':
        case 'E':
        case 'I':
        case 'O':
        case 'U':
            return false;
        case 'y':
        case 'Y':
            return i == 0 || !isConsonant(reference, i - 1);
        default:
            return true;
        }
    }

    /**
     * Handles plurals, possessives and -eed, -ed and -ing. Results: "buses" to "bus", "caresses"
     * to "caress", "ponies" to "poni", "cats" to "cat", "dog's" to "dog", while "boss" stays.
     */
    private void step1()
    {
        char character = m_working.charAt(m_end);
        if (character == 's' || character == 'S') {
            // Words ending in "abuses" skip this case and fall to the last branch, which drops
            // only the s, so "abuses" becomes "abuse".
            if (endsWithSuffix("buses") && !endsWithSuffix("abuses")) {
                m_end -= 3;
                m_unmodified -= 3;
            }
            else if (endsWithSuffix("nuses")) {
                m_end -= 3;
                m_unmodified -= 3;
            }
            else if (endsWithSuffix("sses")) {
                m_end -= 2;
                m_unmodified -= 2;
            }
            else if (endsWithSuffix("ies")) {
                replaceSuffix("i");
            }
            else {
                // The character before the final s decides: another s keeps the word, an
                // apostrophe or curly quote drops both, and anything else drops the s. m_end is at
                // least 2 here because the steps run only on words of three or more characters.
                switch (m_working.charAt(m_end - 1)) {
                case 'S':
                case 's':
                    break;
                case '\'':
                case '\u2018':
                case '\u2019':
                    m_end -= 2;
                    m_unmodified -= 2;
                    break;
                default:
                    m_end -= 1;
                    m_unmodified -= 1;
                    break;
                }
                assert m_unmodified >= 0;
            }
        }
        // These tests run on the word left by the plural rules. "eed" loses its d only when m > 0
        // before it, so "agreed" becomes "agree"; when "eed" matches with m of 0, as in "feed",
        // the -ed rule below is skipped.
        if (endsWithSuffix("eed")) {
            if (measureConsonantSequences() > 0) {
                m_end--;
                m_unmodified--;
                assert m_unmodified >= 0;
            }
        } else if ((endsWithSuffix("ed") || endsWithSuffix("ing")) && isVowelInStem()) {
            // Drop the matched suffix by moving the end back to the offset
            m_end = m_offset;
            m_unmodified = m_offset + 1;
            assert m_unmodified <= m_length;
            // The failed tests in this chain leave m_offset equal to m_end, and the final
            // replaceSuffix("e") relies on that: "hoping" drops "ing" to "hop", which has m 1 and
            // is cvc, so it becomes "hope". "conflated" becomes "conflate" through "at".
            if (endsWithSuffix("at")) {
                replaceSuffix("ate");
            }
            else if (endsWithSuffix("bl")) {
                replaceSuffix("ble");
            }
            else if (endsWithSuffix("iz")) {
                replaceSuffix("ize");
            }
            else if (isDoubleConsonant(m_working, m_end)) {
                m_end = m_end - 1;
                m_unmodified = m_unmodified - 1;
                assert m_unmodified >= 0;
                switch (m_working.charAt(m_end)) {
                case 'L':
                case 'S':
                case 'Z':
                case 'l':
                case 's':
                case 'z':
                    m_end = m_end + 1;
                    m_unmodified = m_unmodified + 1;
                    assert m_unmodified <= m_length;
                    break;                  
                }
            }
            else if (measureConsonantSequences() == 1 && isConsonantVowelConsonant(m_end)) {
                replaceSuffix("e");
            }
        }
    }

    /**
     * Turns a final y into i when the stem before it has a vowel: "happy" gives "happi", and "sky"
     * stays.
     */
    private void step2()
    {
        if (endsWithSuffix("y") && isVowelInStem()) {
            replaceSuffix("i");
        }
    }

    /**
     * Maps double suffixes to shorter forms, choosing candidates by the next-to-last character,
     * and replaces only when m > 0 before the suffix. For "relational", "ational" leaves "rel"
     * with m 1, giving "relate".
     */
    private void step3()
    {
        if (m_end > 0) {
            switch (m_working.charAt(m_end - 1)) {
            case 'a':
                // The longer suffix is tested first, since every word ending in "ational" also
                // ends in "tional"; "ization" before "ation" below follows the same rule.
                if (endsWithSuffix("ational")) {
                    replaceSuffixConditional("ate");
                } else if (endsWithSuffix("tional")) {
                    replaceSuffixConditional("tion");
                }
                break;
            case 'c':
                if (endsWithSuffix("enci")) {
                    replaceSuffixConditional("ence");
                } else if (endsWithSuffix("anci")) {
                    replaceSuffixConditional("ance");
                }
                break;
            case 'e':
                if (endsWithSuffix("izer")) {
                    replaceSuffixConditional("ize");
                }
                break;
            case 'g':
                if (endsWithSuffix("logi")) {
                    replaceSuffixConditional("log");
                }
                break;
            case 'l':
                if (endsWithSuffix("bli")) {
                    replaceSuffixConditional("ble");
                } else if (endsWithSuffix("alli")) {
                    replaceSuffixConditional("al");
                } else if (endsWithSuffix("entli")) {
                    replaceSuffixConditional("ent");
                } else if (endsWithSuffix("eli")) {
                    replaceSuffixConditional("e");
                } else if (endsWithSuffix("ousli")) {
                    replaceSuffixConditional("ous");
                }
                break;
            case 'o':
                if (endsWithSuffix("ization")) {
                    replaceSuffixConditional("ize");
                } else if (endsWithSuffix("ation")) {
                    replaceSuffixConditional("ate");
                } else if (endsWithSuffix("ator")) {
                    replaceSuffixConditional("ate");
                }
                break;
            case 's':
                if (endsWithSuffix("alism")) {
                    replaceSuffixConditional("al");
                } else if (endsWithSuffix("iveness")) {
                    replaceSuffixConditional("ive");
                } else if (endsWithSuffix("fulness")) {
                    replaceSuffixConditional("ful");
                } else if (endsWithSuffix("ousness")) {
                    replaceSuffixConditional("ous");
                }
                break;
            case 't':
                if (endsWithSuffix("aliti")) {
                    replaceSuffixConditional("al");
                } else if (endsWithSuffix("iviti")) {
                    replaceSuffixConditional("ive");
                } else if (endsWithSuffix("biliti")) {
                    replaceSuffixConditional("ble");
                }
                break;
            }
        }
    }

    /**
     * Maps or removes a further set of suffixes keyed by the last character, again only when m >
     * 0: "hopeful" loses "ful" to give "hope", and "goodness" gives "good".
     */
    private void step4()
    {
        switch (m_working.charAt(m_end)) {
        case 'e':
            if (endsWithSuffix("icate")) {
                replaceSuffixConditional("ic");
            } else if (endsWithSuffix("ative")) {
                replaceSuffixConditional("");
            } else if (endsWithSuffix("alize")) {
                replaceSuffixConditional("al");
            }
            break;
        case 'i':
            if (endsWithSuffix("iciti")) {
                replaceSuffixConditional("ic");
            }
            break;
        case 'l':
            if (endsWithSuffix("ical")) {
                replaceSuffixConditional("ic");
            } else if (endsWithSuffix("ful")) {
                replaceSuffixConditional("");
            }
            break;
        case 's':
            if (endsWithSuffix("ness")) {
                replaceSuffixConditional("");
            }
            break;
        }
    }

    /**
     * Removes listed suffixes when the stem before them has m > 1. Any other ending returns early,
     * so only cases that break out of the switch reach the measure test.
     */
    private void step5()
    {
        boolean recurse = false;
        if (m_end > 0) {
            switch (m_working.charAt(m_end - 1)) {
            case 'a':
            case 'A':
                // For "tial" the offset moves forward one, so the t stays and only "ial" goes, and
                // the step then runs again on the shorter word. "potential" gives "potent", where
                // m is 2; the second pass finds "ent", but "pot" has m 1, so "potent" stays.
                if (endsWithSuffix("tial")) {
                    recurse = true;
                    ++m_offset;
                } else if (endsWithSuffix("al")) {
                    // Does nothing to offset.
                } else {
                    return;
                }
                break;
            case 'c':
            case 'C':
                if (endsWithSuffix("ance") || endsWithSuffix("ence")) {
                    // Does nothing to offset.
                } else {
                    return;
                }
                break;
            case 'e':
            case 'E':
                if (endsWithSuffix("er")) {
                    // Does nothing to offset.
                } else {
                    return;
                }
                break;
            case 'i':
            case 'I':
                if (endsWithSuffix("ic")) {
                    // Does nothing to offset.
                } else {
                    return;
                }
                break;
            case 'l':
            case 'L':
                if (endsWithSuffix("able") || endsWithSuffix("ible")) {
                    // Does nothing to offset.
                } else {
                    return;
                }
                break;
            case 'n':
            case 'N':
                // "tanc" is replaced by "t" with no measure check, and the step ends.
                if (endsWithSuffix("tanc")) {
                    replaceSuffix("t");
                    return;
                }
                if (endsWithSuffix("ant") || endsWithSuffix("ement") || endsWithSuffix("ment")
                        || endsWithSuffix("ent")) {
                    // Does nothing to offset.
                } else {
                    return;
                }
                break;
            case 'o':
            case 'O':
                // "ion" is removed only after s or t; otherwise nothing is removed. "adoption" has
                // t before "ion" and m 2 for "adopt", so it becomes "adopt".
                if (endsWithSuffix("ion") && m_offset >= 0) {
                    switch (m_working.charAt(m_offset)) {
                    case 's':
                    case 'S':
                    case 't':
                    case 'T':
                        break;
                    default:
                        if (!endsWithSuffix("ou")) {
                            return;
                        }
                        break;
                    }
                } else if (endsWithSuffix("ou")) {
                    // Does nothing to offset.
                } else {
                    return;
                }
                break;
            case 's':
            case 'S':
                if (endsWithSuffix("ism")) {
                    // Does nothing to offset.
                } else {
                    // "organise" here and "organisate" below become "organiz" without a measure
                    // check.
                    if (endsWithSuffix("organise")) {
                        replaceSuffix("organiz");
                    }
                    return;
                }
                break;
            case 't':
            case 'T':
                if (endsWithSuffix("ate")) {
                    if (endsWithSuffix("organisate")) {
                        replaceSuffix("organiz");
                        return;
                    }
                } else if (endsWithSuffix("iti")) {
                    // Does nothing to offset.
                } else {
                    return;
                }
                break;
            case 'u':
            case 'U':
                if (endsWithSuffix("ous")) {
                    // Does nothing to offset.
                } else {
                    return;
                }
                break;
            case 'v':
            case 'V':
                if (endsWithSuffix("ive")) {
                    // Does nothing to offset.
                } else {
                    return;
                }
                break;
            case 'z':
            case 'Z':
                if (endsWithSuffix("ize")) {
                    if (endsWithSuffix("organize")) {
                        m_offset += "organize".length();
                    }
                } else {
                    return;
                }
                break;
            default:
                return;
            }
            // m is measured over 0..m_offset, the part that stays if the suffix is removed.
            if (measureConsonantSequences() > 1) {
                m_end = m_offset;
                m_unmodified = m_offset + 1;
                assert m_unmodified <= m_length;
                if (recurse) {
                    step5();
                }
            }
        }
    }

    /**
     * Measures the whole word by setting m_offset to m_end. A final e is then dropped when m > 1,
     * or when m is 1 and the letters before the e are not consonant-vowel-consonant: "probate" (m
     * 2) gives "probat", while "rate" keeps its e because "rat" is cvc. Last, a final double l
     * loses one l when m > 1, as in "controll" to "control".
     */
    private void step6()
    {
        m_offset = m_end;
        char character = m_working.charAt(m_end);
        if (character == 'e' || character == 'E') {
            int measure = measureConsonantSequences();
            if (measure > 1 || (measure == 1 && !isConsonantVowelConsonant(m_end - 1))) {
                m_end--;
                m_unmodified = Math.max(m_unmodified - 2, 2);
            }
        }
        character = m_working.charAt(m_end);
        if ((character == 'l' || character == 'L') && isDoubleConsonant(m_working, m_end)
                && measureConsonantSequences() > 1) {
                    m_end--;
                    m_unmodified--;
                    assert m_unmodified >= 0;
                }
    }

    /**
     * The order matters, because each step reads the end and offset left by the one before, and
     * only step 6 resets m_offset itself.
     */
    @Override
    protected void stem()
    {
        step1();
        step2();
        step3();
        step4();
        step5();
        step6();
    }
}
