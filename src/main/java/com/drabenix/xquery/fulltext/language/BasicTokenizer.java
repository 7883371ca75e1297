/*
 * Splits character data into words for full-text matching, and classifies numeric, date, time,
 * URL, acronym and hyphenated tokens along the way. findNextWordStart skips separators, records
 * paragraph and sentence starts in the shared BasicTextInfo, and seeds a numeric candidate
 * archetype. findNextWordEnd then scans forward, letting checkArchetype refine or end that
 * candidate, and flags any boundary it cannot settle as ambiguous. resolveWordAmbiguity takes such
 * a word with the same info and models it as one or several terms through an Ambiguity, as
 * validateURL does for the words after a protocol separator. Cached date and time values make each
 * instance carry state between calls, and subclasses decide sentence ends, contractions and
 * possessives.
 */
package com.drabenix.xquery.fulltext.language;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSDate;
import com.drabenix.xml.types.XSDateTime;
import com.drabenix.xml.types.XSTime;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.fulltext.Archetype;
import com.drabenix.xquery.fulltext.BasicTextInfo;
import com.drabenix.xquery.internal.InternalExecutionContext;

/**
 * Generic implementation for {@link FTTokenizer}.  Subclasses supply the
 * language specific checks for sentence ends, contractions and possessives.
 *
 */
abstract class BasicTokenizer implements FTTokenizer {

    /**
     * Copied from the options at construction. When true, a hyphen never ends a word in
     * findNextWordEnd, and a single hyphen after the first character is enough for
     * resolveWordAmbiguity to split the term at hyphens.
     */
    private final boolean       m_reduceHyphenatedTerms;
    /**
     * Created on the first DATE_TIME term and reused for every later one, being re-attached to
     * each new term in validateDateTime; the date and time fields below follow the same pattern.
     */
    private XSDateTime          m_dateTime;
    private XSDate              m_date;
    private XSTime              m_time;
    /**
     * When false, a word with a single apostrophe mark is always kept whole and tagged
     * CONTRACTION, without asking the subclass about contractions or possessives.
     */
    private boolean             m_identifyContractions;

    protected BasicTokenizer( TokenizerOptions options ) {
        m_reduceHyphenatedTerms = options.reduceHyphenatedTerms();
        m_identifyContractions = options.identifyContractions();
    }

    /* (non-Javadoc)
     * @see com.drabenix.xquery.fulltext.language.FTTokenizer#
     *                          findNextWordStart( BasicTextInfo, char[], int, int )
     */
    public final int findNextWordStart( BasicTextInfo   info,
                                                char[]  data,
                                                int     index,
                                                int     length ) {
        char c;
        int a;

        // Clearing first keeps a previous word's classification from carrying over; a new
        // candidate is only started when the word begins with a digit.
        info.invalidateArchetype();

        // Returns the index of the first word character, or the index of an opening quote directly
        // followed by a letter-class character, or the end of the scan when no word remains.
        for ( a = index; a < length; a++ ) {
            c = data[ a ];
            // A NUL character is treated as a paragraph separator, so the next word found is
            // flagged as starting a paragraph.
            if ( c == '\0' ) {
                info.markAsStartOfParagraph();
            } else if ( CharacterClasses.isOfType( c, WORD_MASK ) ) {
                // A leading '0' is given its own candidate set, separate from the INTEGER
                // candidate given to other decimal digits.
                if ( c == '0' ) {
                    info.beginArchetypeAnalysis();
                    info.markAsCandidateArchetype( 4098 );
                } else if ( CharacterClasses.isDecimalDigit( c ) ) {
                    info.beginArchetypeAnalysis();
                    info.markAsCandidateArchetype( Archetype.INTEGER );
                } else {
                    if ( info.isCandidateArchetype() ) {
                        info.invalidateArchetype();
                    }
                }
                return( a );
            } else if ( isEndOfSentence( c ) ) {
                info.markAsStartOfSentence();
            }
            // Only non-word characters reach this test. The break leaves a on the quote, so for "
            // 'tis" from 0 the result is 2: the quote becomes the word's first character, and the
            // boundary is left for resolveWordAmbiguity to settle.
            if ( ( c == '\'' || c == '\u2018' )
                 && a+1 < length
                 && CharacterClasses.isOfType( data[ a+1 ], LETTER_MASK ) ) {
                info.markCurrentWordBoundaryAsAmbiguous();
                break;
            }
        }
        return( a );
    }

