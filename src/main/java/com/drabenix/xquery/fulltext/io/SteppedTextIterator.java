package com.drabenix.xquery.fulltext.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.language.AmbiguousWordIterator;
import com.drabenix.xquery.fulltext.model.FullTextModel;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.SemanticConsumer;

/**
 * Text arrives in pieces through assign and boundary marks arrive through the mark methods. A word
 * may span several pieces and is accumulated in m_buffer until a boundary completes it.
 */
public class SteppedTextIterator extends BaseTextIterator {

	private final UnsyncStringBuffer m_buffer;

	private CharArrayReference m_textReference;

	private char[] m_text;

	private int m_offset;

	private int m_current;

	private int m_end;

	private boolean m_markNextAsStartOfSentence;

	private boolean m_markNextAsStartOfParagraph;

	private boolean m_isCurrentWordComplete;

	private boolean m_isWordInProgress;

	private boolean m_desiresLocationInfo;

	/**
	 * Constructs <code>SteppedTextIterator</code> for the given
	 * <code>FullTextModel</code>
	 * 
	 * @param ftModel The <code>FullTextModel</code>
	 * @param propertyAccessor A <code>PropertyAccessor</code> for accessing
	 * <code>FullTextModel</code> properties.
	 * @param desiresLocationInfo
	 */
	public SteppedTextIterator(FullTextModel ftModel,
			PropertyAccessor propertyAccessor, boolean desiresLocationInfo) {
		this(ftModel, propertyAccessor, null, desiresLocationInfo);
	}

	/**
	 * Constructs <code>SteppedTextIterator</code> for the given
	 * <code>FullTextModel</code> and <code>SemanticConsumer</code>.
	 * 
	 * @param ftModel the <code>FullTextModel</code> to be iterated over.
	 * @param propertyAccessor A <code>PropertyAccessor</code> for accessing
	 * <code>FullTextModel</code> properties.
	 * @param semanticConsumer the <code>SemanticConsumer</code>, may be null.
	 * @param desiresLocationInfo
	 */
	public SteppedTextIterator(FullTextModel ftModel,
			PropertyAccessor propertyAccessor, SemanticConsumer semanticConsumer,
			boolean desiresLocationInfo) {
		super(ftModel, propertyAccessor, semanticConsumer);

		m_buffer = new UnsyncStringBuffer();

		m_desiresLocationInfo = desiresLocationInfo;
	}

	/**
	 * Must be called once before the first call to
	 * <code>next(TextBreak)</code>
	 * <p>
	 * However, after exhausting all of the words, it is possible to reset and
	 * iterate again without calling refresh.
	 * </p>
	 * 
	 * @exception TLException
	 */
	public void refresh() throws TLException {
		super.refresh();

		// Setting m_current equal to m_end makes the next search treat the current text as
		// exhausted.
		m_current = 0;
		m_end = 0;
	}

	/**
	 * @see com.drabenix.xquery.fulltext.io.TextIterator#reset()
	 */
	public void reset() throws TLException {
		// The held copy is released and the array dropped, so words come again only after a new
		// assign.
		release();
		m_text = null;
		m_current = 0;
		m_end = 0;
	}

	/**
	 * Releases the currently assigned text reference.
	 * 
	 * @see com.drabenix.xquery.fulltext.WordIterator#release()
	 */
	public void release() {
		// This is the copy made in assign, owned and released here.
		if (m_textReference != null) {
			m_textReference.release();
			m_textReference = null;
		}

		super.release();
	}

