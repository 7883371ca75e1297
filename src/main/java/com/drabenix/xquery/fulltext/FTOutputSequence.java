/*
 * Acts both as a full-text model and as the consumer of its own tokenized text, turning stored
 * document content into a stream of word notifications for a FullTextListener. Text reaches the
 * superclass through storeDocument, storeText and storeCData, and is fed through this object's
 * FTConsumer methods into a SteppedTextIterator. After each store step, processWords drains the
 * iterator. It filters each word by length, normalizes and optionally stems it, and reports it
 * with a running per-document index. The listener must be set before the first document, and
 * storeDocument resets the index for each new document.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.NullPropertyAccessor;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.io.PropertyDefinition;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.io.BaseTextIterator;
import com.drabenix.xquery.fulltext.io.SteppedTextIterator;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.model.CustomFullTextModel;
import com.drabenix.xquery.fulltext.model.FullTextModel;
import com.drabenix.xquery.fulltext.model.FullTextModelFactory;
import com.drabenix.xquery.fulltext.model.MixedElementModel;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.SemanticInfo;
import com.drabenix.xquery.streaming.parser.text.TextModel;

import java.util.Iterator;

public class FTOutputSequence extends CustomFullTextModel implements PropertyAccessor, FTConsumer {
    //
    // Private Data Members
    //

    private QueryRuntime m_queryRuntime;
    /**
     * Starts as NullPropertyAccessor and is replaced by identify and storeDocument, so
     * getProperties and getProperty always answer for the most recently announced document.
     */
    private PropertyAccessor m_propertyAccessor;
    private final FTLanguage m_ftLanguage;
    /**
     * Null when stemming was not requested; processWords then passes the normalized word on
     * unstemmed.
     */
    private final FTStemmer m_ftStemmer;
    /**
     * Set through setListener; storeDocument, endDocument and processWords call it without a null
     * check, so it must be assigned before any document is stored.
     */
    private FullTextListener m_textListener;
    /**
     * A single instance is passed to every next() call so processWords can read the paragraph and
     * sentence flags of the word just returned.
     */
    private final TextBreak m_textBreak;
    /**
     * The same Word object is refilled and handed to every notifyOfWord call rather than a new one
     * per word.
     */
    private final Word m_word;
    /**
     * Reused scratch buffer passed to every normalize call.
     */
    private final UnsyncStringBuffer m_wordBuffer;
    /**
     * Index of the next word in the current document. It is reset to 0 by storeDocument and
     * advanced for every word, including those dropped by the length filter, so reported indices
     * can have gaps.
     */
    private int m_wordIndex;

    /**
     * Inclusive lower bound on raw word length before normalization; shorter words are counted but
     * not reported.
     */
    private int m_minimumWordLength;

    /**
     * Inclusive upper bound; with bounds 2 and 8, "a" and "internationally" are skipped while
     * "word" is reported.
     */
    private int m_maximumWordLength;

    /**
     * Filled by the FTConsumer methods of this class, which forward to it, and emptied by
     * processWords.
     */
    private BaseTextIterator m_baseTextIterator;

    //
    // Constructor(s)
    //

    /**
     * Creates a new <tt>FTOutputSequence</tt> instance.
     */
    public FTOutputSequence(QueryRuntime queryRuntime,
            FTLanguage ftLanguage, BitVector bitMask) {
        // The model is supplied up front, so the private constructor runs doInit itself; bounds of
        // 0 and Integer.MAX_VALUE let every word through, and stemming is off.
        this(queryRuntime, ftLanguage, new MixedElementModel(bitMask), false,
                0, Integer.MAX_VALUE);
    }

    /**
     * Creates a new <tt>FTOutputSequence</tt> instance.
     */
    public FTOutputSequence(QueryRuntime queryRuntime,
            FTLanguage ftLanguage, boolean withStemming, int minimumWordLength, int maximumWordLength) throws TLException {
        // The factory must receive this object, which cannot appear in the arguments of this(...),
        // so the model starts as null. The private constructor then skips doInit, and the model is
        // attached by target before initialization.
        this(queryRuntime, ftLanguage, null, withStemming, minimumWordLength, maximumWordLength);
        target(FullTextModelFactory.getDefault(queryRuntime).generate(queryRuntime, this, null));
        doInit();
    }

    private FTOutputSequence(QueryRuntime queryRuntime,
                             FTLanguage ftLanguage, FullTextModel model, boolean withStemming, int minimumWordLength, int maximumWordLength) {
        super(model);

        assert queryRuntime != null :
                "FTOutputSequence(): queryRuntime is null.";

        assert ftLanguage != null :
                "FTOutputSequence(): ftLanguage is null.";

        m_queryRuntime = queryRuntime;
        m_ftLanguage = ftLanguage;
        // The stemmer is fetched once here, so a language without stemming costs nothing per word.
        m_ftStemmer = withStemming ? m_ftLanguage.getStemmer() : null;
        m_textBreak = new TextBreak();
        m_word = new Word();
        m_wordBuffer = new UnsyncStringBuffer();
        m_minimumWordLength = minimumWordLength;
        m_maximumWordLength = maximumWordLength;

        m_propertyAccessor = NullPropertyAccessor.getInstance();
        // Created before doInit, which initializes it with the runtime and language.
        m_baseTextIterator = new SteppedTextIterator(this, this, false);

        // A null model means the public constructor will call doInit after target, because
        // initializing without a model would be premature.
        if (model != null) doInit();
    }

    //
    // Public Method(s)
    //

    /**
     * @see PropertyAccessor#getProperties
     */
    public Iterator<PropertyDefinition> getProperties() {
        return m_propertyAccessor.getProperties();
    }

    /**
     * @see PropertyAccessor#getProperty
     */
    public void getProperty(TypedValue value, QName key) throws TLException {
        m_propertyAccessor.getProperty(value, key);
    }

    /**
     * @see SemanticConsumer#isOfInterest(SemanticInfo)
     */
    public boolean isOfInterest(SemanticInfo info) {
        // Without a listener nothing is of interest, so no semantic info is routed here.
        return m_textListener != null && m_textListener.isOfInterest(info);
    }

    /**
     * @see SemanticConsumer#onSemanticInfo(SemanticInfo,Object)
     */
    public void onSemanticInfo(SemanticInfo info, Object extra) throws TLException {
        if (m_textListener != null)
            m_textListener.onSemanticInfo(info, extra);
    }

    /**
     * @see FTConsumer#markWordBoundary()
     */
    public void markWordBoundary() throws TLException {
        m_baseTextIterator.markWordBoundary();
    }

    /**
     * @see FTConsumer#markSentenceBoundary()
     */
    public void markSentenceBoundary() throws TLException {
        m_baseTextIterator.markSentenceBoundary();
    }

    /**
     * @see FTConsumer#markParagraphBoundary(boolean,NodeLocation)
     */
    public void markParagraphBoundary(boolean isStart, NodeLocation nodeLocation) throws TLException {
        m_baseTextIterator.markParagraphBoundary(isStart, nodeLocation);
    }

    /**
     * @see FTConsumer#markVirtualParagraphBoundary(NodeLocation,QName,boolean)
     */
    public void markVirtualParagraphBoundary(NodeLocation nodeLocation, QName virtualParagraph, boolean isStart) throws TLException {
        m_baseTextIterator.markVirtualParagraphBoundary(nodeLocation, virtualParagraph, isStart);
    }

    /**
     * @see FTConsumer#assign(CharArrayReference,FTQualityModel.Type)
     */
    public void assign(CharArrayReference value, FTQualityModel.Type type)
            throws TLException {
        // Words already buffered in the iterator are delivered before the assignment reaches it,
        // so notifications follow input order.
        m_wordIndex = processWords(m_baseTextIterator, m_wordIndex);

        m_baseTextIterator.assign(value, type);
    }

    /**
     * @see FTConsumer#getWordCount()
     */
    public int getWordCount() {
        return m_baseTextIterator.getWordCount();
    }

    /**
     * @see FTConsumer#desiresLocationInfo()
     */
    public boolean desiresLocationInfo() {
        return m_baseTextIterator.desiresLocationInfo();
    }

    /**
     * @see FTConsumer#beginPlainText(TextModel,QName)
     */
    public void beginPlainText(TextModel textModel, QName qname) {
        m_baseTextIterator.beginPlainText(textModel, qname);
    }

    /**
     * @see FTConsumer#endPlainText()
     */
    public void endPlainText() throws TLException {
        m_baseTextIterator.endPlainText();
    }

    /**
     * @see FTConsumer#desiresQualityMetrics()
     */
    public boolean desiresQualityMetrics() {
        return m_baseTextIterator.desiresQualityMetrics();
    }

    /**
     * @see AbstractFullTextModel#identify(CharArrayReference,PropertyAccessor)
     */
    public void identify(CharArrayReference documentURI, PropertyAccessor propertyAccessor) throws TLException {
        m_propertyAccessor = propertyAccessor;
        super.identify(documentURI, propertyAccessor);
    }

    /**
     * @see AbstractFullTextModel#storeDocument(CharArrayReference,PropertyAccessor)
     */
    public void storeDocument(CharArrayReference documentURI, PropertyAccessor propertyAccessor) throws TLException {
        m_propertyAccessor = propertyAccessor;
        // The listener hears beginDocument before the superclass stores the document; the index is
        // reset only afterwards.
        m_textListener.beginDocument(m_queryRuntime, documentURI, propertyAccessor);

        super.storeDocument(documentURI, propertyAccessor);

        m_wordIndex = 0;
    }

    /**
     * @see AbstractFullTextModel#storeText(int,CharArrayReference,int,boolean)
     */
    public void storeText(int id,
                          CharArrayReference text, int depth, boolean isFinal) throws TLException {
        // The superclass stores the text first, which feeds the iterator through this consumer;
        // the drain that follows then sees the new words.
        super.storeText(id, text, depth, isFinal);

        m_wordIndex = processWords(m_baseTextIterator, m_wordIndex);
    }

    /**
     * @see AbstractFullTextModel#storeCData(int,CharArrayReference,int,boolean)
     */
    public void storeCData(int id,
                           CharArrayReference text, int depth, boolean isFinal) throws TLException {
        super.storeCData(id, text, depth, isFinal);

        m_wordIndex = processWords(m_baseTextIterator, m_wordIndex);
    }

    /**
     * @see AbstractFullTextModel#endDocument()
     */
    public void endDocument() throws TLException {
        // Marking a boundary closes a word still open at the end of the text, so the following
        // drain returns it instead of leaving it buffered.
        m_baseTextIterator.markWordBoundary();

        processWords(m_baseTextIterator, m_wordIndex);

        m_textListener.endDocument();
    }

    /**
     * @see AbstractFullTextModel#setComplete
     */
    public void setComplete() throws TLException {
        super.setComplete();

        // The same flush as at document end: the trailing word is closed and drained, and the
        // updated index is kept.
        m_baseTextIterator.markWordBoundary();

        m_wordIndex = processWords(m_baseTextIterator, m_wordIndex);
    }

    //
    // Accessor(s) / Mutator(s)
    //

    /**
     * Sets callback listener.
     */
    public final void setListener(FullTextListener textListener) {
        m_textListener = textListener;
    }

    /**
     * Returns callback listener.
     */
    public FullTextListener getListener() {
        return m_textListener;
    }

    //
    // Protected Method(s)
    //

    protected final int processWords(WordIterator wordIterator, int wordIndex) throws TLException {
        CharArrayReference word;

        for (word = wordIterator.next(m_textBreak); word != null;
             word = wordIterator.next(m_textBreak)) {
            // At most one of paragraph or sentence start is reported per word, and paragraph takes
            // precedence; the break is reset after reporting.
            if (m_textBreak.isStartOfParagraph()) {
                m_textListener.notifyOfParagraph();
                m_textBreak.reset(true);
            } else if (m_textBreak.isStartOfSentence()) {
                m_textListener.notifyOfSentence();
                m_textBreak.reset(true);
            }
            int length = word.length();
            // Length is checked on the raw token, before normalization; with minimum 3 and maximum
            // 10, "a" at index 0 is skipped and "cat" is reported at index 1.
            if (length >= m_minimumWordLength) {
                if (length <= m_maximumWordLength) {
                    // Normalization writes into the shared buffer, and the Word is loaded from
                    // that result; stemming then works on the Word in place.
                    CharArrayReference normalized = m_ftLanguage.normalize(m_wordBuffer, word);
                    // only do the expensive stemming operation when we know we must
                    m_word.assume(normalized);
                    if (m_ftStemmer != null)
                        m_word.stem(FTComparator.DEFAULT, m_ftStemmer);
                    m_textListener.notifyOfWord(wordIndex, m_word);
                }
            }
            // Advanced for every token, reported or not, so the index reflects position in the
            // document.
            wordIndex++;
        }

        // Callers store this value back into m_wordIndex to continue the count across calls;
        // draining "a cat" from index 0 returns 2.
        return wordIndex;
    }

    //
    // Private Method(s)
    //

    /**
     * Initializes the model and the text iterator.
     */
    private void doInit() {
        // The model is initialized with this object as its consumer, then the iterator is
        // initialized with default tokenizer options and the configured language.
        initialize(m_queryRuntime, this);

        m_baseTextIterator.
                initialize(m_queryRuntime, TokenizerOptions.DEFAULT,
                        m_ftLanguage);
    }
}
