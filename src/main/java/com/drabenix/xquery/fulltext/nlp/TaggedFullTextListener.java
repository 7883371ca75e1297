/*
 * Builds part-of-speech statistics from a stream of words. Untagged words only add their basis to
 * the trie. Each tagged word raises either the sentence-start count for its tag or the transition
 * count from the previous tag to its own in the model, and is then added to the dictionary under
 * that tag. Sentence, paragraph and document boundaries clear the remembered word and tag, so the
 * next tagged word counts as a start.
 */
package com.drabenix.xquery.fulltext.nlp;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Signaller;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FullTextListener;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.common.Trie;
import com.drabenix.xquery.fulltext.nlp.post.PoSTDictionary;
import com.drabenix.xquery.fulltext.nlp.post.PoSTModel;
import com.drabenix.xquery.fulltext.nlp.tagsets.Tag;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.SemanticInfo;

public class TaggedFullTextListener<T extends Enum<T> & Tag> implements
		FullTextListener {

	private Trie m_trie;

	private PoSTDictionary<T> m_dictionary;

	private PoSTModel<T> m_model;

	private CharArrayReference m_previousWord;

	private T m_previousTag;

	public TaggedFullTextListener() {
		m_trie = new Trie(FTComparator.DEFAULT);
		m_dictionary = new PoSTDictionary<T>();
	}

	public TaggedFullTextListener(Trie trie,
			PoSTDictionary<T> dictionary, PoSTModel<T> model) {
		m_trie = trie;
		m_dictionary = dictionary;
		m_model = model;
	}

	/**
	 * Adds the basis of the untagged word to the trie.
	 */
	public void notifyOfWord(int wordIndex, Word word) throws TLException {
		m_trie.add(word.getBasis());
	}

	public void notifyOfSentence() throws TLException {
		m_previousWord = null;
		m_previousTag = null;
	}

	public void notifyOfWord(int wordIndex, T tag, Word word)
			throws TLException {
		// A null previous word means this is the first tagged word since the last boundary, so
		// only the start count for this tag is raised.
		if (m_previousWord == null) {
			// Count the tag as a sentence start.
			float[] start = m_model.getStart();
			start[tag.ordinal()]++;
		} else if (m_previousTag != null) {
			// Update the model.
			float[] tagPair = m_model.getTransition()[m_previousTag.ordinal()];
			// Rows are indexed by the previous tag's ordinal and columns by the current one. For
			// example, ordinal 2 followed by ordinal 5 adds one to row 2, column 5.
			tagPair[tag.ordinal()]++;
		}

		m_previousWord = word.copy(true);
		m_previousTag = tag;
		// Also update the dictionary.
		m_dictionary.add(word, tag);
	}

	/*
	 * We do not track paragraphs here.
	 */
	public void notifyOfParagraph() throws TLException {
		// A paragraph break resets the context like a sentence break, so no transition is counted
		// across it.
		m_previousWord = null;
		m_previousTag = null;

	}

	public void beginDocument(QueryRuntime runtime, CharArrayReference documentURI,
			PropertyAccessor propAccessor) throws TLException {
		m_previousWord = null;
		m_previousTag = null;

	}

	public void endDocument() throws TLException {
		// Nothing to do.
	}

	public void markParagraphBoundary(boolean begin, NodeLocation location)
			throws TLException {
		// No, we do not care about paragraphs

	}

	public void setLanguage(FTLanguage language) {
	}

	public void setSignaller(Signaller signaller) {
		// Not interested
	}

	public boolean isIndexed() {
		// We are not interested in indexing.
		return false;
	}

	public void reset() {
	}

	public boolean isOfInterest(SemanticInfo info) {
		return false;
	}

	public void onSemanticInfo(SemanticInfo info, Object value)
			throws TLException {
		// Nothing to do.

	}

}
