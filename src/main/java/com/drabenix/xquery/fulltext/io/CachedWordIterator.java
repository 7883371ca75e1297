package com.drabenix.xquery.fulltext.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;

/**
 * Keeps a copy of every word extracted by the child <code>WordIterator</code>
 * and returns the copies during repeated iterations.
 * 
 */
public class CachedWordIterator implements WordIterator {
	private final WordIterator m_wordIterator;

	private CharArrayReference[] m_wordsLocal;

	private int m_wordsLocalLength;

	private boolean m_isComplete;

	private int m_position;

	private static final int WORDS_BLOCK_SIZE = 128;

	/**
	 * Constructs <code>CachedWordIterator</code> with
	 * <code>wordIterator</code> iterator.
	 * 
	 * @param wordIterator
	 * 
	 */
	public CachedWordIterator(WordIterator wordIterator) {
		m_wordIterator = wordIterator;
		m_wordsLocal = new CharArrayReference[WORDS_BLOCK_SIZE];
	}

	/**
	 * @param queryRuntime
	 * @param tokenizerOptions
	 * @param language
	 * 
	 * @see com.drabenix.xquery.fulltext.WordIterator#initialize(
	 *      com.drabenix.xquery.QueryRuntime,
	 *      com.drabenix.xquery.fulltext.language.TokenizerOptions,
	 *      com.drabenix.xquery.fulltext.FTLanguage)
	 */
	public final void initialize(QueryRuntime queryRuntime,
			TokenizerOptions tokenizerOptions, FTLanguage language) {
		m_wordIterator.initialize(queryRuntime, tokenizerOptions, language);
	}

	/**
	 * Must be called once before the first call to
	 * {@link com.drabenix.xquery.fulltext.WordIterator#next(TextBreak)}.
	 * 
	 * <p>
	 * However, after exhausting all of the words, it is possible to
	 * {@link #reset()}, and iterate again without calling refresh.
	 * </p>
	 * 
	 * @exception TLException
	 * @see com.drabenix.xquery.fulltext.WordIterator#refresh()
	 */
	public final void refresh() throws TLException {
		m_wordIterator.refresh();
		m_isComplete = false;
		m_position = 0;

		// The cached copies belong to this iterator and are released before their slots are
		// cleared.
		for (int ii = 0; ii < m_wordsLocalLength; ++ii) {
			m_wordsLocal[ii].release();
			m_wordsLocal[ii] = null;
		}

		m_wordsLocalLength = 0;
	}

	/**
	 * Returns true while the end of the iteration has not been reached.
	 * 
	 * @exception TLException
	 * @see com.drabenix.xquery.fulltext.WordIterator#hasNext(
	 *      com.drabenix.xquery.fulltext.TextBreak)
	 */
	public final boolean hasNext(TextBreak breakIterator) throws TLException {
		// Unread cached words count as remaining; otherwise the child decides.
		return m_position < m_wordsLocalLength
				|| m_wordIterator.hasNext(breakIterator);
	}

	/**
	 * Moves the iterator to the next position in the iteration and returns a
	 * reference to the current string or null when the iterator has passed the
	 * end of the iteration.
	 * <p>
	 * Do not modify the object returned - this is a direct reference not a
	 * copy.
	 * </p>
	 * 
	 * @exception TLException
	 * @see com.drabenix.xquery.fulltext.WordIterator#next(
	 *      com.drabenix.xquery.fulltext.TextBreak)
	 */
	public final CharArrayReference next(TextBreak breakIterator)
			throws TLException {
		CharArrayReference result;

		// Cached copies are replayed first; the child is consulted only once the replay has caught
		// up with the cache.
		if (m_position < m_wordsLocalLength) {
			result = m_wordsLocal[m_position];

			++m_position;
		} else if (m_isComplete) {
			result = null;
		} else {
			result = m_wordIterator.next(breakIterator);
			if (result != null) {
				// The array grows in blocks of 128. For example, the 129th word allocates 256
				// slots and copies the first 128 into them.
				if (m_wordsLocalLength == m_wordsLocal.length) {
					CharArrayReference[] newWords = new CharArrayReference[m_wordsLocalLength
							+ WORDS_BLOCK_SIZE];
					System.arraycopy(m_wordsLocal, 0, newWords, 0,
							m_wordsLocalLength);
					m_wordsLocal = newWords;
				}
				// A copy is stored because a child such as StaticTextIterator releases its
				// returned word on its next call. The caller still receives the child's own
				// reference.
				m_wordsLocal[m_wordsLocalLength] = result.copy(false);
				++m_wordsLocalLength;
				// While words come live from the child, the position stays equal to the cache
				// length, so a later reset replays every word from index 0.
				++m_position;
			} else {
				m_isComplete = true;
			}
		}

		return result;
	}

	/**
	 * Resumes iteration from the first cached word.
	 * 
	 */
	public final void reset() {
		// The cache and the completion flag are kept, so the next pass replays copies without
		// touching the child.
		m_position = 0;
	}

	/**
	 * Releases the child iterator and all cached word copies.
	 * 
	 * @see com.drabenix.xquery.fulltext.WordIterator#release()
	 */
	public final void release() {
		m_wordIterator.release();
		for (int ii = 0; ii < m_wordsLocalLength; ++ii) {
			m_wordsLocal[ii].release();
			m_wordsLocal[ii] = null;
		}

		m_wordsLocal = null;
	}
}
