package com.drabenix.xquery.fulltext.language;

import com.drabenix.util.ArrayIterator;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.framework.deployment.SingletonDeploymentListener;
import com.drabenix.xquery.fulltext.FTCollator;
import com.drabenix.xquery.fulltext.FTLanguage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Enumeration of languages supported by the implementation.
 */
public final class FTLanguages {

    /**
     * Keys are lower-cased Strings from lowerCase, so lookups must go through lowerCase too. A
     * later registration of the same identifier replaces the earlier one.
     */
    private static final Map<CharSequence, FTLanguage> LANGUAGES = new HashMap<CharSequence, FTLanguage>();

    static {
        // Fills the map from deployment properties under this prefix; every value must be an
        // FTLanguage or the cast below throws.
        XQueryEngine.getDeploymentProperties(new SingletonDeploymentListener(){

            @Override
            public String getPrefix() {
                return "fulltext.language.";
            }

            @Override
            protected void onProperty(String name, Object value)
            {
                FTLanguage lang = (FTLanguage)value;
                // The default identifier and each alternate map to the same language.
                register(lang.getDefaultIdentifier().toString(), lang);
                for (Iterator<String> ids = lang.getAlternateIdentifiers(); ids.hasNext();) {
                    register(ids.next(), lang);
                }
            }
        });
    }

    private FTLanguages() {
        //not continuable
    }

    /**
     * Provides a means of iterating over all allowable languages currently implemented.
     * @return An iterator which iterates over all allowable languages currently implemented.
     */
    public static Iterator<FTLanguage> iterator() {
        // Fixed list of the four built-in languages, independent of what was registered.
        return new ArrayIterator<FTLanguage>(new FTLanguage[] {English.getInstance(), French.getInstance(), Spanish.getInstance(), German.getInstance()});
    }

    /**
     * Obtain the FTCollator instance corresponding to the specified language identifier.
     * @param language An fully identified language identifier.
     * @return The FTCollator corresponding to the specified identifier.
     */
    public static FTCollator getCollator(CharSequence language) {
        //change language string to lower case (eq. French and french, etc.)

        final FTLanguage lang = LANGUAGES.get(lowerCase(language));
        // null for an identifier that was never registered.
        return lang != null ? lang.getCollator() : null;
    }

    /**
     * Obtain the FTCollator instance corresponding to the specified numeric language id.
     * @param languageId The global id of the language.
     * @return The FTCollator corresponding to the specified identifier.
     */

    public static FTCollator getCollator(int languageId) {
        // Cases must equal each language's getGlobalId; English has no UNIQUE_ID constant and
        // returns 0. Unknown ids give null.
        switch (languageId) {
        case 0:
            return English.getInstance().getCollator();
        case French.UNIQUE_ID:
            return French.getInstance().getCollator();
        case Spanish.UNIQUE_ID:
            return Spanish.getInstance().getCollator();
        case German.UNIQUE_ID:
            return German.getInstance().getCollator();
        default:
            return null;
        }
    }

    /**
     * Resolves through the collator, so it returns null whenever getCollator does.
     */
    public static FTLanguage getLanguage(CharSequence language) {
        FTLanguage lang = null;
        FTCollator collator = getCollator(language);
        if (collator != null) {
            lang = collator.getLanguage();
        }
        return lang;
    }

    public static Iterator<String> getIdentifiers(FTLanguage lang) {
        return lang.getAlternateIdentifiers();
    }

    /**
     * Register a language identifier.
     * @param languageIdentifier The language identifier.
     * @param language The language represented by the specified identifier.
     */
    private static void register(String languageIdentifier, FTLanguage language) {
        //change language string to lower case (eq. French and french, etc.)
        LANGUAGES.put(lowerCase(languageIdentifier), language);
    }

    /**
     * Copies only once a character changes: the unchanged prefix goes in first, then every later
     * character. Example: "Fr" starts a buffer at index 0 and yields "fr"; "fr" never creates a
     * buffer.
     */
    private static CharSequence
    lowerCase (CharSequence sequence)
    {
        UnsyncStringBuffer buffer = null;
        CharSequence string = sequence;
        int length = sequence.length();
        for (int i = 0; i < length; ++i) {
            char in = sequence.charAt(i);
            char out = CharacterClasses.toLowerCase(in);
            if (in != out) {
                if (buffer == null) {
                    buffer = new UnsyncStringBuffer(length);
                    buffer.append(sequence.subSequence(0, i));
                    string = buffer;
                }
                buffer.append(out);
            }
            else if (buffer != null) {
                buffer.append(in);
            }
        }
        // Always a String, so map keys compare by String equality whatever CharSequence came in.
        return string.toString();
    }
}
