package com.drabenix.xquery.fulltext.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.language.AmbiguousWordIterator;
import com.drabenix.xquery.fulltext.language.FTTokenizer;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;

/**
 * Iterates through unparsed text returning "normalized" words.
 * 
 */
public class StaticTextIterator implements WordIterator {

	/**
	 * The language context for word normalization.
	 */
	private FTLanguage m_ftLanguage;

	/**
	 * Language-dependent tokenizer.
	 */
	protected FTTokenizer m_ftTokenizer;

	private CharArrayReference m_text;

	private int m_offset;

	private int m_end;

	private CharArrayReference m_lastSavedWord;

	private CharArrayReference m_lastReturned;

	private AmbiguousWordIterator m_ambiguity;
	private boolean m_isAmbiguous;

	/**
	 * Constructs an empty iterator.
	 */
	public StaticTextIterator() {
		this(CharArrayReference.NULL_REFERENCE);
	}

	/**
	 * Inits the iterator with the given text.
	 * 
	 * @param text
	 */
	public StaticTextIterator(CharArrayReference text) {
		this.m_text = text;
		// Offsets are absolute indexes into the shared array. For example, a reference at offset
		// 10 with length 5 scans 10 up to 15.
		m_offset = this.m_text.getOffset();
		m_end = m_offset + this.m_text.length();
		m_lastReturned = CharArrayReference.NULL_REFERENCE;
	}

	/**
	 * Creates a new tokenizer whenever the language changes.
	 * 
	 * @see com.drabenix.xquery.fulltext.WordIterator#initialize(
	 *      com.drabenix.xquery.QueryRuntime,
	 *      com.drabenix.xquery.fulltext.language.TokenizerOptions,
	 *      com.drabenix.xquery.fulltext.FTLanguage)
	 */
	public final void initialize(QueryRuntime queryRuntime,
			TokenizerOptions tokenizerOptions, FTLanguage language) {
		// Compared by identity. A new tokenizer is built only for a different language object, so
		// new options with the same language keep the old tokenizer.
		if (m_ftLanguage != language) {
			m_ftLanguage = language;
			m_ftTokenizer = m_ftLanguage.newTokenizer(tokenizerOptions, true);
		}
	}

	/**
	 * Must be called once before iterating.
	 * 
	 * @see com.drabenix.xquery.fulltext.WordIterator#refresh()
	 */
	public final void refresh() {
		// Rewinds to the start of the bound text; m_end stays valid because the text is unchanged.
		m_offset = m_text.getOffset();
		m_isAmbiguous = false;
		if (m_lastSavedWord != null) {
			m_lastSavedWord.release();
			m_lastSavedWord = null;
		}
		if (m_lastReturned != null) {
			m_lastReturned.release();
			m_lastReturned = CharArrayReference.NULL_REFERENCE;
		}
	}

	/**
	 * @see com.drabenix.xquery.fulltext.WordIterator#hasNext(
	 *      com.drabenix.xquery.fulltext.TextBreak)
	 */
	public final boolean hasNext(TextBreak tb) throws TLException {
		// hasNext reads ahead and keeps the word so that next returns it. Repeated hasNext calls
		// therefore skip no words.
		if (m_lastSavedWord == null) {
			m_lastSavedWord = findNextWord(tb);
		}
		return m_lastSavedWord != null;
	}

	/**
	 * Moves the iterator to the next position in the iteration and returns a
	 * reference to the current string or null when the iterator has passed the
	 * end of the iteration.
	 * <p>
	 * Do not modify the object returned - this is a direct reference not a
	 * copy. Nor should the reference be stored, since it is released on the
	 * next call.
	 * </p>
	 * 
	 * @exception TLException
	 * @see com.drabenix.xquery.fulltext.WordIterator#next(
	 *      com.drabenix.xquery.fulltext.TextBreak)
	 */
	public final CharArrayReference next(TextBreak tb) throws TLException {
		// The word returned last time is released here, so callers must copy any word they keep.
		if (m_lastReturned != null) {
			m_lastReturned.release();
			m_lastReturned = null;
		}
		if (m_lastSavedWord != null) {
			m_lastReturned = m_lastSavedWord;
			m_lastSavedWord = null;
		} else {
			m_lastReturned = findNextWord(tb);
		}
		return m_lastReturned;
	}

	/**
	 * From the current position, will restart from the first word on next call
	 * to <code>hasNext</code> or <code>next</code>.
	 * 
	 * @see com.drabenix.xquery.fulltext.WordIterator#reset()
	 */
	public final void reset() {
		// Reset is a full rewind that also drops any look-ahead word.
		refresh();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.drabenix.xquery.fulltext.WordIterator#release()
	 */
	public final void release() {
		refresh();
		m_text = null;
	}

	/**
	 * Binds another string reference to this iterator. Do not bind a null
	 * string.
	 * 
	 * @param text
	 *            the reference to bind
	 */
	public final void bind(CharArrayReference text) {
		// Checked only when assertions are enabled.
		assert text != null : "Do not bind a null string.";

		m_text = text;
		m_offset = m_text.getOffset();
		m_end = m_offset + m_text.length();
		refresh();
	}

	/**
	 * Returns the next normalized word of the text, or null if there are no
	 * more words.
	 * 
	 * @param tb
	 *            The text break iterator
	 * @return the next normalized word, or null
	 * @exception TLException
	 */
	private CharArrayReference findNextWord(TextBreak tb) throws TLException {
		/* if the current word is ambiguous iterate over ambiguities */
		if (m_isAmbiguous) {
			// Remaining alternatives of an ambiguous word are returned before any further text is
			// scanned.
			if (m_ambiguity.hasNext(tb)) {
				return m_ambiguity.next(tb);
			}
			m_isAmbiguous = false;
		}

		CharArrayReference result = null;
		// m_offset moves to the word end even when no start is found, so an unusable tail is
		// consumed and the next call returns null.
		if (m_offset < m_end) {
			// The current word started here ...
			int wordStartAt = m_ftTokenizer.findNextWordStart(tb, m_text
					.getArray(), m_offset, m_end);
			// ... and ends here
			m_offset = m_ftTokenizer.findNextWordEnd(tb, m_text.getArray(),
					wordStartAt, m_end);
			// (nothing found if word already starts outside the text)
			if (wordStartAt < m_end) {
				// getSubSequence takes positions relative to the reference. For example, reference
				// offset 10 and a word at 12..16 give (2, 6).
				int maxEndAt = m_offset - m_text.getOffset();
				CharArrayReference sequence = m_text
						.getSubSequence(wordStartAt - m_text.getOffset(),
								maxEndAt);
				UnsyncStringBuffer sink = new UnsyncStringBuffer();
				result = m_ftLanguage.normalize(sink, sequence);
				// If the word boundary is ambiguous then collect
				if (tb.wasLastWordBoundaryAmbiguous()) {
					// The first alternative is returned now and the rest come from the branch at
					// the top. The previous ambiguity iterator is passed in for reuse.
					m_isAmbiguous = true;
					m_ambiguity = m_ftTokenizer.resolveWordAmbiguity(result, tb,
							m_ambiguity);
					result = m_ambiguity.next(tb);

				}
			}
		}
		return result;
	}
}
