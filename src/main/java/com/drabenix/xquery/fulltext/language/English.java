package com.drabenix.xquery.fulltext.language;

import com.drabenix.util.ArrayIterator;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.xquery.fulltext.FTCollator;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTStemmer;
import com.drabenix.xquery.fulltext.collation.DefaultCollator;
import com.drabenix.xquery.fulltext.stemming.PorterEnglishStemmer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Language processing specific to the english language.
 */
public class English extends BasicLatin {

    /**
     * Tied to this instance, so getCollator always hands back the same collator object.
     */
    private final FTCollator m_collator = new DefaultCollator(this);

    /**
     * Created during static initialization, before the constants declared below it, so anything
     * the constructor or the collator runs sees those constants as null.
     */
    private static final English INSTANCE = new English();

    private static final CharArrayReference DEFAULT_LANGUAGE_IDENTIFIER = new CharString("en");

    private static final CharArrayReference FULL_LANGUAGE_NAME = new CharString("English");

    //BLACKLIST:  This list of profane words is not meant to be offensive, merely meant
    //to provide additional filtering powers.
    private static final Set<CharArrayReference> PROFANE_WORDS = new HashSet<CharArrayReference>(){{
        // Entries are stored as stems, not as written, so inflected forms still match once
        // isProfane lowercases and stems the word with the same stemmer and comparator. Changing
        // either side alone breaks the lookup.
        add(getStem("arse"));
        add(getStem("arsehole"));
        add(getStem("ass"));
        add(getStem("asshole"));
        add(getStem("bastard"));
        add(getStem("bitch"));
        add(getStem("bollocks"));
        add(getStem("cocksucker"));
        add(getStem("cunt"));
        add(getStem("fuck"));
        add(getStem("hell"));
        add(getStem("jerkoff"));
        add(getStem("motherfucker"));
        add(getStem("nigger"));
        add(getStem("piss"));
        add(getStem("pussy"));
        add(getStem("shit"));
        add(getStem("tit"));
    }

    // Helper of the anonymous set, callable from its initializer; a new stemmer is created per
    // call.
    public CharArrayReference getStem(String word) {
        return new PorterEnglishStemmer().stem(FTComparator.DEFAULT, new CharString(word));
    }};



    /**
     * Used with String.matches, so the whole lowercased word must fit and the leading and trailing
     * groups match at its ends. Up to three spaces, symbols or underscores may sit between the
     * letters, so spaced or dotted spellings still match.
     */
    private static final String REGEX_FUCK =
        "(\\W|^)"                     //match non-word or beginning of sentence
        + "f\\s{0,3}\\W{0,3}_{0,3}"   //match "f", then whitespace, then non-words, then lines
        + "([uv]{1,3}|\\W{1,3})"      //[uv] 1 to 3 times OR 1-to-3 non-words
        + "_{0,3}\\W{0,3}\\s{0,3}"    //match lines, then non-words, then whitespace
        + "[c\\[<]{0,3}_{0,3}"        //match up to 3 c's, square brackets or '<', then lines
        + "\\W{0,3}\\s{0,3}"          //match non-words, then whitespace
        + "k(\\W|$)";                 //match 'k' followed by a non-word OR end of string



    /**
     * Same shape as the pattern above; the first letter may also be '$', and the third may be '!',
     * '1' or '|', repeated up to three times.
     */
    private static final String REGEX_SHIT =
        "(\\W|^)"                      //match non-word or beginning of sentence
        + "[s$]\\s{0,3}\\W{0,3}_{0,3}" //match 's' or '$', then whitespace, then non-words, then lines
        + "(h|\\W{1,3})_{0,3}"         //match 'h' or [non-word repeated 1 to 3 times], then lines
        + "\\W{0,3}\\s{0,3}"           //match non-words, then whitespace
        + "([i!1\\|]{1,3}|\\W{1,3})"   //match [i!1\|] 1 to 3 times or [non-word repeated 1 to 3 times]
        + "_{0,3}\\W{0,3}\\s{0,3}"     //match lines, then non-words, then whitespace
        + "t(\\W|$)";                  //match 't' followed by a non-word OR end of string

    /**
     * Not continuable.
     */
    private English() {
        super();
    }


    /**
     * Returns a unique numeric identifier for this object.  This identifier is intended for
     * purposes of serialization, and is expected to survive version upgrades.
     *
     * @return the unique identifier.
     */
    @Override
    public int getGlobalId() {
        // the global id's for the default langauges are 0,1,2,3.
        return 0;
    }

    //documented in interface API
    @Override
    public CharArrayReference getDefaultIdentifier() {
        return DEFAULT_LANGUAGE_IDENTIFIER;
    }

    //documented in interface API
    @Override
    public CharArrayReference getFullName() {
        return FULL_LANGUAGE_NAME;
    }

    /**
     * Returns a new language-specific stemmer.
     *
     * @return The appropriate language-specific stemmer.
     */
    @Override
    public final FTStemmer getStemmer() {
        // A new stemmer per call, so callers never share stemmer state.
        return new PorterEnglishStemmer();
    }

    //documented in interface API
    @Override
    public FTTokenizer newTokenizer(TokenizerOptions options, boolean withWildcards) {
        // Only the options reach the tokenizer; the boolean argument has no effect here.
        return new EnglishTokenizer(options);
    }

    /**
     * Obtain the instance of the default collator for this locale.
     *
     * @return Collation specific to the English locale.
     */
    @Override
    public FTCollator getCollator() {
        return m_collator;
    }

    @Override
    public Iterator<String> getAlternateIdentifiers() {
        // FTLanguages registers each of these lower-cased alongside the default identifier; "en"
        // repeats that identifier and only rewrites the same map entry.
        return new ArrayIterator<String>(new String[] {"english", "", "none", "en", "en-us", "en_us"});
    }

    @Override
    public boolean isProfane(CharArrayReference word) {
        // Lowercasing first lets both the stem lookup and the lowercase-only patterns see one
        // form.
        CharArrayReference lower = Strings.toLowerCase(word);
        CharArrayReference stem = new PorterEnglishStemmer().stem(FTComparator.DEFAULT, lower);
        boolean profane =  PROFANE_WORDS.contains(stem);
        // Patterns are tried only when the stem is not listed, and only the one whose first letter
        // fits. The word must be non-empty here, since charAt(0) is read.
        if (!profane) {
            //simple test using regex:
            if (lower.charAt(0) == 'f') {
                profane = lower.toString().matches(REGEX_FUCK);
            } else if (lower.charAt(0) == 's' || lower.charAt(0) == '$') {
                profane = lower.toString().matches(REGEX_SHIT);
            }
        }
        return profane;
    }



    /**
     * Obtain the only instance.
     * @return The only instance.
     */
    public static English getInstance() {
        return INSTANCE;
    }
}
