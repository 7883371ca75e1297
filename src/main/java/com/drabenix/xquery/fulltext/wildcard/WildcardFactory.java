package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.regexp.category.AllCharacterCategory;
import com.drabenix.util.regexp.node.CategoryNode;
import com.drabenix.util.regexp.node.CharNode;
import com.drabenix.util.regexp.node.RegularNode;
import com.drabenix.util.regexp.node.SequenceNode;
import com.drabenix.xquery.fulltext.FTUtility;

/**
 * This is used to create the WildcardMatch objects from pattern strings, 
 * taking into account that sometimes optimizable structure can be derived.
 * 
 */
public final class WildcardFactory {
	
	private WildcardFactory() {
		// block
	}
	
	/**
	 * This is used to create a WildcardMatch object from PEX data.
	 * NOTE: this needs and expects preprocessing of the pattern-- if there are errors
	 * the results can be unpredictable. 
	 * 
	 * @param pattern expected to be already preprocessed before calling this
	 * @return the WildcardMatch, or null if a quantifier has nothing to apply to
	 */
	public static WildcardMatch create( CharArrayReference pattern ) {
		SequenceNode toMatch = new SequenceNode();
		RegularNode lastNode = null; // the node we can quantify with {m,n}
		// variables to assign as {n,m} later
		int length = pattern.length();
		// nm is shared by all quantifiers. '{' relies on parseQuantifier to fill it, and a
		// negative entry marks a malformed quantifier.
		int[] nm = new int[2];
		
		boolean any = false; // '.' encountered
		int anyCounter = 0; // number of '.' encountered
		boolean filtered = false; // a literal character encountered
		int anyIndex = -1; // index of the first '.'
		int trailingAny = -1; // the part after the first '.' and its quantifier starts from
		
		// building a regular tree for the match
		for ( int p = 0; p < length; p++ ) {
			char c = pattern.charAt( p );
			switch ( c ) {
				case '.':
					if ( ! any ) {
						// remember the first '.'
						anyIndex = p;
						// This is moved past the quantifier below; e.g. ".{1,2}ab" ends with
						// trailingAny at 6, so the fragment is "ab".
						trailingAny = p + 1;
					}
					++anyCounter;
					any = true;
					lastNode = new CategoryNode( AllCharacterCategory.getInstance() );
					toMatch.add( lastNode );
					continue;
					
				case '*':
					nm[0] = 0;
					nm[1] = Integer.MAX_VALUE;
					break;
					
				case '+':
					nm[0] = 1;
					nm[1] = Integer.MAX_VALUE;
					break;
					
				case '?':
					nm[0] = 0;
					nm[1] = 1;
					break;

				// {n}, {n,}, {,n} not allowed and raise error at pre-processing
				case '{':
					// parse {m,n} into nm; p continues after the quantifier
					p = FTUtility.parseQuantifier( pattern, p, length, nm ) - 1;
					break;
					
				default:
					// this is regular character, we simply add it to the list
					toMatch.add( new CharNode( c ) );
					// A literal clears lastNode, so a quantifier right after it, as in "a*", makes
					// create return null.
					lastNode = null;
					filtered = true;
					continue;
			}
			
			if ( lastNode == null || nm[0] < 0 || nm[1] < 0 ) {
				// these can occur (at least) in two cases
				// [*] or [.??], since there is no previous character at this position
				// [.{,n}] with missing number, or the next was not a closing
				return null;
			}
			
			// the quantifier belongs to the first '.'
			if ( anyCounter == 1 ) {
				// the trailing part starts after the quantifier
				trailingAny = p + 1;
			}
			lastNode.setMinimum( nm[0] );
			lastNode.setMaximum( nm[1] );
		}
		
		WildcardMatch match = null;
		
		// this is to detect potential candidates for quick matching schemes
		// ( .xxx.*) or (.*xxx.* ) where xxx has no '*'
		// i.e. checking that the characters between first and last are char nodes
		int matchSize = toMatch.getCount();
		RegularNode[] characterNodes = toMatch.getNodes();
		// Quick shapes: ".*abc" leading, "abc.*" trailing, "ab.+cd" internal, ".*ab.*" contains,
		// ".{2,3}" any, and no '.' exact. Anything else, e.g. "a.b.c", goes to
		// GeneralWildcardMatch.
		if ( any ) {
			// we have at least one . in the match
			if ( anyCounter == 2 ) {
				// check for [.xxx.*] case
				RegularNode first = characterNodes[0];
				// With exactly two '.' nodes, both at the ends, every node between is a CharNode,
				// as the cast in aggregate requires.
				RegularNode last = characterNodes[matchSize - 1];
				// class id 7: '.' category node
				if ( filtered // literal characters in between
					 && first.getClassId() == 7
					 && last.getClassId() == 7 ) {
					// this satisfies the syntactic pattern for relevant matches to be tried here
					// also note [.xxx.*] is treated same as [.*xxx.*] except the leading
					// exact matches at char 0 are not allowed and this constraint
					// is implemented within ContainsWildcardMatch
					match = new ContainsWildcardMatch( aggregate( characterNodes, 1, matchSize - 1 ) )
				  		.constrainTrailing( last.getMinimum(), last.getMaximum() )
				  		.constrain( characterNodes[0].getMinimum(), characterNodes[0].getMaximum() );
				}
			}
			else if ( anyCounter == 1 ) {
				// derive matches from only one . in pattern, this means that we have [.*xxx] or [xxx.*] or [xxx.yyy]
				if ( filtered ) {
					// there are literal characters
					if ( anyIndex == 0 ) {
						// we have [.*xxx]
						match = new LeadingWildcardMatch( pattern.getSubSequence( trailingAny, length ) )
							.constrain( characterNodes[0].getMinimum(), characterNodes[0].getMaximum() );
					}
					else if ( trailingAny != length ) {
						// now here comes case [xxx.yyy] with possible . constraint
						match = new InternalWildcardMatch( pattern.getSubSequence( 0, anyIndex ), 
								pattern.getSubSequence( trailingAny, length ) );
						
						// class id 2: character node; the other one is the '.'
						for ( int i = 0; i < matchSize; i++ ) {
							// Finds the single '.' node and applies its quantifier; e.g. "ab.+cd"
							// is constrained to 1 through Integer.MAX_VALUE.
							if ( characterNodes[i].getClassId() != 2 ) {
								match = match.constrain( 
										characterNodes[i].getMinimum(), 
										characterNodes[i].getMaximum() );
								break;
							}
						}
					}
					else {
						// must have case [xxx.*]
						match = new TrailingWildcardMatch( pattern.getSubSequence( 0, anyIndex ) )
								.constrain( characterNodes[matchSize - 1].getMinimum(), 
										characterNodes[matchSize - 1].getMaximum() );
					}
				}
				else {
					// only a quantified '.': any word of an accepted length matches
					match = new AnyWildcardMatch()
						.constrain( characterNodes[0].getMinimum(), characterNodes[0].getMaximum() );
				}
			}

			
		}
		else {
			// no . in the match string
			// the match will be exact
			match = NoWildcardMatch.getInstance();
		}
		
		// Null also results from three or more '.', or from two that are not both at the ends.
		if ( match == null ) {
			// we need general handling
			match = new GeneralWildcardMatch( pattern, toMatch );
		}
		return match;
	}

	/**
	 * Joins the characters from 'from' inclusive to 'till' exclusive; every node in that range
	 * must be a CharNode.
	 */
	private static CharArrayReference aggregate( RegularNode[] characterNodes, int from, int till ) {
		UnsyncStringBuffer tmp = new UnsyncStringBuffer( till - from );
		for ( int i = from; i < till; i++ ) {
			tmp.append( ((CharNode) characterNodes[i]).getCharacter() );
		}
		return tmp;
	}
}
