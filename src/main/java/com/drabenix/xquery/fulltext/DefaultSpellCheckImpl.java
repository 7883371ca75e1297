package com.drabenix.xquery.fulltext;

import com.drabenix.spell.ComparableWord;
import com.drabenix.spell.DefaultDictionary;
import com.drabenix.spell.DefaultTokenIterator;
import com.drabenix.spell.Dictionary;
import com.drabenix.spell.SpellingBee;
import com.drabenix.spell.event.FeedbackEvent;
import com.drabenix.spell.event.FeedbackListener;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.cache.LRUCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A simple default spell check implementation
 */
public class DefaultSpellCheckImpl implements FTSpellCheck
{
	/**
	 * @param dictionaryUri The URI of the dictionary to use.
	 */
	public DefaultSpellCheckImpl(String dictionaryUri) throws IOException
	{
		// The constructors chain to the defaults of 5 suggestions and an acceptable distance of
		// 30.
		this(DefaultDictionary.getInstance(dictionaryUri));
	}

	/**
	 * @param dictionary The dictionary to use.
	 */
	public DefaultSpellCheckImpl(Dictionary dictionary)
	{
		this(dictionary, 5);
	}

	/**
	 * @param dictionary The dictionary to use.
	 *
	 * @param numOfSuggestions The number of suggestions to give.
	 */
	public DefaultSpellCheckImpl(Dictionary dictionary,
		int numOfSuggestions)
	{
		this(dictionary, numOfSuggestions, 30);
	}

	/**
	 * @param dictionary The dictionary to use.
	 *
	 * @param numOfSuggestions The number of suggestions to give.
	 *
	 * @param acceptableDistance The acceptable distance passed to the
	 *     spelling bee.
	 */
	public DefaultSpellCheckImpl(Dictionary dictionary,
		int numOfSuggestions, int acceptableDistance)
	{
		m_dictionary = dictionary;
		// Holds at most 50 misspelt sentences, each with the listener that collected its word
		// suggestions.
		m_phraseCache = new LRUCache(50);
		m_numOfSuggestions = numOfSuggestions;
		m_acceptableDistance = acceptableDistance;
		// Shared by single-word lookups only; phrase checks create their own SpellingBee.
		m_spellingBee = new SpellingBee(m_dictionary, m_acceptableDistance);
	}

	/**
	 * @param word The word to examine.
	 * 
	 * @return true if the word is not found in the dictionary.
	 */
	public boolean isWordMisspelt(CharArrayReference word)
	{
		return !m_dictionary.found(word);
	}

	/**
	 * @param word The misspelt word to get suggestions for.
	 *
	 * @return the suggestions followed by the original word.
	 */
	public List<CharArrayReference> getWordSuggestions(CharArrayReference word)
	{
		// Keeps at most m_numOfSuggestions suggestions and then appends the word. For example, 7
		// suggestions with a limit of 5 give 6 entries, and the list is never empty.
		List<ComparableWord> suggestions =
			m_spellingBee.getSuggestions(word);
		List<CharArrayReference> result =
			new ArrayList<CharArrayReference>();
		int suggestionCount = Math.min(suggestions.size(),
			m_numOfSuggestions);
		for (int i = 0; i < suggestionCount; i++) {
			ComparableWord suggestion = suggestions.get(i);
			result.add(suggestion.getSimilarWord());
		}
		// the original word is always added as the last entry
		result.add(word);
		return result;
	}

	/**
	 * @param sentence The sentence to examine.
	 *
	 * @return true if any word of the sentence is misspelt.
	 */
	public boolean isPhraseMisspelt(CharArrayReference sentence)
	{
		return findPhraseSpellCheck(sentence);
	}

	/**
	 * @param sentence The sentence to get suggestions for.
	 *
	 * @return the suggested sentences followed by the original sentence.
	 */
	public List<CharArrayReference> getPhraseSuggestions
		(CharArrayReference sentence)
	{
		// A cache hit reuses the stored listener without spelling the sentence again. A sentence
		// with no misspelt word yields a list holding only the sentence itself.
		List<CharArrayReference> result = new ArrayList<CharArrayReference>();
		if (m_phraseCache.containsKey(sentence)) {
			result = preparePhraseSuggestions(sentence,
				m_phraseCache.get(sentence));
		} else {
			// When found is true, findPhraseSpellCheck has just cached the listener, so the get
			// below reads the entry it stored.
			boolean found = findPhraseSpellCheck(sentence);
			if (found) {
				result = preparePhraseSuggestions(sentence,
					m_phraseCache.get(sentence));
			}
		}
		result.add(sentence);
		return result;
	}

