package com.drabenix.xquery.fulltext;

import com.drabenix.util.CharArrayReference;

import java.util.List;

/**
 * Words and whole phrases are checked separately, and each check has its own suggestion method.
 */
public interface FTSpellCheck {
    /**
     * Checks if a word is misspelt.
     */
    boolean isWordMisspelt(CharArrayReference wordUTF8);

    /**
     * Returns a list of suggestions for a word.
     */
    List<CharArrayReference> getWordSuggestions(CharArrayReference wordUTF8);

    /**
     * Checks if a phrase is misspelt.
     */
    boolean isPhraseMisspelt(CharArrayReference phraseUTF8);

    /**
     * Returns a list of suggestions for a phrase.
     */
    List<CharArrayReference> getPhraseSuggestions(CharArrayReference phraseUTF8);

}
