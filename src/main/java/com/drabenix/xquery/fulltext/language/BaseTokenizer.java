/*
 * Splits a character array into words for full-text matching with a hand-written character state
 * machine, then decides how each ambiguous word is indexed. findNextWordStart skips separators,
 * records sentence and paragraph marks in the BasicTextInfo, and picks a starting State from the
 * first word character. findNextWordEnd continues from that State one character at a time and
 * hands number, date and time states to the scan helpers, which move m_state and mark candidate
 * archetypes. When a boundary was marked ambiguous, resolveWordAmbiguity reads those archetypes to
 * emit the word into an Ambiguity as one term or as several split terms, then resets the info.
 * Because m_state and the cached date values live in fields, findNextWordStart must run before
 * findNextWordEnd for each word, and one instance follows one scan at a time; subclasses supply
 * the language rules for sentence ends, contractions and possessives.
 */
package com.drabenix.xquery.fulltext.language;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.SimpleIntParser;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSDate;
import com.drabenix.xml.types.XSDateTime;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.fulltext.Archetype;
import com.drabenix.xquery.fulltext.BasicTextInfo;
import com.drabenix.xquery.internal.InternalExecutionContext;

/**
 * This abstract base class supplies an implementation of
 * <code>FTTokenizer</code> with configurable handling of hyphenated
 * terms and contractions.
 */
public abstract class BaseTokenizer implements FTTokenizer {
    /**
     * Copies the two option flags once; later option changes do not reach an existing tokenizer.
     */
    protected BaseTokenizer(TokenizerOptions options) {
        m_reduceHyphenatedTerms = options.reduceHyphenatedTerms();
        m_identifyContractions = options.identifyContractions();
    }

    /**
     * Returns the index of the first character of the next word in [start, end), or end when none
     * is found. Along the way it records sentence and paragraph starts in info and leaves m_state
     * set to the state in which findNextWordEnd must begin at the returned index.
     */
    public final int findNextWordStart(BasicTextInfo info,
                                       char[] input,
                                       int start,
                                       int end) {
        int i;

        // Clears archetype marks left over from the previous word so they cannot leak into this
        // one.
        info.invalidateArchetype();
        // Every word begins in DEFAULT_0 unless a branch below chooses a numeric or contraction
        // state.
        m_state = State.DEFAULT_0;

        for (i = start; i < end; i++) {
            char c = input[i];

            // The subclass's sentence-end test runs first, so any character it claims is never
            // considered as a word character here.
            if (isEndOfSentence(c)) {
                info.markAsStartOfSentence();
            } else if (c == 0) { // NULL
                info.markAsStartOfParagraph();
            } else if (CharacterClasses.isOfType(c, WORD_MASK)) {
                // A leading zero may begin "0x" hex, so it gets its own state and the archetype
                // bits 4098 as the candidate, to be narrowed by findNextWordEnd.
                if (c == '0') {
                    m_state = State.HEX_OR_INTEGER_0;
                    info.beginArchetypeAnalysis();
                    info.markAsCandidateArchetype(4098);
                } else if (CharacterClasses.isDecimalDigit(c)) {
                    m_state = State.INTEGER;
                    info.beginArchetypeAnalysis();
                    info.markAsCandidateArchetype(Archetype.INTEGER);
                } else {
                    // When another character follows and it is not a period, the word goes
                    // straight to DEFAULT, skipping the DEFAULT_0 and DEFAULT_1 steps that look
                    // for an acronym period after the first character. For "U.S." the next
                    // character is '.', so DEFAULT_0 stays; for "cat" the state becomes DEFAULT.
                    if ((i + 1 < end) &&
                        (input[i + 1] != '.')) {
                        m_state = State.DEFAULT;
                    }

                    // Leaving the loop returns i, which is the index of this first word character.
                    break;
                }

                return i;
            } else if ((c == '\'') || (c == 0x2018)) {
                if ((i + 1 >= end) ||
                    (CharacterClasses.isLetter(input[i + 1]))) {
                    m_state = State.CONTRACTION_LEADING_APOSTROPHE;
                    info.markCurrentWordBoundaryAsAmbiguous();
                    break;
                }
            } else if (SingleCharacterWords.isIt(c)) {
                break;
            }
        }

        // Reaching here through the loop test means only separators were found, so end is
        // returned.
        return i;
    }