    /* (non-Javadoc)
     * @see com.drabenix.xquery.fulltext.language.FTTokenizer#
     *                              findNextWordEnd( BasicTextInfo, char[], int, int )
     */
    public final int findNextWordEnd( BasicTextInfo   info,
                                              char[]  data,
                                              int     index,
                                              int     length ) {
        int a = index;
        // Starts from the option and is switched on at the first hyphen, so a second hyphen in the
        // same word never ends it.
        boolean isHyphenatedPermitted = m_reduceHyphenatedTerms;

        // a only advances while keepGoing is still true after a character, so the character that
        // ends the word stays at a and is returned as the exclusive end. For "ab c" scanned from
        // 0, the result is 2.
        for ( boolean keepGoing = a < length; keepGoing; ) {
            char c = data[ a ];
            
            if ( info.isCandidateArchetype() ) {
                // The candidate archetype decides whether this character ends the word.
                if ( checkArchetype( info, c ) ) {
                    // Leaves a on the ending character; a candidate archetype bypasses the
                    // word-character and punctuation rules below entirely.
                    break;
                }

            } else if ( ! CharacterClasses.isOfType( c, WORD_MASK ) ) {
                // Punctuation inside a word is handled case by case; any other non-word character
                // ends the word and is excluded from it.
                switch ( c ) {
                    case ':' :       // or ( c == 58 ) ... colon  ... Protocol?
                        if (    a > index
                             && ( 
                                    ( a + 1 == length )
                                    || ( data[ a + 1 ] == '/' )
                                ) 
                        ){
                            info.markCurrentWordBoundaryAsAmbiguous();
                            info.beginArchetypeAnalysis();
                            info.markAsCandidateArchetype( Archetype.URL );
                            // This break only leaves the switch; keepGoing stays true, so the
                            // colon is included in the word.
                            break;
                        } else {
                            keepGoing = false;   
                        }
                        break;
                    case '.' :       // acronym? period?
                        // Only a period exactly one position past index can start an acronym, and
                        // checkAcronym needs two more characters to look at. For "a.b.c." it
                        // returns 6, so the whole acronym is the word; otherwise the period is
                        // excluded.
                        if ( a - 1 == index ) {
                            if ( a + 2 < length ) {
                                int newIndex = checkAcronym( data, a, length );
                                if ( newIndex > a ) {   // It is an acronym
                                    info.markAsCandidateArchetype( Archetype.ACRONYM );
                                    a = newIndex;
                                }
                            }
                        }
                        keepGoing = false;
                        break;
                    // The word continues through the mark when a word character follows, as in
                    // "don't", or when the mark is last in the data. Before a non-word character
                    // the mark is left out, for example "dogs' " ends at the mark.
                    case '\'' : case '\u2018' : case '\u2019':
                        info.markCurrentWordBoundaryAsAmbiguous();
                        if ( ( a + 1 < length )
                             && !CharacterClasses.isOfType( data[ a + 1 ],
                                                            WORD_MASK ) ) {
                            keepGoing = false;
                        }
                        break;
                    case '-' :
                        //  A hyphen stays inside the word.  The boundary becomes
                        //  ambiguous when hyphenated terms are reduced, after an
                        //  earlier hyphen or at the end of the text; otherwise the
                        //  word ends unless a word character follows.
                        //
                        if ( isHyphenatedPermitted || ( a + 1 == length ) ) {
                            info.markCurrentWordBoundaryAsAmbiguous();
                        } else {
                            // The a + 1 == length case is taken by the first branch, so data[ a +
                            // 1 ] is in range here.
                            if (! CharacterClasses.isOfType(data[ a + 1 ], WORD_MASK)) {
                                keepGoing = false;
                            }
                        }
                        // Every hyphen adds HYPHENATED to the candidates, whether or not it ends
                        // the word.
                        info.markAsCandidateArchetype( Archetype.HYPHENATED );
                        isHyphenatedPermitted = true;
                        break;
                    default :
                        keepGoing = false;
                        break;
                }

            } else {
                if (    info.isCandidateArchetype()
                     && ! CharacterClasses.isDecimalDigit( c ) ) {
                    info.invalidateArchetype();
                }
            }
            if ( keepGoing ) {
                // Also stops at length, so apart from the acronym jump the result never exceeds
                // length.
                keepGoing = ++a < length;
            }
        }
        return( a );
    }

