package com.drabenix.xquery.fulltext.language;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.common.Trie;

/**
 * Concrete implementation of FTTokenizer specific to the German language.
 */
public class GermanTokenizer extends BaseTokenizer
{
    /**
     * Shared by all German tokenizers and exposed by getContractions, so entries added through it
     * are seen by every instance.
     */
    private static final Trie GERMAN_CONTRACTIONS = new Trie(FTComparator.DEFAULT);
    //need to add words

    /**
     * Obtain a Tokenizer.
     * @param options The Tokenizer options.
     */
    protected GermanTokenizer(TokenizerOptions options) {
        super(options);
    }

    /**
     * Obtain the trie of German contractions.
     * @return The contraction trie.
     */
    public static Trie getContractions() {
      // Returns the shared trie itself, not a copy.
      return GERMAN_CONTRACTIONS;
    }
    
    @Override
    protected boolean isLegalContraction(CharArrayReference contraction) {
        return GERMAN_CONTRACTIONS.match(contraction, GERMAN_CONTRACTIONS.newState()).isAccepting();
    }

    @Override
    protected boolean isPossessive(CharArrayReference stem) {
        // German words are never treated as possessive.
        return false;
    }

    @Override
    protected boolean isEndOfSentence(char cLast)
    {
        return cLast == '.' || cLast == '!' || cLast == '?';
    }
}
