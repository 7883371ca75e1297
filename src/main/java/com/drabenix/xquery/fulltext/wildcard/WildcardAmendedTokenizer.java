package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;
import com.drabenix.xquery.fulltext.BasicTextInfo;
import com.drabenix.xquery.fulltext.FTUtility;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.language.Ambiguity;
import com.drabenix.xquery.fulltext.language.AmbiguousWordIterator;
import com.drabenix.xquery.fulltext.language.DelegatingFTTokenizer;
import com.drabenix.xquery.fulltext.language.FTTokenizer;

/**
 * Modifies the basis tokenizer by taking wildcard structures into account:
 * a '.' optionally followed by a quantifier ('*', '+', '?' or '{m,n}') is kept
 * within words, so that word beginnings and ends include such wildcards.
 * 
 */
class WildcardAmendedTokenizer extends DelegatingFTTokenizer {
	
	/*
	 * iterator last used for this
	 */
	private AmbiguousWordIterator<? super BasicTextInfo> m_lastAmbiguity;
		
	/**
	 * @param tokenizer the basic tokenizer to delegate to
	 */
	WildcardAmendedTokenizer( FTTokenizer tokenizer ) {
		super( tokenizer );
		return;
	}
	
	/** see {@link DelegatingFTTokenizer#findNextWordStart} */
	public int findNextWordStart( BasicTextInfo textInfo,
				char[] text, int startFrom, int end ) {
		// first search starting from startFrom
		int boundary = super.findNextWordStart( textInfo, text, startFrom, end );
		
		// now looking for wildcards before boundary, but not going lower than startFrom
		boolean backtrack = boundary > startFrom;
		// Never moves below startFrom; e.g. ".*ab" searched from 0 with a basic start at 2 backs
		// over ".*" to 0.
		while ( backtrack ) {
			switch( text[boundary - 1] ) {
				// At whitespace the word starts at the first '.' after startFrom; e.g. ". ab" from
				// 0 with a basic start at 2 returns 0.
				case '\t':
				case '\n':
				case '\r':
				case ' ':
					// the word starts at the first dot after startFrom, if any
					for ( int p = startFrom; p < boundary; ++p ) {
						if ( text[p] == '.' ) {
							return p;
						}
					}
					return boundary;

				case '*':
				case '+':
				case '?':
					// boundary - 1 > startFrom keeps the '.' at boundary - 2 inside the searched
					// range.
					if ( boundary - 1 > startFrom && text[boundary - 2] == '.' ) {
						// merge with a preceding dot
						boundary -= 2;
						backtrack = boundary > startFrom;
					}
					else {
						backtrack = false;
					}
					break;
					
				case '{':
					// The '{' joins the word only if parseQuantifier accepts the quantifier
					// starting there.
					if ( boundary - 1 > startFrom && text[boundary - 2] == '.' ) {
						// merge with a preceding dot if this is a valid quantifier
						if ( FTUtility.parseQuantifier( text, boundary - 1, end, null ) <= end ) {
							boundary -= 2;
							backtrack = boundary > startFrom;
						}
						else {
							backtrack = false;
						}
					}
					else {
						backtrack = false;
					}
					break;
						
				// A run of dots joins the word as a whole, e.g. "..ab".
				case '.':
					// keep going back over dots
					backtrack = --boundary > startFrom;
					break;
					
				default:
					return boundary;
			}
		}

		return boundary;
	}
	
