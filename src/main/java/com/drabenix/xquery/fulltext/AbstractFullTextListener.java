/*
 * Provides an abstract FullTextListener and SemanticConsumer in which every method either has an
 * empty body or returns false, so a subclass overrides just the callbacks it handles.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Signaller;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.SemanticConsumer;
import com.drabenix.xquery.semantic.SemanticInfo;

public abstract class AbstractFullTextListener implements FullTextListener, SemanticConsumer
{
	
	
	
	public void notifyOfWord(int index, Word word) throws TLException {}
	public void notifyOfSentence() throws TLException {}
	public void notifyOfParagraph() throws TLException {}

		
	
	public void beginDocument(QueryRuntime runtime, CharArrayReference documentURI, PropertyAccessor propertyAccessor) throws TLException {}
	public void endDocument() throws TLException {}		
	public void markParagraphBoundary(boolean distinct, NodeLocation nodeLocation) throws TLException {}
	/**
	 * Declines every semantic info, and onSemanticInfo below ignores whatever it receives, so a
	 * subclass wanting semantic events must override both.
	 */
	public boolean isOfInterest(SemanticInfo info)
	{
		return false;
	}
	
	public void onSemanticInfo(SemanticInfo info, Object data) throws TLException
	{		
	}
	
	
	public void setLanguage(FTLanguage ftLanguage) {}
	public void setSignaller(Signaller signaller) {}
	



	/**
	 * Default of false; a subclass reports true only by overriding.
	 */
	public boolean isIndexed()
	{
		return false;
	}
	
	public void reset() {}

}
