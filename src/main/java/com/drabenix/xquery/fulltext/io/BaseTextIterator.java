/*
 * Turns text into a pull-style word stream with one word of lookahead. model picks a full-text
 * model from the document's custom or content-type property, and recommend can nest further models
 * around it. Subclasses supply findNextWord to cut words. next serves, in order, a word prefetched
 * by hasNext, then the remaining alternatives of an ambiguous boundary, then a fresh word, and it
 * releases the previously returned word once that word is superseded. initialize must set the
 * runtime and language first, since the tokenizer and the model lookup depend on them.
 */
package com.drabenix.xquery.fulltext.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.NullPropertyAccessor;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.BasicTextInfo;
import com.drabenix.xquery.fulltext.FTConsumer;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.language.AmbiguousWordIterator;
import com.drabenix.xquery.fulltext.language.FTTokenizer;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.model.FullTextModel;
import com.drabenix.xquery.fulltext.model.FullTextModelFactory;
import com.drabenix.xquery.fulltext.model.ModelCache;
import com.drabenix.xquery.fulltext.model.NestedFullTextModel;
import com.drabenix.xquery.io.InputSequenceProperties;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.SemanticConsumer;
import com.drabenix.xquery.semantic.SemanticInfo;
import com.drabenix.xquery.streaming.parser.text.TextModel;

/**
 * Implements a text iterator, which includes full-text processing and producing
 * words back to the client through a call to {@link #next} and
 * {@link #hasNext}.
 * 
 */
