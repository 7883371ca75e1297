package com.drabenix.xquery.fulltext.module;

import com.drabenix.error.TLException;
import com.drabenix.error.XQueryFullTextException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.common.URI;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTStemmer;
import com.drabenix.xquery.fulltext.FullTextFeatures;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.io.StaticTextIterator;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.language.FTLanguages;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.stopwords.DefaultStopWordsSource;
import com.drabenix.xquery.fulltext.stopwords.EmptyStopWords;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.stopwords.ReferencedStopWordsSource;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.io.EmptySequence;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.java.IteratorInputSequence;
import com.drabenix.xquery.module.BuiltInModule;
import com.drabenix.xquery.module.builtin.CallState;

import java.util.Iterator;

/**
 * Built-in module providing the full-text functions: word listing, atomization
 * (<code>data</code>, <code>data-with-highlights</code>), canonicalization, stemming,
 * language listing and default stop words.
 */
public class FullTextFunctions extends BuiltInModule {
  private static final String MODULE_URI = "xquery:modules:fulltext";

  private static final FullTextFunctions INSTANCE = new FullTextFunctions();
  private static final XSString EMPTY = new XSString();

  // Singleton; the function declarations are loaded from the module descriptor resource
  private FullTextFunctions() {
	super(
	  MODULE_URI, FullTextFunctions.class.getResourceAsStream("xquery_modules_fulltext.xml"));
  }

  /**
   * Creates the per-call state; the <code>data</code> variants get an atomizer,
   * all other functions a word sequence.
   */
  public Object begin(QueryRuntime rt, String lex, QName qName)
	throws TLException {

	if (qName.getLocalName().equals("data")) {
	  return new FTAtomizer(rt, lex);
	} else if (qName.getLocalName().equals("data-with-highlights")) {
	  return new FTAtomizer(rt, lex).includeHighlightsAsMarkup();
	} else {
	  return new CallContext(rt, lex, new WordInputSequence());
	}
  }

  public static FullTextFunctions getInstance() {
	return INSTANCE;
  }

  public static InputSequence listWords(Object context, InputSequence bound)
	throws TLException {
	return listWords(context, bound, EMPTY);
  }

  public static InputSequence listWords(Object context, InputSequence bound, XSString lang)
	throws TLException {
	return listWords(context, bound, lang, EmptySequence.getInstance());
  }

  public static InputSequence listWords(
	Object context, InputSequence bound, XSString lang, InputSequence swords)
	throws TLException {
	CallContext jcontext = (CallContext)context;
	WordInputSequence iseq = (WordInputSequence)jcontext.m_context;

	FTStopWords sw = null;

	if (!lang.isEmpty()) {
	  FTLanguage l = FTLanguages.getLanguage(lang);
	  if (l == null) {
		jcontext.m_queryRuntime.error(
		  XQueryFullTextException.unknownLanguage(lang.toString(), jcontext.m_lexical));
	  } else {
		iseq.setLanguage(jcontext.m_queryRuntime, l);
	  }
	}

	if (swords.isEmpty()) {
	  sw = EmptyStopWords.getInstance();
	} else {
	  StopWordsDefinition def = new StopWordsDefinition();
	  do {
		CharArrayReference path = swords.getTypedValue();
		// Relative stop word locations are resolved against the runtime
		if (URI.isRelative(path)) {
		  URI bu = new URI(jcontext.getQueryRuntime(), path);
		  path = bu.getURI();
		}
		def.add(new ReferencedStopWordsSource(true, path.copy(true)));
	  } while (swords.next() == true);
	  sw = def.compile(jcontext.getQueryRuntime(), FTComparator.DEFAULT);
	}

	iseq.assign(jcontext.m_queryRuntime, bound);
	iseq.setStopWords(sw);
	return iseq;
  }

