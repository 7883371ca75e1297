/*
 * A stop words source named by a URI, which works in one of two ways. If the URI starts with
 * "xquery:fulltext:stopwords:", it is algorithmic: getAlgorithm fetches a ready-made FTStopWords
 * from the static registry in StopWordsSource. Otherwise iterator() resolves the URI to a document
 * through URIManager candidates and runs a fixed XQuery over it. That query returns the word
 * strings whose words element has no xml:lang or matches the requested language. serialize and
 * deserialize store only the URI, and StopWordsDefinition rebuilds the rest from the registered
 * factory id and the inclusive flag.
 */
package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.ExternalVariable;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.framework.ExternalVariableFactory;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.io.ProxiedIOSequence;
import com.drabenix.xquery.io.QueryIOException;
import com.drabenix.xquery.io.URIManager;
import com.drabenix.xquery.java.InputSequenceIterator;

import java.util.Iterator;

public class ReferencedStopWordsSource extends StopWordsSource {
	/**
	 * The factory is stored in the shared factory table when the class is initialized. The
	 * returned index is what StopWordsDefinition writes out, and later uses to create an instance
	 * before deserialize restores its URI.
	 */
	public static final int ID = getUniqueId(new StopWordsSourceFactory() {
		public final StopWordsSource create(boolean isInclusive) {
			return new ReferencedStopWordsSource(isInclusive);
		}
	});
	
	/**
	 * Owned by this source; overrideURI releases the previous value before replacing it.
	 */
	private CharArrayReference m_uri;
	private boolean m_isAlgorithmic;
	private static final QName LANGUAGE = new QName(null, "language");
	/**
	 * The external $language variable is bound on each call by the one-element variable iterator
	 * built in iterator().
	 */
	private static final String STOP_WORDS_QUERY = 
		"import module namespace ft = 'xquery:modules:fulltext';\ndeclare variable $language as xs:string external;\n" +
		"//words[ empty(@xml:lang) or ft:same-language(@xml:lang,$language) ]/word/string()";

	private static final String ALGORITHMIC_URI_IDENTIFIER = "xquery:fulltext:stopwords:";
	
	public ReferencedStopWordsSource(boolean isInclusive) {
		this(isInclusive, null);
	}
	
	public ReferencedStopWordsSource(boolean isInclusive, CharArrayReference uri) {
		super(isInclusive);
		if (uri != null) {
			overrideURI(uri);
		}
	}
	
	/**
	 * <p>Constructs an inclusive stop words source for the given URI.</p>
	 */
	public ReferencedStopWordsSource(String identifier) {
		super(true);
		overrideURI(new CharString(identifier));
	}

	public int getUniqueId() {
		return ID;
	}

	public void serialize(UnsyncStringBuffer buffer) {
		assert m_uri.length() < Character.MAX_VALUE;
		
		buffer.append((char) m_uri.length());
		buffer.append(m_uri);
	}

	public int deserialize(final String serialized, int position) {
		char length = serialized.charAt(position);
		// The URI starts right after the length char, and the returned index points just past it:
		// a length of 3 read at position 10 covers 11 to 13 and returns 14.
		overrideURI(new CharString(serialized, ++position, length));
		return position + length;
	}

	public Iterator<CharArrayReference> iterator(QueryRuntime runtime, FTLanguage language) throws TLException {
		// Algorithmic sources have no document to query; StopWordsDefinition.compile calls
		// getAlgorithm for them instead.
		assert !isAlgorithmic();
		
		XQueryEngine engine = runtime.getXQueryEngine();
		
		ProxiedIOSequence output = new ProxiedIOSequence(runtime);
		output.create(null, 7, 1, false);
		output.includeMetaNode(0, 0);		
		output.start();
		
		final FTLanguage ftLanguage = language;
		// Yields exactly one binding of $language to the language's default identifier, or none
		// when language is null.
		Iterator variables = new Iterator<ExternalVariable>() {
			private FTLanguage language = ftLanguage;
			
			public final boolean hasNext() {
				return language != null;
			}
			
			public final ExternalVariable next() {
				ExternalVariable impl =
					ExternalVariableFactory.create(LANGUAGE, ImmutableSequenceType.ONE_STRING,
							new XSString(ftLanguage.getDefaultIdentifier()), false);
				language = null;
				return impl;
			}

			public final void remove() {
				throw new UnsupportedOperationException("Iterator.remove()");
			}
		};
		// The query writes its results into output, and the returned iterator then reads words
		// back from it.
		engine.xquery(output, STOP_WORDS_QUERY, getSource(runtime), variables);
				
		return new InputSequenceIterator(runtime, output, 48).blockConversion();
	}

	public boolean isAlgorithmic() {
		return m_isAlgorithmic;
	}
	
	public FTStopWords getAlgorithm() throws TLException {
		FTStopWords algorithm = getAlgorithm(m_uri);
		if (algorithm == null)
			throw QueryIOException.uriNotLoaded(null, m_uri.toString());
		return algorithm;
	}

	protected final boolean isURIInitialized() {
		return m_uri != null;
	}

	protected Queriable getSource(QueryRuntime runtime) throws TLException {
    	Queriable source = null;
		// Tries each candidate mapped from m_uri and stops at the first one that is a document and
		// is available; a candidate that throws is skipped.
		for (Iterator i = URIManager.lookup(m_uri); i.hasNext(); ) {
			try {
				source = runtime.getQueriable((CharArrayReference) i.next());
				if (source.isDocument(runtime) && source.documentExists(runtime, null).isDocAvailable()) {
					break;
				}
			} catch (TLException e) {
				// failed, try next
			}
		}
		// If no candidate produced a queriable, m_uri itself is queried directly.
		if (source == null) {
			source = runtime.getQueriable(m_uri);
		}
		return source;
	}
	
	private void overrideURI(CharArrayReference uri) {
		if (m_uri != null) {
			m_uri.release();
			m_uri = null;
		}
		m_uri = uri;
		// For example "xquery:fulltext:stopwords:languages:latin" is algorithmic, while
		// "words.xml" is not.
		m_isAlgorithmic =
			Strings.equalsSubsequence(uri, 0, ALGORITHMIC_URI_IDENTIFIER.length(), ALGORITHMIC_URI_IDENTIFIER);
	}
}