    /**
     *  Character classes that may follow an opening quote at the start of a word.
     */
    private static final short  LETTER_MASK = 513;

    /**
     *  Character classes that make up a word.
     */
    private static final short  WORD_MASK = -32255;


    /**
     * Archetype mask that is tested and removed as a whole in checkArchetype when an exponent
     * letter, a percent sign or a letter following an INTEGER changes the candidate.
     */
    private static final int SIMPLE_NUMBERS = 6;


    /* (non-Javadoc)
     * @see com.drabenix.xquery.fulltext.language.FTTokenizer#
     *       resolveWordAmbiguity( CharArrayReference,
     *                             BasicTextInfo,
     *                             AmbiguousWordIterator)
     */
    public AmbiguousWordIterator<? super BasicTextInfo> resolveWordAmbiguity(
                            CharArrayReference                              data,
                            BasicTextInfo                                   info,
                            AmbiguousWordIterator<? super BasicTextInfo>    iter ) {
        info.reset( false );

        int     length = data.length();
        // A null iterator gets a new Ambiguity bound to this tokenizer. A passed iterator is
        // reused and must itself be an Ambiguity, or the cast throws ClassCastException.
        Ambiguity ambiguity = ( iter == null )
                                ? new Ambiguity<BasicTextInfo>( this )
                                : ( Ambiguity ) iter;

        // The first matching archetype in this chain wins, so order matters when several candidate
        // bits are set; for example, DECIMAL_FORMATTED is tested before DECIMAL.
        if ( info.isCandidateArchetype() ) {

            if ( info.isOfArchetype( Archetype.DECIMAL_FORMATTED ) ) {
                UnsyncStringBuffer  str = ambiguity.beginModelSingleTerm();

                // Commas are dropped. For "1,234,567", b=1 appends "1" and sets a=2, b=5 appends
                // "234" and sets a=6, and the tail "567" is appended after the loop, giving the
                // single term "1234567".
                int a = 0;
                for ( int b = 0; b < length; b++ ) {
                    if ( data.charAt( b ) == ',' ) {
                        str.append( data, a, b - a );
                        a = b + 1;
                    }
                }
                if ( a < length ) {
                    str.append( data, a, length - a );
                }
                ambiguity.endModelSingleTerm( str );

            } else if ( info.isOfArchetype( Archetype.URL ) ) {
                validateURL( info, data, ambiguity );

            } else if ( info.isOfArchetype( Archetype.ACRONYM ) ) {
                UnsyncStringBuffer  str = ambiguity.beginModelSingleTerm();

                // Takes every second character from 0, so "a.b.c." becomes "abc"; the asserts
                // state the strict letter-period alternation that checkAcronym accepts.
                for ( int a = 0; a < length; a += 2 ) {
                    assert CharacterClasses.isLetter( data.charAt( a ) );
                    str.append( data.charAt( a ) );
                    assert data.charAt( a + 1 ) == '.';
                }
                ambiguity.endModelSingleTerm( str );

            } else if ( info.isOfArchetype( Archetype.HEX_INTEGER ) ) {
                // An invalid hex form only loses the HEX_INTEGER tag; the term is still modelled
                // whole.
                if ( ! validateHexInteger( data ) ) {
                    info.removeArchetypes( Archetype.HEX_INTEGER );
                }
                ambiguity.beginModelSingleTerm();
                ambiguity.endModelSingleTerm( data );

            } else if ( info.isOfArchetype( Archetype.DATE_TIME ) ) {
                XSDateTime  dateTime;

                // Reuses the cached value so repeated DATE_TIME terms don't allocate.
                if ( m_dateTime != null ) {
                    dateTime = m_dateTime;
                } else {
                    m_dateTime = dateTime = new XSDateTime();
                }
                validateDateTime( data, dateTime, ambiguity );

            } else if ( info.isOfArchetype( Archetype.DATE ) ) {
                XSDate      date;

                if ( m_date != null ) {
                    date = m_date;
                } else {
                    m_date = date = new XSDate();
                }
                validateDateTime( data, date, ambiguity );
                                
            } else if ( info.isOfArchetype( Archetype.TIME ) ) {
                XSTime      time;

                if ( m_time != null ) {
                    time = m_time;
                } else {
                    m_time = time = new XSTime();
                }
                validateDateTime( data, time, ambiguity );
                                
            } else if (    info.isOfArchetype( Archetype.DECIMAL )
                        && data.charAt( length - 1 ) == '.' ) {
                ambiguity.beginModelSingleTerm();
                ambiguity.endModelSingleTerm(
                                    data.getSubSequence( 0, length - 1 ) );

            } else {
                // Only the first comma splits, and only if it is not at position 0. "3,x" gives
                // "3" at 0..1 and "x" at 2..3, while later commas stay in the second term.
                int a = data.indexOf( ',' );

                if ( a > 0 ) {
                    // Split at the first comma into two terms.
                    ambiguity.beginModelMultiTerm();
                    ambiguity.addMultiTerm( data.getSubSequence( 0, a ), 0, a );
                    ambiguity.addMultiTerm( data.getSubSequence( a + 1, length ), a + 1, length );
                    ambiguity.endModelMultiTerm();

                } else {
                    ambiguity.beginModelSingleTerm();
                    ambiguity.endModelSingleTerm( data );
                }
            }

        } else if ( length > 0 ) {

            // Reached only without a candidate archetype, and only for a non-empty term.
            UnsyncStringBuffer      str = ambiguity.beginModelSingleTerm();
            char                    ch = data.charAt( length - 1 );

            if ( ch == '.' ) {
                // Keep the period only if an earlier one exists... Acronym?
                boolean keepGoing = false;
                // Scans backwards from just before the final period. "e.g." finds one at index 1
                // and is kept whole, while "end." finds none and is modelled as "end".
                int     a = length - 2;

                for ( ; a >= 0; a-- ) {
                    if ( data.charAt( a ) == '.' ) {
                        keepGoing = true;
                        break;
                    }
                }
                ambiguity.endModelSingleTerm(   ( keepGoing ) ? data
                                                              : str.append(
                                                                        data,
                                                                        0,
                                                                        length - 1 ) );

            } else if ( ch == '\u2019' || ch == '\'' || ch == '-' ) {
                // Drops the trailing mark and a leading opening quote together: "'dogs'" gives beg
                // 1 and a count of 6 - 1 - 1 = 4, that is "dogs"; "well-" becomes "well".
                ch = data.charAt( 0 );
                int beg = ( ( ch == '\'' || ch == '\u2018' ) ? 1 : 0 );
                ambiguity.endModelSingleTerm(
                        str.append( data, beg, length - beg - 1 ) );

            } else {
                // Without the reduce option only a second hyphen splits, so "well-known" stays
                // whole while "state-of-the-art" is split. A leading opening quote is skipped by
                // starting the split at 1.
                int hypenIdx = data.indexOf( '-' );
                
                if (    hypenIdx > 0
                     && ( m_reduceHyphenatedTerms
                          || ( ( hypenIdx = data.indexOf( '-', hypenIdx + 1 ) ) > 0 ) ) ) {
                    ch    = data.charAt( 0 );
                    int a = ( ( ch == '\'' || ch == '\u2018' ) ? 1 : 0 );
                    ambiguity.tokenizeMultiTerm( data, a, data.length(), '-' );
                    
                } else {
                    // hypenIdx now holds the first apostrophe mark, with a leading left quote
                    // counting as 0; a second mark after it makes tokenizeMultiTerm split the term
                    // on the apostrophe.
                    hypenIdx = indexOfApostrophe( data, 0 );
                    if ( hypenIdx >= 0 ) {
                        if ( indexOfApostrophe( data, hypenIdx + 1 ) > 0 ) {
                            ambiguity.tokenizeMultiTerm( data, '\'' );
                        } else if ( m_identifyContractions && ! isLegalContraction( data ) ) {
                            if( isPossessive( data ) ) {
                                info.markAsCandidateArchetype( Archetype.POSSESSIVE );
                                ambiguity.endModelSingleTerm( data );
                            } else if ( hypenIdx == 0 ) {
                                ambiguity.endModelSingleTerm(
                                                str.append( data, 1, data.length() - 1 ) );
                            } else {
                                ambiguity.tokenizeMultiTerm( data, '\'' );
                            }
                        } else {
                            info.markAsCandidateArchetype( Archetype.CONTRACTION );
                            ambiguity.endModelSingleTerm( data );
                        }
                    } else {
                        ambiguity.endModelSingleTerm( data );
                    }
                }
            }
        }
        // With no candidate and a zero length nothing is modelled, and the Ambiguity is returned
        // as created or passed.
        return( ambiguity );
    }

