/*
 * Supplies a base FTConsumer that turns paragraph, sentence and word boundary notifications into
 * calls on overridable mark methods. Everything else gets a no-op or negative default, so
 * subclasses override only what they need.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.xquery.fulltext.model.FullTextModelFactory;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.FullTextConcepts;
import com.drabenix.xquery.semantic.ParagraphInfo;
import com.drabenix.xquery.semantic.SemanticInfo;
import com.drabenix.xquery.streaming.parser.text.TextModel;

public abstract class AbstractFTConsumer implements FTConsumer
{
	
	/**
	 * Identity checks against the three FullTextConcepts boundary constants; any other info is
	 * declined.
	 */
	public boolean isOfInterest(SemanticInfo info)
	{
		return info == FullTextConcepts.PARAGRAPH_BOUNDARY || info == FullTextConcepts.SENTENCE_BOUNDARY || info == FullTextConcepts.WORD_BOUNDARY;		
	}
	
	
	public void onSemanticInfo(SemanticInfo info, Object data) throws TLException
	{
		if(info == FullTextConcepts.PARAGRAPH_BOUNDARY)
		{
			// For PARAGRAPH_BOUNDARY the data must be a ParagraphInfo, or the cast throws
			// ClassCastException.
			final ParagraphInfo paraInfo = (ParagraphInfo) data;
			
			// Virtual paragraphs carry a name and a chunk flag and go to
			// markVirtualParagraphBoundary; real ones pass their distinct-quality flag to
			// markParagraphBoundary.
			if(paraInfo.isVirtual())
				markVirtualParagraphBoundary(paraInfo.getNodeLocation(), paraInfo.getVirtualName(), paraInfo.isForExistingChunk());
			else
				markParagraphBoundary(paraInfo.hasDistinctQuality(), paraInfo.getNodeLocation());
		}
		else if(info == FullTextConcepts.SENTENCE_BOUNDARY)
		{
			markSentenceBoundary();
		}
		else if(info == FullTextConcepts.WORD_BOUNDARY)
		{
			markWordBoundary();
		}
	}

	/**
	 * Empty defaults that onSemanticInfo calls, so overriding one is all a subclass needs to react
	 * to that boundary.
	 */
	public void markWordBoundary() throws TLException {}
	
	public void markSentenceBoundary() throws TLException {}
	
	public void markParagraphBoundary(boolean isDistinct, NodeLocation nodeLocation) throws TLException {}
	
	public void markVirtualParagraphBoundary(NodeLocation nodeLocation, QName virtualName, boolean isForExistingChunk) throws TLException {}
	
	public void assign(CharArrayReference text, FTQualityModel.Type field) throws TLException {}

	/**
	 * -1 is the default for consumers that do not count words.
	 */
	public int getWordCount()
	{
		return -1;
	}

	public boolean desiresLocationInfo()
	{
		return false;
	}
	
	public void beginPlainText(TextModel textModel, QName fullTextTargetName) {}
	
	public void endPlainText() throws TLException {}

	public boolean desiresQualityMetrics()
	{
		return false;
	}
	
	public boolean recommend(FullTextModelFactory fullTextFactory, int wordCount) throws TLException
	{
		return false;
	}
	
}
