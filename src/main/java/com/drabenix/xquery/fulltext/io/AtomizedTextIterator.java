/*
 * Collects text into a growing character buffer and cuts words from it on demand. The boundary
 * marks and assign append to the buffer. bind clears the buffer and pushes a value or input
 * sequence through the current full-text model. findNextWord then walks the buffer from a saved
 * offset using the current language's tokenizer, handing ambiguous boundaries to the inherited
 * disambiguation support.
 */
package com.drabenix.xquery.fulltext.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.ConstructorInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.model.FullTextModel;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.metadata.NodeLocation;

/**
 * 
 * A base class that contains common routines for finding words that may occur
 * in a document of sorts.  Words may be added through routines such as
 * <code>assign()</code> and real text through the walking of an input sequence.
 * In all cases, the rules of word-finding are consistent among the different
 * techniques.
 *
 */
public class AtomizedTextIterator extends BaseTextIterator
{
	private final UnsyncStringBuffer							m_buffer;

	/**
	 * Position in m_buffer where the next word search starts; reset to zero by reset, refresh and
	 * both bind overloads.
	 */
	private int											m_offset;
	
	/**
	 * Descriptors of the constructor and the two bind overloads, by signature, for the code
	 * generation classes.
	 */
	public static final ClassInfo						CLASS 	 		= new ClassInfo( AtomizedTextIterator.class );
	public static final ConstructorInfo					CONSTRUCTOR 	= new ConstructorInfo( CLASS, new Class[]{ PropertyAccessor.class, FullTextModel.class } );
	public static final MethodInfo						BIND_SEQUENCE	= new MethodInfo( CLASS, "bind", InputSequence.class, void.class );
	public static final MethodInfo						BIND_VALUE 		= new MethodInfo( CLASS, "bind", TypedValue.class, void.class );
	
	public AtomizedTextIterator( PropertyAccessor properties, FullTextModel newFullTextModel )
	{
		// No semantic consumer is given, so isOfInterest answers false for this class.
		super( newFullTextModel, properties, null );
		m_buffer = new UnsyncStringBuffer(  );
	}
	
	public void reset( )
	throws TLException
	{
		// Rewinds only the read position and keeps the buffered text, so words are produced again
		// from the start.
		m_offset = 0;
	}
	
	public final void refresh( )
	throws TLException
	{
		super.refresh( );
		m_offset = 0;
	}
	
	protected CharArrayReference findNextWord( TextBreak tb )
	throws TLException
	{
		char[] chars = m_buffer.getArray( );
		int length = m_buffer.length( );
		int start = -1;
		CharArrayReference nextWord = null;
		
		//Keep finding next words till end of string has been reached
		while( nextWord == null && m_offset < length )
		{
			// When no further word start exists, the returned offset is at or past length, which
			// ends the loop and yields null.
			m_offset = m_ftTokenizer.findNextWordStart( tb,chars,m_offset,length );

			if( m_offset < length )
			{
				start = m_offset < length ? m_offset : -1;
				m_offset = m_ftTokenizer.findNextWordEnd( tb,chars,start,length );
				nextWord = m_buffer.getSubSequence( start, m_offset );
				
				// For an ambiguous boundary, the tokenizer's alternatives replace the plain slice:
				// the first is returned here and the rest are served by later next calls.
				if( tb.wasLastWordBoundaryAmbiguous(  ) )
					nextWord = disambiguate( 
						m_ftTokenizer.resolveWordAmbiguity( nextWord, tb, getAmbiguity(  ) ),
						tb );
			}
		}
		return nextWord;
	}

	protected void invalidateArchetype( TextBreak tb )
	{
		tb.invalidateArchetype( );
	}

	public final void markWordBoundary( )
	{
		m_buffer.append( m_ftLanguage.getWordMark( ) );
	}

	public final void markSentenceBoundary( )
	{
		m_buffer.append( m_ftLanguage.getSentenceMark( ) );
	}

	public void markParagraphBoundary( boolean b, NodeLocation location )
	{
		m_buffer.append( m_ftLanguage.getParagraphMark( ) );
	}

	public final void assign( CharArrayReference term, FTQualityModel.Type type )
	{
		m_buffer.append( term );
	}

	public final void bind( TypedValue value )
	throws TLException
	{
		// Clearing the buffer and offset first makes each bind start on fresh text; an empty value
		// leaves the buffer empty, so findNextWord returns null at once.
		m_buffer.clear();
		m_offset = 0;
		if (!value.isEmpty()) {
			getFullTextModel().storeText(1,value,0,true);
		}
	}
	
	public final void bind( InputSequence input )
	throws TLException
	{
		m_buffer.clear();
		m_offset = 0;
		// Selects the model from the sequence's properties before storing into it, so the sequence
		// is handled according to its content type.
		model( input );
		input.storeAll( getFullTextModel(), 0 );
	}
}