    /**
     *  Used for finding the next word.
     *
     *  @param  info            Text info holding the candidate archetype.
     *  @param  ch              The next character.
     *  @return                 Returns <code>true</code> if this character
     *                              ends the word.
     */
    private static boolean checkArchetype( BasicTextInfo info,
                                           char          ch ) {
        // Starts true, so any character not accepted below ends the word; most switch cases return
        // directly, while 'x' and 'X' can reach the digit and letter checks after the switch.
        boolean     keepGoing = true;

        // In a URL candidate, '%' and URI characters continue the word, and every other character
        // ends it.
        if ( info.isOfArchetype( Archetype.URL ) ) {
            keepGoing = ch != '%' && ! CharacterClasses.isAnyURICharacter( ch );
        } else {
            switch( ch ) {
                // A 'T' turns a DATE candidate into DATE_TIME and continues the word; with any
                // other candidate it ends the word.
                case 'T' :      // A date followed by a time.
                    if ( info.isOfArchetype( Archetype.DATE ) ) {
                        info.removeArchetypes( Archetype.DATE );
                        info.markAsCandidateArchetype( Archetype.DATE_TIME );
                        keepGoing = false;
                    }
                    return( keepGoing );
                // A colon after an INTEGER starts a TIME candidate and makes the boundary
                // ambiguous; for candidates within the fixed mask it simply continues.
                case ':' :      // A number may start a time.
                    if ( info.isOfArchetype( Archetype.INTEGER ) ) {
                        info.removeArchetypes( Archetype.INTEGER );
                        info.markAsCandidateArchetype( Archetype.TIME );
                        info.markCurrentWordBoundaryAsAmbiguous();
                        keepGoing = false;
                    } else if ( info.isOfArchetype( 3584 ) ) {
                        keepGoing = false;
                    }
                    return( keepGoing );
                // A hyphen after an INTEGER starts a DATE candidate and makes the boundary
                // ambiguous.
                case '-' :      // End of nnnn, inviting MM...
                    if ( info.isOfArchetype( Archetype.INTEGER ) ) {
                        info.removeArchetypes( Archetype.INTEGER );
                        info.markAsCandidateArchetype( Archetype.DATE );
                        info.markCurrentWordBoundaryAsAmbiguous();
                        keepGoing = false;
                    } else if ( info.isOfArchetype( 1536 ) ) {
                        keepGoing = false;
                    }
                    return( keepGoing );
                // "1.2.3" runs INTEGER, then DECIMAL at the first period, then SECTION_HEADER at
                // the second, continuing each time; the fixed-mask test below can also keep the
                // word going.
                case '.' :
                    if ( info.isOfArchetype( Archetype.SECTION_HEADER ) ) {
                        keepGoing = false;

                    } else if ( info.isOfArchetype( Archetype.DECIMAL ) ) {
                        info.removeArchetypes( Archetype.DECIMAL );
                        info.markAsCandidateArchetype( Archetype.SECTION_HEADER );
                        keepGoing = false;

                    } else if ( info.isOfArchetype( Archetype.INTEGER ) ) {
                        info.removeArchetypes( Archetype.INTEGER );
                        info.markAsCandidateArchetype( Archetype.DECIMAL );
                        info.markCurrentWordBoundaryAsAmbiguous();
                        keepGoing = false;
                    }
                    if ( info.isOfArchetype( 2560 ) ) {
                        keepGoing = false;
                    }
                    return( keepGoing );
                // A comma after an INTEGER starts DECIMAL_FORMATTED, and later commas continue it,
                // so "1,234,567" stays one word for resolveWordAmbiguity to join.
                case ',' :      // Start of comma acronym or number.
                    if ( info.isOfArchetype( Archetype.INTEGER ) ) {
                        info.removeArchetypes( Archetype.INTEGER );
                        info.markAsCandidateArchetype( Archetype.DECIMAL_FORMATTED );
                        info.markCurrentWordBoundaryAsAmbiguous();
                        keepGoing = false;

                    } else if ( info.isOfArchetype( Archetype.DECIMAL_FORMATTED ) ) {
                        keepGoing = false;
                    }
                    return( keepGoing );
                case 'Z' :
                case '+' :
                    if ( info.isOfArchetype( 3584 ) ) {
                        keepGoing = false;
                    }
                    return( keepGoing );
                // An 'x' after an INTEGER starts a HEX_INTEGER candidate. A second 'x' continues
                // the word but removes HEX_INTEGER, which is why validateHexInteger rejects any
                // further 'x'.
                case 'x' :
                    if ( info.isOfArchetype( Archetype.INTEGER ) ) {
                        keepGoing = false;
                        info.removeArchetypes( Archetype.INTEGER );
                        info.markAsCandidateArchetype( Archetype.HEX_INTEGER );
                        info.markCurrentWordBoundaryAsAmbiguous();
                        return( keepGoing );
                    }
                    if ( info.isOfArchetype( Archetype.HEX_INTEGER ) ) {
                        keepGoing = false;
                        info.removeArchetypes( Archetype.HEX_INTEGER );
                        return( keepGoing );
                    }
                    // Falls through.
                case 'X' :
                    // Continues only when candidates within the fixed mask were set, removing
                    // them; the character then still passes the checks after the switch.
                    if ( info.isOfArchetype( 22 ) ) {
                        info.removeArchetypes( 22 );
                        keepGoing = false;
                    }
                    break;
                // An exponent letter turns a simple number into DECIMAL_SCIENTIFIC, while in a hex
                // candidate it is just a hex digit.
                case 'e': case 'E':      // exponent
                    if ( info.isOfArchetype( SIMPLE_NUMBERS ) ) {
                        info.removeArchetypes( SIMPLE_NUMBERS );
                        info.markAsCandidateArchetype( Archetype.DECIMAL_SCIENTIFIC );
                        keepGoing = false;
                    } else if ( info.isOfArchetype( Archetype.HEX_INTEGER ) ) {
                        keepGoing = false;
                    }
                    return( keepGoing );
                // A percent sign turns a simple number into PERCENTAGE, as in "71%".
                case '%' :  // Could be single term token: 71%.
                    if ( info.isOfArchetype( SIMPLE_NUMBERS ) ) {
                        info.removeArchetypes( SIMPLE_NUMBERS );
                        info.markAsCandidateArchetype( Archetype.PERCENTAGE );
                        keepGoing = false;
                    }
                    return( keepGoing );
            }
                                                       
            // A digit after a PERCENTAGE candidate ends the word, so "71%5" is cut before the 5.
            if ( CharacterClasses.isDecimalDigit( ch ) && ! info.isOfArchetype( Archetype.PERCENTAGE ) ) {
                // Digits continue the word, except after a percent sign.
                keepGoing = false;
            } else if ( CharacterClasses.isOfType( ch, WORD_MASK ) ) {
                // A non-hex word character drops HEX_INTEGER, but the word still continues.
                if ( info.isOfArchetype( Archetype.HEX_INTEGER ) ) {
                    keepGoing = false;
                    if ( ! CharacterClasses.isHexidecimalCharacter( ch ) ) {
                        info.removeArchetypes( Archetype.HEX_INTEGER );
                    }
                }
                // A letter after an INTEGER drops the simple-number bits and continues the word. A
                // hex letter, as in "12ab", makes it HEX_INTEGER, while any other letter clears
                // all candidates.
                if ( info.isOfArchetype( Archetype.INTEGER ) ) {
                    keepGoing = false;
                    info.removeArchetypes( SIMPLE_NUMBERS );
                    if ( CharacterClasses.isHexidecimalCharacter( ch ) ) {
                            info.markAsCandidateArchetype( Archetype.HEX_INTEGER );
                    } else {
                        info.invalidateArchetype();
                    }
                } else if ( info.isOfArchetype( Archetype.HEX_INTEGER ) ) {
                    if ( CharacterClasses.isHexidecimalCharacter( ch ) ) {
                        keepGoing = false;
                    }
                }
            }
        }
        return( keepGoing );
    }

