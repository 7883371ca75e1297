/*
 * Loads the English contractions into one shared trie when the class loads, then uses it to accept
 * or reject contractions. It also recognises possessives by an apostrophe before or after a
 * trailing 's', and treats '.', '!' and '?' as sentence ends. The contraction words are the
 * originating terms of the English contraction thesaurus.
 */
package com.drabenix.xquery.fulltext.language;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.common.Trie;
import com.drabenix.xquery.fulltext.thesaurus.FTTableBasedThesaurus;
import com.drabenix.xquery.fulltext.thesaurus.FTThesauri;

import java.util.Iterator;

/**
 * Concrete implementation of FTTokenizer specific to the English language.
 */
public class EnglishTokenizer extends BaseTokenizer {

    private static final Trie ENGLISH_CONTRACTIONS = new Trie(FTComparator.DEFAULT);
    static {
        final CharArrayReference contractionThesaurusName = new CharString("xquery:fulltext:thesaurus:contraction:english");
        final DefaultSystemContext dsc = new DefaultSystemContext();
        final TextBreak tb = new TextBreak();
        try {
            // Only TLException is caught here. On that failure a message and stack trace go to
            // stderr, and the trie is left without words.
            final Object contractions = FTThesauri.getInstance().retrieve(dsc, contractionThesaurusName);
            final FTTableBasedThesaurus thesaurus = (FTTableBasedThesaurus)contractions;
            final Iterator<WordIterator> iter = thesaurus.getOriginatingTerms();
            while (iter.hasNext()) {
                WordIterator word = iter.next();
                // These asserts run only when assertions are enabled. Each originating term must
                // yield exactly one word, and only that word is added.
                assert word.hasNext(tb) : "Each contraction should consist of a single word.";
                ENGLISH_CONTRACTIONS.add(word.next(tb));
                assert !word.hasNext(tb) : "Each contraction should consist of a single word.";
            }
        } catch (TLException e) {
            System.err.println("Failed to retrieve internal thesaurus.");
            e.printStackTrace();
        }
        // This is called even after a failed retrieval, so later matches run against a built but
        // empty trie and reject every contraction.
        ENGLISH_CONTRACTIONS.build(false, true);
    }


    /**
     * Obtain a Tokenizer.
     * @param options The Tokenizer options.
     */
    protected EnglishTokenizer(TokenizerOptions options) {
        super(options);
    }

    @Override
    protected boolean isLegalContraction(CharArrayReference contraction) {
        // A new state is used for each call so that matching always starts from the trie's initial
        // state.
        return ENGLISH_CONTRACTIONS.match(contraction, ENGLISH_CONTRACTIONS.newState()).isAccepting();
    }

    @Override
    protected boolean isPossessive(CharArrayReference stem) {
        int length = stem.length();
        // A word must have more than two characters, so "'s" alone is not possessive. For example,
        // "dog's" ends in 's' with '\'' before it, and "dogs'" ends in '\'' with 's' before it;
        // both return true.
        if (length > 2) {
            char last_char = stem.charAt(length - 1);
            char next_to_last = stem.charAt(length - 2);
            if (last_char == 's') {
                return (next_to_last == '\'' || next_to_last == '\u2019');
            }
            //couldn't match on trailing 's', so try for 's before a
            //trailing apostrophe...
            if (next_to_last == 's') {
                return (last_char == '\'' || last_char == '\u2019');
            }
        }
        return false;
    }

    @Override
    protected boolean isEndOfSentence(char cLast)
    {
        return cLast == '.' || cLast == '!' || cLast == '?';
    }
}
