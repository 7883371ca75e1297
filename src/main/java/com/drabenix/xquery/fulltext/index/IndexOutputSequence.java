package com.drabenix.xquery.fulltext.index;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.DelegatingOutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.io.PropertyDefinition;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.BasicTextInfo;
import com.drabenix.xquery.fulltext.FullTextIterator;
import com.drabenix.xquery.fulltext.io.SteppedTextIterator;
import com.drabenix.xquery.fulltext.model.MixedNodeModel;

import java.util.Iterator;

/**
 * An output sequence that drives full-text iteration of stored text and answers property queries
 * for the current document.
 */
public abstract class IndexOutputSequence < E extends BasicTextInfo > extends
	DelegatingOutputSequence implements PropertyAccessor
{
	private PropertyAccessor				m_propertyAccessor;

	private final SteppedTextIterator	m_base;

	private FullTextIterator< E >		m_iterator;

	protected IndexOutputSequence( QueryRuntime runtime, E textInfo )
	{
		super( NullOutputSequence.getInstance( ) );
		
		/*
		 * Use the base implementation as a driver for the full-text iteration
		 * process. As tokens are produced, they are forwarded back to the 
		 * current instance for processing.
		 */
		
		m_base = new SteppedTextIterator( new MixedNodeModel( ), this, true );
		
		/*
		 * Allocate a pipeline of text iterators that will be used to process
		 * nested elements and will terminate with the current instance
		 * processing terms.
		 */
		
		m_iterator = getIterator( null );
	}
	
	/**
	 * document is called before model so subclasses see the name before the properties are
	 * installed and the iterator is refreshed. The method is final so this order always holds.
	 */
	public final void identify( CharArrayReference name,
		PropertyAccessor properties ) 
	throws TLException
	{
		document( name );
		model( properties );
		super.identify( name, properties );
	}

	/**
	 * Same ordering as identify: name first, then properties, then delegation.
	 */
	public final void storeDocument( CharArrayReference name,
		PropertyAccessor properties ) 
	throws TLException
	{
		document( name );
		model( properties );
		super.storeDocument( name, properties );
	}
	
	public final void storeText( int node, CharArrayReference text, int level,
		boolean complete )
	throws TLException
	{
		super.storeText( node, text, level, complete );
	}

	public Iterator< PropertyDefinition > getProperties( )
	{
		// Until a document has supplied properties, none are reported.
		return m_propertyAccessor != null ? m_propertyAccessor.getProperties( )
			: PropertyAccessor.NO_PROPERTIES;
	}

	public void getProperty( TypedValue value, QName name )
	throws TLException
	{
		// With no accessor, the value is emptied, so callers see the property as absent.
		if( m_propertyAccessor != null )
			m_propertyAccessor.getProperty( value, name );
		else
			value.makeEmpty( );
	}
	
	/**
	 * Derived implementations must provide a term iterator that is suitable for
	 * processing the terms of the index. The provided term iterator forwarding 
	 * property is used to chain together multiple iterators for processing text
	 * of nested elements.
	 */
	protected abstract FullTextIterator<E> getIterator( FullTextIterator< ? super E > forwarding );

	/**
	 * Invoked when the document being processed has been identified by the
	 * URI and the properties of the document are available.  This method will be
	 * called before the document is begun.
	 */
	protected abstract void document( CharArrayReference name )
	throws TLException;
	
	/**
	 * Invoked when the document has been opened for processing.
	 */
	
	protected void model( PropertyAccessor properties )
	throws TLException
	{
		// Stored before the refresh, so any property reads through this object during the refresh
		// see the new document's values.
		m_propertyAccessor = properties;
		m_iterator.refresh( );
		
		target( null );
	}
}
