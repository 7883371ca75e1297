/*
 * Streams the words of a bound input sequence as xs:string items, skipping any word found in the
 * current stop-word set. assign() picks a full-text model from the input's item type, then builds
 * a streaming text iterator over it or restarts the existing one. hasNext() and next() share the
 * one-word lookahead m_next, which findNext() fills. assign() must run before next(), hasNext() or
 * a reset. In FullTextFunctions.listWords, setLanguage() is called before assign() and
 * setStopWords() after it.
 */
package com.drabenix.xquery.fulltext.module;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.compile.types.Document;
import com.drabenix.xquery.compile.types.Element;
import com.drabenix.xquery.compile.types.ItemType;
import com.drabenix.xquery.compile.types.SimpleNode;
import com.drabenix.xquery.dynamic.AbstractValueSequence;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.NullFTConsumer;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.io.BaseTextIterator;
import com.drabenix.xquery.fulltext.io.EmptyWordIterator;
import com.drabenix.xquery.fulltext.io.StreamingTextIterator;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.model.FullTextModel;
import com.drabenix.xquery.fulltext.model.FullTextModelFactory;
import com.drabenix.xquery.fulltext.model.MixedElementModel;
import com.drabenix.xquery.fulltext.model.MixedNodeModel;
import com.drabenix.xquery.fulltext.model.PlainTextModel;
import com.drabenix.xquery.fulltext.stopwords.EmptyStopWords;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.InputSequenceProperties;

/**
 * Sequence of the words of a bound input sequence, with stop words skipped.
 */
class WordInputSequence extends AbstractValueSequence {
  /**
   * Set by each assign() before the model is chosen, so getFullTextModel() looks up model
   * factories against the current runtime.
   */
  private QueryRuntime m_queryRuntime;

  /**
   * Stays null until the first assign(); setLanguage() checks for that case, but resetImpl() does
   * not.
   */
  private WordIterator m_wordIterator;

  private FTStopWords m_ftStopWords;
  /**
   * Holds the word returned by the last next(), and also serves as a scratch buffer for property
   * values while getFullTextModel() runs.
   */
  private XSString m_currentWord = new XSString();
  /**
   * One-word lookahead: null means no word has been fetched yet, or the stream is exhausted.
   */
  private CharArrayReference m_next;

  private MixedElementModel m_mixedElementModel;
  private PlainTextModel m_plainTextModel;
  private MixedNodeModel m_mixedNodeModel;
  private InputSequence m_boundSequence;
  private FTLanguage m_ftLanguage = English.getInstance();
  private FullTextModel m_fullTextModel;

  /**
   * Wraps m_textBreak; findNext() points it at each candidate word so the stop-word set can test
   * it.
   */
  private final Word m_word;
  private final TextBreak m_textBreak = new TextBreak();

  WordInputSequence() {
	m_word = new Word(m_textBreak);
	m_ftStopWords = EmptyStopWords.getInstance();
  }

  /** Words are always reported as <code>xs:string</code>. */
  public final ItemType getItemType() {
	return BaseAtomicType.XS_STRING;
  }

  public boolean hasNext() throws TLException {
	// The fetched word is kept in m_next, so a later next() returns this same word instead of
	// skipping past it.
	if (m_next == null) {
	  findNext();
	}
	return m_next != null;
  }

  // ------------------------------------------------------------------------------------------
  // Abstract API
  // ------------------------------------------------------------------------------------------

  /** Implementation of <code>next()</code> I/O interface. */
  public final boolean next() throws TLException {

	// Deallocate the previous node content, if any

	m_currentWord.release();

	// Fetch the next word unless hasNext() has already looked it up.
	boolean rc = false;
	// For example, if hasNext() has already fetched "cat", this branch is skipped and "cat" is
	// attached; clearing m_next afterwards makes the next call fetch a fresh word.
	if (m_next == null) {
	  findNext();
	}
	CharArrayReference next = m_next;
	rc = (next != null);
	if (rc == true) {
	  m_currentWord.attach(next);
	}
	m_next = null;
	return rc;
  }

  /** Implementation of <code>getTypedValue()</code> I/O interface. */
  public final TypedValue getTypedValue() {
	return m_currentWord;
  }

  /** Implementation of <code>storeAll()</code> I/O interface. */
  public final void storeAll(OutputSequence out, int depth) throws TLException {
	// Nothing is written when there is no current word; a positive depth writes it as a text node
	// at that depth.
	if (m_currentWord.isEmpty() == false) {
	  if (depth > 0) {
		out.storeText(1, m_currentWord, depth, true);
	  } else {
		// Forward the text or attribute value as is,
		// without definitive type information.
		out.storeTypedValue(m_currentWord);
	  }
	}
  }

  // ------------------------------------------------------------------------------------------
  // Extended API
  // ------------------------------------------------------------------------------------------

  /**
   * Releases the resources associated with the current word.
   */
  public final void end() {
	m_currentWord.release();
  }