	/**
	 * Finds and returns the next word. Remarkable boolean controlled states:
	 * <ul>
	 * <li>m_isCurrentWordComplete</li>
	 * <li>m_markNextAsStartOfParagraph</li>
	 * <li>m_isWordInProgress</li>
	 * <li>m_markNextAsStartOfSentence</li>
	 * </ul>
	 * 
	 * @exception TLException
	 */
	protected CharArrayReference findNextWord(TextBreak breakIterator)
			throws TLException {
		// With no word carried over, the buffer starts empty. A carried word is returned first
		// once a boundary has closed it.
		if (!m_isWordInProgress) {
			m_buffer.clear();
		} else if (m_isCurrentWordComplete || m_markNextAsStartOfParagraph) {
			m_isWordInProgress = false;
			// The shared buffer itself is returned; later calls clear or append to it.
			CharArrayReference wordResult = m_buffer;
			if (breakIterator.wasLastWordBoundaryAmbiguous()) {
				AmbiguousWordIterator ambiguity = m_ftTokenizer
						.resolveWordAmbiguity(wordResult, breakIterator,
								getAmbiguity());
				wordResult = disambiguate(ambiguity, breakIterator);
			}
			return wordResult;
		}

		boolean hasNextWord = true;

		CharArrayReference result = null;
		int wordBoundStartAt = -1;
		while (result == null) {
			// When the text is exhausted, pending marks are applied before more text arrives. A
			// paragraph mark takes precedence over a sentence mark.
			if (m_current >= m_end) {
				if (m_markNextAsStartOfParagraph) {
					breakIterator.markAsStartOfParagraph();
					m_markNextAsStartOfParagraph = false;
				} else if (m_markNextAsStartOfSentence) {
					breakIterator.markAsStartOfSentence();
					m_markNextAsStartOfSentence = false;
				}
				m_text = null;

				// A buffered word closed by a boundary exactly at the end of the text is returned
				// now.
				if (m_buffer.length() > 0 && m_current == m_end
						&& m_isCurrentWordComplete) {
					CharArrayReference wordResult = m_buffer;
					if (breakIterator.wasLastWordBoundaryAmbiguous()) {
						AmbiguousWordIterator ambiguity = m_ftTokenizer
								.resolveWordAmbiguity(wordResult,
										breakIterator, getAmbiguity());
						wordResult = disambiguate(ambiguity, breakIterator);
					}
					return wordResult;
				} else {
					// a word started in this text continues in the next one
					m_isWordInProgress = m_isWordInProgress
							|| wordBoundStartAt >= 0;
					break;
				}
			}
			if (m_text != null) {
				if (m_buffer.length() == 0) {
					// The archetype is invalidated only when no buffered word is being continued.
					breakIterator.invalidateArchetype();
				}

				// A word continued from a previous piece resumes at m_current without searching
				// for a new start.
				if (!m_isWordInProgress && wordBoundStartAt < 0) {
					// The current word started here ...
					m_current = m_ftTokenizer.findNextWordStart(breakIterator,
							m_text, m_current, m_end);
					// -1 means no word starts in the rest of this text.
					wordBoundStartAt = m_current < m_end ? m_current : -1;
				}
				while (m_current <= m_end) {
					if (m_current == m_end) {
						// At the end of the text, a marked boundary completes the word. Otherwise
						// this piece is buffered to continue in the next text.
						if (m_isWordInProgress || wordBoundStartAt >= 0) {
							if (m_isCurrentWordComplete) {
								// ... and ends here
								if (m_buffer.length() > 0) {
									m_buffer.append(m_text,
											wordBoundStartAt >= 0 ? wordBoundStartAt : m_offset,
											m_end - (wordBoundStartAt >= 0 ? wordBoundStartAt : m_offset));
									result = m_buffer;
								} else {
									// use the substring of the reference ...
									// but may only return this substr if word
									// completed at end of 'm_text',
									result = m_textReference
											.getSubSequence(wordBoundStartAt
													- m_offset, m_current
													- m_offset);
								}
							} else if (wordBoundStartAt >= 0) {
								m_buffer.append(m_text, wordBoundStartAt, m_end
										- wordBoundStartAt);
							} else {
								// A continuation with no new start is appended from m_offset, the
								// start of this piece.
								m_buffer.append(m_text, m_offset, m_end
										- m_offset);
							}
						}
						break;
					}
					// ... and ends here
					m_current = m_ftTokenizer.findNextWordEnd(breakIterator,
							m_text, m_current, m_end);
					// An end found before the end of the text completes the word within this
					// piece.
					hasNextWord = m_current < m_end;

					if (hasNextWord) {
						m_isWordInProgress = false;
						if (m_markNextAsStartOfParagraph) {
							breakIterator.markAsStartOfParagraph();
							m_markNextAsStartOfParagraph = false;
						} else if (m_markNextAsStartOfSentence) {
							breakIterator.markAsStartOfSentence();
							m_markNextAsStartOfSentence = false;
						}

						if (m_buffer.length() > 0) {
							// A prefix from earlier pieces is extended by this piece, from its
							// start up to the word end.
							result = m_buffer.append(m_text, m_offset,
									m_current - m_offset);
						} else {
							// The word lies wholly in this piece, so a subsequence relative to the
							// reference is returned.
							result = m_textReference.getSubSequence(
									wordBoundStartAt - m_offset, m_current
											- m_offset);
						}
						break;
					}
				}
			} else {
				// With no text assigned, whatever is buffered is flushed as the last word.
				if (m_buffer.length() > 0) {
					result = m_buffer;
				}
				break;
			}
		}

		// For an ambiguous boundary, the disambiguated word replaces the raw one.
		if (result != null && breakIterator.wasLastWordBoundaryAmbiguous()) {
			AmbiguousWordIterator ambiguity = m_ftTokenizer
					.resolveWordAmbiguity(result, breakIterator,
							getAmbiguity());
			result = disambiguate(ambiguity, breakIterator);
		}
		return result;
	}

	/**
	 * Does nothing in this implementation.
	 * @see com.drabenix.xquery.fulltext.io.BaseTextIterator#invalidateArchetype
	 */
	protected void invalidateArchetype(TextBreak breakIterator) {
	}

	/**
	 * Marks the end of the current word.
	 */
	public final void markWordBoundary() {
		// Only the flag is set; findNextWord acts on it.
		m_isCurrentWordComplete = true;
	}

	/**
	 * Marks the end of the current word and the start of a new sentence.
	 */
	public final void markSentenceBoundary() {
		m_isCurrentWordComplete = true;
		m_markNextAsStartOfSentence = true;
	}

	/**
	 * Marks the end of the current word and the start of a new paragraph.
	 */
	public void markParagraphBoundary(boolean created, NodeLocation location) {
		m_isCurrentWordComplete = true;
		m_markNextAsStartOfParagraph = true;
	}

	/**
	 * Binds a new text sequence to this iterator. Do not bind a null string.
	 * 
	 * @param text the reference to bind
	 */
	public final void assign(CharArrayReference text, FTQualityModel.Type type) {
		if (m_textReference != null) {
			m_textReference.release();
			m_textReference = null;
		}
		// A new piece starts without a boundary, so a mark must follow the assign.
		m_isCurrentWordComplete = false;

		// A copy is kept so the caller may release its reference after assign. The copy is
		// released on the next assign or release.
		m_textReference = text.copy(false);

		m_text = m_textReference.getArray();
		m_offset = m_textReference.getOffset();
		m_current = m_offset;
		// Absolute indexes into the array, as in the other iterators.
		m_end = m_current + m_textReference.getLength();
	}

	/**
	 * @see com.drabenix.xquery.fulltext.io.TextIterator#desiresLocationInfo()
	 */
	public boolean desiresLocationInfo() {
		return m_desiresLocationInfo;
	}
}
