package com.drabenix.xquery.fulltext.language;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.BasicTextInfo;

/**
 * An interface for declaring language-specific tokenization.
 */
public interface FTTokenizer {

    /**
     * Parse buffer from iFirst to iLast to find the next word start marker if it exists.  This
     * method must not determine if the end of a sentence has occurred in a conventional way, but
     * instead should look for clues from hyphenated words, etc.
     * @param start An uninitialized token which can be modified by methods of this class, but
     * must contain info reflecting the word start if that information can be determined.
     * @param buffer The buffer being parsed.
     * @param iFirst Index of the first character to check.
     * @param iLast The last index to check possibly the start of the next word.
     * @return The index of the word start.
     */
    int findNextWordStart(BasicTextInfo start, char[] buffer, int iFirst, int iLast);

    /**
     * Parse buffer from iFirst to iLast to find the next word end marker if it exists.  This
     * method must not determine if the end of a sentence has occurred in a conventional way, but
     * instead should look for clues from hyphenated words, etc.
     * @param end An uninitialized token which can be modified by methods of this class, but
     * must contain info reflecting the word end if that information can be determined.
     * @param buffer The buffer being parsed.
     * @param iFirst Index of the first character in the word.
     * @param iLast The last index to check possibly the start of the next word.
     * @return The index of the word end.
     */
    int findNextWordEnd(BasicTextInfo end, char[] buffer, int iFirst, int iLast);

    /**
     * This method provides an opportunity to remove words that are invalid or otherwise
     * meaningless before processing is done on them.  It also provides an opportunity invoke
     * language specific transformations to a word that must occur before it can be processed.
     * @param text The word to be tested.
     * @param token The token to possibly be tested.  If the word is acceptable, the
     * token is returned as is, but if the word is not acceptable <code>null</code> is returned.
     * @param parent Parent iterator. This parameter is provided in case this language
     * specific implementation fails to compact <code>CharSequence</code> and <code>BasicTextInfo</code>
     * objects to improve performance and/or wants to pass the inheritable properties of this
     * object along to the returned object.
     * @return A <code>AmbiguousWordIterator</code> object if the word
     * (or its split product) are acceptable.  Otherwise <code>null</code> if the word should not
     * be processed.  If the object is acceptable, but composed internally of multiple words,
     * then the calling class must remember that if this method succeeds, it must invoke
     * additional methods on all data contained within the returned value.
     *
     */
    AmbiguousWordIterator<? super BasicTextInfo> resolveWordAmbiguity(CharArrayReference text,
                                                                      BasicTextInfo token,
                                                                      AmbiguousWordIterator<? super BasicTextInfo> parent);
}
