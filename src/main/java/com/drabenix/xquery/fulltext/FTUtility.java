/*
 * Static helpers for full-text processing. They parse a "{min,max}" quantifier into two integers
 * and extract Word objects from text, handling wildcards and splitting hyphenated words on
 * request. They also fold accented Latin-1 letters to their base letter and initialize a model and
 * iterator pair. Extraction runs the text through a language-specific iterator or tokenizer, and
 * each result is copied into a new Word together with a snapshot of its TextBreak.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.fulltext.io.BaseTextIterator;
import com.drabenix.xquery.fulltext.io.StaticTextIterator;
import com.drabenix.xquery.fulltext.language.AmbiguousWordIterator;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.language.FTTokenizer;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.model.FullTextModel;
import com.drabenix.xquery.fulltext.wildcard.WildcardAmendedLanguage;

import java.util.ArrayList;
import java.util.List;

public final class FTUtility {
    //
    // Public Static Data Member(s)
    //

    public static final ClassInfo CLASS =
            new ClassInfo(FTUtility.class);

    /**
     * Describes the static initialize method below, with parameters FullTextModel,
     * BaseTextIterator and QueryRuntime and a void result, for use by code generation.
     */
    public static final MethodInfo INITIALIZE =
            new MethodInfo(CLASS, "initialize",
                    new Class[]{FullTextModel.class, BaseTextIterator.class, QueryRuntime.class},
                    void.class);

    //
    // Constructor(s)
    //

    /**
     * Constructor.
     */
    private FTUtility() {
    }

    //
    // Public Static Method(s)
    //

    /**
     * Processes {x, y}.
     */
    public static int parseQuantifier(
            CharArrayReference cbRef,
            int offset,
            int length,
            int[] params) {

        // Both bounds are shifted by the reference's array offset, so offset and length are
        // relative to cbRef, while the returned position is an index into the backing array.
        return parseQuantifier(cbRef.getArray(),
                cbRef.getOffset() + offset,
                cbRef.getOffset() + length,
                params);
    }

    /**
     * Processes {x, y}.
     */
    public static int parseQuantifier(
            char[] chars,
            int offset,
            int length,
            int[] params) {

        // Parsing must start on the opening brace; the scan begins on the character after it.
        assert chars[offset] == '{';

        int min = 0;
        int max = 0;

        // Each bound stays -1 unless its terminator is reached, so callers can tell a missing
        // bound from an explicit 0.
        if (params != null) {
            params[0] = -1;
            params[1] = -1;
        }

        // extract min
        offset++;
        // Digits are accumulated in decimal until a comma; "{,3}" records 0 as the minimum because
        // nothing precedes the comma.
        while (offset < length) {
            char c = chars[offset];
            if (c == ',') {
                if (params != null) params[0] = min;
                break;
            }

            if (!CharacterClasses.isDecimalDigit(c)) {
                // A non-digit pushes offset past the end, which stops this loop, skips the next
                // one and makes the result exceed length.
                offset = length + 1;
            } else {
                min = (min * 10) + (c - '0');
                offset++;
            }
        }

        // extract max
        offset++;
        // The maximum is read the same way, ending at the closing brace.
        while (offset < length) {
            char c = chars[offset];
            if (c == '}') {
                if (params != null) params[1] = max;
                break;
            }

            if (!CharacterClasses.isDecimalDigit(c)) {
                offset = length + 1;
            } else {
                max = (max * 10) + (c - '0');
                offset++;
            }
        }

        // Returns the position just past the closing brace. For "{2,5}" with offset 0 and length
        // 5, the result is 5 and params holds 2 and 5. On a malformed quantifier, the result is
        // greater than length.
        return (offset + 1);
    }

    /**
     * Extracts words.
     */
    public static Word[] extractWords(QueryRuntime queryRuntime,
                                      CharArrayReference cbRef, FTLanguage language, boolean allowWildcards, boolean expandHyphens)
            throws TLException {

        // Collects into a list and converts it, since the number of words is not known in advance.
        List<Word> set = new ArrayList<Word>();
        extractWords(queryRuntime, set, cbRef, language, allowWildcards, expandHyphens);

        return set.toArray(new Word[set.size()]);
    }

    /**
     * Extracts words.
     */
    public static void extractWords(QueryRuntime queryRuntime,
                                    List<Word> set, CharArrayReference cbRef, FTLanguage language, boolean allowWildcards,
                                    boolean expandHyphens) throws TLException {
        // Wildcard syntax is validated, and the possibly replaced reference is used from here on.
        if (allowWildcards) {
            cbRef = WildcardAmendedLanguage.validate(queryRuntime, cbRef);
        }

        // The iterator and TextBreak are shared across the whole loop; each stored Word gets its
        // own copies.
        StaticTextIterator it = new StaticTextIterator(cbRef);
        TextBreak tBreak = new TextBreak();

        // A null language falls back to English.
        FTLanguage ftLanguage = (language != null ? language : English.getInstance());

        // The check is on the exact class, so a language already of type WildcardAmendedLanguage
        // is not wrapped twice, while any other language, including a subclass, is wrapped.
        if (allowWildcards &&
                ftLanguage.getClass() != WildcardAmendedLanguage.class)
            ftLanguage = new WildcardAmendedLanguage(ftLanguage);

        it.initialize(queryRuntime, TokenizerOptions.DEFAULT, ftLanguage);

        for (CharArrayReference word = it.next(tBreak); word != null;
             word = it.next(tBreak)) {
            // With expansion on, a hyphenated token becomes its separate parts, as from expand;
            // otherwise it is stored whole.
            if (expandHyphens && tBreak.isOfArchetype(Archetype.HYPHENATED)) {
                expand(ftLanguage, set, word, '-');
            } else {
                // Copies of the break and the word are stored because the TextBreak instance is
                // reused on the next call to next().
                set.add(new Word(tBreak.copy(), word.copy(true)));
            }
        }
    }

    /**
     * Returns the base letter of an <i>extended</i> Latin character with a
     * diacritic, or the character itself otherwise.
     * For example, '<i>&#192;</i>' will return '<i>A</i>' and
     * '<i>&#231;</i>' will return '<i>c</i>'.
     */
    public static char normalizeDiacritic(char chr) {
        // Range tests narrow the code in four bands before the per-letter checks; for example, 233
        // lands in [224,239] and returns 'e'. Codes in the gaps, such as 208, 215, 222, 223, 240,
        // 247 and 254, along with anything above 255, are returned unchanged.
        char normalized;

        // Binary search algorithm (hard-coded)
        if (chr < 192) {
            // [ ,191]
            normalized = chr;
        } else if (chr < 208) {
            // [192,207]
            switch (chr) {
                case 192: // 'À'
                case 193: // 'Á'
                case 194: // 'Â'
                case 195: // 'Ã'
                case 196: // 'Ä'
                case 197: // 'Å'
                case 198: // 'Æ'
                    normalized = 'A';
                    break;
                case 199: // 'Ç'
                    normalized = 'C';
                    break;
                case 200: // 'È'
                case 201: // 'É'
                case 202: // 'Ê'
                case 203: // 'Ë'
                    normalized = 'E';
                    break;
                case 204: // 'Ì'
                case 205: // 'Í'
                case 206: // 'Î'
                case 207: // 'Ï'
                    normalized = 'I';
                    break;
                default: // the rest
                    normalized = chr;
            }
        } else if (chr < 224) {
            // [208,223]
            if (chr == 209) { // 'Ñ'
                normalized = 'N';
            } else if ((chr > 209 && chr < 215) || chr == 216) {
                // 'Ò','Ó','Ô','Õ','Ö','Ø'
                normalized = 'O';
            } else if (chr == 221) { // 'Ý'
                normalized = 'Y';
            } else if (chr > 216 && chr < 221) {
                // 'Ù','Ú','Û', 'Ü'
                normalized = 'U';
            } else {
                normalized = chr;
            }
        } else if (chr < 240) {
            // [224,239]
            switch (chr) {
                case 224: // 'à'
                case 225: // 'á'
                case 226: // 'â'
                case 227: // 'ã'
                case 228: // 'ä'
                case 229: // 'å'
                case 230: // 'æ'
                    normalized = 'a';
                    break;
                case 232: // 'è'
                case 233: // 'é'
                case 234: // 'ê'
                case 235: // 'ë'
                    normalized = 'e';
                    break;
                case 236: // 'ì'
                case 237: // 'í'
                case 238: // 'î'
                case 239: // 'ï'
                    normalized = 'i';
                    break;
                case 231: // 'ç'
                    normalized = 'c';
                    break;
                default: // the rest
                    normalized = chr;
            }
        } else {
            // [240,)
            if (chr == 241) { // 'ñ'
                normalized = 'n';
            } else if (chr > 241 && chr < 247) { // 'ò','ó','ô','õ','ö'
                normalized = 'o';
            } else if (chr == 248) { // 'ø'
                normalized = 'o';
            } else if (chr == 253 || chr == 255) { // 'ý','ÿ'
                normalized = 'y';
            } else if (chr > 248 && chr < 253) { // 'ù','ú','û','ü'
                normalized = 'u';
            } else {
                normalized = chr;
            }
        }

        return normalized;
    }

    /**
     * Initializes an iterator/model pair with the proper settings.
     */
    public static void initialize(FullTextModel model, BaseTextIterator it,
                                  QueryRuntime queryRuntime) {
        // The iterator is set up first, always with REDUCE_HYPHENATED and English, and only then
        // handed to the model.
        it.initialize(queryRuntime, TokenizerOptions.REDUCE_HYPHENATED,
                English.getInstance());
        model.initialize(queryRuntime, it);
    }

    /**
     * Returns the words from CharArray reference using English language.
     */
    public static CharArrayReference[] expandHyphenated(CharArrayReference charArrayRef) {
        // Shortcut that splits using English tokenization.
        return expandHyphenated(English.getInstance(), charArrayRef);

    }

    /**
     * Returns the words from CharArray reference.
     */
    public static CharArrayReference[] expandHyphenated(FTLanguage language,
                                                        CharArrayReference charArrayRef) {
        // Splits on '-', tokenizes each piece with the given language, and returns the pieces in
        // order.
        final List<Word> set = new ArrayList<Word>();
        expand(language, set, charArrayRef, '-');
        return set.toArray(
                new CharArrayReference[set.size()]);
    }

    //
    // Private Static Method(s)
    //

    /**
     * Expands words.
     */
    private static void expand(FTLanguage language, List<Word> set,
                               CharArrayReference cbRef, char delimiter) {
        int offset = 0;
        final int length = cbRef.length();
        // Starts as NULL_REFERENCE so the first release at the top of the loop has a valid target.
        CharArrayReference word = CharArrayReference.NULL_REFERENCE;

        // Each pass takes the piece up to the next delimiter, or to the end if none remains; the
        // next offset then starts just past that delimiter. For "well-known", the pieces are
        // "well" and "known".
        for (int end; offset < length; offset = end + 1) {
            // The previous piece is released before the next one is taken, and the final piece is
            // released after the loop.
            word.release();

            end = cbRef.indexOf(delimiter, offset);
            if (end < 0) end = length;

            word = cbRef.getSubSequence(offset, end);

            expand(language, set, word);
        }

        word.release();
    }

    /**
     * Expands words.
     */
    private static void expand(
            FTLanguage language, List<Word> set, CharArrayReference cbRef) {
        // A fresh tokenizer with default options is used for each piece.
        FTTokenizer tokenizer =
                language.newTokenizer(TokenizerOptions.DEFAULT, true);
        // The tokenizer works with absolute indices into the backing array, so baseOffset is
        // subtracted whenever a subsequence relative to cbRef is taken.
        final int baseOffset = cbRef.getOffset();
        final int last = baseOffset + cbRef.length();
        final char[] chars = cbRef.getArray();
        final TextBreak tBreak = new TextBreak();
        CharArrayReference word;
        AmbiguousWordIterator awit = null;

        // Finds the first word; the loop ends when a start reaches the end of the piece.
        int start = tokenizer.findNextWordStart(tBreak, chars, baseOffset, last);
        int end = tokenizer.findNextWordEnd(tBreak, chars, start, last);

        while (start < last) {
            // An empty span yields no word, and the search continues from its end.
            if (start < end) {
                word = cbRef.getSubSequence(start - baseOffset, end - baseOffset);
                // When the tokenizer flags the boundary as ambiguous, the resolver can yield
                // several alternative words. Each one is stored with its own break snapshot, and
                // the iterator instance is reused across ambiguous words.
                if (tBreak.wasLastWordBoundaryAmbiguous()) {
                    awit = tokenizer.resolveWordAmbiguity(word, tBreak, awit);

                    try {
                        while (awit.hasNext(tBreak)) {
                            word = awit.next(tBreak);
                            set.add(new Word(tBreak.copy(), word.copy(true)));
                        }
                    }
                    catch (TLException ignore) {
                        assert false :
                                "Should never be thrown because source data is in memory.";
                    }
                } else {
                    set.add(new Word(tBreak.copy(), word.copy(true)));
                }
            }

            // The next search starts at the end of the current word, so words are returned left to
            // right without overlap.
            start = tokenizer.findNextWordStart(tBreak, chars, end, last);
            end = tokenizer.findNextWordEnd(tBreak, chars, start, last);
        }
    }
}