    /**
     *  Checks for a period acronym such as <code>a.b.c.</code> whose first
     *  period is at <code>idx</code>.
     *
     *  @return                 Returns the index after the acronym, or
     *                              <code>idx</code> if there is none.
     */
    private static int checkAcronym( char[] data, int idx, int end ) {
        assert data[ idx ] == '.' && idx > 0;
        assert idx + 2 < end;
        
        int     endIdx = idx;
        // Needs letter, period, letter, period around idx. For "a.b.c." with idx 1, endIdx becomes
        // 4, the loop sees "c." and moves it to 6, and the result is the end of the acronym;
        // "a.bc" returns idx.
        if (    ( data[ idx + 2 ] == '.' )
             && CharacterClasses.isLetter( data[ idx + 1 ] )
             && CharacterClasses.isLetter( data[ idx - 1 ] ) ) {
            endIdx = idx + 3;
            while ( endIdx + 1 < end && CharacterClasses.isLetter( data[ endIdx ] ) ) {
                if ( data[ endIdx + 1 ] != '.' ) {
                    break;
                }
                endIdx += 2;
            }
        }
        return( endIdx );
    }

    /**
     *  Models a term containing a protocol separator, either as a single URL
     *  term for a known protocol or as multiple terms.
     */
    protected void validateURL( BasicTextInfo         info,
                                CharArrayReference    data,
                                Ambiguity             ambiguity ) {
        // The first colon splits protocol from the rest; the assert requires it not to be the
        // first character.
        int         seamIdx = data.indexOf( ':' );
        int         length = data.length();
        int         trimLeading = 0;
        char        ch = data.charAt( 0 );

        // A leading opening quote and a trailing closing mark are excluded from both the protocol
        // name and the single-term value.
        if ( ch == '\'' || ch == '\u2018' ) {
            trimLeading++;
        }
        int         trimTrailing = length;
        ch = data.charAt( length - 1 );
        if ( ch == '\u2019' || ch == '\'' ) {
            trimTrailing--;
        }
        
        assert seamIdx > 0;
        
        if ( data.length() > seamIdx + 2 &&
             data.charAt( seamIdx + 1 ) == '/' && data.charAt( seamIdx + 2 ) == '/' ) {
            CharArrayReference  preprocolCar = data.getSubSequence( trimLeading, seamIdx );
            try {
                if ( isKnownProtocol( preprocolCar ) ) {
                    UnsyncStringBuffer      str = ambiguity.beginModelSingleTerm();
    
                    if ( trimLeading > 0 || trimTrailing < length ) {
                        ambiguity.endModelSingleTerm(
                                    str.append( data, trimLeading, trimTrailing - trimLeading ) );
                    } else {
                        ambiguity.endModelSingleTerm( data );
                    }
                    return;
                }
            } finally {
                // Released in finally, so the sub-sequence is freed on the early return and if the
                // lookup throws.
                preprocolCar.release();
            }
        }
        // Break up into multiterm.
        
        ambiguity.beginModelMultiTerm();
        // Without a known protocol, the text before the colon becomes the first term, and the rest
        // is re-split using this tokenizer's own word scan.
        ambiguity.addMultiTerm( data.getSubSequence( trimLeading, seamIdx ),
                                trimLeading,
                                seamIdx );

        // The scan works on the backing array with absolute indexes; subtracting offset converts
        // positions back to ones relative to data.
        char[]  array = data.getArray();
        int     offset = data.getOffset();
        int     end = offset + data.length();

        // Words after the separator...
        for ( int a = offset + seamIdx + 1; a < end; ) {
            a = findNextWordStart( info, array, a, end);
            if ( a < end ) {
                // Starts at a + 1 because the character at a is already known to begin the word.
                int b = findNextWordEnd( info, array, a + 1, end);
                CharArrayReference  cea = data.getSubSequence( a - offset, b - offset );
                // Ambiguous words are resolved recursively with a fresh Ambiguity that shares
                // info; if resolution throws TLException, the word is added unresolved.
                if ( info.wasLastWordBoundaryAmbiguous() ) {
                    AmbiguousWordIterator<? super BasicTextInfo> ambiWordIter =
                                        resolveWordAmbiguity( cea, info, null );
                    try {
                        while ( ambiWordIter.hasNext( info ) ) {
                            ambiguity.addMultiTerm( ambiWordIter.next( info ),
                                                    ambiWordIter.getStartOfWord(),
                                                    ambiWordIter.getEndOfWord() );
                        }
                    } catch ( TLException e ) {
                        ambiguity.addMultiTerm( cea, a - offset, a - offset + cea.length() );
                    }
                } else {
                    ambiguity.addMultiTerm( cea, a - offset, a - offset + cea.length() );
                }
                a = b;
            }
        }
        ambiguity.endModelMultiTerm();
        // The nested word scans overwrote info with the last inner word's state, so it is cleared
        // before returning.
        info.invalidateArchetype();
        info.reset( false );
    }