  public static OutputSequence listLanguages(OutputSequence out) throws TLException {
	QNameTable nt = out.getNameTable();
	QName languageQName = nt.get(null, "language");
	QName nameQName = nt.get(null, "name");
	QName supportedQName = nt.get(null, "is-stemming-supported");
	QName aliasQName = nt.get(null, "alias");
	QName defaultWordQName = nt.get(null, "default-word-break");
	QName defaultSentenceQName = nt.get(null, "default-sentence-break");
	QName defaultParaQName = nt.get(null, "default-paragraph-break");

	XSString strValue = new XSString();
	Iterator<FTLanguage> liter = FTLanguages.iterator();
	int index = 0;
	while (liter.hasNext() == true) {
	  FTLanguage l = liter.next();
	  Iterator<String> aliter = FTLanguages.getIdentifiers(l);
	  assert aliter.hasNext()
		: "FullTextFunctions::listLanguages(): no main alias for language.";
	  out.storeElement(++index, null, languageQName, 0, null, false);
	  strValue.attach(aliter.next());
	  out.storeAttribute(++index, null, nameQName, strValue, 1, null, null, true);
	  out.storeAttribute(
		++index, null, supportedQName,
		XSBoolean.getBoolean(l.isFeatureSupported(FullTextFeatures.STEMMING)), 1, null, null,
		true);
	  while (aliter.hasNext() == true) {
		strValue.attach(aliter.next());
		out.storeElement(++index, null, aliasQName, 1, null, false);
		out.storeText(++index, strValue, 2, true);
	  }
	  out.storeElement(++index, null, defaultWordQName, 1, null, false);
	  strValue.attach(l.getWordSeparator());
	  out.storeText(++index, strValue, 2, true);
	  out.storeElement(++index, null, defaultSentenceQName, 1, null, false);
	  strValue.attach(l.getSentenceSeparator());
	  out.storeText(++index, strValue, 2, true);
	  out.storeElement(++index, null, defaultParaQName, 1, null, false);
	  strValue.attach(l.getParagraphSeparator());
	  out.storeText(++index, strValue, 2, true);
	}
	return out;
  }

  public static OutputSequence defaultLanguage(OutputSequence out) throws TLException {
	QNameTable nt = out.getNameTable();
	QName languageQName = nt.get(null, "language");
	QName nameQName = nt.get(null, "name");
	QName supportedQName = nt.get(null, "is-stemming-supported");
	QName aliasQName = nt.get(null, "alias");
	QName defaultWordQName = nt.get(null, "default-word-break");
	QName defaultSentenceQName = nt.get(null, "default-sentence-break");
	QName defaultParaQName = nt.get(null, "default-paragraph-break");

	int index = 0;
	XSString strValue = new XSString();
	FTLanguage l = English.getInstance();
	Iterator<String> aliter = FTLanguages.getIdentifiers(l);
	assert aliter.hasNext()
	  : "FullTextFunctions::listLanguages(): no main alias for language.";
	out.storeElement(++index, null, languageQName, 0, null, false);
	strValue.attach(aliter.next());
	out.storeAttribute(++index, null, nameQName, strValue, 1, null, null, true);
	out.storeAttribute(
	  ++index, null, supportedQName,
	  XSBoolean.getBoolean(l.isFeatureSupported(FullTextFeatures.STEMMING)), 1, null, null, true);
	while (aliter.hasNext() == true) {
	  strValue.attach(aliter.next());
	  out.storeElement(++index, null, aliasQName, 1, null, false);
	  out.storeText(++index, strValue, 2, true);
	}
	out.storeElement(++index, null, defaultWordQName, 1, null, false);
	strValue.attach(l.getWordSeparator());
	out.storeText(++index, strValue, 2, true);
	out.storeElement(++index, null, defaultSentenceQName, 1, null, false);
	strValue.attach(l.getSentenceSeparator());
	out.storeText(++index, strValue, 2, true);
	out.storeElement(++index, null, defaultParaQName, 1, null, false);
	strValue.attach(l.getParagraphSeparator());
	out.storeText(++index, strValue, 2, true);

	return out;
  }

  public static OutputSequence stem(Object context, OutputSequence out, InputSequence in)
	throws TLException {
	CallContext jcontext = (CallContext)context;
	FTLanguage l = English.getInstance();
	stem(jcontext, out, in, l);
	return out;
  }

  public static OutputSequence stem(Object context, OutputSequence out, InputSequence in, XSString lang)
	throws TLException {
	CallContext jcontext = (CallContext)context;
	FTLanguage l = null;

	if (lang.isEmpty() == true) {
	  l = English.getInstance();
	} else {
	  l = FTLanguages.getLanguage(lang);
	  if (l == null) {
		jcontext.m_queryRuntime.error(
		  XQueryFullTextException.unknownLanguage(lang.toString(), jcontext.m_lexical));
		l = English.getInstance();
	  }
	}

	stem(jcontext, out, in, l);
	return out;
  }

  /** Releases the per-call state. */
  public void end(Object context) throws TLException {
	((CallState)context).release();
  }

