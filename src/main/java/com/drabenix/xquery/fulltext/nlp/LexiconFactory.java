package com.drabenix.xquery.fulltext.nlp;

import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.nlp.tagsets.BrownTagSet;

import java.io.IOException;
import java.util.HashMap;

/**
 * Process-wide singleton that caches one lexicon per language.
 */
public class LexiconFactory {

	
	/**
	 * This is a HashMap that holds all the lexicons associated with different
	 * languages.
	 */
	private HashMap<FTLanguage, Lexicon> m_lexicons;

	/**
	 * Hide the constructor.
	 */
	private LexiconFactory() {
		m_lexicons = new HashMap<FTLanguage, Lexicon>();
	}

	private static LexiconFactory m_factory = new LexiconFactory();

	public static LexiconFactory getInstance() {
		return m_factory;
	}

	/**
	 * Only English gets a lexicon. Other languages cache and return null. A load failure is
	 * printed, and the lexicon is returned but not cached, so a later call tries again.
	 */
	public Lexicon getLexicon(FTLanguage language) {
		// To simplify code, presume it is a Brown tagset for the moment.
		Lexicon lexicon = m_lexicons.get(language);
		if (lexicon == null) {
			// Reference comparison, so the language must be the English singleton.
			if (language == English.getInstance()) {
				lexicon = new Lexicon<>(BrownTagSet.getInstance());

				try {
					lexicon.load();
				} catch (IOException e) {
					e.printStackTrace();
					return lexicon;
				}
			}
			m_lexicons.put(language, lexicon);
		}
		return lexicon;
	}

}
