package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.xquery.fulltext.DelegatingFTComparator;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.Word;

/**
 * It is actually a wrapper over the comparator passed
 * to provide wildcard equation on top of normal FTComparaions.
 * 
 */
public class WildcardComparator extends DelegatingFTComparator {
	
	private FTLanguage m_ftLanguage;

	/**
	 * @param comparator the comparator to delegate to
	 */
	public WildcardComparator( FTComparator comparator ) {
		super( comparator );
		// The amended language hands out tokenizers that keep wildcard structures inside words.
		m_ftLanguage= new WildcardAmendedLanguage( comparator.getLanguage() );
	}
	
	/** see {@link DelegatingFTComparator#equals(Word,Word)}*/
	public boolean equals( Word w1, Word w2 ) {
		// w2 is the pattern, and its WildcardMatch decides. The match gets the delegate, so its
		// own comparisons are plain ones.
		return w2.getWildcardMatch().match( getFTComparator(), w1, w2 );
	}
	
	/** see {@link FTComparator#isWithWildcards()} */
	public boolean isWithWildcards() {
		return true;
	}
	
	/** see {@link FTComparator#getLanguage()} */
	public FTLanguage getLanguage() {
		return m_ftLanguage;
	}

	/** see {@link FTComparator#equals(FTComparator)}*/
	public boolean equals( FTComparator comparator ) {
		// Both the amended language and the delegate have to be equal.
		return comparator instanceof WildcardComparator
			&& ((WildcardComparator) comparator).m_ftLanguage.equals( m_ftLanguage )
			&& ((WildcardComparator) comparator).getFTComparator().equals( getFTComparator() );
	}
}