  /** Tests whether two language names denote the same language. */
  public static XSBoolean sameLanguage(XSString language1, XSString language2) {
	FTLanguage l1 = FTLanguages.getLanguage(language1);
	FTLanguage l2 = FTLanguages.getLanguage(language2);
	if (l1 == null || l2 == null) {
	  return XSBoolean.getBoolean(
		l1 == l2 && language1.toString().equals(language2.toString()));
	}
	return XSBoolean.getBoolean(l1 == l2);
  }

  /**
   * Returns an input sequence containing the stop words associated
   * with the <code>English</code> FT language.
   */
  public static InputSequence getDefaultStopWords(Object context)
	throws TLException {
	CallContext jcontext = (CallContext)context;
	FTLanguage l = English.getInstance();
	return getDefaultStopWords(jcontext.m_queryRuntime, l);
  }

  /**
   * Returns an input sequence containing the stop words associated
   * with the <code>lang</code> FT language.
   */
  public static InputSequence getDefaultStopWords(Object context, XSString lang)
	throws TLException {
	FTLanguage l = null;
	if (lang.isEmpty() == true) {
	  l = English.getInstance();
	} else {
	  l = FTLanguages.getLanguage(lang);
	}
	CallContext jcontext = (CallContext)context;
	if (l == null) {
	  jcontext.m_queryRuntime.error(
		XQueryFullTextException.unknownLanguage(lang.toString(), jcontext.m_lexical));
	  l = English.getInstance();
	}
	return getDefaultStopWords(jcontext.m_queryRuntime, l);
  }

  // ------------------------------------------------------------------------------------------
  // Private API
  // ------------------------------------------------------------------------------------------

  /** Tokenizes every input item and writes the stem of each word. */
  private static void stem(
	CallContext jcontext, OutputSequence out, InputSequence in, FTLanguage lang)
	throws TLException {
	if (!in.isEmpty()) {
	  WordInputSequence iseq = (WordInputSequence)jcontext.m_context;

	  FTComparator ctx = FTComparator.DEFAULT;
	  FTStemmer stemmer;
	  // The stemmer is cached per language in the call state
	  if (jcontext.m_context2 != lang) {
		FTLanguage l = lang;
		stemmer = lang.getStemmer();
		jcontext.m_context2 = l;
		jcontext.m_context3 = stemmer;
	  } else {
		stemmer = (FTStemmer)jcontext.m_context3;
	  }

	  if (jcontext.m_xsString == null) {
		jcontext.m_xsString = new XSString();
	  }
	  XSString cw = jcontext.m_xsString;
	  do {
		iseq.assign(jcontext.m_queryRuntime, in);
		while (iseq.next() == true) {
		  cw.attach(stemmer.stem(ctx, iseq.getTypedValue()));
		  out.storeTypedValue(cw);
		  cw.release();
		}
	  } while (in.next() == true);
	}
  }

  public static InputSequence getDefaultStopWords(QueryRuntime qr, FTLanguage l)
	throws TLException {

	DefaultStopWordsSource swsrc = new DefaultStopWordsSource(true, qr);
	return new IteratorInputSequence(qr, swsrc.iterator(qr, l), new XSString(), false);
  }

  public static OutputSequence data(Object context, OutputSequence out, InputSequence in)
	throws TLException {
	FTAtomizer mod = (FTAtomizer)context;
	mod.model(in);
	mod.target(out, 0);
	if (in.isEmpty() == false) {
	  do {
		in.storeAll(mod, 0);
	  } while (in.next() == true);
	}
	mod.setComplete();
	return out;
  }

  public static OutputSequence data(Object context, OutputSequence out, InputSequence in, XSString lang)
	throws TLException {
	FTAtomizer atomizer = (FTAtomizer)context;
	FTLanguage ctxlang = atomizer.getLanguage();

	FTLanguage language;
	if (lang.isEmpty() == true) {
	  language = English.getInstance();
	} else {
	  language = FTLanguages.getLanguage(lang);
	  if (language == null) {
		atomizer.getQueryRuntime().error(
		  XQueryFullTextException.unknownLanguage(lang.toString(), atomizer.getExpression()));
	  }
	}
	// Re-associate only when the requested language is not compatible with the current one
	if (language != null && ctxlang.isCompatibleWith(language) == false) {
	  atomizer.associate(language);
	}

	return data(context, out, in);
  }