    /**
     * Returns the exclusive end index of the word beginning at start, continuing from the state
     * findNextWordStart left in m_state. i advances only at the bottom of the loop while
     * keepScanning holds, so the character that stops the scan is not part of the word; the '#'
     * and '+' cases move i themselves to include or drop one character.
     */
    public final int findNextWordEnd(BasicTextInfo info,
                                     char[] input,
                                     int start,
                                     int end) {
        int i = start;
        // An empty range returns start at once, without reading input.
        boolean keepScanning = i < end;

        while (keepScanning) {
            char c = input[i];

            // A single-character word is taken whole: i moves past it and the word ends there,
            // whatever the state.
            if (SingleCharacterWords.isIt(c)) {
                i++;
                break;
            }

            // A "continue" re-examines the current character in the new state.
            switch (m_state) {
            // Every State constant has its own case below, so this branch only keeps scanning for
            // a constant added without one.
            default:
                break;
            // The leading apostrophe itself: the word becomes a contraction candidate and the next
            // character is examined as the start of the word proper.
            case CONTRACTION_LEADING_APOSTROPHE:
                info.beginArchetypeAnalysis();
                info.markAsCandidateArchetype(Archetype.CONTRACTION);
                m_state = State.CONTRACTION_AFTER_LEADING_APOSTROPHE;
                break;
            // After "12am" or "12pm", another word character means it was not a time (as in
            // "12amx") and the word turns mixed; anything else ends the word as a TIME candidate.
            // In both cases control falls into the mixed-word test with the same character.
            case SIMPLE_TIME_AM:
            case SIMPLE_TIME_PM:
                if (CharacterClasses.isOfType(c, WORD_MASK)) {
                    m_state = State.MIXED_ALPHA_NUMERIC_LEADING_DECIMAL;
                    info.markCurrentWordBoundaryAsAmbiguous();
                } else {
                    keepScanning = false;
                    info.markAsCandidateArchetype(Archetype.TIME);
                    info.markCurrentWordBoundaryAsAmbiguous();
                }
                // fall through
            case MIXED_ALPHA_NUMERIC_LEADING_DECIMAL:
                // A digit after letters moves to MIXED_ALPHA_NUMERIC, which resolveWordAmbiguity
                // no longer splits into leading digits and trailing letters.
                if (CharacterClasses.isDecimalDigit(c)) {
                    m_state = State.MIXED_ALPHA_NUMERIC;
                } else if ((c == '-') &&
                           (!m_reduceHyphenatedTerms)) {
                    info.markAsCandidateArchetype(Archetype.HYPHENATED);
                } else if (CharacterClasses.isOfType(c, LETTERS) == false) {
                    keepScanning = false;
                }

                break;
            // DEFAULT_1 is the second character of a word that began with a letter.
            case DEFAULT_1:
                // A period after the first character may start an acronym.
                if (c == '.') {
                    // For "U.S.", 'U' moves DEFAULT_0 to DEFAULT_1, and this '.' moves to
                    // ACRONYM_0, where 'S' moves to ACRONYM_1 and the final '.' back to ACRONYM_0;
                    // the following space then stops the word at length 4.
                    m_state = State.ACRONYM_0;
                    info.beginArchetypeAnalysis();
                    info.markCurrentWordBoundaryAsAmbiguous();
                    info.markAsCandidateArchetype(Archetype.ACRONYM);

                    break;
                }
                // fall through
            case DEFAULT_0:
                // The first character moves DEFAULT_0 to DEFAULT_1 so the next character can be
                // checked for an acronym period; a second character that is not a period lands in
                // DEFAULT.
                m_state = m_state == State.DEFAULT_0 ? State.DEFAULT_1 : State.DEFAULT;
                // fall through
            case DEFAULT:
                // An inner apostrophe, ASCII or U+2019, makes the word a contraction candidate and
                // an ambiguous boundary, as in "don't".
                if ((c == '\'') || (c == 0x2019)) {
                    m_state = State.CONTRACTION;
                    info.markCurrentWordBoundaryAsAmbiguous();
                    info.beginArchetypeAnalysis();
                    info.markAsCandidateArchetype(Archetype.CONTRACTION);
                    break;
                } else if (c == '+') {
                    if (i == start + 1) {
                        m_state = State.PLUS_SEEKING_PLUS;
                        info.beginArchetypeAnalysis();
                        info.markAsCandidateArchetype(Archetype.PROFESSIONAL_TERM);
                    } else {
                        keepScanning = false;
                    }
                    break;
                } else if (c == '#') {
                    keepScanning = false;

                    if (i == start + 1) {
                        ++i;
                    }

                    info.beginArchetypeAnalysis();
                    info.markAsCandidateArchetype(Archetype.PROFESSIONAL_TERM);

                    break;
                }
                // fall through
            case CONTRACTION_AFTER_LEADING_APOSTROPHE:
                // A colon after word characters, as in "http:", turns the word into a URL
                // candidate, and the URL state then accepts URI characters.
                if (c == ':') {
                    m_state = State.URL;
                    info.beginArchetypeAnalysis();
                    info.markAsCandidateArchetype(Archetype.URL);
                    info.markCurrentWordBoundaryAsAmbiguous();

                    break;
                }
                // fall through
            case MIXED_ALPHA_NUMERIC:
                // Outside the reduce-hyphen mode a hyphen stays in the word as a HYPHENATED
                // candidate.
                if ((c == '-') && (!m_reduceHyphenatedTerms)) {
                    info.beginArchetypeAnalysis();
                    info.markAsCandidateArchetype(Archetype.HYPHENATED);
                } else if (CharacterClasses.isOfType(c, WORD_MASK) == false) {
                    keepScanning = c == '_';
                }

                break;
            // After an inner apostrophe only letters continue, so "don't" ends after the 't'.
            case CONTRACTION:
                keepScanning = CharacterClasses.isOfType(c, LETTERS);
                break;
            case INTEGER:
                keepScanning = scanInteger(info, c);
                break;
            case HEX_OR_INTEGER_0:
                // findNextWordStart picks HEX_OR_INTEGER_0 only for a leading '0', so this step
                // just consumes that zero.
                assert(c == '0') : "Should only match the leading zero.";
                m_state = State.HEX_OR_INTEGER_1;
                break;
            case HEX_OR_INTEGER_1:
                // "0x" drops the INTEGER candidate and reads hex digits; any other second
                // character is judged by the hex-or-integer rules in the HEX_OR_INTEGER state from
                // now on.
                if (c == 'x') {
                    info.removeArchetypes(Archetype.INTEGER);
                    m_state = State.HEX;
                } else {
                    m_state = State.HEX_OR_INTEGER;
                    keepScanning = scanHexOrInteger(info, c);
                }
                break;
            case HEX_OR_INTEGER:
                keepScanning = scanHexOrInteger(info, c);
                break;
            case HEX:
                keepScanning = scanHex(info, c);
                break;
            case DECIMAL:
                keepScanning = scanDecimal(info, c);
                break;
            case DECIMAL_SCIENTIFIC:
                keepScanning = scanDecimalScientific(info, c);
                break;
            // Digits, commas and periods continue a grouped number such as "1,000.5"; anything
            // else switches to DEFAULT and re-examines the same character, so a space ends the
            // word and a letter continues it.
            case FORMATTED_INTEGER:
                if (CharacterClasses.isDecimalDigit(c) ||
                    c == ',' ||
                    c == '.') {
                    break;
                }

                m_state = State.DEFAULT;

                continue;
            // In a URL an apostrophe ends the word only when the word is also a contraction
            // candidate, and that candidate is dropped; otherwise '%' and URI characters continue.
            case URL:
                if (((c == '\'') || (c == 0x2019)) &&
                    info.isOfArchetype(Archetype.CONTRACTION)) {
                    info.removeArchetypes(Archetype.CONTRACTION);
                    keepScanning = false;
                } else {
                    keepScanning = c == '%' || CharacterClasses.isAnyURICharacter(c);
                }
                break;
            case TIME:
                keepScanning = scanTime(info, c);
                break;
            case TIME_MINUTE:
                keepScanning = scanTimeMinute(info, c);
                break;
            case TIME_SECOND:
                keepScanning = scanTimeSecond(info, c);
                break;
            case TIME_MILLISECOND:
                keepScanning = scanTimeMillisecond(info, c);
                break;
            case DATE_MONTH:
                keepScanning = scanDateMonth(info, c);
                break;
            case DATE_DAY:
                keepScanning = scanDateDay(info, c);
                break;
            case TIMEZONE_MINUTE:
                keepScanning = scanTimezoneMinute(info, c);
                break;
            case TIMEZONE_SECOND:
                keepScanning = scanTimezoneSecond(info, c);
                break;
            // Word characters after a trailing 'Z' clear every archetype but keep the word going;
            // anything else ends it.
            case TIMEZONE_ZULU:
                if (CharacterClasses.isOfType(c, WORD_MASK)) {
                    info.invalidateArchetype();
                } else {
                    keepScanning = false;
                }
                break;
            // "12a" becomes "12am" on 'm'; otherwise the 'a' is treated as a hex digit, and the
            // same character is re-examined in HEX.
            case SIMPLE_TIME_A:
                if ((c == 'm') || (c == 'M')) {
                    m_state = State.SIMPLE_TIME_AM;
                } else {
                    m_state = State.HEX;
                    continue;
                }
                break;
            // "12p" becomes "12pm" on 'm'; otherwise the word is a number followed by letters,
            // such as "12px", and the same character is re-examined as mixed.
            case SIMPLE_TIME_P:
                if ((c == 'm') || (c == 'M')) {
                    m_state = State.SIMPLE_TIME_PM;
                } else {
                    m_state = State.MIXED_ALPHA_NUMERIC_LEADING_DECIMAL;
                    info.markCurrentWordBoundaryAsAmbiguous();
                    continue;
                }
                break;
            // After an acronym period a letter continues the acronym. A digit or other word
            // character clears the archetype, and in both non-letter cases the character is
            // re-examined in DEFAULT.
            case ACRONYM_0:
                if (CharacterClasses.isLetter(c)) {
                    m_state = State.ACRONYM_1;
                    break;
                } else if (CharacterClasses.isOfType(c, WORD_MASK)) {
                    info.invalidateArchetype();
                }

                // No acronym here; re-examine this character in the
                // DEFAULT state.
                m_state = State.DEFAULT;
                continue;
            // After an acronym letter, a period continues the acronym, another word character
            // clears the archetype but keeps the word, and anything else ends it.
            case ACRONYM_1:
                if (c == '.') {
                    m_state = State.ACRONYM_0;
                } else if (CharacterClasses.isOfType(c, WORD_MASK)) {
                    info.invalidateArchetype();
                } else {
                    keepScanning = false;
                }

                break;
            // The '%' was already taken into the word by scanInteger or scanHexOrInteger, so the
            // word always ends here: "50%" ends after the '%'. A word character right after it
            // clears the percentage archetype and marks the boundary ambiguous.
            case PERCENTAGE:
                if (CharacterClasses.isOfType(c, WORD_MASK)) {
                    info.invalidateArchetype();
                    info.markCurrentWordBoundaryAsAmbiguous();
                }

                keepScanning = false;
                break;
            // i already points past the first '+'. A second '+' is included, giving "C++";
            // otherwise, unless the character is whitespace, i steps back so a lone '+' is
            // dropped: "C+x" yields "C", while "C+ " keeps "C+".
            case PLUS_SEEKING_PLUS:
                if (c == '+') {
                    ++i;
                } else {
                    if ((i > 0) &&
                        (CharacterClasses.isWhitespace(c) == false)) {
                        --i;
                    }
                }

                keepScanning = false;
                break;
            // Reached after a second period in a number, as in "1.2.3". Any character other than a
            // digit or period ends the word; a digit or period falls through to the ordinal test,
            // which moves to MIXED_ALPHA_NUMERIC_LEADING_DECIMAL and re-examines the character.
            case SECTION_HEADER:
                if ((c != '.') &&
                    (CharacterClasses.isDecimalDigit(c) == false)) {
                    keepScanning = false;
                    break;
                }
                // fall through
            case ORDINAL_1:
                // "1s" followed by 't' stays an ordinal candidate; anything else is re-examined as
                // a number followed by letters, so "1st " ends at the space.
                if ((c == 't') || (c == 'T')) {
                    info.markAsCandidateArchetype(Archetype.ORDINAL);
                    break;
                } else {
                    // We had a cardinal all along
                    m_state = State.MIXED_ALPHA_NUMERIC_LEADING_DECIMAL;
                    continue;
                }
            // "2n" or "3r" followed by 'd' stays an ordinal candidate, as in "2nd" and "3rd".
            case ORDINAL_2:
            case ORDINAL_3:
                if ((c == 'D') || (c == 'd')) {
                    info.markAsCandidateArchetype(Archetype.ORDINAL);
                    break;
                } else {
                    // We had a cardinal all along
                    m_state = State.MIXED_ALPHA_NUMERIC_LEADING_DECIMAL;
                    continue;
                }
            // "4t" followed by 'h' stays an ordinal candidate, as in "4th".
            case ORDINAL_N:
                if ((c == 'H') || (c == 'h')) {
                    info.markAsCandidateArchetype(Archetype.ORDINAL);
                    break;
                } else {
                    // We had a cardinal all along
                    m_state = State.MIXED_ALPHA_NUMERIC_LEADING_DECIMAL;
                    continue;
                }
            }

            // Advancing only here keeps the stopping character outside the word; the bound check
            // also ends the loop at end.
            if (keepScanning) {
                keepScanning = ++i < end;
            }
        }

        return i;
    }