  // ------------------------------------------------------------------------------------------
  // AbstractValueSequence API
  // ------------------------------------------------------------------------------------------

  public final boolean isEmpty() {
	// Reports whether there is a current word, not whether more words remain, so it is true before
	// the first next().
	return m_currentWord.isEmpty();
  }

  protected final void resetImpl() throws TLException {
	// Deallocate the previous node content, if any

	m_currentWord.release();
	m_next = null;
	m_wordIterator.reset();
  }

  // ------------------------------------------------------------------------------------------
  // Public API
  // ------------------------------------------------------------------------------------------

  /** Binds the words of the given sequence. */
  public final void assign(QueryRuntime qr, InputSequence is) throws TLException {
	m_queryRuntime = qr;
	m_next = null;

	if (is.isEmpty() == false) {
	  FullTextModel ftm = getFullTextModel(qr, is);
	  // Reuse needs the same sequence object and model; the EmptyWordIterator check makes a
	  // binding that follows an empty input build a new iterator.
	  if (m_boundSequence == is && m_fullTextModel == ftm
		&& m_wordIterator != EmptyWordIterator.getInstance()) {
		// Same sequence and model: restart the existing iterator.
		m_wordIterator.refresh();
		m_wordIterator.reset();
	  } else {
		// The iterator gets its tokenizer options and current language first, and only then is the
		// model initialized with it.
		m_wordIterator = new StreamingTextIterator(ftm, is, null);
		m_boundSequence = is;
		m_fullTextModel = ftm;
		m_wordIterator.initialize(qr, TokenizerOptions.DEFAULT, m_ftLanguage);
		ftm.initialize(qr, (BaseTextIterator)m_wordIterator);
	  }
	} else {
	  // Empty input binds the shared empty iterator; the previously bound sequence and model are
	  // kept.
	  m_wordIterator = EmptyWordIterator.getInstance();
	}
  }

  public final void setLanguage(QueryRuntime qr, FTLanguage lang) {
	m_ftLanguage = lang;
	if (m_wordIterator != null) {
	  // Passes null options so that only the language changes on an existing iterator; before the
	  // first assign() the language is just stored for use there.
	  m_wordIterator.initialize(qr, null, m_ftLanguage);
	}
  }

  public final void setStopWords(FTStopWords swords) {
	m_ftStopWords = swords;
  }

  // ------------------------------------------------------------------------------------------
  // Private API
  // ------------------------------------------------------------------------------------------

  /** Picks the full-text model matching the item type of the sequence. */
  private FullTextModel getFullTextModel(QueryRuntime rt, InputSequence is)
	throws TLException {
	FullTextModel ftm = null;
	ItemType type = is.getItemType();

	// Text nodes use the plain-text model; other items that are neither documents nor elements use
	// the mixed-node model; documents and elements go to the last branch.
	if (type.matches(SimpleNode.TEXT, false) == true) {
	  if (m_plainTextModel == null) {
		m_plainTextModel = new PlainTextModel();
	  }
	  ftm = m_plainTextModel;
	} else if (
	  type.matches(Document.DOCUMENT_NODE, true) == false
		&& type.matches(Element.ELEMENT, true) == false) {
	  if (m_mixedNodeModel == null) {
		m_mixedNodeModel = new MixedNodeModel();
	  }
	  ftm = m_mixedNodeModel;
	} else {
	  // Cleared so that an empty value after the lookups means neither property was present.
	  m_currentWord.makeEmpty();

	  // Prefer an explicitly requested full-text model,
	  // then the original content type of the sequence.

	  is.getProperty(m_currentWord, FullTextModel.CUSTOM);
	  if (m_currentWord.isEmpty() == true) {
		is.getProperty(m_currentWord, InputSequenceProperties.ORIGINAL_CONTENT_TYPE);
	  }

	  if (m_currentWord.isEmpty() == false) {
		FullTextModelFactory mfactory =
		  FullTextModelFactory.getInstance(m_queryRuntime, m_currentWord);
		if (mfactory != null) {
		  ftm = mfactory.generate(rt, NullFTConsumer.getInstance(), null);
		}
	  }

	  // This fallback covers three cases: no property was found, no factory exists for the value,
	  // or the factory produced nothing.
	  if (ftm == null) {
		if (m_mixedElementModel == null) {
		  m_mixedElementModel = new MixedElementModel();
		}
		ftm = m_mixedElementModel;
	  }
	}

	return ftm;
  }

  /** Advances to the next word that is not a stop word. */
  private void findNext() throws TLException {
	// With "the cat" and "the" as a stop word, the first pass fetches "the", finds it in the set
	// and loops, the second pass stops at "cat", and a null result ends the loop at the end of the
	// stream.
	do {
	  m_next = m_wordIterator.next(m_textBreak);
	  m_word.assume(m_next);
	} while (m_next != null && m_ftStopWords.contains(FTComparator.DEFAULT, m_word) == true);
  }
}
