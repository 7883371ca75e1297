/*
 * Forwards word, sentence, paragraph, document and semantic-info events to an optional
 * FullTextListener. Each forwarding method checks for a null delegate, so a wrapper with no target
 * silently drops events. Language, signaller and reset calls are never forwarded, and indexing is
 * always reported as absent.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Signaller;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.SemanticInfo;

/**
	Simple implementation of <code>FullTextListener</code> that delegates
	most of its methods to another <code>FullTextListener</code> and
	allows the delegate to be changed at any time.
**/
public class DelegatingFullTextListener implements FullTextListener
{
	/**
	 * A wrapper built this way ignores all events until target is called.
	 */
	protected DelegatingFullTextListener()
	{
		this(null);
	}

	protected DelegatingFullTextListener(FullTextListener toDelegateTo)
	{
		m_delegate = toDelegateTo;
	}
	
	public void notifyOfWord(int index, Word word) throws TLException
	{
		if (m_delegate != null)
			m_delegate.notifyOfWord(index, word);
	}

	public void notifyOfSentence() throws TLException
	{
		if (m_delegate != null)
			m_delegate.notifyOfSentence();
	}

	public void notifyOfParagraph() throws TLException
	{
		if (m_delegate != null)
			m_delegate.notifyOfParagraph();
	}

	/**
	 * Not passed to the delegate; a delegate needing a language must be given it directly.
	 */
	public void setLanguage(FTLanguage language)
	{}

	/**
	 * Not passed to the delegate, which keeps whatever signaller it already has.
	 */
	public void setSignaller(Signaller signaller)
	{}	
	
	public void beginDocument(QueryRuntime engine, CharArrayReference uri,
								PropertyAccessor properties)
			throws TLException
	{
		if (m_delegate != null)
			m_delegate.beginDocument(engine, uri, properties);
	}

	public void endDocument()
		throws TLException
	{
		if (m_delegate != null)
			m_delegate.endDocument();
	}
	
	/**
	 * Does not reset the delegate.
	 */
	public void reset()
	{}

	public void markParagraphBoundary(boolean atStart, NodeLocation atNode)
		throws TLException
	{
		if (m_delegate != null)
			m_delegate.markParagraphBoundary(atStart, atNode);
	}
	
	/**
	 * Always false, whatever the delegate would report.
	 */
	public boolean isIndexed()
	{
		return false;
	}

	/**
	 * False when no delegate is set, so no semantic info is requested from an empty wrapper.
	 */
	public boolean isOfInterest(SemanticInfo info)
	{
		return m_delegate != null &&
			m_delegate.isOfInterest(info);
	}

	public void onSemanticInfo(SemanticInfo info, Object value)
		throws TLException
	{
		if (m_delegate != null)
			m_delegate.onSemanticInfo(info, value);
	}
	
	public final FullTextListener getDelegate()
	{
		return m_delegate;
	}
	
	public final void target(FullTextListener toDelegateTo)
	{
		m_delegate = toDelegateTo;
	}
	
	private FullTextListener m_delegate;

}