    /**
     *  Checks whether the name is a protocol known to the execution context.
     */
    private static boolean isKnownProtocol( CharArrayReference   protoName ) {
        // Asks the execution context of the engine held by the DefaultSystemContext singleton; the
        // casts require it to be a QueryRuntime and the context an InternalExecutionContext.
        boolean know = ( ( InternalExecutionContext )
                    ( ( QueryRuntime ) DefaultSystemContext.getInstance() ).
                                        getXQueryEngine().getExecutionContext() ).
                    isKnownProtocol( protoName );
        return( know );
    }

    /**
     *  Models the term as a single term if it is a valid value, otherwise
     *  splits it into its words.
     */
    private static void validateDateTime( CharArrayReference                    data,
                                          TypedValue                            dateTime,
                                          Ambiguity                             ambiguity ) {
        // The shared cached value is re-attached to this term, so it holds only the latest term's
        // data.
        dateTime.attach( data );
        if ( dateTime.validate( null ) ) {
            ambiguity.beginModelSingleTerm();
            ambiguity.endModelSingleTerm( data );
        } else {
            ambiguity.beginModelMultiTerm();
            int     len = data.length();
            // Splits into runs of word characters. For "ab-cd", the hyphen at 2 closes "ab" at
            // 0..2, 'c' at 3 opens a run, and b == len closes "cd" at 3..5.
            boolean isInWord = true;
            int     a = 0;

            for ( int b = 0; b <= len; b++ ) {
                if (    ( b == len )
                     || isInWord == ! CharacterClasses.isOfType( data.charAt( b ),
                                                                 WORD_MASK ) ) {
                    if ( isInWord ) {
                        CharArrayReference   cea = data.getSubSequence( a, b );
                        ambiguity.addMultiTerm( cea, a, b );
                        // Each sub-sequence is released once it has been added.
                        cea.release();
                    } else {
                        a = b;
                    }
                    isInWord = ! isInWord;
                }
            }
            ambiguity.endModelMultiTerm();
        }
    }

