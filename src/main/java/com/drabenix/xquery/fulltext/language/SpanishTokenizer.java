package com.drabenix.xquery.fulltext.language;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.common.Trie;

/**
 * Concrete implementation of FTTokenizer specific to the Spanish language.
 */
public class SpanishTokenizer extends BaseTokenizer
{
    /**
     * Shared by all Spanish tokenizers; nothing in this class adds entries.
     */
    private static final Trie SPANISH_CONTRACTIONS = new Trie(FTComparator.DEFAULT);
    //need to add words

    /**
     * Obtain a Tokenizer.
     * @param options The Tokenizer options.
     */
    protected SpanishTokenizer(TokenizerOptions options) {
        super(options);
    }

    @Override
    protected boolean isLegalContraction(CharArrayReference contraction) {
        // A fresh match state per call, so calls do not affect each other.
        return SPANISH_CONTRACTIONS.match(contraction, SPANISH_CONTRACTIONS.newState()).isAccepting();
    }

    @Override
    protected boolean isPossessive(CharArrayReference stem) {
        // Spanish words are never treated as possessive.
        return false;
    }

    @Override
    protected boolean isEndOfSentence(char cLast)
    {
        return cLast == '.' || cLast == '!' || cLast == '?';
    }
}
