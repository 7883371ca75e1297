package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTLanguage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A source of tokens to be treated as stop words for full text processing.
 */
public abstract class StopWordsSource {
	/**
	 * Indexed by unique id, which is assigned 0, 1, 2 and so on in class-load order. Only 8
	 * factories fit.
	 */
	private static StopWordsSourceFactory[] factories = new StopWordsSourceFactory[8];
	private static int uniqueIdCounter;
	/**
	 * Built-in stop-word sets keyed by full URI. These keys share the prefix that
	 * ReferencedStopWordsSource treats as algorithmic.
	 */
	private static final Map<CharSequence, FTStopWords> ALGORITHMS = new HashMap<CharSequence, FTStopWords>();

	static {
		// Names beginning with ~ register the complement of the group with the same name.
		registerAlgorithm("xquery:fulltext:stopwords:archetypes", new ArchetypeStopWords(-16641));
		registerAlgorithm("xquery:fulltext:stopwords:languages:european", LanguageStopWords.EUROPEAN_ALPHABETS);
		registerAlgorithm("xquery:fulltext:stopwords:languages:middle-eastern", LanguageStopWords.MIDDLE_EASTERN_SCRIPTS);
		registerAlgorithm("xquery:fulltext:stopwords:languages:indic", LanguageStopWords.INDIC_SCRIPTS);
		registerAlgorithm("xquery:fulltext:stopwords:languages:philippine", LanguageStopWords.PHILIPPINE_SCRIPTS);
		registerAlgorithm("xquery:fulltext:stopwords:languages:southeast-asian", LanguageStopWords.SOUTHEAST_ASIAN);
		registerAlgorithm("xquery:fulltext:stopwords:languages:east-asian", LanguageStopWords.EAST_ASIAN);
		registerAlgorithm("xquery:fulltext:stopwords:languages:ancient-scripts", LanguageStopWords.OTHER_ANCIENT_SCRIPTS);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~european", LanguageStopWords.EUROPEAN_ALPHABETS_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~middle-eastern", LanguageStopWords.MIDDLE_EASTERN_SCRIPTS_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~indic", LanguageStopWords.INDIC_SCRIPTS_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~philippine", LanguageStopWords.PHILIPPINE_SCRIPTS_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~southeast-asian", LanguageStopWords.SOUTHEAST_ASIAN_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~east-asian", LanguageStopWords.EAST_ASIAN_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~ancient-scripts", LanguageStopWords.OTHER_ANCIENT_SCRIPTS_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:latin", LanguageStopWords.LATIN);
		registerAlgorithm("xquery:fulltext:stopwords:languages:armenian", LanguageStopWords.ARMENIAN);
		registerAlgorithm("xquery:fulltext:stopwords:languages:coptic", LanguageStopWords.COPTIC);
		registerAlgorithm("xquery:fulltext:stopwords:languages:cyrillic", LanguageStopWords.CYRILLIC);
		registerAlgorithm("xquery:fulltext:stopwords:languages:greek", LanguageStopWords.GREEK);
		registerAlgorithm("xquery:fulltext:stopwords:languages:arabic", LanguageStopWords.ARABIC);
		registerAlgorithm("xquery:fulltext:stopwords:languages:hebrew", LanguageStopWords.HEBREW);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~latin", LanguageStopWords.LATIN_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~armenian", LanguageStopWords.ARMENIAN_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~coptic", LanguageStopWords.COPTIC_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~cyrillic", LanguageStopWords.CYRILLIC_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~greek", LanguageStopWords.GREEK_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~arabic", LanguageStopWords.ARABIC_COMPLEMENT);
		registerAlgorithm("xquery:fulltext:stopwords:languages:~hebrew", LanguageStopWords.HEBREW_COMPLEMENT);
	}

	private boolean m_isInclusive;
	
	/**
	 * <p>Constructs a stop words source.</p>
	 */
	protected StopWordsSource(boolean isInclusive) {
		m_isInclusive = isInclusive;
	}
	
	/**
	 * Return the source's id of the subclass deserializer.  Can be used with 
	 * <code>getFactory()</code> to deserialized the stop words source.
	 */
	public abstract int getUniqueId();

	/**
	 * <p>Is the source for inclusion set of stop words or exclusion?</p>
	 */
	public final boolean isInclusive() {
		return m_isInclusive;
	}
	
	/**
	 * <p>Mark the source for inclusion set of stop words.</p>
	 */
	public final StopWordsSource markInclusive() {
		// Changes this source in place, so every definition holding it sees the new mode.
		m_isInclusive = true;
		return this;
	}
	
	/**
	 * <p>Mark the source for exclusion set of stop words.</p>
	 */
	public final StopWordsSource markExclusive() {
		m_isInclusive = false;
		return this;
	}
	
	/**
	 * <p>Serialize the stop words source for consumption by another engine.</p>
	 */
	public abstract void serialize(UnsyncStringBuffer text);

	/**
	 * <p>Deserialize the stop words source (that was produced by <code>serialize()</code>).</p>
	 */
	public abstract int deserialize(String serialized, int index);

	/**
	 * <p> Get an Iterator of the stop words.  Returns not null. </p>
	 */
	public abstract Iterator<CharArrayReference> iterator(QueryRuntime runtime, FTLanguage language)
			throws TLException;

	/**
	 * <p> Returns true if uri is of known implementation. </p>
	 * 
	 * @return always false, unless overridden
	 */
	public boolean isAlgorithmic() {
		return false;
	}
	
	/**
	 * <p>Get the predefined stop words for the URI or identifier passed to the constructor.</p>
	 */
	public FTStopWords getAlgorithm() throws TLException {
		throw new UnsupportedOperationException("isAlgorithmic() is " + isAlgorithmic());
	}

	/**
	 * <p>For full text serialization</p>
	 */
	public static StopWordsSourceFactory getFactory(int uniqueId) {
		// Returns null for an unused slot, and throws for an id outside 0 to 7.
		return factories[uniqueId];
	}

	/**
	 * Registering the same id again replaces the earlier set.
	 */
	public static void registerAlgorithm(String id, FTStopWords algorithm) {
		ALGORITHMS.put(id, algorithm);
	}

	public static FTStopWords getAlgorithm(CharArrayReference id) {
		return ALGORITHMS.get(id);
	}

	/**
	 * The id is the array slot, and serialize stores it as a single char.
	 */
	protected static int getUniqueId(StopWordsSourceFactory factory) {
		factories[uniqueIdCounter] = factory;
		return uniqueIdCounter++;
	}
	
	public static interface StopWordsSourceFactory {
		StopWordsSource create(boolean isInclusive);
	}
}
