package com.drabenix.xquery.fulltext.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.ConstructorInfo;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.language.AmbiguousWordIterator;
import com.drabenix.xquery.fulltext.model.FullTextModel;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.NodeIterator;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.SemanticConsumer;

/**
 * Unlike SteppedTextIterator, this class advances its node iterator itself whenever the current
 * text runs out.
 */
public final class StreamingTextIterator extends BaseTextIterator {

	/** class info used for code generation */
	public static final ClassInfo CLASS = new ClassInfo(
			StreamingTextIterator.class);

	/** constructor info used for code generation */
	public static final ConstructorInfo CONSTRUCTOR = new ConstructorInfo(
			CLASS, new Class[] { FullTextModel.class, InputSequence.class });

	private NodeIterator m_nodeIterator;

	private final UnsyncStringBuffer m_buffer;

	private CharArrayReference m_textReference;

	private char[] m_text;

	private int m_offset;

	private int m_current;

	private int m_end;

	private boolean m_markNextAsStartOfSentence;

	private boolean m_markNextAsStartOfParagraph;

	private boolean m_isCurrentWordComplete;

	private int m_wordStart;

	/**
	 * Constructs <code>StreamingTextIterator</code> for the given
	 * <code>FullTextModel</code> and <code>InputSequence</code>.
	 * 
	 * @param ftModel the <code>FullTextModel</code> to be iterated over.
	 * @param inSeq the <code>InputSequence</code> providing the nodes.
	 */
	public StreamingTextIterator(FullTextModel ftModel, InputSequence inSeq) {
		super(ftModel, inSeq, null);

		m_nodeIterator = inSeq.getIterator();

		m_buffer = new UnsyncStringBuffer();
	}

	/**
	 * Constructs <code>StreamingTextIterator</code> for the given
	 * <code>FullTextModel</code>, <code>InputSequence</code> and
	 * <code>SemanticConsumer</code>.
	 * 
	 * @param ftModel the <code>FullTextModel</code> to be iterated over.
	 * @param inSeq the <code>InputSequence</code> providing the nodes.
	 * @param semanticConsumer the <code>SemanticConsumer</code>, may be null.
	 */
	public StreamingTextIterator(FullTextModel ftModel, InputSequence inSeq,
			SemanticConsumer semanticConsumer) {
		super(ftModel, inSeq, semanticConsumer);

		m_nodeIterator = inSeq.getIterator();

		m_buffer = new UnsyncStringBuffer();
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

		m_current = 0;
		m_end = 0;
	}

	/**
	 * @see com.drabenix.xquery.fulltext.io.TextIterator#reset
	 */
	public void reset() throws TLException {
		// The node source is rewound first, so the next pass starts from the first node.
		m_nodeIterator.resetSequence();

		release();
		m_text = null;
		m_current = 0;
		m_end = 0;
	}