	/** see {@link DelegatingFTTokenizer#findNextWordEnd} */
	public int findNextWordEnd( BasicTextInfo textInfo,
				char[] text, int startFrom, int end ) {
		int scanFrom = startFrom; // initial search position
		int wordEnd = startFrom; // end of the word found
		int boundary = startFrom; // current boundary candidate (can be equal to end)
		
		boolean search = true;
		while ( search ) {
			if ( boundary == end ) {
				// end of text
				wordEnd = end;
				search = false;
			}
			else {
				boundary = super.findNextWordEnd( textInfo, text, scanFrom, end );

				if ( boundary < end ) {
					char c;
					// A basic end right after a '.' it scanned, as in "b.", is taken at that '.'.
					if ( boundary > scanFrom && text[boundary - 1] == '.' ) {
						--boundary;
					}
					// The basic end counts only if it is not at a '.'.
					if ( text[boundary] != '.' ) {
						// boundary at a normal delimiter; finish searching
						wordEnd = boundary;
						search = false;
					}
					else if ( boundary + 1 < end ) {
						// a word is on at a dot; see what is next
						c = text[boundary + 1];
						// E.g. "ab.*cd x" from 0: the basic end 2 is at '.', followed by '*', so
						// scanning resumes at 4 and the next end, 6, is taken.
						if ( c == '*' || c == '+' || c == '?' ) {
							// skip the dot and its quantifier
							scanFrom = boundary + 2;
						}
						else if ( c == '{' ) {
							// parseQuantifier gives the index just past the '}', or one beyond end when
							// the quantifier is malformed
							int next = FTUtility.parseQuantifier( text, boundary + 1, end, null );
							if ( next <= end ) {
								// skip the dot and its quantifier
								scanFrom = next;
							}
							else {
								// skip the dot
								scanFrom = boundary + 1;
							}
						}
						else {
							// skip the dot
							scanFrom = boundary + 1;
						}
						// wordEnd follows scanFrom, so a wildcard at the very end of the text ends
						// the word at end.
						search = scanFrom < end;
						boundary = scanFrom;
						wordEnd = scanFrom;
					}
					else {
						// last single dot; just move the boundary by 1 to reach 'end' state
						++boundary;
					}
				}
			}
		}
		return wordEnd;
	}
	
	
	/** see {@link DelegatingFTTokenizer#resolveWordAmbiguity} */
	public AmbiguousWordIterator<? super BasicTextInfo> resolveWordAmbiguity(
			CharArrayReference toResolve, BasicTextInfo textInfo, 
			AmbiguousWordIterator<? super BasicTextInfo> reuse ) {

		// the last iterator is reused only when the caller reuses its own
		m_lastAmbiguity = super.resolveWordAmbiguity( toResolve, textInfo,
				reuse != null ? m_lastAmbiguity : null );
		
		TextBreak tb = new TextBreak();
		int prevIndex = 0;
		int index = 0;
		CharArrayReference word = null;
		boolean multiTerm = false;

		// reuse has to be an Ambiguity, or the cast fails.
		Ambiguity<? super BasicTextInfo> mvi = 
			reuse != null 
				? (Ambiguity<? super BasicTextInfo>) reuse
				: new Ambiguity<BasicTextInfo>( getTokenizer() );
			
		try {
			// walk the words of the basic ambiguity; characters between them that
			// are not wildcards ('.' with an optional quantifier) split toResolve into terms
			word = m_lastAmbiguity.next( tb );
			// Each basic word is located in toResolve after the previous one. The gap before it is either
			// wildcards, which are stepped over, or delimiters, each of which closes a term.
			int lastEnd = 0; // end of the previous basic word
			while ( word != null ) {
				int wordIndex = Strings.indexOf( toResolve, lastEnd, word );
				lastEnd = wordIndex + word.length();
				
				while ( index < wordIndex ) {
					if ( toResolve.charAt( index ) == '.' ) {
						if ( ++index < wordIndex ) {
							// move over a quantifier following the dot
							switch ( toResolve.charAt( index ) ) {
								case '*':
								case '+':
								case '?':
									++index;
									break;
									
								case '{':
									// the quantifier's digits are basic words of their own; they are passed
									// over below. A malformed quantifier is left to the delimiter case.
									int next = FTUtility.parseQuantifier( toResolve, index,
										toResolve.length(), null ) - toResolve.getOffset();
									if ( next <= toResolve.length() ) {
										index = next;
									}
									break;
							}
						}
					}
					else {
						// this is a regular ambiguity delimiter
						if ( ! multiTerm ) {
							multiTerm = true;
							mvi.beginModelMultiTerm(); 
						}
						// we ignore empty sub-sequences
						if ( index > prevIndex ) {
							mvi.addMultiTerm( toResolve, prevIndex, index );
						}
						++index;
						prevIndex = index;
					}
				}
				// a word inside a quantifier passed over leaves index where it is
				index = Math.max( index, lastEnd );
				word = m_lastAmbiguity.next( tb );
			}
		}
		catch ( TLException e ) {
			// should not really happen
			assert false : "TLException is raised on I/O error, and since this is pure in-memory it SHOULD NOT happen.";
		}
		
		// With no delimiter, e.g. "ab.*cd" with basic words "ab" and "cd", the whole string is one
		// term, wildcards included.
		if ( ! multiTerm ) {
			mvi.beginModelSingleTerm();
			mvi.endModelSingleTerm( toResolve );
		}
		else {
			// multi-term report
			if ( prevIndex < toResolve.length() ) {
				// still have something to write
				mvi.addMultiTerm( toResolve, prevIndex, toResolve.length() );
			}
			mvi.endModelMultiTerm();
		}
		
		return mvi;
	}
	
	
}