    /**
     * Reached after "hh:mm:ss." in TIME_SECOND. Digits continue, a sign starts a timezone offset,
     * 'Z' a zulu suffix, other word characters make the word mixed, and any other character ends
     * it.
     */
    protected boolean scanTimeMillisecond(BasicTextInfo info,
                                          char c) {
        boolean keepScanning = false;

        switch (c) {
        case '+':
        case '-':
            m_state = State.TIMEZONE_MINUTE;
            keepScanning = true;
            break;
        case 'Z':
            m_state = State.TIMEZONE_ZULU;
            keepScanning = true;
            break;
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            keepScanning = true;
            break;
        default:
            if (CharacterClasses.isOfType(c, WORD_MASK)) {
                // Not a time after all, just a mixed word.
                m_state = State.MIXED_ALPHA_NUMERIC;
                keepScanning = true;
            }
            break;
        }

        return keepScanning;
    }

    /**
     * Reached after "2024-" from scanInteger or scanHexOrInteger. Digits continue, and a '-' or
     * '/' moves to the day field, so "2024-01-15" or "2024-01/15" stays one word.
     */
    protected boolean scanDateMonth(BasicTextInfo info,
                                    char c) {
        boolean keepScanning = false;

        switch (c) {
        case '-':
        case '/':
            m_state = State.DATE_DAY;
            keepScanning = true;
            break;
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            keepScanning = true;
            break;
        default:
            if (CharacterClasses.isOfType(c, WORD_MASK)) {
                // This is not a date, it's some random thing with a number
                // in it.
                info.markAsCandidateArchetype(Archetype.HYPHENATED);
                m_state = State.MIXED_ALPHA_NUMERIC;
                keepScanning = true;
            }
            break;
        }

        return keepScanning;
    }

    /**
     * Digits of the day field continue; a sign starts a timezone offset and 'Z' a zulu suffix.
     */
    protected boolean scanDateDay(BasicTextInfo info,
                                  char c) {
        boolean keepScanning = false;

        switch (c) {
        case '+':
        case '-':
            m_state = State.TIMEZONE_MINUTE;
            keepScanning = true;
            break;
        case 'T':
            // A date with a time following
            info.removeArchetypes(Archetype.DATE);
            info.markAsCandidateArchetype(Archetype.DATE_TIME);
            m_state = State.TIME;
            keepScanning = true;
            break;
        case 'Z':
            m_state = State.TIMEZONE_ZULU;
            keepScanning = true;
            break;
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            keepScanning = true;
            break;
        default:
            if (CharacterClasses.isOfType(c, WORD_MASK)) {
                // Not a date after all, just a mixed word.
                m_state = State.MIXED_ALPHA_NUMERIC;
                keepScanning = true;
            }
            break;
        }

        return keepScanning;
    }

    /**
     * After a timezone sign, digits continue and a ':' moves to the minutes of the offset, as in
     * "+05:30".
     */
    protected boolean scanTimezoneMinute(BasicTextInfo info,
                                         char c) {
        boolean keepScanning = false;

        switch (c) {
        case ':':
            m_state = State.TIMEZONE_SECOND;
            keepScanning = true;
            break;
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            keepScanning = true;
            break;
        default:
            if (CharacterClasses.isOfType(c, WORD_MASK)) {
                // Not a time zone after all, just a mixed word.
                m_state = State.MIXED_ALPHA_NUMERIC;
                keepScanning = true;
            }
            break;
        }

        return keepScanning;
    }

    /**
     * Only digits may follow the colon of a timezone offset; another word character makes the word
     * mixed, and anything else ends it.
     */
    protected boolean scanTimezoneSecond(BasicTextInfo info,
                                         char c) {
        boolean keepScanning = false;

        switch (c) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            keepScanning = true;
            break;
        default:
            if (CharacterClasses.isOfType(c, WORD_MASK)) {
                // Not a time zone after all, just a mixed word.
                m_state = State.MIXED_ALPHA_NUMERIC;
                keepScanning = true;
            }
            break;
        }

