package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.error.TLException;
import com.drabenix.error.XQueryFullTextException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.language.DelegatingFTLanguage;
import com.drabenix.xquery.fulltext.language.FTTokenizer;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;

/**	
 * Amends the basis language so that tokenizers created for wildcard use keep
 * wildcard structures ('.' optionally followed by a quantifier) within words.
 * 
 */
public class WildcardAmendedLanguage extends DelegatingFTLanguage {

	public WildcardAmendedLanguage( FTLanguage ftLanguage ) {
		super( ftLanguage );
	}

	/** see {@link DelegatingFTLanguage#newTokenizer} */
	public FTTokenizer newTokenizer( TokenizerOptions options, boolean wildcards ) {
		FTTokenizer tokenizer = super.newTokenizer( options, wildcards );
		// Only wildcard-aware tokenizers keep '.' and quantifiers inside words; others stay as the
		// basis language makes them.
		if ( wildcards ) {
			tokenizer = new WildcardAmendedTokenizer( tokenizer );
		}
		return tokenizer;
	}
	
	/**
	 * Two wrappers are equal when their wrapped languages are; WildcardComparator.equals relies on
	 * this.
	 */
	public boolean equals( Object other ) {
		return other instanceof WildcardAmendedLanguage
				&& ((WildcardAmendedLanguage) other).getFTLanguage().equals( getFTLanguage() );
	}
	
	/**
	 * This is used to validate wildcard patterns. A dangling escape character
	 * and malformed '.{m,n}' quantifiers are reported as errors; the returned
	 * pattern drops the dangling escape and has malformed quantifiers replaced by '*'.
	 * 
	 * @param runtime the runtime for errors
	 * @param pattern to be verified
	 * @return the pattern, or a corrected copy of it
	 * @throws TLException on errors
	 */
	public static CharArrayReference validate( QueryRuntime runtime, 
			CharArrayReference pattern ) throws TLException {
		// Copy-on-write: the buffer is created only at the first error, and fixFrom marks the
		// first character not yet copied. A clean pattern is returned unchanged.
		UnsyncStringBuffer fixedPattern = null; // will be created on demand
		int length = pattern.length();
		int fixFrom = 0; // fix pattern starting from
		for ( int p = 0; p < length; p++ ) {
			switch ( pattern.charAt( p ) ) {
				case '\\':
					// just leave this and the next character untouched
					++p; // continue on the next character
					if ( p == length ) {
						// check missing escaped character
						runtime.error( XQueryFullTextException.wildcardMissingEscape( 
								pattern.toString() ) );
						if ( fixedPattern == null ) {
							fixedPattern = new UnsyncStringBuffer( length - 1 );
						}
						// copy everything but the dangling escape character
						fixedPattern.append( pattern, fixFrom, length - fixFrom - 1 );
						fixFrom = length; // no need fixing more in this series
					}
					break;
					
				case '{':
					// '{' starts a quantifier only right after '.'; anywhere else it is left as a
					// literal.
					if ( p > 0 && pattern.charAt( p - 1 ) == '.' ) {
						// handle possible char quantifier
						int q = p; // remember where the quantifier starts
						// Only the full form {digits,digits} passes; {n}, {n,} and {,n} are
						// reported.
						boolean matched = ++p < length
							&& CharacterClasses.isDecimalDigit( pattern.charAt( p ) );
						if ( matched ) {
							++p;
							while ( p < length
								&& CharacterClasses.isDecimalDigit( pattern.charAt( p ) ) ) {
								++p;
							}
							matched = p < length && pattern.charAt( p ) == ',';
							if ( matched ) {
								// moving over the comma
								matched = ++p < length
									&& CharacterClasses.isDecimalDigit( pattern.charAt( p ) );
								if ( matched ) {
									++p;
									while ( p < length
										&& CharacterClasses.isDecimalDigit( pattern.charAt( p ) ) ) {
										++p;
									}
									matched = p < length && pattern.charAt( p ) == '}';
								}
							}
						}
						if ( ! matched ) {
							// we have caught quantifier that is not OK and we cannot fix it
							// report error and convert to '*'
							runtime.error( XQueryFullTextException.wildcardBadQuantifier( 
									pattern.getSubSequence( q, p ).toString(),
									pattern.toString() ) );
							if ( fixedPattern == null ) {
								fixedPattern = new UnsyncStringBuffer( length );
							}
							// we replace this quantifier by '*'
							fixedPattern.append( pattern, fixFrom, q - fixFrom );
							fixedPattern.append( '*' );
							// The character where checking stopped is skipped as well; e.g.
							// "a.{2}b" has q at 2 and stops at the '}' (4), giving "a.*b".
							fixFrom = Math.min( p + 1, length );
						}
					}
					break;
			}
		}
		return fixedPattern != null 
			? fixedPattern.append( pattern, fixFrom, length - fixFrom )
			: pattern;
	}
}