	/**
	 * Builds exactly m_numOfSuggestions candidate sentences, where sentence i uses each word's
	 * i-th suggestion. Every word, including the last, is followed by a space, so each candidate
	 * ends with a trailing space.
	 */
	private List<CharArrayReference> preparePhraseSuggestions
		(CharArrayReference sentence, FeedbackListenerImpl feedbackListener)
	{
		DefaultTokenIterator tokenIterator = new
			DefaultTokenIterator(sentence);

		// The iterator is drained so that its memorized tokens hold every word of the sentence.
		while (tokenIterator.hasToken()) {
			tokenIterator.nextToken();
		}
		LinkedList<CharArrayReference> memorizedTokens =
			tokenIterator.getMemorizedTokens();

		List<CharArrayReference> suggestions = new
			ArrayList<CharArrayReference>();
		for (int i = 0; i < m_numOfSuggestions; i++) {
			UnsyncStringBuffer sb = new UnsyncStringBuffer();
			for (CharArrayReference itr : memorizedTokens) {
				sb.append(feedbackListener.
					getSuggestionBasedOnIndex(itr, i));
				sb.append(' ');
			}
			suggestions.add(sb);
		}

		return suggestions;
	}

	private boolean findPhraseSpellCheck(CharArrayReference sentence)
	{
		// A fresh SpellingBee per call keeps this call's listener apart from m_spellingBee and
		// from earlier phrase checks.
		SpellingBee phraseSpellingBee =
			new SpellingBee(m_dictionary, m_acceptableDistance);

		DefaultTokenIterator tokenIterator = new
			DefaultTokenIterator(sentence);

		FeedbackListenerImpl feedbackListener = new
			FeedbackListenerImpl(m_numOfSuggestions);

		phraseSpellingBee.registerFeedback(feedbackListener);
		phraseSpellingBee.spell(tokenIterator);
		// Only misspelt sentences are cached; correctly spelt ones are checked again on every
		// call.
		boolean foundMisspelt = feedbackListener.foundMisspelt();
		if (foundMisspelt) {
			m_phraseCache.put(sentence, feedbackListener);
		}
		return foundMisspelt;
	}

	/**
	 * Implementation that implements
	 * <code>FeedbackListener</code>.
	 */
	public static class FeedbackListenerImpl implements FeedbackListener
	{
		public FeedbackListenerImpl(int numOfSuggestions)
		{
			m_maxSuggestions = numOfSuggestions;
		}

		/**
		 * True once feedback has recorded any misspelt word, even one whose suggestion list is
		 * empty.
		 */
		public boolean foundMisspelt()
		{
			return m_suggestionResult.size() > 0;
		}

		/**
		 * Keeps at most m_maxSuggestions per word. A word reported again replaces its earlier
		 * list.
		 */
		public void feedback(FeedbackEvent event)
		{
			List<ComparableWord> values = event.onSuggestion();
			List<CharArrayReference> filteredValues =
				new ArrayList<CharArrayReference>();
			int filteredCount = 0;
			for (ComparableWord word : values) {
				if (filteredCount >= m_maxSuggestions)
					break;
				filteredValues.add(word.getSimilarWord());
				++filteredCount;
			}
			m_suggestionResult.put(event.getMisspeltWord(),
				filteredValues);
		}

		/**
		 * Falls back to the first suggestion when index is past the end. For example, with [a, b]
		 * and index 3 the result is a. An unknown word, or one with no suggestions, is returned
		 * unchanged.
		 */
		public CharArrayReference getSuggestionBasedOnIndex(
			CharArrayReference word, int index)
		{
			CharArrayReference result = word;
			List<CharArrayReference> wordResult = null;
			if (m_suggestionResult.containsKey(word)) {
				wordResult = m_suggestionResult.get(word);
			}
			if (null != wordResult) {
				if (index < wordResult.size()) {
					result = wordResult.get(index);
				} else if (wordResult.size() > 0) {
					result = wordResult.get(0);
				}
			}
			return result;
		}

		private final Map<CharArrayReference, List<CharArrayReference>>
			m_suggestionResult = new HashMap<CharArrayReference,
				List<CharArrayReference>>();

		private final int m_maxSuggestions;
	}

	private final Dictionary m_dictionary;
	private Map<CharArrayReference, FeedbackListenerImpl>
		m_phraseCache;
	private int m_numOfSuggestions;
	private int m_acceptableDistance;
	private SpellingBee m_spellingBee;
}