        return keepScanning;
    }

    /**
     * Accepts only word characters after a 'Z', which turn the word into a mixed word; any other
     * character ends it.
     */
    protected boolean scanTimezoneZulu(BasicTextInfo info,
                                       char c) {
        boolean keepScanning = false;

        if (CharacterClasses.isOfType(c, WORD_MASK)) {
            // Not a time zone after all, just a mixed word.
            m_state = State.MIXED_ALPHA_NUMERIC;
            keepScanning = true;
        }

        return keepScanning;
    }

    /**
     * Reached after the 'T' of a date-time. Digits continue and a ':' moves to the minutes.
     */
    protected boolean scanTime(BasicTextInfo info,
                               char c) {
        boolean keepScanning = false;

        switch (c) {
        case ':':
            keepScanning = true;
            m_state = State.TIME_MINUTE;
            break;
        case 'A':
        case 'a':
        case 'P':
        case 'p':
            // These letters might start the "AM" or "PM" of a simple time
            // such as "12AM" or "12PM."
            keepScanning = true;
            m_state = State.SIMPLE_TIME_P;
            break;
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            keepScanning = true;
            break;
        default:
            if (CharacterClasses.isOfType(c, WORD_MASK)) {
                // Not a time after all, just a mixed word.
                m_state = State.MIXED_ALPHA_NUMERIC;
                keepScanning = true;
            }
            break;
        }

        return keepScanning;
    }

    /**
     * After "hh:", digits continue and a second ':' moves to the seconds.
     */
    protected boolean scanTimeMinute(BasicTextInfo info,
                                     char c) {
        boolean keepScanning = false;

        switch (c) {
        case ':':
            keepScanning = true;
            m_state = State.TIME_SECOND;
            break;
        case 'A':
        case 'a':
        case 'P':
        case 'p':
            // These letters might start the "AM" or "PM" of a simple time
            // such as "12AM" or "12PM."
            keepScanning = true;
            m_state = State.SIMPLE_TIME_P;
            break;
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            keepScanning = true;
            break;
        default:
            if (CharacterClasses.isOfType(c, WORD_MASK)) {
                // Not a time after all, just a mixed word.
                m_state = State.MIXED_ALPHA_NUMERIC;
                keepScanning = true;
            }
            break;
        }

        return keepScanning;
    }

    /**
     * After "hh:mm:", a '.' starts fractional seconds, a sign or 'Z' starts a timezone, and digits
     * continue.
     */
    protected boolean scanTimeSecond(BasicTextInfo info,
                                     char c) {
        boolean keepScanning = false;

        switch (c) {
        case '.':
            m_state = State.TIME_MILLISECOND;
            keepScanning = true;
            break;
        case '+':
        case '-':
            m_state = State.TIMEZONE_MINUTE;
            keepScanning = true;
            break;
        case 'Z':
            m_state = State.TIMEZONE_ZULU;
            keepScanning = true;
            break;
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            keepScanning = true;
            break;
        default:
            if (CharacterClasses.isOfType(c, WORD_MASK)) {
                // Not a time after all, just a mixed word.
                m_state = State.MIXED_ALPHA_NUMERIC;
                keepScanning = true;
            } else if (c == ':') {
                // A third colon, as in "10:30:15:00", removes the archetype bits 2560 and ends the
                // word.
                info.removeArchetypes(2560);
            }
            break;
        }

        return keepScanning;
    }

    /**
     * Turns one ambiguous word into terms on an Ambiguity, choosing the treatment from the
     * archetypes that findNextWordEnd left in info. A non-null iter is reused and must be an
     * Ambiguity, or the cast fails. The input must hold at least one character, since its first
     * and last characters are read. Finishes by resetting info.
     */
    public AmbiguousWordIterator<? super BasicTextInfo>
    resolveWordAmbiguity(
        CharArrayReference input,
        BasicTextInfo info,
        AmbiguousWordIterator<? super BasicTextInfo> iter) {
        Ambiguity ambiguity;

        if (iter != null) {
            ambiguity = (Ambiguity)iter;
        } else {
            ambiguity = new Ambiguity<BasicTextInfo>(this);
        }

        // Trim a leading apostrophe, and a trailing one unless it belongs
        // to a possessive.
        int start = 0;
        boolean isPossessive = false;
        boolean shred = false;
        int length = input.length();
        // These reads expect a non-empty word; a zero length would read index -1.
        char firstChar = input.charAt(0);
        char lastChar = input.charAt(length - 1);
        int end;

        // A leading ASCII or U+2018 apostrophe is excluded by starting one character later.
        if (firstChar == '\'' || firstChar == 0x2018) {
            ++start;
        }

        // A trailing apostrophe is dropped for any word carrying an archetype and for
        // non-possessives; it is kept only when the subclass calls the whole word a possessive, as
        // in "dogs'".
        if (lastChar != '\'' && lastChar != 0x2019) {
            end = length;
        } else if (info.isOfArchetype(Archetype.ANY_ARCHETYPE)) {
            end = length - 1;
        } else if (isPossessive(input)) {
            // Leave that last one alone!
            isPossessive = true;
            end = length;
        } else {
            end = length - 1;
        }

        // The tests run in a fixed order and only the first matching archetype is used, so a word
        // marked both DECIMAL_FORMATTED and DECIMAL goes to checkDecimalFormatted.
        if (info.isOfArchetype(Archetype.DECIMAL_FORMATTED)) {
            checkDecimalFormatted(info,
                                  input,
                                  start,
                                  end,
                                  ambiguity);
        } else if (info.isOfArchetype(Archetype.URL)) {
            checkURL(info,
                     input,
                     start,
                     end,
                     ambiguity);
        } else if (info.isOfArchetype(Archetype.DATE_TIME)) {
            XSDateTime dateTime;

            // One XSDateTime is created on first use and kept in a field, so later calls attach
            // new text to the same object.
            if (m_dateTime != null) {
                dateTime = m_dateTime;
            } else {
                m_dateTime = dateTime = new XSDateTime();
            }

            validateDateTime(input, start, end, dateTime, ambiguity);
        } else if (info.isOfArchetype(Archetype.DATE)) {
            XSDate date;

            // The XSDate is cached the same way as the date-time value.
            if (m_date != null) {
                date = m_date;
            } else {
                m_date = date = new XSDate();
            }

            validateDateTime(input, start, end, date, ambiguity);
        } else if (info.isOfArchetype(Archetype.TIME)) {
            validateTime(input, start, end, ambiguity);
        } else if (info.isOfArchetype(Archetype.DECIMAL)) {
            // Drop a trailing period
            if (input.charAt(end - 1) == '.') {
                --end;
            }

            ambiguity.beginModelSingleTerm();
            ambiguity.endModelSingleTerm(input.getSubSequence(start, end));
        } else if (info.isOfArchetype(Archetype.ACRONYM)) {
            checkAcronym(info,
                         input,
                         start,
                         end,
                         ambiguity);
        } else if (info.isOfArchetype(Archetype.HYPHENATED)) {
            // A hyphenated word is split on '-' when hyphenated terms are reduced or when it has
            // two or more hyphens; otherwise it stays one term. "well-known" stays whole in
            // non-reduce mode, while "state-of-the-art" is split. A hyphen at index 0 or none at
            // all also keeps one term.
            int firstHyphen = input.indexOf('-', start);

            if (((firstHyphen > 0) &&
                 (m_reduceHyphenatedTerms ||
                  (input.indexOf('-', firstHyphen + 1) > 0)))) {
                ambiguity.tokenizeMultiTerm(input,
                                            start,
                                            end,
                                            '-');
            } else {
                // The untrimmed input is passed as is; a sub-sequence is taken only when an
                // apostrophe was trimmed.
                ambiguity.endModelSingleTerm(start <= 0 && end >= length ? input :
                                             input.getSubSequence(start,
                                                                  end));
            }
        } else if (info.isOfArchetype(Archetype.CONTRACTION)) {
            // Right single quotes become ASCII apostrophes so the subclass checks see one
            // apostrophe form.
            input = normalizeApostrophes(input);

            // When contractions are identified, a word that is neither a legal contraction nor an
            // "o'" name is either a possessive, kept whole and re-marked POSSESSIVE, or shredded
            // at its apostrophe. With identification off, or for a legal contraction, the word is
            // one term. A word that was only apostrophes produces nothing.
            if ((start < end) &&
                m_identifyContractions &&
                (!isLegalContraction(input)) &&
                (!isProperNameWithApostrophe(input))) {

                // isPossessive was decided earlier on the untrimmed input; the second check uses
                // the normalized form.
                if (isPossessive || isPossessive(input)) {
                    info.removeArchetypes(Archetype.CONTRACTION);
                    info.markAsCandidateArchetype(Archetype.POSSESSIVE);
                    ambiguity.endModelSingleTerm(input);
                } else {
                    info.removeArchetypes(Archetype.CONTRACTION);
                    shred = true;
                }
            } else if (start < end) {
                ambiguity.endModelSingleTerm(input);
            }
        } else if (info.isOfArchetype(36865)) {
            ambiguity.endModelSingleTerm(input);
        } else if (info.isOfArchetype(Archetype.ORDINAL)) {
            // The suffix must agree with the digit before it; words of two characters or fewer
            // emit nothing here. "22nd" reads '2' at length - 3 and accepts "nd" in either
            // all-lower or all-upper case, while "22th" is shredded.
            if (length > 2) {
                char lastChar2 = input.charAt(length - 2);
                char lastChar1 = input.charAt(length - 1);

                switch (input.charAt(length - 3)) {
                case '0':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    shred = (lastChar2 != 't' || lastChar1 != 'h') &&
                            (lastChar2 != 'T' || lastChar1 != 'H');
                    break;
                case '1':
                    shred = (lastChar2 != 's' || lastChar1 != 't') &&
                            (lastChar2 != 'S' || lastChar1 != 'T');
                    break;
                case '2':
                    shred = (lastChar2 != 'n' || lastChar1 != 'd') &&
                            (lastChar2 != 'N' || lastChar1 != 'D');
                    break;
                case '3':
                    shred = (lastChar2 != 'r' || lastChar1 != 'd') &&
                            (lastChar2 != 'R' || lastChar1 != 'D');
                    break;
                default:
                    shred = true;
                    break;
                }

                if (shred) {
                    // Setting this state makes the shred loop below split leading digits from the
                    // letters: "22th" becomes "22" and "th".
                    m_state = State.MIXED_ALPHA_NUMERIC_LEADING_DECIMAL;
                } else {
                    ambiguity.endModelSingleTerm(input);
                }
            }
        } else {
            // Words with no recognised archetype are split on their non-word characters.
            shred = true;
        }

        if (shred) {
            // Just take splits on the word/non-word boundaries
            ambiguity.beginModelMultiTerm();

            // splitPoint records the first non-digit after the leading digits, or stays -1.
            int splitPoint = -1;
            // Set while the word may still split into leading digits and
            // the letters following them.
            boolean leadingDecimal =
                    m_state == State.MIXED_ALPHA_NUMERIC_LEADING_DECIMAL;

            // Each run of word characters becomes a term. In leading-decimal mode, with "22th",
            // '2' keeps the mode, 't' sets splitPoint to 2, and reaching end stops the scan
            // without adding a term, so the split after the loop emits "22" and "th". A digit
            // after the letters, as in "22t5h", clears the mode and the run becomes a single term.
            for (int i = start; i < end; i++) {
                if (CharacterClasses.isOfType(input.charAt(i), WORD_MASK)) {
                    for (int j = i + 1; j <= end; j++) {
                        if (leadingDecimal) {
                            if (j == end) {
                                // The split below adds the terms.
                                i = j;

                                break;
                            } else if (CharacterClasses.isDecimalDigit(input.charAt(j))) {
                                leadingDecimal = splitPoint < 0;
                            } else if (splitPoint < 0) {
                                splitPoint = j;
                            }
                        }

                        // Comparing with length rather than end lets a run reach the true end of
                        // the input.
                        if ((j == length) ||
                            (CharacterClasses.isOfType(input.charAt(j),
                                                       WORD_MASK) == false)) {
                            ambiguity.addMultiTerm(input.getSubSequence(i, j),
                                                   i,
                                                   j);
                            i = j;
                            // Once a run has been added as a term, the digit/letter split after
                            // the loop must not add it again.
                            leadingDecimal = false;

                            break;
                        }
                    }
                }
            }

            if (leadingDecimal && splitPoint > 0) {
                ambiguity.addMultiTerm(input.getSubSequence(start, splitPoint),
                                       start,
                                       splitPoint);
                ambiguity.addMultiTerm(input.getSubSequence(splitPoint, end),
                                       splitPoint,
                                       end);
            }

            ambiguity.endModelMultiTerm();
        }

        // Return the object to a known, clean state.
        info.reset(false);

        return ambiguity;
    }

    /**
     * The length parameter is the exclusive end index. Scans right to left: a period is accepted
     * only before any comma has been seen, every comma must have exactly three digits to its right
     * up to the next separator, and all other characters must be digits; the leftmost group may
     * have any number of digits.
     */
    protected void checkDecimalFormatted(BasicTextInfo info,
                                         CharArrayReference input,
                                         int start,
                                         int length,
                                         Ambiguity ambiguity) {
        int seenOffset = 0;
        boolean valid = true;
        boolean expectDecimal = true;

        for (int i = length - 1; valid && i >= start; i--) {
            char character = input.charAt(i);

            // For "1,234.50": "50" counts 2, the '.' resets the count, "234" counts 3, the ','
            // passes, and '1' is a digit, so the word is valid.
            if (expectDecimal && character == '.') {
                expectDecimal = false;
                seenOffset = 0;
            } else if (character == ',') {
                expectDecimal = false;
                // "12,34" fails here, because only two digits follow the comma, and is split at
                // its commas instead.
                valid = seenOffset == 3;
                seenOffset = 0;
            } else {
                valid = CharacterClasses.isDecimalDigit(character);
                seenOffset++;
            }
        }

        if (valid) {
            // Strip the grouping separators out of the number.
            UnsyncStringBuffer unformatted = ambiguity.beginModelSingleTerm();
            int last = start;

            // Copies each span between commas, so "1,234.50" becomes the term "1234.50".
            for (int i = start; i <= length; i++) {
                if (i == length || input.charAt(i) == ',') {
                    unformatted.append(input, last, i - last);
                    last = i + 1;
                }
            }

            // The term's length is still given as the original span, commas included.
            ambiguity.endModelSingleTerm(unformatted, length - start);
        } else {
            info.invalidateArchetype();
            ambiguity.tokenizeMultiTerm(input, start, length, ',');
        }
    }

    protected void checkURL(BasicTextInfo info,
                            CharArrayReference input,
                            int start,
                            int length,
                            Ambiguity ambiguity) {
        int i = input.indexOf(':', start);

        // A colon must exist because findNextWordEnd only marks URL on seeing one.
        assert(i > 0);

        // The two characters after the colon must both exist and be slashes before the scheme is
        // looked up.
        if ((input.length() > i + 2) &&
            input.charAt(i + 1) == '/' &&
            input.charAt(i + 2) == '/') {

            CharArrayReference protocol =
                    input.getSubSequence(start, i);

            try {
                if (isKnownProtocol(protocol)) {
                    UnsyncStringBuffer toReceive =
                            ambiguity.beginModelSingleTerm();
                    ambiguity.endModelSingleTerm(start <= 0 &&
                                                 length >= input.length() ? input :
                                                   toReceive.append(input,
                                                     start,
                                                     length - start));

                    return;
                }
            } finally {
                // The scheme reference is released on both paths, including the early return.
                protocol.release();
            }
        }

        // Otherwise keep the scheme as one term and split the rest of
        // the URL into words.
        ambiguity.beginModelMultiTerm();
        ambiguity.addMultiTerm(input.getSubSequence(start, i),
                               start,
                               i);

        // Scanning works on the backing array, so positions are absolute and textOffset is
        // subtracted to get offsets relative to input.
        char[] text = input.getArray();
        int textOffset = input.getOffset();
        int end = textOffset + length;
        // Scanning resumes just after the colon, which is dropped.
        int orphanStart = textOffset + i + 1;

        for (i = orphanStart; i < end;) {
            i = findNextWordStart(info,
                                  text,
                                  i,
                                  end);

            if (i < end) {
                int wordEnd = findNextWordEnd(info,
                                              text,
                                              i,
                                              end);
                int wordStart = i;
                CharArrayReference atomInput =
                        input.getSubSequence(wordStart - textOffset,
                                             wordEnd - textOffset);

                // Pieces with an ambiguous boundary are resolved recursively. If that throws
                // TLException, the raw piece is added instead.
                if (info.wasLastWordBoundaryAmbiguous()) {
                    AmbiguousWordIterator iter =
                            resolveWordAmbiguity(atomInput,
                                                 info,
                                                 null);

                    try {
                        while (iter.hasNext(info)) {
                            ambiguity.addMultiTerm(
                                iter.next(info),
                                iter.getStartOfWord(),
                                iter.getEndOfWord());
                        }
                    } catch (TLException ignored) {
                        ambiguity.addMultiTerm(atomInput,
                                               wordStart - textOffset,
                                               (wordStart - textOffset) +
                                                atomInput.length());
                    }
                } else {
                    ambiguity.addMultiTerm(atomInput,
                                           wordStart - textOffset,
                                           (wordStart - textOffset) +
                                            atomInput.length());
                }

                i = wordEnd;
            }
        }

        ambiguity.endModelMultiTerm();
        // Re-tokenizing the pieces left their marks in info, so it is cleared before returning.
        info.invalidateArchetype();
        info.reset(false);
    }

    /**
     * The length parameter is the exclusive end index. An acronym must have an even length, with a
     * letter at every even offset and a period after each letter, so "U.S.A." becomes the term
     * "USA". Anything else, such as "U.S" with odd length 3, clears the archetype and is split at
     * its periods.
     */
    protected void checkAcronym(BasicTextInfo info,
                                CharArrayReference input,
                                int start,
                                int length,
                                Ambiguity ambiguity) {
        // Subtraction binds tighter than '&', so this tests whether length - start is even.
        boolean isAcronym = (length - start & 1) == 0;

        // An acronym alternates letters and periods.
        for (int i = start; isAcronym && i < length; i += 2) {
            isAcronym = Character.isLetter(input.charAt(i)) &&
                    input.charAt(i + 1) == '.';
        }

        if (isAcronym) {
            UnsyncStringBuffer term = ambiguity.beginModelSingleTerm();

            for (int i = start; i < length; i += 2) {
                term.append(input.charAt(i));
            }

            ambiguity.endModelSingleTerm(term);
        } else {
            // This is not an acronym
            info.invalidateArchetype();
            ambiguity.tokenizeMultiTerm(input, start, length, '.');
        }
    }

    /**
     * Returns false when the runtime has no query engine or the engine has no internal context;
     * otherwise the context decides.
     */
    private static boolean isKnownProtocol(CharArrayReference protocol) {
        // There may not be an engine or context behind here, so we'll have
        // to be safe
        QueryRuntime runtime =
                (QueryRuntime)DefaultSystemContext.getInstance();
        XQueryEngine xqueryEngine =
                runtime.getXQueryEngine();
        InternalExecutionContext cis =
                xqueryEngine != null ? xqueryEngine.getInternalContext() :
                                                   null;
        return cis != null && cis.isKnownProtocol(protocol);
    }
    
    /**
     * Attaches the slice [start, length) to the reusable typed value and validates it. A valid
     * value emits the input as one term; an invalid one is split on its non-word characters.
     */
    private static void validateDateTime(CharArrayReference input,
                                         int start,
                                         int length,
                                         TypedValue value,
                                         Ambiguity ambiguity) {
        value.attach(input.getArray(),
                     input.getOffset() + start,
                     length - start);

        if (value.validate(null)) {
            ambiguity.beginModelSingleTerm();
            ambiguity.endModelSingleTerm(input);
        } else {
            shred(input, start, length, ambiguity);
        }
    }

    /**
     * Checks that the word looks like a clock time: an optional am/pm suffix, or else a 'Z' or
     * "+hh:mm" suffix, is set aside; then hours of one or two digits from 0 to 24, minutes and
     * seconds of exactly two digits below 60, and digit-only fractions. "7pm" passes with hours
     * "7"; "10:30:15.25Z" passes as "10", "30", "15", "25".
     */
    protected static void validateTime(CharArrayReference input,
                                       int start,
                                       int length,
                                       Ambiguity ambiguity) {
        boolean valid = true;
        boolean isAmPmStyle = false;
        int end = length;
        int count = length - start;

        // More than two characters are needed so that "am" or "pm" alone is not taken as a time.
        if (count > 2 &&
            (Strings.equalsIgnoreCase(input, length - 2, 2, "am") ||
             Strings.equalsIgnoreCase(input, length - 2, 2, "pm"))) {
            isAmPmStyle = true;
            end -= 2;
        }

        // "[-+]hh:mm" or 'Z' can go on the end
        if (!isAmPmStyle && count > 1) {
            char temp = input.charAt(length - 1);

            if (temp == 'Z') {
                --end;
            } else if (count > 6) {
                temp = input.charAt(length - 6);

                // The sign sits six characters from the end, followed by two digits, a colon and
                // two digits, as in "+05:30"; end still equals length here.
                if ((temp == '+' || temp == '-') &&
                    CharacterClasses.isDecimalDigit(input.charAt(end - 5)) &&
                    CharacterClasses.isDecimalDigit(input.charAt(end - 4)) &&
                    input.charAt(end - 3) == ':' &&
                    CharacterClasses.isDecimalDigit(input.charAt(end - 2)) &&
                    CharacterClasses.isDecimalDigit(input.charAt(end - 1))) {
                    end -= 6;
                }
            }
        }

        int next;
        int last = start;

        for (int i = 0; valid; i++) {
            // The first two fields end at a colon and the later ones at a period; when no
            // separator is found the field runs to end.
            next = input.indexOf(i < 2 ? ':' : '.', last);

            if (next < 0) {
                next = end;
            }

            int nextLength = next - last;

            switch(i) {
            case 0: // Handle the hours portion
                int literalDec = SimpleIntParser.parseInt(input,
                                                          last,
                                                          nextLength);
                valid = nextLength > 0 &&
                        nextLength <= 2 &&
                        literalDec >= 0 &&
                        literalDec <= 24;
                break;
            case 1: // Handle the minutes portion
            case 2: // Handle the seconds portion
                literalDec = SimpleIntParser.parseInt(input,
                                                      last,
                                                      nextLength);
                valid = nextLength == 2 && literalDec >= 0 && literalDec < 60;
                break;
            case 3: // Fractional seconds: digits only
                for (int j = last; j < next; j++) {
                    valid &= CharacterClasses.isDecimalDigit(input.charAt(j));
                }
                break;
            // A fifth field makes the time invalid.
            default: // Too many parts
                valid = false;
            }

            last = next + 1;

            // Stops once a field reaches end or any field fails.
            if (!valid || next >= end) {
                break;
            }
        }

        if (valid) {
            ambiguity.endModelSingleTerm(input);
        } else {
            shred(input, start, length, ambiguity);
        }
    }

    /**
     * Emits every maximal run of word characters between start and the exclusive end length as a
     * separate term. For "ab--cd" it adds "ab" at 0 to 2 and "cd" at 4 to 6. accumulating flips at
     * each switch between a word run and a non-word run.
     */
    protected static void shred(CharArrayReference input,
                                int start,
                                int length,
                                Ambiguity ambiguity) {
        int lastIndex = 0;
        boolean accumulating = true;

        ambiguity.beginModelMultiTerm();

        for (int i = start; i <= length; i++) {
            if (i == length ||
                accumulating == !CharacterClasses.isOfType(input.charAt(i),
                                                           WORD_MASK)) {
                if (accumulating) {
                    CharArrayReference subString =
                            input.getSubSequence(lastIndex,
                            i);
                    ambiguity.addMultiTerm(subString,
                            lastIndex,
                            i);
                    // The sub-sequence is released once addMultiTerm has used it.
                    subString.release();
                } else {
                    lastIndex = i;
                }
                accumulating = !accumulating;
            }
        }

        ambiguity.endModelMultiTerm();
    }

    /**
     * Handles the character after one or more digits. Digits continue; '-', ':', '.', ',' and '%'
     * move to the date, time, decimal, grouped-number and percentage states. 'A' and 'P' may start
     * "am" or "pm", the hex letters 'B' to 'F' move to HEX, and 's', 'n', 'r' and 't' begin
     * ordinals. Other letters make a number-then-letters word such as "42kg". Any other character
     * ends the word as an INTEGER candidate.
     */
    protected boolean scanInteger(BasicTextInfo info,
                             char c) {
        boolean keepScanning = true;

        switch (c) {
        case '0': //< FALL THROUGH!
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            keepScanning = true;
            break;
        case '-':
            // This may be a date; we need to check it in detail
            m_state = State.DATE_MONTH;
            info.beginArchetypeAnalysis();
            info.markAsCandidateArchetype(Archetype.DATE);
            info.markCurrentWordBoundaryAsAmbiguous();
            break;
        case ':':
            // This may be a time; we need to check it in detail
            m_state = State.TIME_MINUTE;
            info.markCurrentWordBoundaryAsAmbiguous();
            info.removeArchetypes(Archetype.INTEGER);
            info.markAsCandidateArchetype(Archetype.TIME);
            break;
        case '.':
            m_state = State.DECIMAL;
            info.markCurrentWordBoundaryAsAmbiguous();
            info.removeArchetypes(Archetype.INTEGER);
            info.markAsCandidateArchetype(Archetype.DECIMAL);
            break;
        case ',':
            // Possibly a number formatted with grouping separators
            m_state = State.FORMATTED_INTEGER;
            info.markCurrentWordBoundaryAsAmbiguous();
            // The archetype bits 4098 are removed before the word is marked as a grouped decimal.
            info.removeArchetypes(4098);
            info.markAsCandidateArchetype(Archetype.DECIMAL_FORMATTED);
            break;
        case '%':
            m_state = State.PERCENTAGE;
            info.removeArchetypes(Archetype.INTEGER);
            info.markAsCandidateArchetype(Archetype.PERCENTAGE);
            break;
        case 'A':
        case 'a':
            m_state = State.SIMPLE_TIME_A;
            break;
        case 'P':
        case 'p':
            m_state = State.SIMPLE_TIME_P;
            break;
        case 'B':
        case 'b':
        case 'C':
        case 'c':
        case 'D':
        case 'd':
        case 'E':
        case 'e':
        case 'F':
        case 'f':
            m_state = State.HEX;
            break;
        case 'S':
        case 's':
            // Ordinal suffixes clear every archetype and mark the boundary ambiguous; the ORDINAL
            // mark is only restored once the second suffix letter matches.
            m_state = State.ORDINAL_1;
            info.invalidateArchetype();
            info.markCurrentWordBoundaryAsAmbiguous();
            break;
        case 'N':
        case 'n':
            m_state = State.ORDINAL_2;
            info.invalidateArchetype();
            info.markCurrentWordBoundaryAsAmbiguous();
            break;
        case 'R':
        case 'r':
            m_state = State.ORDINAL_3;
            info.invalidateArchetype();
            info.markCurrentWordBoundaryAsAmbiguous();
            break;
        case 'T':
        case 't':
            m_state = State.ORDINAL_N;
            info.invalidateArchetype();
            info.markCurrentWordBoundaryAsAmbiguous();
            break;
        default:
            if (CharacterClasses.isOfType(c, LETTERS)) {
                m_state = State.MIXED_ALPHA_NUMERIC_LEADING_DECIMAL;
                info.markCurrentWordBoundaryAsAmbiguous();
                keepScanning = true;
            } else {
                info.markAsCandidateArchetype(Archetype.INTEGER);
                return false;
            }
            break;
        }

        return keepScanning;
    }

    /**
     * Accepts hex digits after "0x" or after a number. A '-' drops the hex candidate but keeps the
     * word; other word characters turn it into a number followed by letters; anything else ends
     * it.
     */
    protected boolean scanHex(BasicTextInfo info,
                              char c) {
        boolean keepScanning = true;

        switch (c) {
        case '0': //< FALL THROUGH!
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        case 'a':
        case 'A':
        case 'b':
        case 'B':
        case 'c':
        case 'C':
        case 'd':
        case 'D':
        case 'e':
        case 'E':
        case 'f':
        case 'F':
            break;
        case '-':
            info.removeArchetypes(Archetype.HEX_INTEGER);
            break;
        default:
            if (CharacterClasses.isOfType(c, WORD_MASK)) {
                info.removeArchetypes(Archetype.HEX_INTEGER);
                m_state = State.MIXED_ALPHA_NUMERIC_LEADING_DECIMAL;
                info.markCurrentWordBoundaryAsAmbiguous();
            } else {
                keepScanning = false;
            }
            break;
        }

        return keepScanning;
    }

    /**
     * Handles the characters after a leading zero that was not followed by 'x'. Digits keep both
     * readings; a letter from 'a' to 'f' makes it hex without a prefix, as in "0ff". The
     * separators behave as in scanInteger, but a non-word character ends the word without
     * re-marking INTEGER.
     */
    protected boolean scanHexOrInteger(BasicTextInfo info,
                                       char c) {
        boolean keepScanning = false;

        switch (c) {
        case '0': //< FALL THROUGH!
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            keepScanning = true;
            break;
        case 'a':
        case 'A':
        case 'b':
        case 'B':
        case 'c':
        case 'C':
        case 'd':
        case 'D':
        case 'f':
        case 'e':
        case 'E':
        case 'F':
            // The INTEGER candidate is replaced by HEX_INTEGER as soon as a hex letter appears.
            info.removeArchetypes(Archetype.INTEGER);
            info.markAsCandidateArchetype(Archetype.HEX_INTEGER);
            m_state = State.HEX;
            keepScanning = true;
            break;
        case '-':
            // This may be a date; we need to check it in detail
            m_state = State.DATE_MONTH;
            info.beginArchetypeAnalysis();
            info.removeArchetypes(4098);
            info.markAsCandidateArchetype(Archetype.DATE);
            info.markCurrentWordBoundaryAsAmbiguous();
            keepScanning = true;
            break;
        case ':':
            // This may be a time; we need to check it in detail
            m_state = State.TIME_MINUTE;
            info.beginArchetypeAnalysis();
            info.removeArchetypes(4098);
            info.markAsCandidateArchetype(Archetype.TIME);
            info.markCurrentWordBoundaryAsAmbiguous();
            keepScanning = true;
            break;
        case '.':
            m_state = State.DECIMAL;
            info.markCurrentWordBoundaryAsAmbiguous();
            info.removeArchetypes(Archetype.INTEGER);
            info.markAsCandidateArchetype(Archetype.DECIMAL);
            keepScanning = true;
            break;
        case ',':
            // Possibly a number formatted with grouping separators
            m_state = State.FORMATTED_INTEGER;
            info.markCurrentWordBoundaryAsAmbiguous();
            info.removeArchetypes(4098);
            info.markAsCandidateArchetype(Archetype.DECIMAL_FORMATTED);
            keepScanning = true;
            break;
        case '%':
            m_state = State.PERCENTAGE;
            info.removeArchetypes(Archetype.INTEGER);
            info.markAsCandidateArchetype(Archetype.PERCENTAGE);
            keepScanning = true;
            break;
        default:
            if (CharacterClasses.isOfType(c, WORD_MASK)) {
                // Neither hex nor a well-formed integer
                info.removeArchetypes(4098);
                m_state = State.MIXED_ALPHA_NUMERIC_LEADING_DECIMAL;
                info.markCurrentWordBoundaryAsAmbiguous();
                keepScanning = true;
            }
            break;
        }

        return keepScanning;
    }

    /**
     * Handles the characters after a decimal point: digits continue, a second period makes a
     * section number such as "1.2.3", 'e' makes scientific notation, and other word characters
     * make a mixed word.
     */
    protected boolean scanDecimal(BasicTextInfo info,
                                  char c) {
        boolean keepScanning = false;

        switch (c) {
        case '.':
            m_state = State.SECTION_HEADER;
            keepScanning = true;
            break;
        case 'E':
        case 'e':
            // An exponent makes the point part of the number, not a boundary.
            info.reset(false);
            info.removeArchetypes(Archetype.DECIMAL);
            info.markAsCandidateArchetype(Archetype.DECIMAL_SCIENTIFIC);
            m_state = State.DECIMAL_SCIENTIFIC;
            keepScanning = true;
            break;
        case '0': //< FALL THROUGH!
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            keepScanning = true;
            break;
        default:
            if (CharacterClasses.isOfType(c, WORD_MASK)) {
                m_state = State.MIXED_ALPHA_NUMERIC;
                info.markCurrentWordBoundaryAsAmbiguous();
                keepScanning = true;
            }
            break;
        }

        return keepScanning;
    }

    /**
     * Only digits continue an exponent; other word characters make the word mixed, and anything
     * else ends it.
     */
    protected boolean scanDecimalScientific(BasicTextInfo info,
                                            char c) {
        boolean keepScanning = false;

        switch (c) {
        case '0': //< FALL THROUGH!
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            keepScanning = true;
            break;
        default:
            if (CharacterClasses.isOfType(c, WORD_MASK)) {
                m_state = State.MIXED_ALPHA_NUMERIC;
                info.markCurrentWordBoundaryAsAmbiguous();
                keepScanning = true;
            }
            break;
        }

        return keepScanning;
    }

    /**
     * Counts the ASCII apostrophe and both Unicode single quotation marks, U+2018 and U+2019, as
     * apostrophes.
     */
    protected static boolean isApostrophe(char c) {
        boolean apostrophe = false;

        switch(c) {
        case '\'':
        case 0x2019:
        case 0x2018:
            apostrophe = true;
            break;
        }

        return apostrophe;
    }

    /**
     * Words longer than two characters that start with 'o' or 'O' and an apostrophe, as in
     * "O'Neil", are treated as names rather than contractions.
     */
    protected static boolean isProperNameWithApostrophe(
        CharArrayReference input) {
        boolean result = false;

        if(input.length() > 2) {
            char firstCharacter = input.charAt(0);
            char secondCharacter = input.charAt(1);

            if(((firstCharacter == 'o') || (firstCharacter == 'O')) &&
               isApostrophe(secondCharacter)) {
                // The o' at the start of a proper name is not a contraction
                result = true;
            }
        }

        return result;
    }

    /**
     * Language rule consulted only when contractions are identified; it receives the input after
     * normalizeApostrophes.
     */
    protected abstract boolean isLegalContraction(CharArrayReference input);
    /**
     * Language rule used both for the trailing-apostrophe choice, on the raw word, and for
     * contractions, on the normalized word.
     */
    protected abstract boolean isPossessive(CharArrayReference input);
    /**
     * Language rule that findNextWordStart checks before any other test on a character.
     */
    protected abstract boolean isEndOfSentence(char c);

    /**
     * Replaces right single quotation marks with the standard ASCII
     * apostrophe.
     */
    protected CharArrayReference normalizeApostrophes(CharArrayReference input) {
        // The buffer is created only on the first U+2019, so words without one are returned
        // unchanged with no copy. "it’s" becomes "it's".
        int length = input.length();
        UnsyncStringBuffer tempBuffer = null;
        int lastPos = 0;

        for (int i = 0; i < length; i++) {
            if (input.charAt(i) == 0x2019) {
                if (tempBuffer == null) {
                    tempBuffer = new UnsyncStringBuffer(length);
                }

                tempBuffer.append(input, lastPos, i - lastPos);
                tempBuffer.append('\'');
                lastPos = i + 1;
            }
        }

        if (tempBuffer != null) {
            return tempBuffer.append(input, lastPos, length - lastPos);
        }

        return input;
    }

    /**
     * States of the word-end machine. DEFAULT_0 and DEFAULT_1 track the first two characters of a
     * word, the _0/_1 and _A/_P pairs are partial matches still being confirmed, and
     * MIXED_ALPHA_NUMERIC_LEADING_DECIMAL also tells resolveWordAmbiguity to split leading digits
     * from letters.
     */
    private enum State {
        DEFAULT,
        DEFAULT_0,
        DEFAULT_1,
        INTEGER,
        FORMATTED_INTEGER,
        DECIMAL,
        DECIMAL_SCIENTIFIC,
        SECTION_HEADER,
        HEX,
        HEX_OR_INTEGER,
        HEX_OR_INTEGER_0,
        HEX_OR_INTEGER_1,
        CONTRACTION_LEADING_APOSTROPHE,
        CONTRACTION_AFTER_LEADING_APOSTROPHE,
        CONTRACTION,
        URL,
        MIXED_ALPHA_NUMERIC,
        MIXED_ALPHA_NUMERIC_LEADING_DECIMAL,
        DATE_MONTH,
        DATE_DAY,
        TIMEZONE_ZULU,
        TIMEZONE_MINUTE,
        TIMEZONE_SECOND,
        TIME,
        TIME_MINUTE,
        TIME_SECOND,
        TIME_MILLISECOND,
        SIMPLE_TIME_A,
        SIMPLE_TIME_AM,
        SIMPLE_TIME_P,
        SIMPLE_TIME_PM,
        ACRONYM_0,
        ACRONYM_1,
        PERCENTAGE,
        PLUS_SEEKING_PLUS,
        ORDINAL_1,
        ORDINAL_2,
        ORDINAL_3,
        ORDINAL_N,
    }

    /**
     * Set by findNextWordStart, advanced by findNextWordEnd and the scan helpers, and read by
     * resolveWordAmbiguity to choose how a shredded word is split.
     */
    private State m_state;
    private final boolean m_reduceHyphenatedTerms;
    /**
     * Assigned only in the constructor.
     */
    private boolean m_identifyContractions;
    /**
     * Created on first use by resolveWordAmbiguity and reused for every later date-time word.
     */
    private XSDateTime m_dateTime;
    private XSDate m_date;

    /**
     * Class mask given to CharacterClasses.isOfType to decide whether a character may continue a
     * word.
     */
    private static final short WORD_MASK = -32255;
    /**
     * Class mask given to CharacterClasses.isOfType where only letters may continue a word, as
     * after an inner apostrophe.
     */
    private static final short LETTERS = 513;
}
