/*
 * Lazily builds and caches one people-name dictionary per language in a single shared instance,
 * and loads the English one from its resource on the first request.
 */
package com.drabenix.xquery.fulltext.nlp.semantic;

import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.language.English;

import java.io.IOException;
import java.util.HashMap;

public class ProperNameDictionaryFactory {

    private HashMap<FTLanguage, ProperNameDictionary> m_peopleNames;

    private static ProperNameDictionaryFactory m_factory = new ProperNameDictionaryFactory();

    private ProperNameDictionaryFactory() {
        m_peopleNames = new HashMap<FTLanguage, ProperNameDictionary>();
    }

    public static ProperNameDictionaryFactory getInstance() {
        return m_factory;
    }

    public ProperNameDictionary getPeopleNameLookup(final FTLanguage language) {
        ProperNameDictionary names = m_peopleNames.get(language);
        if (names == null) {
            // Only the English language instance, compared by identity, gets a dictionary. For any
            // other language, null is cached and returned.
            if (language == English.getInstance()) {
                names = new ProperNameDictionary();
                try {
                    names.load();
                } catch (IOException ex) {
                    // A load failure is only printed, and the partly filled dictionary is still
                    // cached, so the resource is not read again.
                    ex.printStackTrace();
                }
            }
            m_peopleNames.put(language, names);
        }
        return names;
    }
}
