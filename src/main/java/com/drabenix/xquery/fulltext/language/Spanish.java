package com.drabenix.xquery.fulltext.language;

import com.drabenix.util.ArrayIterator;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.fulltext.FTCollator;
import com.drabenix.xquery.fulltext.FTStemmer;
import com.drabenix.xquery.fulltext.collation.DefaultCollator;
import com.drabenix.xquery.fulltext.stemming.BaseSpanishStemmer;

import java.util.Iterator;

/**
 * Language processing specific to the spanish language.
 */
public class Spanish extends BasicLatin {

    /**
     * Must stay 2: getGlobalId returns it as a value meant to survive upgrades, and
     * FTLanguages.getCollator(int) maps it back to this language.
     */
    public static final int UNIQUE_ID = 2;

    private final FTCollator m_collator = new DefaultCollator(this);

    /**
     * Created before the constants below it, so code run by the constructor or the collator sees
     * them as null.
     */
    private static final Spanish INSTANCE = new Spanish();

    private static final CharArrayReference DEFAULT_LANGUAGE_IDENTIFIER = new CharString("es");

    private static final CharArrayReference FULL_LANGUAGE_NAME = new CharString("Spanish");


    /**
     * Not continuable.
     */
    private Spanish() {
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
        // the global id's for the default languages are 0,1,2,3.
        return UNIQUE_ID;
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
        return new BaseSpanishStemmer();
    }

    //documented in interface API
    @Override
    public FTTokenizer newTokenizer(TokenizerOptions options, boolean withWildcards) {
        // The boolean argument is not passed on; hyphen handling comes from the options alone.
        return new SpanishTokenizer(options);
    }


    /**
     * Obtain the instance of the default collator for this locale.
     *
     * @return Collator specific to the Spanish locale.
     */
    @Override
    public FTCollator getCollator() {
        return m_collator;
    }

    @Override
    public Iterator<String> getAlternateIdentifiers() {
        // Registered lower-cased in FTLanguages; "es" repeats the default identifier and rewrites
        // the same entry.
        return new ArrayIterator<String>(new String[] {"spanish", "es"});
    }

    @Override
    public boolean isProfane(CharArrayReference word) {
        // No Spanish word is treated as profane.
        return false;
    }



    /**
     * Obtain the only instance.
     * @return The only instance.
     */
    public static Spanish getInstance() {
        return INSTANCE;
    }
}
