/*
 * Wraps one FTComparator and forwards every comparison, normalization and option query to it, so
 * holders of this wrapper see whichever comparator was last set through target. The wrapper keeps
 * no state of its own besides the delegate reference. No method checks for null, so a delegate
 * must be set before any forwarding call.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.common.Trie;

/**
	Simple implementation of <code>FTComparator</code> that delegates its
	methods to another <code>FTComparator</code> and allows
	the delegate to be changed at anytime.
**/
public class DelegatingFTComparator implements FTComparator
{
	/**
	 * Protected, so only subclasses or classes in this package can create a wrapper.
	 */
	protected DelegatingFTComparator(FTComparator toDelegateTo)
	{
		m_delegate = toDelegateTo;
	}

	public boolean isDynamic()
	{
		return m_delegate.isDynamic();
	}

	public int getUniqueId()
	{
		return m_delegate.getUniqueId();
	}

	public String getIdentifier()
	{
		return m_delegate.getIdentifier();
	}

	/**
	 * Compares the other comparator against the delegate, not against this wrapper object.
	 */
	public boolean equals(FTComparator other)
	{
		return m_delegate.equals(other);
	}

	public boolean equals(Word word1, Word word2)
	{
		return m_delegate.equals(word1, word2);
	}

	public boolean equals(CharArrayReference word1,
		CharArrayReference word2)
	{
		return m_delegate.equals(word1, word2);
	}

	public boolean equals(char c1, char c2)
	{
		return m_delegate.equals(c1, c2);
	}

	public boolean startsWith(CharArrayReference word1,
		CharArrayReference word2)
	{
		return m_delegate.startsWith(word1, word2);
	}
	
	public boolean endsWith(CharArrayReference word1,
		CharArrayReference word2)
	{
		return m_delegate.endsWith(word1, word2);
	}
	
	public int contains(CharArrayReference word1,
		CharArrayReference word2, int offset)
	{
		return m_delegate.contains(word1, word2, offset);
	}
	
	public FTCollator getCollator()
	{
		return m_delegate.getCollator();
	}

	public FTLanguage getLanguage()
	{
		return m_delegate.getLanguage();
	}

	public FTStemmer getStemmer()
	{
		return m_delegate.getStemmer();
	}
	
	public void normalize(Word word)
	{
		m_delegate.normalize(word);
	}

	public char normalize(char c)
	{
		return m_delegate.normalize(c);
	}

	/**
	 * Returns the delegate's comparator unwrapped, so the result does not follow later target
	 * calls on this wrapper.
	 */
	public FTComparator forCustomComparison(boolean withStemming, boolean withWildcards)
	{
		return m_delegate.forCustomComparison(withStemming, withWildcards);
	}
	
	public int getCaseOption() {
		  return m_delegate.getCaseOption();
	  }

	public int getDiacriticsOption() {
		  return m_delegate.getDiacriticsOption();
	  }
	
	public boolean isWithWildcards()
	{
		return m_delegate.isWithWildcards();
	}

	public boolean isWithStemming() {
		return m_delegate.isWithStemming();
	}

	public boolean matches(Trie trie, Word word,
		Trie.State initialState)
	{
		return m_delegate.matches(trie, word, initialState);
	}
	
	/**
	 * Gives the current delegate itself, which changes after each target call.
	 */
	public final FTComparator getFTComparator()
	{
		return m_delegate;
	}
	
	/**
	 * Later calls are forwarded to the new delegate; calls already running on the old one are
	 * unaffected.
	 */
	public void target(FTComparator toDelegateTo)
	{
		m_delegate = toDelegateTo;
	}
	
	private FTComparator m_delegate;
}
