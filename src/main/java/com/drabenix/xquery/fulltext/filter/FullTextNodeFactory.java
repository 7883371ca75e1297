package com.drabenix.xquery.fulltext.filter;

import com.drabenix.xquery.fulltext.highlight.CandidateHighlight;
import com.drabenix.xquery.fulltext.highlight.HighlightScheme;
import com.drabenix.xquery.fulltext.highlight.HighlightedTextTemplate;
import com.drabenix.xquery.io.filter.NodeFactory;
import com.drabenix.xquery.io.filter.template.TextTemplate;

/**
 * Subclasses a default NodeFactory so that a highlighting enhancement may be attached.
 * Note that we use a custom text template and apply highlights in a post-process
 * 
 * 
 */
public class FullTextNodeFactory extends NodeFactory {

	/** the text template created by this factory */
	private HighlightedTextTemplate m_highlightedTextTemplate;

	public FullTextNodeFactory(boolean presuppressEventSequencing) {
		super(presuppressEventSequencing);
	}

	/**
	 * @see com.drabenix.xquery.io.filter.NodeFactory#newTextTemplate(boolean)
	 */
	protected TextTemplate newTextTemplate(boolean supportEventSequencing) {

		// Only the most recently created template is kept. highlight and clear act on that one,
		// and they throw NullPointerException if no template has been created yet.
		m_highlightedTextTemplate =  new HighlightedTextTemplate(supportEventSequencing);
		return m_highlightedTextTemplate;
	}

	/**
	 * Applies the given highlight scheme for the supplied hit to the text
	 * template of this factory.
	 * 
	 * @param hit
	 * @param scheme
	 * @param lengths
	 * @param ca
	 */
	public void highlight(HitStack.Hit hit, HighlightScheme scheme,int[] lengths, CandidateHighlight ca) {
		// The hit is passed last here, unlike in this method's own parameter order.
		m_highlightedTextTemplate.highlight(scheme, lengths,ca, hit);		
	}

	/**
	 * Clears any replaced data ready for a new bust of node replacements
	 */
	public final void clear() {
		m_highlightedTextTemplate.clear();
	}

}
