package com.drabenix.xquery.fulltext.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.xquery.fulltext.AbstractFTConsumer;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.language.AmbiguousWordIterator;
import com.drabenix.xquery.fulltext.language.FTTokenizer;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.model.FullTextModelFactory;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.fulltext.quality.FTQualityAssessment;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.SemanticInfo;
import com.drabenix.xquery.streaming.parser.text.TextModel;

/**
 * Used to consume input text upon which the full-text filter will operate. The
 * consumer tokenizes the text and matches each word against the full-text operand.
 */
public class FTFilterConsumer extends AbstractFTConsumer implements
        FTHighlighter
{
    private final FTFilter m_ftFilter;

    private final FTOperand m_ftOperand;

    private final FTLanguage m_ftLanguage;

    private final FTTokenizer m_ftTokenizer;

    private final TextBreak m_textBreak;

    private final UnsyncStringBuffer m_buffer;

    private final CharArraySequence m_sequence;

    /**
     * True while a word that reached the end of the previous text may continue into the next one.
     */
    private boolean m_isWordOutstanding;

    private final FTMatchSet m_ftMatchSet;

    private int m_paragraphIndex;

    private int m_sentenceIndex;

    private int m_wordIndex;

    private final Word m_word;

    private AmbiguousWordIterator m_ambiguous;

    /**
     * Context nesting depth: -1 outside any context, and 0 in the first one; word asserts it is at
     * least 0.
     */
    private int m_refinement;

    /**
     * Word bounds are array indexes; highlight subtracts m_offset, and markWordBoundary sets them
     * to -1.
     */
    private int m_startOfWord;

    private int m_endOfWord;

    private int m_offset;

    private HitStack.Hit m_hit;

    /**
     * True when m_buffer begins with text from an earlier node; highlight then splits positions
     * between that text and the current text.
     */
    private boolean m_isAccumulatedFromPreviousNode;

    private boolean m_hasExclusions;

    /**
     * True when a model exists; m_usingQualityAssessment also requires the current content to have
     * any.
     */
    private boolean m_useQualityAssessment;

    private boolean m_usingQualityAssessment;

    private FTQualityModel.Type m_quality;

    /**
     * Word index at the last quality change; words after it are charged to m_quality.
     */
    private int m_wordCountAtLastQualityValue;

    private final FTQualityModel m_qualityModel;

    private boolean m_calcWhiteSpaceStart;

    private int m_leadingWhiteSpace;

    private int m_trailingWhiteSpace;

    /**
     * Part of m_buffer taken from the current text; nonzero only inside assign.
     */
    private int m_currentTextLength;

    /**
     * Constructor.
     * 
     * @param parent
     *            the full-text filter which receives the match results.
     * @param operand
     *            the fulltext expression which determines if filtering will occur.
     * @param language
     *            the language used to tokenize the input text.
     * @param model
     *            the quality model used for assessing the input document; may be null.
     * 
     */
    public FTFilterConsumer(FTFilter parent, FTOperand operand,
            FTLanguage language, FTQualityModel model)
    {
        m_ftFilter = parent;
        m_ftOperand = operand;
        // Cached because word checks it on every match; update re-reads it after the operand
        // changes.
        m_hasExclusions = m_ftOperand.checkNegativeMatches();
        m_ftLanguage = language;
        m_ftTokenizer = m_ftLanguage.newTokenizer(
                TokenizerOptions.REDUCE_HYPHENATED, false);
        m_buffer = new UnsyncStringBuffer();
        // Starts on an empty array; assign retargets it to each input array.
        m_sequence = new CharArraySequence(
                CharArrayReference.NULL_REFERENCE.getArray());
        m_textBreak = new TextBreak();
        m_ftMatchSet = new FTMatchSet();
        m_word = new Word(m_textBreak);
        // Starts at -1 so the first enterContext gives refinement 0.
        m_refinement = -1;
        m_qualityModel = model;
        m_useQualityAssessment = m_qualityModel != null;
    }

    /**
     * Determines whether or not the currently tracked match satisfies the semantic mode
     * constraint.
     * 
     * @param mode
     *            the constraint to evaluate.
     * 
     * @return true if this consumer is interested in this event; otherwise false.
     */
    @Override
    public boolean isOfInterest(SemanticInfo info)
    {
        // Without a current hit there is no assessment, so nothing is of interest.
        if (m_hit != null)
        {
            FTQualityAssessment assessment = m_hit.getQualityAssessment();
            return assessment != null && assessment.isOfInterest(info);
        }
        return false;
    }

    @Override
    public void onSemanticInfo(SemanticInfo semanticInfo, Object value)
            throws TLException
    {
        super.onSemanticInfo(semanticInfo, value);
        if (m_hit != null)
        {
            FTQualityAssessment assessment = m_hit.getQualityAssessment();
            if (assessment != null)
            {
                assessment.onSemanticInfo(semanticInfo, value);
            }
        }
    }

    /**
     * Requests a full-text model recommendation for processing the incoming character
     * data; delegated to the filter.
     * 
     * @param models
     *            used to obtain a recommended model if a better one is available.
     * @param totalRemaining
     *            an estimate of the total number of characters remaining to parse.
     * 
     * @return true if the model changed during the recommendation; otherwise false.
     */
    @Override
    public boolean recommend(FullTextModelFactory models, int totalRemaining)
            throws TLException
    {
        return m_ftFilter.recommend(models, totalRemaining);
    }

    /**
     * Provides callback for consumers interested in the desired levels of quality
     * metrics.
     * 
     * @return true if this consumer wants quality metrics collected.
     */
    @Override
    public boolean desiresQualityMetrics()
    {
        return m_usingQualityAssessment;
    }

    /**
     * Indicates whether this consumer is interested in location information while
     * notifying of characters.
     */
    @Override
    public boolean desiresLocationInfo()
    {
        return false;
    }

    /**
     * Identifies a word boundary in the input.
     * 
     * @exception TLException
     *                if an exception is raised.
     */
    @Override
    public void markWordBoundary() throws TLException
    {
        // An outstanding word with an empty buffer has nothing to dispatch and stays outstanding.
        if (m_isWordOutstanding && m_buffer.length() > 0)
        {
            word(m_buffer);
            m_startOfWord = -1;
            m_endOfWord = -1;
            m_buffer.clear();
            m_isWordOutstanding = false;
            m_isAccumulatedFromPreviousNode = false;
        }
    }

    /**
     * Identifies a sentence boundary in the input.
     * 
     * @exception TLException
     *                if an exception is raised.
     */
    @Override
    public void markSentenceBoundary() throws TLException
    {
        // The pending word is flushed first, so it counts in the sentence being closed.
        markWordBoundary();
        m_sentenceIndex++;
    }

    /**
     * Identifies a paragraph boundary in the input.
     * 
     * @param entered
     *            marks the entrance into a new region.
     * @param location
     *            the NodeLocation identifier associated with this paragraph.
     * 
     * @exception TLException
     *                if an exception is raised.
     */
    @Override
    public void markParagraphBoundary(boolean entered,
            NodeLocation location) throws TLException
    {
        markSentenceBoundary();
        m_paragraphIndex++;

        // A fresh match is started only when none is in progress; an ongoing match keeps its state
        // across the boundary.
        if (!m_ftFilter.isMatching())
        {
            m_textBreak.reset(true);
            m_ftOperand.reset(m_ftMatchSet, this);
            m_ftMatchSet.bumpUsageCount();
        }
        m_ftFilter.beginMatch(entered);
    }

    /**
     * Identifies a virtual element boundary in the input.
     * 
     * @param location
     *            the NodeLocation identifier associated with this element.
     * @param identifier
     *            the alias for the virtual element.
     * @param enclosed
     *            indicates whether the virtual element should have yet to be enclosed.
     * 
     * @exception TLException
     *                if an exception is raised.
     */
    @Override
    public void markVirtualParagraphBoundary(NodeLocation location,
            QName identifier, boolean enclosed) throws TLException
    {
        int parentLevel = m_ftFilter.getDepthOfLastContext();
        // Needs an enclosing context (depth 0 or more), unless the element is not to be enclosed.
        if (parentLevel >= 0 || !enclosed)
        {
            markParagraphBoundary(false, location);
            m_ftFilter.introduceVirtualElement(identifier, parentLevel);
        }
    }

    public void markLineBreak()
    {
        // no-op: line breaks do not affect matching.
    }

    /**
     * Delivers accumulated input text to the consumer.
     * 
     * @param input
     *            the input text to interpret as the full-text content.
     * @param quality
     *            the quality level for the input text.
     * 
     * @exception TLException
     *                if an exception is raised.
     */
    @Override
    public void assign(CharArrayReference input, FTQualityModel.Type quality)
            throws TLException
    {
        assign(input, quality, false); // incoming data is considered append-able (not
        // complete).
    }

    /**
     * @see FTHighlighter#getWordCount()
     * 
     * @return the number of words observed to the current point.
     */
    @Override
    public int getWordCount()
    {
        return m_wordIndex;
    }

    /**
     * @see FTHighlighter#beginPlainText(TextModel, QName)
     */
    @Override
    public void beginPlainText(TextModel text, QName container)
    {
        m_ftFilter.beginPlainText(text, container);
    }

    /**
     * @see FTHighlighter#endPlainText()
     */
    @Override
    public void endPlainText() throws TLException
    {
        m_ftFilter.endPlainText();
    }

    /**
     * Identifies text which is part of a match within full-text highlight context.
     * 
     * @param word
     *            the matched word.
     * @param refinement
     *            the refinement depth of the match.
     * @param match
     *            the match identifier.
     * @param wasExcluded
     *            indicates whether the highlight matched negatively.
     * 
     */
    public void highlight(Word word, int refinement, int match,
            boolean wasExcluded)
    {
        // Positions are checked against the earlier-node prefix of the buffer. Example: buffer 5
        // chars, 3 of them current, gives accumulatedLength 2. A word 0..2 is previous only, 1..4
        // spans both, and 3..5 maps to 1..3 in the current text.
        int start = m_startOfWord - m_offset;
        int end = m_endOfWord - m_offset;
        int accumulatedLength = m_isAccumulatedFromPreviousNode ? (m_buffer
                .length() - m_currentTextLength) : 0;

        // highlight the current word
        // (accounting for previous text length in buffer).
        if (start == 0 && end == 0)
        {
            m_ftFilter.highlightPrevious(refinement, match, -accumulatedLength, 0,
                    0, wasExcluded);
        }
        else if (start < accumulatedLength)
        {
            if (end <= accumulatedLength)
            {
                // the word lies entirely within the previously accumulated text.
                m_ftFilter.highlightPrevious(refinement, match,
                        start - accumulatedLength, end - accumulatedLength,
                        accumulatedLength - end, wasExcluded);
            }
            else
            {
                // the word spans the previous and the current text.
                m_ftFilter.highlightPrevious(refinement, match,
                        start - accumulatedLength, 0, 0, wasExcluded);
                m_ftFilter.highlight(refinement, match, 0, 0, m_currentTextLength,
                        wasExcluded);
            }
        }
        else if (accumulatedLength > 0)
        {
            m_ftFilter.highlight(refinement, match, 0, start - accumulatedLength, end
                    - accumulatedLength, wasExcluded);
        }
        else
        {
            m_ftFilter.highlight(refinement, match, 0, start, end, wasExcluded);
        }
    }

    /**
     * Remove the previous highlight co-occurrence details at the given refinement
     * depth.
     * 
     * @param refinement
     *            the current refinement to abandon.
     */
    public void abandonHighlight(int refinement)
    {
        m_ftFilter.abandonHighlight(refinement);
    }

    // API FOR PARENT FTHANDLER

    /**
     * Indicates that the current text is ended.
     * 
     * @exception TLException
     *                if an exception is raised.
     */
    final void markChunkBoundary() throws TLException
    {
        markWordBoundary();
        // ensure that we are not keeping the existing paragraph alive.
        m_textBreak.reset(false);
        // A TLException here trips an assertion instead of propagating.
        safeWord(null);
    }

    final boolean hasAccumulatedText()
    {
        return m_buffer.length() > 0;
    }

    /**
     * Signals that the current buffered text is from a previously tracked text node.
     */
    final void markAccumulatedIsFromPreviousNode()
    {
        m_isAccumulatedFromPreviousNode = true;
    }

    final void usesQualityMetrics(boolean hasContent)
    {
        // Metrics are gathered only when a model exists and the content has any.
        m_usingQualityAssessment = m_useQualityAssessment && hasContent;
    }

    public final boolean isWordOutstanding()
    {
        return m_isWordOutstanding;
    }

    /**
     * Tracks entering a context.
     */
    public final void enterContext(HitStack.Hit hit)
    {
        m_refinement++;
        // handle interest in leading whitespace.
        m_calcWhiteSpaceStart = true;
        m_leadingWhiteSpace = 0;
        m_trailingWhiteSpace = 0;
        // assign the words seen so far to the quality of the current context
        // before entering the new one.
        if (m_wordIndex > m_wordCountAtLastQualityValue)
        {
            checkQuality(m_quality, false, true);
        }
        m_hit = hit;
        // Word index at entry; word subtracts it to see how many words this context holds.
        hit.updateWordCount(m_wordIndex);
        m_ftOperand.enterContext();
    }

    /**
     * Tracks exiting a context.
     */
    public final void exitContext(HitStack.Hit hit)
    {
        if (m_hit != null)
        {
            m_hit.updateWordCount(m_wordIndex);
        }
        // The pre-decrement means the operand gets the outer depth being returned to.
        m_ftOperand.eliminate(m_ftMatchSet, --m_refinement);

        // Runs before m_hit is replaced, so the exited context's assessment is the one finished.
        checkQuality(m_quality, true, false);
        // A null hit means no enclosing context remains, so whitespace is no longer tracked.
        if (hit != null)
        {
            m_calcWhiteSpaceStart = hit.trackLeadingWhitespace();
            m_trailingWhiteSpace = hit.getTrailingWhiteSpace();
            m_hit = hit;
        }
        else
        {
            m_calcWhiteSpaceStart = false;
            m_hit = null;
        }
    }

    /**
     * The current parser was just reset. Any previous text is also cleared.
     */
    public final void reset()
    {
        m_buffer.clear();
        m_textBreak.reset(true);
        m_quality = FTQualityModel.Type.UNKNOWN;
        m_paragraphIndex = 0;
        m_sentenceIndex = 0;
        m_wordIndex = 0;
        m_isWordOutstanding = false;
        m_isAccumulatedFromPreviousNode = false;
    }

    final void update()
    {
        // re-evaluate whether the operand has exclusions.
        m_hasExclusions = m_ftOperand.checkNegativeMatches();
    }

    /**
     * Delivers accumulated input text to the consumer.
     * 
     * @param input
     *            the input text to interpret as the full-text content.
     * @param quality
     *            the quality level for the input text.
     * @param complete
     *            whether the text is complete (i.e., will not be followed by more
     *            input).
     * 
     * @exception TLException
     *                if an exception is raised.
     */
    protected void assign(CharArrayReference input, FTQualityModel.Type quality,
            boolean complete) throws TLException
    {
        // only process text the filter includes.
        if (m_ftFilter.isTextIncluded())
        {
            // Bounds stay absolute array indexes; m_offset lets highlight make them relative to
            // this text.
            m_offset = input.getOffset();
            m_startOfWord = m_offset;
            char[] array = input.getArray();
            int start = input.getOffset();
            int length = input.length();
            int end = start + length;
            // tracks how much relevant text was added to the previously
            // tracked text.
            m_currentTextLength = length;
            m_sequence.retarget(array);

            if (m_isWordOutstanding)
            {
                // a word from the previous text is still open; find where it ends.
                m_endOfWord = m_ftTokenizer.findNextWordEnd(m_textBreak, array,
                        start, end);

                // if the word still reaches the end of this text and its boundary is
                // not ambiguous, keep accumulating it; otherwise dispatch it.
                if (m_endOfWord < end || m_textBreak.wasLastWordBoundaryAmbiguous())
                {
                    // Buffered characters get the tail appended; otherwise the word is addressed
                    // in place in the input array.
                    boolean hasAccumulation = m_buffer.length() > 0;
                    CharArrayReference reference;
                    if (hasAccumulation)
                    {
                        reference = m_buffer.append(array, start, m_endOfWord - start);
                        // Only text up to the word end counts as current. Example: length 10 with
                        // the word ending 4 chars in gives 4.
                        m_currentTextLength -= end - m_endOfWord;
                    }
                    else
                    {
                        m_sequence.reposition(start, m_endOfWord - start);
                        reference = m_sequence;
                        m_startOfWord = start;
                    }

                    // dispatch the previous word reported by the incoming data.
                    if (m_endOfWord < end)
                    {
                        // An empty reference means the previous word ended exactly where this text
                        // begins.
                        if (reference.length() > 0)
                        {
                            word(reference);
                            if (quality != m_quality)
                            {
                                checkQuality(m_quality, false, false);
                            }
                        }

                        // the word is complete, invalidate the breaker since the buffer
                        // (if used) is no longer relevant.
                        m_textBreak.invalidateArchetype();
                        // reset the buffer since the next boundary will be beyond it.
                        if (hasAccumulation)
                        {
                            m_buffer.clear();
                            m_isAccumulatedFromPreviousNode = false;
                        }
                    }
                }
                else if (start < m_endOfWord)
                {
                    m_buffer.append(array, start, m_endOfWord - start);
                }

                start = m_endOfWord;
                m_isWordOutstanding = m_endOfWord == end; // if at the end of the array,
                // word is outstanding
            }
            // track the quality changes in this data stream.
            checkQuality(quality, false, false);
            // Captured before the loop changes m_calcWhiteSpaceStart; it decides which hit-length
            // update runs below.
            boolean hasLeadingWhitespace = !m_calcWhiteSpaceStart;
            // handle the remaining words of the text.
            while (start < end)
            {
                m_startOfWord = m_ftTokenizer.findNextWordStart(m_textBreak, array,
                        start, end);
                if (m_calcWhiteSpaceStart)
                {
                    // Example: text "  ab" from index 0 gives 2; if the text has no word,
                    // measuring continues into the next text.
                    m_leadingWhiteSpace = m_startOfWord - start;
                    assert m_leadingWhiteSpace >= 0;
                    if (m_startOfWord < end)
                    {
                        m_calcWhiteSpaceStart = false;
                    }
                    m_ftFilter.updateHitLength(length, m_leadingWhiteSpace, 0);
                }
                if (m_startOfWord < end)
                {
                    m_trailingWhiteSpace = 0;
                    m_endOfWord = m_ftTokenizer.findNextWordEnd(m_textBreak, array,
                            m_startOfWord, end);
                    // A word touching the end of non-final text may continue, so it is buffered
                    // and its boundary marked ambiguous.
                    if (m_endOfWord >= end && !complete)
                    {
                        // buffer
                        m_buffer.append(array, m_startOfWord, m_endOfWord
                                - m_startOfWord);
                        // invalidate the last word boundary
                        m_textBreak.markCurrentWordBoundaryAsAmbiguous();
                        m_isWordOutstanding = true;
                    }
                    else
                    {
                        m_sequence.reposition(m_startOfWord, m_endOfWord - m_startOfWord);
                        word(m_sequence);
                    }
                    start = m_endOfWord;
                }
                else
                {
                    // whitespace or non-matching data until the array end.
                    start = m_startOfWord;
                }
            }
            if (length > 0)
            {
                // True when the last word ended before the text end, so the rest is trailing
                // whitespace.
                boolean insideContent = m_startOfWord <= end && m_endOfWord < end;
                if (insideContent && !m_calcWhiteSpaceStart)
                {
                    // Math.max guards m_endOfWord being -1 after markWordBoundary. Example: end 20
                    // with the word ending at 17 adds 3.
                    m_trailingWhiteSpace += end - Math.max(m_endOfWord, 0);
                    assert m_trailingWhiteSpace >= 0 : "None of the whitespace counts should ever be smaller than 0.";
                }
                if (hasLeadingWhitespace)
                {
                    m_ftFilter.updateHitLength(length, 0, m_trailingWhiteSpace);
                }
                else if (insideContent)
                {
                    m_ftFilter.updateHitLength(0, 0, m_trailingWhiteSpace);
                }

            }
            // Cleared so highlight calls outside assign see no current text in the buffer.
            m_currentTextLength = 0;
        }
    }

    /**
     * Tracks the specified word.
     * 
     * @param word
     *            the word to track.
     * 
     * @exception TLException
     *                if an exception is raised.
     */
    protected void word(CharArrayReference word) throws TLException
    {
        word(word, true);
    }

    /**
     * Tracks the specified word in a safe fashion.
     * 
     * @param word
     *            the word to pass to <code>word()</code>.
     */
    protected void safeWord(CharArrayReference word)
    {
        try
        {
            word(word);
        }
        catch (TLException e)
        {
            assert false : "Calling this method is an effective assertion this should never happen.";
        }
    }

    /**
     * Tracks the specified word.
     * 
     * @param word
     *            the word to track.
     * @param terminateEntireSequence
     *            if true, an ambiguous last word boundary is resolved first
     * @exception TLException
     *                if an exception is raised.
     */
    protected void word(CharArrayReference word, boolean terminateEntireSequence)
            throws TLException
    {
        // The tokenizer splits the ambiguous word, and each piece re-enters with false so it is
        // not resolved again.
        if (terminateEntireSequence && m_textBreak.wasLastWordBoundaryAmbiguous())
        {
            // resolve the ambiguity.
            m_textBreak.reset(false);
            m_ambiguous = m_ftTokenizer
                    .resolveWordAmbiguity(word, m_textBreak, m_ambiguous);

            // Saved and restored so the pieces' bounds and offset do not leak to the caller.
            int start = m_startOfWord;
            int end = m_endOfWord;
            int offset = m_offset;
            if (m_buffer.length() > 0)
            {
                // Buffered text makes the piece positions buffer-relative, so the buffer's offset
                // is used.
                m_offset = m_buffer.getOffset();
            }
            while (m_ambiguous.hasNext(m_textBreak))
            {
                CharArrayReference text = m_ambiguous.next(m_textBreak);
                // For earlier-node text the iterator positions stand as given; otherwise they are
                // shifted by the word start.
                if (m_isAccumulatedFromPreviousNode)
                {
                    m_startOfWord = m_ambiguous.getStartOfWord();
                    m_endOfWord = m_ambiguous.getEndOfWord();
                }
                else
                {
                    m_startOfWord = start + m_ambiguous.getStartOfWord();
                    m_endOfWord = start + m_ambiguous.getEndOfWord();
                }
                // false: don't try to resolve any ambiguity from any internal component
                word(text, false);
            }
            m_startOfWord = start;
            m_endOfWord = end;
            m_offset = offset;
        }
        else
        {
            Word span = m_word.assume(word);
            // Word indexes are 1-based, and words that do not match or are stop words still
            // advance it.
            m_wordIndex++;

            // if we have reached a new sentence or paragraph, mark its identity.
            if (m_textBreak.isStartOfParagraph())
            {
                m_sentenceIndex++;
                m_paragraphIndex++;
                m_textBreak.reset(true);
            }
            else if (m_textBreak.isStartOfSentence())
            {
                m_sentenceIndex++;
                m_textBreak.reset(true);
            }

            assert m_refinement >= 0;

            FTMatchToken matchToken = m_ftOperand.matchWord(m_ftMatchSet,
                    m_paragraphIndex, m_sentenceIndex, m_wordIndex, span, m_refinement);
            if (matchToken == null || matchToken.isStopWord())
            {
                return;
            }
            if (m_hasExclusions)
            {
                // skip exclusion matches; if nothing else matched, the hit is invalid.
                while (matchToken != null && matchToken.isAnyWordExclusion())
                {
                    matchToken = m_ftOperand.subsequentMatch(m_ftMatchSet);
                }
                if (matchToken == null)
                {
                    // Only exclusions matched, so the current hit is invalidated.
                    m_hit.invalidate(false, true, true, false);
                    return;
                }
            }
            // Only the newest token decides; an exclusion there abandons the whole match.
            FTMatchToken newest = matchToken.newest();
            if (newest.isAnyWordExclusion())
            {
                m_ftFilter.abandonMatch();
            }
            else
            {
                // Example: a 3-word phrase ends at word 10 in a context entered at word 8, so only
                // 2 words fit. Ancestors are tried until one entered at word 7 or earlier holds
                // it. If none does, no match is reported.
                int matchDistance = newest.getPhraseLength();
                if (matchDistance > 1
                        && (m_wordIndex - m_hit.getNumberOfWords()) < matchDistance)
                {
                    // the phrase does not fit in the current context; look for an
                    // ancestor context that contains the whole phrase.
                    HitStack.Hit parent = m_hit.getParent();
                    int heightConstraint = 1;
                    while (parent != null)
                    {
                        if (((m_wordIndex - parent.getNumberOfWords()) >= matchDistance))
                        {
                            m_ftFilter.fullMatch(Math.min(matchToken.getLeastSpecificRefinement(),
                                    m_hit.getAbsoluteDepth() - heightConstraint));
                            return;
                        }
                        heightConstraint++;
                        parent = parent.getParent();
                    }
                }
                else
                {
                    m_ftFilter.fullMatch(matchToken.getLeastSpecificRefinement());
                }
            }
        }
    }

    /**
     * Words since the last change are charged to the previous quality before the new one is
     * recorded. Example: a change at word 12 after one at word 5 charges 7 words.
     */
    private void checkQuality(FTQualityModel.Type quality, boolean exiting,
            boolean entering)
    {
        if (m_usingQualityAssessment)
        {
            if (m_hit != null
                    && (entering || exiting || quality != m_quality))
            {
                FTQualityAssessment assessment = m_hit.getQualityAssessment();
                // Words seen under null or UNKNOWN quality are charged to nothing.
                if (m_quality != null && m_quality != FTQualityModel.Type.UNKNOWN)
                {
                    // calculate the number of words to assign to this factor.
                    int wordCount = m_wordIndex - m_wordCountAtLastQualityValue;
                    if (wordCount > 0)
                    {
                        m_qualityModel.assess(m_hit, assessment, m_quality, wordCount);
                    }
                }
                m_quality = quality;
                m_wordCountAtLastQualityValue = m_wordIndex;
                // on exiting the context, finish the assessment of the hit.
                if (exiting)
                {
                    if (!assessment.isQualified())
                    {
                        m_hit.invalidate(false, true, m_qualityModel.cullNonQualified(m_hit),
                                false);
                    }
                    m_hit.updateParentQuality();
                    m_qualityModel.end(m_hit, assessment);
                }
            }
        }
    }

}