  public static OutputSequence data(
	Object context, OutputSequence out, InputSequence in, XSString lang, XSString word,
	XSString sentence, XSString paragraph)
	throws TLException {
	FTAtomizer atomizer = (FTAtomizer)context;
	FTLanguage ctxlang = atomizer.getLanguage();

	FTLanguage language;
	if (lang.isEmpty() == true) {
	  language = English.getInstance();
	} else {
	  language = FTLanguages.getLanguage(lang);
	  if (language == null) {
		atomizer.getQueryRuntime().error(
		  XQueryFullTextException.unknownLanguage(lang.toString(), atomizer.getExpression()));
	  }
	}

	// Re-associate only when the requested language is not compatible with the current one
	if (language != null && ctxlang.isCompatibleWith(language) == false) {
	  atomizer.associate(language);
	}
	atomizer.getLanguage().setBreaks(word, sentence, paragraph);

	return data(context, out, in);
  }

  public static XSString canonicalize(Object context, XSString out, XSString s)
	throws TLException {
	/* same as 'canonicalize(context, out, s, true, null);' */
	return canonicalize(context, out, s, XSBoolean.TRUE, null);
  }

  /**
   * Builds the canonical form: the input text, the (stemmed, normalized) words
   * separated by '|', and a hash of the words, with \u0006 between the parts.
   */
  public static XSString canonicalize(Object context, XSString out, XSString s, XSBoolean stemOn, XSString lang)
	throws TLException {

	assert context instanceof CallContext;
	assert out != null;
	assert s != null;
	assert stemOn != null;

	// Empty input yields an empty result.
	if (s.isEmpty()) {
	  out.makeEmpty();
	} else {

	  CallContext jcontext = (CallContext)context;
	  QueryRuntime qr = jcontext.getQueryRuntime();

	  if (jcontext.m_context2 == null) {
		jcontext.m_context2 = new StaticTextIterator(CharArrayReference.NULL_REFERENCE);
		jcontext.m_context3 = new UnsyncStringBuffer((s.length() << 1) + 10);
	  }
	  StaticTextIterator iter = (StaticTextIterator)jcontext.m_context2;
	  UnsyncStringBuffer sb = (UnsyncStringBuffer)jcontext.m_context3;
	  UnsyncStringBuffer vault = new UnsyncStringBuffer();

	  FTLanguage lng;
	  if (lang == null || lang.isEmpty()) {
		lng = English.getInstance();
	  } else {
		lng = FTLanguages.getLanguage(lang);
		if (lng == null) {
		  qr.error(
			XQueryFullTextException.unknownLanguage(lang.toString(), jcontext.getExpression()));
		  lng = English.getInstance();
		}
	  }

	  boolean stem = stemOn.isEmpty() || stemOn.getBooleanValue();
	  FTStemmer stemmer = null;
	  if (stem) {
		stemmer = lng.getStemmer();
	  }

	  int hashcode = 0;
	  boolean first = true;
	  TextBreak tbrk = new TextBreak();
	  sb.clear();
	  sb.append(s);
	  sb.append('\u0006');

	  iter.initialize(qr, TokenizerOptions.DEFAULT, lng);
	  iter.bind(s);
	  while (iter.hasNext(tbrk) == true) {
		if (first == true) {
		  first = false;
		} else {
		  sb.append('|');
		}
		CharArrayReference word = iter.next(tbrk);
		if (stem) {
		  word = stemmer.stem(FTComparator.DEFAULT, word);
		}
		word = lng.normalize(vault, word);
		sb.append(word);
		hashcode = hashcode ^ word.hashCode();
	  }

	  sb.append('\u0006');
	  sb.append(java.lang.Math.abs(hashcode));
	  out.attach(sb);
	}

	return out;
  }

  /** Per-call state of the module's functions. */
  private static final class CallContext implements CallState {

	private XSString m_xsString;

	private final String m_lexical;
	private final QueryRuntime m_queryRuntime;
	private final Object m_context;
	private Object m_context2;

	private Object m_context3;

	/**
	 *
	 * @param qr
	 *     the query runtime of the call.
	 * @param lexical
	 *     a reference to the lexical representation of the function invocation.
	 *     Used for producing better error messages.
	 * @param context
	 *     the word sequence used by the call.
	 */
	private CallContext(QueryRuntime qr, String lexical, Object context) {
	  m_queryRuntime = qr;
	  m_lexical = lexical;
	  m_context = context;
	}

	public final QueryRuntime getQueryRuntime() {
	  return m_queryRuntime;
	}

	public final String getExpression() {
	  return m_lexical;
	}

	/** CallState interface */
	public final void release() {
	  if (m_xsString != null) {
		m_xsString.release();
		m_xsString = null;
	  }
	}
  }
}