	/**
	 * Finds and returns the next word.
	 * <p>
	 * {@inheritDoc}
	 * 
	 * @see com.drabenix.xquery.fulltext.io.BaseTextIterator#findNextWord
	 */
	protected CharArrayReference findNextWord(TextBreak breakIterator)
			throws TLException {
		// No word carries across calls: each call starts with an empty buffer and a cleared
		// completion flag.
		m_buffer.clear();
		m_isCurrentWordComplete = false;

		m_wordStart = -1;

		CharArrayReference result = null;
		while (result == null) {
			// This loop ends only when nextNode returns false or m_current and m_end change, as
			// happens through assign.
			while (m_current >= m_end) {
				if (m_markNextAsStartOfParagraph) {
					breakIterator.markAsStartOfParagraph();
					m_markNextAsStartOfParagraph = false;
				} else if (m_markNextAsStartOfSentence) {
					breakIterator.markAsStartOfSentence();
					m_markNextAsStartOfSentence = false;
				}

				boolean nextNode = m_nodeIterator
						.nextNode(getFullTextModel());
				if (!nextNode) {
					// A null text marks the end of input; any buffered word is flushed below.
					m_text = null;

					break;
				} else if (m_isCurrentWordComplete && m_buffer.length() > 0
						&& m_current == m_end) {
					if (breakIterator.wasLastWordBoundaryAmbiguous()) {
						return disambiguate(m_ftTokenizer.resolveWordAmbiguity(
								m_buffer, breakIterator, getAmbiguity()),
								breakIterator);
					} else {
						return m_buffer;
					}
				}
			}
			if (m_wordStart >= 0) {
				m_wordStart = m_current;
			}

			if (m_text == null) {
				if (m_buffer.length() > 0) {
					if (breakIterator.wasLastWordBoundaryAmbiguous()) {
						return disambiguate(m_ftTokenizer.resolveWordAmbiguity(
								m_buffer, breakIterator, getAmbiguity()),
								breakIterator);
					}
					result = m_buffer;
				}
				break;
			}

			// Invalidated for every text, unlike in SteppedTextIterator.
			breakIterator.invalidateArchetype();

			if (m_wordStart < 0) {
				// The current word started here ...
				m_current = m_ftTokenizer.findNextWordStart(breakIterator,
						m_text, m_current, m_end);
				// -1 means no word starts in this text, so nothing is buffered and the next node
				// is fetched.
				m_wordStart = m_current < m_end ? m_current : -1;
			}

			while (m_current <= m_end) {
				if (m_current == m_end) {
					if (m_wordStart >= 0) {
						// A boundary at the end of this text completes the word; otherwise the
						// tail continues into the next node's text.
						if (m_isCurrentWordComplete) {
							// ... and ends here
							if (m_buffer.length() > 0) {
								m_buffer.append(m_text, m_wordStart, m_end
										- m_wordStart);
								result = m_buffer;
							} else {
								// use the substring of the reference ...
								// but may only return this substr if word
								// completed at end of 'm_text',
								result = m_textReference.getSubSequence(
										m_wordStart - m_offset, m_current
												- m_offset);
							}
						} else {
							m_buffer.append(m_text, m_wordStart, m_end
									- m_wordStart);
						}
					}
					break;
				}
				// ... and ends here
				m_current = m_ftTokenizer.findNextWordEnd(breakIterator, m_text,
						m_current, m_end);

				if (m_current < m_end) {
					if (m_buffer.length() > 0) {
						// A prefix from earlier text is extended by this text, from its start up
						// to the word end.
						result = m_buffer.append(m_text, m_offset, m_current
								- m_offset);
					} else {
						result = m_textReference.getSubSequence(m_wordStart
								- m_offset, m_current - m_offset);
					}

					if (breakIterator.wasLastWordBoundaryAmbiguous()) {
						AmbiguousWordIterator ambiguity = m_ftTokenizer
								.resolveWordAmbiguity(result, breakIterator,
										getAmbiguity());
						result = disambiguate(ambiguity, breakIterator);
						breakIterator.reset(false);
					}
					break;
				}
			}
		}
		return result;
	}

	/**
	 * No effect on <code>StreamingTextIterator</code>.
	 * @see com.drabenix.xquery.fulltext.io.BaseTextIterator#invalidateArchetype
	 */
	protected void invalidateArchetype(TextBreak breakIterator) {
	}

	/**
	 * Marks the end of the current word, if a word has been started.
	 */
	public final void markWordBoundary() {
		// A word boundary before any word has started is ignored; sentence and paragraph marks
		// still complete the word.
		if (m_wordStart >= 0) {
			m_isCurrentWordComplete = true;
		}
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
	 * Binds a new text sequence to this iterator.
	 * 
	 * @param text
	 *            the reference to bind
	 */
	public final void assign(CharArrayReference text, FTQualityModel.Type type) {
		// Kept without copying, unlike SteppedTextIterator, so the caller must keep the reference
		// valid while it is read.
		m_textReference = text;

		m_text = m_textReference.getArray();
		m_offset = m_textReference.getOffset();
		m_current = m_offset;
		m_end = m_current + m_textReference.getLength();
	}

	/**
	 * Replaces the <code>NodeIterator</code> read by this
	 * <code>StreamingTextIterator</code>. This does not initialise the
	 * iterator.
	 * 
	 * @param nodeIterator
	 *            the new <code>NodeIterator</code>
	 */
	public final void associate(NodeIterator nodeIterator) {
		// Positions and buffered text are left unchanged.
		m_nodeIterator = nodeIterator;
	}

	protected final NodeIterator getNodeIterator() {
		return m_nodeIterator;
	}

}
