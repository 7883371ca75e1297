/*
 * An ordered list of stop word sources, serialized to a compact char string and compiled per
 * language into one FTStopWords that is cached per language. The serialized form is a count char,
 * then for each source its factory id char, an inclusive flag char and the source's own data.
 * compile is synchronized and caches its result. Sources added after a compile do not clear that
 * cache.
 */
package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.Word;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StopWordsDefinition {
	/**
	 * Has no sources, so compiling it returns null.
	 */
	public static final StopWordsDefinition WITHOUT_STOP_WORDS = new StopWordsDefinition();
	
	private final List<StopWordsSource> m_sets;
	private Map<FTLanguage, FTStopWords> m_compiled;
	
	public StopWordsDefinition() {
		m_sets = new ArrayList<StopWordsSource>();
	}
	
	public final void add(StopWordsSource source) {
		m_sets.add(source);
	}		
		
	public final void add(Collection<StopWordsSource> sources) {
		m_sets.addAll(sources);
	}

	public final void serialize(UnsyncStringBuffer text) {
		assert m_sets.size() < Character.MAX_VALUE;

		// For example, one inclusive referenced source with URI "ab" becomes count 1, its id, 1,
		// 2, 'a', 'b'.
		text.append((char) m_sets.size());
		for (StopWordsSource source : m_sets) {
			text.append((char) source.getUniqueId());
			text.append((char) (source.isInclusive() ? 1 : 0));
			source.serialize(text);
		}
	}		

	/**
	 * Appends to the sources already present rather than replacing them.
	 */
	public final void deserialize(final String serialized) {
		char size = serialized.charAt(0);
		int index = 1;
	
		for (int v = 0; v < size; ++v) {
			char uniqueId = serialized.charAt(index++);
			boolean isInclusive = serialized.charAt(index++) > 0;
			// The id must have been registered by a loaded StopWordsSource subclass, or the
			// factory lookup fails.
			StopWordsSource source = StopWordsSource.getFactory(uniqueId).create(isInclusive);
			m_sets.add(source);
			index = source.deserialize(serialized, index);
		}
	}		

	public static StopWordsDefinition create(final String serialized) {
		StopWordsDefinition definition = new StopWordsDefinition();
		
		char size = serialized.charAt(0);
		int index = 1;
		
		List<StopWordsSource> sets = definition.m_sets;
		
		for (int v = 0; v < size; ++v) {
			char uniqueId = serialized.charAt(index++);
			boolean isInclusive = serialized.charAt(index++) > 0;
			StopWordsSource source = StopWordsSource.getFactory(uniqueId).create(isInclusive);
			sets.add(source);
			index = source.deserialize(serialized, index);
		}
		
		return definition;
		
	}

	/**
	 * <p>
	 * Compiles the stop words for the given comparator.
	 * <p>
	 */
	public final synchronized FTStopWords compile(QueryRuntime runtime, FTComparator comparator)
			throws TLException {
		FTLanguage language = comparator.getLanguage();
		FTStopWords globalStopWords = null;

		if (m_compiled == null) {
			m_compiled = new HashMap<FTLanguage, FTStopWords>(); 
		}
		else {
			globalStopWords = m_compiled.get(language);
		}
	
		if (globalStopWords == null) {
			FTStopWords algorithmic = null;
			SmallStopWordsSet stopWords = new SmallStopWordsSet();
			Word word = new Word();
			boolean firstTime = true;

			for (StopWordsSource source : m_sets) {
				boolean isInclusive = source.isInclusive();
				
				// Algorithmic sources are combined through merge without altering the earlier
				// result; they never touch the shared word set.
				if (source.isAlgorithmic()) {
					if (algorithmic == null)
						algorithmic = source.getAlgorithm();
					else
						algorithmic = algorithmic.merge(source.getAlgorithm(), comparator, false);
					continue;
				}
				
				for(Iterator i = source.iterator(runtime, language); i.hasNext();) {
					CharArrayReference token = (CharArrayReference) i.next();
	
					// Sources are applied in list order, so an exclusive source removes words that
					// earlier inclusive sources added.
					if (isInclusive)
					    stopWords.include(comparator, word.assume(token));
					else
						stopWords.exclude(comparator, word.assume(token));
				}
				
				// With no earlier result, the shared set becomes the result; otherwise it is
				// merged into the algorithmic result after the first non-algorithmic source only.
				if (algorithmic == null)
					algorithmic = stopWords;
				else if (firstTime) {
					firstTime = false;
					algorithmic = algorithmic.merge(stopWords, comparator, false);					
				}
			}
						
			globalStopWords = algorithmic;
			// A definition with no sources caches null, so the next compile recomputes it.
			m_compiled.put(language, globalStopWords);
		}
		return globalStopWords;
	}
	
	public final void copyFrom(StopWordsDefinition from) {
		m_sets.addAll(from.m_sets);
	}
}
