package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.xquery.fulltext.BasicTextInfo;
import com.drabenix.xquery.fulltext.language.DelegatingFTTokenizer;
import com.drabenix.xquery.fulltext.language.FTTokenizer;

/**	
 * Modifies the basis tokenizer by taking character '*' into account.
 * '*' characters are kept within words: leading '*' characters are included
 * at word beginnings and word ends are moved past '*' characters.
 */
public class BasicWildcardTokenizer extends DelegatingFTTokenizer {
			
	//***********************************************************************************
	public BasicWildcardTokenizer( FTTokenizer tokenizer ) {
		super( tokenizer );
		return;
	}

	/** see {@link DelegatingFTTokenizer#findNextWordStart} */
	public int findNextWordStart( BasicTextInfo textInfo,
				char[] text, int startFrom, int end ) {
		// first search starting from startFrom
		int boundary = super.findNextWordStart( textInfo, text, startFrom, end );
		
		// include preceding '*' characters, but not going lower than startFrom
		boolean backtrack = boundary > startFrom;
		// Never moves below startFrom; e.g. with "ab **cd" searched from 0 and a basic start at 5,
		// the loop stops at 3, so the word begins with "**".
		while ( backtrack ) {
			switch( text[boundary - 1] ) {
				case '*':
					backtrack = --boundary > startFrom;
					break;
				default:
					backtrack = false;
			}
		}
		return boundary;
	}
		
	/** see {@link DelegatingFTTokenizer#findNextWordEnd} */
	public int findNextWordEnd( BasicTextInfo textInfo,
				char[] text, int startFrom, int end ) {
		int boundary = startFrom; // search position and candidate word end
		int wordEnd = startFrom; // end of the word found (can be equal to end)
		boolean search = true;
		while ( search ) {
			// Also reached once the basic tokenizer has returned end, so the word runs to the end
			// of the text.
			if ( boundary == end ) {
				// end of text
				wordEnd = end;
				search = false;
			}
			else {
				boundary = super.findNextWordEnd( textInfo, text, boundary, end );
				
				if ( boundary < end ) {
					// A '*' at the boundary makes the scan go on; e.g. in
					// "ab*cd x" the first end at 2 is passed, and the next search from 3 yields 5.
					if ( text[boundary] == '*' ) {
						// a '*' is kept inside the word; scan past it
						++boundary;
					}
					else {
						// found a word
						wordEnd = boundary;
						search = false;
					}
				}
			}
		}
		return wordEnd;
	}
}
