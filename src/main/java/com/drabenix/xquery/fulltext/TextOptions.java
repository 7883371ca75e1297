/*
 * Holds two immutable flags: whether special characters are handled and whether stemming is
 * applied. DEFAULT turns both off. The fields are final, so an instance, including the shared
 * DEFAULT, never changes after construction.
 */
package com.drabenix.xquery.fulltext;

public final class TextOptions {
    //
    // Public Static Data Member(s)
    //

    public static final TextOptions DEFAULT = new TextOptions(false, false);

    //
    // Private Data Member
    //

    private final boolean m_handleSpecialCharacters;

    private final boolean m_isWithStemming;

    //
    // Constructor(s)
    //

    public TextOptions(
            boolean handleSpecialCharacters, boolean isWithStemming) {
        m_handleSpecialCharacters = handleSpecialCharacters;
        m_isWithStemming = isWithStemming;
    }

    //
    // Public Method(s)
    //

    public final boolean handleSpecialCharacters() {
        return m_handleSpecialCharacters;
    }

    public final boolean isWithStemming() {
        return m_isWithStemming;
    }
}
