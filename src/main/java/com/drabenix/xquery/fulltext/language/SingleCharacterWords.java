package com.drabenix.xquery.fulltext.language;

import com.drabenix.xquery.fulltext.stopwords.UnicodeRange;

/**
 * A class used to define Unicode characters which if encountered in a document should never
 * be "slimmed".
 */

public class SingleCharacterWords {

    /**
     * CJK unified ideographs, Hiragana and Katakana blocks. Only single chars are tested, so only
     * characters inside the basic plane can match.
     */
    private static final UnicodeRange UNIFIED_CJK_IDEOGRAPHS_RANGES = new UnicodeRange(0x4e00, 0x9fbf);
    private static final UnicodeRange HIRAGANA_RANGES               = new UnicodeRange(0x3040, 0x309f);
    private static final UnicodeRange KATAKANA_RANGES               = new UnicodeRange(0x30a0, 0x30ff);

    /**
     * Tests whether the character is a CJK ideograph, Hiragana or Katakana character.
     * @param c The character to be tested.
     * @return <code>true</code> iff the character is one that should never be "slimmed" as this
     * will destroy the meaning of the document.
     */
    public static boolean isIt(char c) {
        // true for any character in one of the three ranges; such characters must never be
        // slimmed.
        return UNIFIED_CJK_IDEOGRAPHS_RANGES.inRange(c) || HIRAGANA_RANGES.inRange(c) || KATAKANA_RANGES.inRange(c);
    }
}