public abstract class BaseTextIterator
implements WordIterator, FTConsumer
{
	private QueryRuntime				m_queryRuntime;

	private final ModelCache					m_modelCache;

	private FullTextModel						m_fullTextModel;

	/**
	 * Word fetched early by hasNext and handed out by the following call to next.
	 */
	private CharArrayReference					m_savedFromHasNext;

	/**
	 * Most recent word handed out; it is released when the next word is produced or on release.
	 */
	private CharArrayReference					m_lastWordReturned;
	
	protected FTLanguage						m_ftLanguage;

	protected FTTokenizer					m_ftTokenizer;

	protected int								m_wordCount;

	private PropertyAccessor					m_propertyAccessor;

	private CharArrayReference					m_lastContentType;

	/**
	 * Scratch value reused for property reads; anything kept from it is copied first.
	 */
	private final XSString					m_xsString;
	
	private final FullTextModel					m_defaultFullTextModel;

	/**
	 * Alternatives left from the last ambiguous boundary; m_isAmbiguous says whether they are
	 * still being served.
	 */
	private AmbiguousWordIterator< ? super BasicTextInfo >	m_ambiguity;

	private boolean								m_isAmbiguous;

	private SemanticConsumer m_semanticConsumer;
	
	protected BaseTextIterator(
		FullTextModel defaultFullTextModel, PropertyAccessor properties,
		SemanticConsumer consumer )
	{
		m_defaultFullTextModel = defaultFullTextModel;
		// A null accessor is replaced, so refresh can always pass a non-null accessor to model.
		m_propertyAccessor = properties != null
			? properties
			: NullPropertyAccessor.getInstance( );
		m_xsString = new XSString( );
		m_modelCache = new ModelCache( );
		m_fullTextModel = m_defaultFullTextModel;
		m_semanticConsumer = consumer;
	}

	public void refresh( )
	throws TLException
	{
		model( m_propertyAccessor );
	}

	public void initialize( QueryRuntime context, TokenizerOptions options,
		FTLanguage newFTLanguage )
	{
		m_queryRuntime = context;

		// The tokenizer is rebuilt only when a different language instance arrives; passing the
		// same instance again keeps the existing tokenizer.
		if( m_ftLanguage != newFTLanguage )
		{
			m_ftTokenizer = newFTLanguage.newTokenizer( options, false );

			m_ftLanguage = newFTLanguage;
		}
	}
	
	public boolean hasNext( TextBreak textBreak )
	throws TLException
	{
		// Prefetching goes through next, so it also advances the word count and records the word
		// as last returned.
		if( m_savedFromHasNext == null )
		{
			/*
			 * If there is no saved word yet, then attempt to prefetch the next
			 * word.
			 */
			m_savedFromHasNext = next( textBreak );
		}
		else if( m_isAmbiguous )
		{
			// With a word already prefetched and alternatives pending, pending alternatives answer
			// true first, and the flag is cleared once they run out.
			if( m_ambiguity.hasNext( textBreak ) )
				return true;
			else
				m_isAmbiguous = false;
		}
		return m_savedFromHasNext != null;
	}

	public final CharArrayReference next( TextBreak textBreak )
	throws TLException
	{
		/*
		 * Always make sure that archetype is invalidated
		 */
		invalidateArchetype( textBreak );
		
		/*
		 * This token is no longer going to be valid, release it.
		 */
		if( m_lastWordReturned != null && m_lastWordReturned != m_savedFromHasNext )
		{
			// The prefetched word is also the last returned one, so the guard above keeps it alive
			// until it has been handed out.
			m_lastWordReturned.release( );
			m_lastWordReturned = null;
		}

		CharArrayReference word;
		/*
		 * Essentially either the hasNext() routine has pre-fetched a word or we
		 * need to produce an entirely new word to return back to the caller.
		 */
		if( m_savedFromHasNext != null )
		{
			word = m_savedFromHasNext;
			m_savedFromHasNext = null;
			// The prefetch already counted this word; it is counted again below.
			m_wordCount--;
		}
		else if( m_isAmbiguous )
		{
			// Remaining alternatives of an ambiguous boundary are handed out before any new word
			// is cut from the text.
			if( m_ambiguity.hasNext( textBreak ) )
				word = m_ambiguity.next( textBreak );
			else
			{
				m_isAmbiguous = false;
				word = findNextWord( textBreak );
			}
		}
		else
		{
			word = findNextWord( textBreak );
		}

		if( word != null )
		{
			m_lastWordReturned = word;
			m_wordCount++;
		}
		return word;
	}

	public void release( )
	{
		// Whenever a word is prefetched it is the same object as the last returned word, so
		// releasing the latter covers both.
		m_savedFromHasNext = null;
		if( m_lastWordReturned != null )
		{
			m_lastWordReturned.release( );
			m_lastWordReturned = null;
		}
	}
	
	/*
	 * Semantic Consumer Routines
	 */
	
	public boolean isOfInterest( SemanticInfo info )
	{
		return m_semanticConsumer != null ? m_semanticConsumer.isOfInterest( info ) : false;
	}

	public void onSemanticInfo( SemanticInfo info, Object data )
	throws TLException
	{
		if (m_semanticConsumer != null)
			m_semanticConsumer.onSemanticInfo( info, data );
	}
	
	/*
	 * Defaulted FullTextListener Routines
	 */

	public boolean desiresQualityMetrics( )
	{
		return false;
	}

	public boolean desiresLocationInfo( )
	{
		return false;
	}

	public void markVirtualParagraphBoundary( NodeLocation location, QName element, boolean isVirtual )
	throws TLException
	{
		// A virtual boundary is treated as an ordinary paragraph break, with the first flag false.
		markParagraphBoundary( false, location );
	}

	public void markLineBreak( )
	{
	}

	public void beginPlainText( TextModel textModel, QName name )
	{
	}

	public void endPlainText( )
	{
	}

	public boolean recommend( FullTextModelFactory factory, int priority )
	throws TLException
	{
		// If the current model is already compatible with the generated model's class, the
		// generated one is dropped; otherwise the two are nested with the given priority. The
		// answer is always true.
		FullTextModel generated = factory.generate( m_queryRuntime, this, m_modelCache );
		if( !m_fullTextModel.isCompatibleWith( generated.getClass( ) ) )
		{
			m_fullTextModel = new NestedFullTextModel( m_fullTextModel, generated, priority );
			if( generated.hasQualityInformation( ) )
				generated.usingQualityInformation( );
		}
		return true;
	}

	public final void model( PropertyAccessor properties )
	throws TLException
	{
		// A custom model property takes precedence over the original content type.
		properties.getProperty( m_xsString, FullTextModel.CUSTOM );
		if( m_xsString.isEmpty( ) )
			properties.getProperty( m_xsString,
				InputSequenceProperties.ORIGINAL_CONTENT_TYPE );
		
		if( m_xsString.isEmpty( ) )
			m_lastContentType = null;
		else
			m_lastContentType = m_xsString.copy( true );

		// With no content type the default model is chosen, and it is still refreshed below like
		// any other choice.
		if( m_lastContentType == null )
			m_fullTextModel = m_defaultFullTextModel;
		else
		{
			// Looks up the factory by content type using the runtime set in initialize; if no
			// factory is found, the default model is used.
			FullTextModelFactory factory = FullTextModelFactory.getInstance(
				m_queryRuntime, m_lastContentType );

			if( factory != null )
				m_fullTextModel = factory.generate( m_queryRuntime, this,
					m_modelCache );
			else
				m_fullTextModel = m_defaultFullTextModel;
		}

		/*
		 * Make sure the model has produced the proper fulltext model that needs
		 * to be used with this document.
		 */
		m_fullTextModel.refresh( );
	}

	public final int getWordCount( )
	{
		return m_wordCount;
	}

	protected abstract CharArrayReference findNextWord( TextBreak textBreak )
	throws TLException;

	/**
	 * Accesses the full text model used to process the current document.
	 */
	protected final FullTextModel getFullTextModel( )
	{
		return m_fullTextModel;
	}

	protected abstract void invalidateArchetype( TextBreak tb );

	protected final CharArrayReference disambiguate(
		AmbiguousWordIterator< ? super BasicTextInfo > ambiguity,
		TextBreak textBreak )
	throws TLException
	{
		/*
		 * Disambiguate from the given set of ambiguous words
		 */
		CharArrayReference nextWord = ambiguity.next( textBreak );
		// Keeping the iterator and setting the flag makes hasNext and next serve the remaining
		// alternatives before cutting new words.
		m_ambiguity = ambiguity;
		m_isAmbiguous = true;

		return nextWord;
	}

	/**
	 * May be null before any ambiguous boundary, or may still hold an iterator whose alternatives
	 * have run out.
	 */
	protected final AmbiguousWordIterator< ? super BasicTextInfo > getAmbiguity( )
	{
		return m_ambiguity;
	}
}
