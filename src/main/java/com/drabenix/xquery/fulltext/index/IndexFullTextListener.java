package com.drabenix.xquery.fulltext.index;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.types.XSDateTime;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.common.URI;
import com.drabenix.xquery.common.URL;
import com.drabenix.xquery.fulltext.AbstractFullTextListener;
import com.drabenix.xquery.io.InputSequenceProperties;
import com.drabenix.xquery.semantic.Concepts;
import com.drabenix.xquery.semantic.SemanticInfo;

import java.util.Date;

/**
 * 
 * Intercepts terms as they are produced from the tokenizer during the indexing
 * process and converts them into index terms suitable for ingestion into
 * the full-text index
 */
public class IndexFullTextListener extends AbstractFullTextListener
{
	
	private final XSDateTime	m_dateTime	= new XSDateTime( );
	
	private final XSString		m_string	= new XSString( );

	protected IndexFullTextListener( )
	{
	}

	/**
	 * Reads document metadata from the properties before any terms arrive; each value is passed on
	 * only when it is present.
	 */
	public void beginDocument( QueryRuntime runtime, CharArrayReference name,
		PropertyAccessor properties )
	throws TLException
	{
		// A domain is set only when the name resolves to a URL.
		URL url = URI.resolve( runtime, name );
		if( url != null )
		{
			setDomain( url.getHost( ) );
		}
		
		// m_string is shared by several properties and is emptied before each read, so the
		// emptiness test reflects only that property.
		m_string.makeEmpty( );
		properties.getProperty( m_string, InputSequenceProperties.ORIGINAL_CONTENT_TYPE );
		if( !m_string.isEmpty( ) )
			setFileType( m_string );
		
		m_dateTime.makeEmpty( );
		properties.getProperty( m_dateTime, InputSequenceProperties.LAST_UPDATE_TIME );
		// The value from getDateTime is given to Date, which takes milliseconds since the epoch.
		if( !m_dateTime.isEmpty( ) )
			setLastModifiedDate( new Date( m_dateTime.getDateTime( ) ) );

		m_string.makeEmpty( );
		properties.getProperty( m_string, InputSequenceProperties.ANNOTATION );
		if( !m_string.isEmpty( ) )
			setAnnotation( m_string );
		
		m_string.makeEmpty( );
		properties.getProperty( m_string, InputSequenceProperties.GROUPID );
		if( !m_string.isEmpty( ) )
			setGroupId( m_string );
	}

	/**
	 * Titles are the only semantic info requested, and onSemanticInfo relies on this when it casts
	 * the data to CharArrayReference.
	 */
	public boolean isOfInterest( SemanticInfo info )
	{
		return info == Concepts.TITLE;
	}
	
	public void onSemanticInfo( SemanticInfo info, Object data )
	throws TLException
	{
		if( info == Concepts.TITLE )
			setTitle( (CharArrayReference) data );
	}

	/**
	 * Sets the title of the document in the index.
	 */
	public void setTitle( CharArrayReference title )
	throws TLException
	{
	}

	/**
	 * Sets the file type of the document in the index. For a text document this
	 * could be .doc, .pdf, .html etc
	 */
	public void setFileType( CharArrayReference fileType )
	{
	}

	/**
	 * Sets the Domain of the document in the index.
	 */
	public void setDomain( CharArrayReference location )
	{
	}

	/**
	 * Sets the Date that the document was last modified in the index.
	 */
	public void setLastModifiedDate( Date lastModified )
	{
	}

	/**
	 * Sets the annotation of the document in the index.
	 */
	public void setAnnotation( CharArrayReference s )
	{
	}
	
	/**
	 * Sets the GroupId of a Document in the Index.
	 */	
	public void setGroupId( CharArrayReference s )
	{
	}

	public void notifyOfTag(CharArrayReference s)
	{
	}
}