    /**
     *  Checks for a <code>0x</code> prefix followed by no further 'x'.
     */
    private static boolean validateHexInteger( CharArrayReference    data ) {
        boolean     isValid = false;
        int         p = data.length();

        // "0x1F" is valid, while "0x" is too short and "0x1x" has a second 'x'.
        if ( p > 2 && data.charAt( 0 ) == '0' && data.charAt( 1 ) == 'x' ) {
            isValid = true;
            for ( int a = 2; a < p; a++ ) {
                if ( data.charAt( a ) == 'x' ) {
                    isValid = false;
                    break;
                } else {
                    assert CharacterClasses.isHexidecimalCharacter( data.charAt( a ) ) :
                                "Per findNextWordEnd, characters must either be hex characters or lower-case 'x'.";
                }
            }
        }
        return( isValid );
    }
    
    /**
     *  Check if <code>ch</code> is an end-of-sentence character.
     *
     *  @param  ch              Character to check.
     *  @return                 Returns <code>true</code> if this is
     *                              one of the set of characters.
     */
    protected abstract boolean isEndOfSentence( final char ch );
    
    /**
     * Consulted only when identification is on and indexOfApostrophe finds a single mark;
     * isPossessive is asked only after isLegalContraction rejects the word.
     */
    protected abstract boolean isLegalContraction( CharArrayReference text );
    protected abstract boolean isPossessive( CharArrayReference text );

    private static int indexOfApostrophe( CharSequence data, int idx ) {
        // A left single quote matches only at position 0; elsewhere only a right quote or an ASCII
        // apostrophe matches, and -1 means none from idx on.
        if ( idx == 0 && data.charAt( 0 ) == '\u2018' ) {   // Could be starting quote ( quoting word )
            return( 0 );
        }
        final int   maxLen = data.length();
        for ( int a = idx; a < maxLen; a++ ) {
            char    ch = data.charAt( a );
            if ( ch == '\u2019' || ch == '\'' ) {
                return( a );
            }
        }
        return( -1 );
    }

}
