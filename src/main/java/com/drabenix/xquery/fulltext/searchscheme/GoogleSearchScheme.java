package com.drabenix.xquery.fulltext.searchscheme;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.MutableInteger;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.Archetype;
import com.drabenix.xquery.fulltext.AbstractFTComparator;
import com.drabenix.xquery.fulltext.BasicTextInfo;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.language.AmbiguousWordIterator;
import com.drabenix.xquery.fulltext.language.FTTokenizer;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.operand.FTAnd;
import com.drabenix.xquery.fulltext.operand.FTMatchPhraseStatic;
import com.drabenix.xquery.fulltext.operand.FTMatchWord;
import com.drabenix.xquery.fulltext.operand.FTNot;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.fulltext.operand.FTOr;
import com.drabenix.xquery.fulltext.wildcard.BasicWildcardTokenizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleSearchScheme extends SearchSchemeInterpreter {

	/**
	 * Silo names whose "name:value" term yields no operand; the name and value go to gparams when
	 * it is non-null.
	 */
	private static final Set<String> PRESERVED_META = new HashSet<String>();
	private static final Set<String> META_QUERY;
	static {
		// meta tags that are dropped from the query while the rest of the token is kept
		PRESERVED_META.add("movie");
		PRESERVED_META.add("define");
		PRESERVED_META.add("allintext");
		PRESERVED_META.add("intext");

		META_QUERY = new HashSet<String>();
		META_QUERY.add("site");
		META_QUERY.add("filetype");
	}

	@Override
	public CharArrayReference getName() {
		// This name is the registry key used by SearchSchemeInterpreter.register.
		return new CharString("google");
	}

	@Override
	public FTOperand interpret(final QueryRuntime runtime, final FTLanguage lang, final CharArrayReference query) {
		// With gparams null, site: and filetype: terms are dropped without being recorded
		// anywhere.
		return interpret(lang, query, null);
	}

	/**
	 * Parses one query into operands on a stack, then collapses them; null stack entries mark
	 * stopwords and are skipped when collapsing.
	 */
	public static FTOperand interpret(final FTLanguage lang, final CharArrayReference query, final List<String> gparams)	{
		// Google style queries:
		//    - a query is a series of normalized words or phrases or atoms (thus AND behavior is default)
		//    - words can be prefixed with +/-
		//    - words can be OR'd
		// “OR” and “AND” are case-insensitive here; “AND” is dropped since AND is the default.
		//    - Particular case: “man OR” is processed as “man”.
		//

		int start = 0;
		boolean inWord = false;
		boolean inQuote = false;
		boolean isNeg = false;
		final int len = query.length();

		// Entries are pushed in query order; null marks a stopword so an OR next to it can still
		// be handled.
		final Stack<FTOperand> operands = new Stack<FTOperand>();
		final MutableInteger atomNumber = new MutableInteger(0);

		final BasicWildcardTokenizer bti = new BasicWildcardTokenizer(lang.newTokenizer(TokenizerOptions.PRESERVE_HYPHENIZATION,true));
		final TextBreak stw = new TextBreak();
		final FTComparator comp = new AbstractFTComparator.CaseInsensitiveFTComparatorDiacriticsInsensitive(lang.getCollator()).forCustomComparison(false, true);
		final FTComparator compPlus = comp.forCustomComparison(true, true);

		final char[] buff = query.getArray();
		int i = query.getOffset();
		final int end = i+len;
		while(i < end) {
			final char c = buff[i];
			if(inWord){
				if(inQuote) {
					if(c=='"') {
						// start+1 skips the opening quote and i stops before the closing one, so
						// neither quote becomes part of the phrase.
						phrase(bti, stw, compPlus, buff, start+1, i, operands, atomNumber);
						if(isNeg) {
							isNeg = false;
							// Wraps the phrase that was just pushed, for a quoted phrase preceded
							// by a lone '-'.
							operands.push(new FTNot(operands.pop()));
						}
						inWord = false;
					}
				} else {
					if(CharacterClasses.isWhitespace(c)) {
						token(bti,stw,compPlus,comp,buff,start,i,operands,atomNumber, gparams);
						inWord = false;
					} else if(c=='"') {
						// A lone '+' before a quote keeps the word open, so the phrase starts at
						// the '+'; any longer prefix is emitted as its own token first.
						inQuote = true;
						//check special case "-"<some quoted words>
						if(start+1==i && buff[start]=='-') {
							isNeg = true;
						} else if(start+1!=i || buff[start]!='+') {
							token(bti,stw,compPlus,comp,buff,start,i,operands,atomNumber, gparams);
							inWord = false;
						}
					}
				}
			} else {
				if(!CharacterClasses.isWhitespace(c)) {
					start = i;
					// A word that opens with a quote is read as a phrase up to the closing quote.
					inQuote = c=='"';
					inWord = true;
				}
			}

			i++;
			//process final characters if at the end
			if(i==end && inWord) {
				if(inQuote) {
					phrase(bti, stw, compPlus, buff, start, end, operands, atomNumber);
					if(isNeg) {
						isNeg = false;
						operands.push(new FTNot(operands.pop()));
					}
				} else {
					token(bti, stw, compPlus, comp, buff, start, end, operands, atomNumber, gparams);
				}
				inWord = false;
				inQuote = false;
			}
		}

		int iter;
		// This count includes the null stopword entries, so a lone stopword returns NOTHING below.
		int final_ = iter = operands.size();
		FTOperand top;

		// pre-process final collapsing operands
		if(final_ == 0) {
			return FTOperandFactory.NOTHING;
		} else if(final_ == 1) {
			return operands.peek()!=null ? operands.pop() : FTOperandFactory.NOTHING;
		}

		// collapse all operands together into ANDs and ORs
		final FTOperand[] ftops = new FTOperand[iter];
		// Popping reverses the order, so ftops holds operands last to first; decrementing i and
		// iter reuses a slot for anything dropped.
		for(i=0; i<iter; ++i) {
			top = operands.pop();
			if(top==null) {
				--i;
				--iter;
			} else if(top.getClass()==FTMatchWord.class) {
				final FTMatchWord fw = (FTMatchWord)top;
				if(fw.isStopWordMatch()) {
					ftops[i] = top;
				} else if(fw.getWord().equalsIgnoreCase("OR")) {
					//when doing OR, if there is an op after (those are uncollapsed typically), we need to collapse
					//these with this FTOr. If there are more ops, we loop while handling ands
					if(i > 0 && !operands.isEmpty()) {
						final int atomId = fw.getAtomId(0);
						//we need to delete the OR atom from all operands that follow
						//this operator (always) to avoid computing for nothing ;-)
						for(int j=0; j<i; ++j) {
							ftops[j].removeAtom(atomId);
						}
						top = ftops[i-1];
						// In chained ORs such as a OR b OR c, the right side is already an FTOr
						// and the left operand is merged into it rather than nested.
						if(top.getClass()== FTOr.class) {
							//we are probably after an OR, but there may be chained ORs as well
							final FTOperand other = operands.pop();
							if(other==null) {
								//null is not good either. We need to pop the next item and incorporate it
								boolean switcher = false;
								boolean reset = false;
								while(!operands.isEmpty()) {
									//loop while OR's are encountered
									final FTOperand o = operands.pop();
									if(o!=null) {
										if(o.getClass()!=FTMatchWord.class) {
											((FTOr)top).merge(o);
											reset = true;
											break;
										}
										final FTMatchWord w = (FTMatchWord)o;
										if(switcher || !w.getWord().equalsIgnoreCase("OR")) {
											//assuming a mixed AND OR layout here, need to honor them one at a time
											((FTOr) top).merge(o);
											reset = true;
											break;
										}
									}
									switcher = !switcher;
									--iter;
								}
								if(!reset) {
									--iter;	// the op was not used
								}
								--iter;	// the OR op can be discarded
							} else {
								((FTOr) top).merge(other);
							}
						} else {
							//if we have 1 after then the rest is uncollapsing so must be ANDs
							//create new FTOr pushing on the existing parameters
							final FTOperand next = operands.pop();
							//a null next is a stopword and is ignored
							if(next!=null) {
								// The left operand comes first, matching query order.
								ftops[i-1] = new FTOr(new FTOperand[]{next,ftops[i-1]});
							}
						}
						--iter;	// the operand taken into the OR
					}
					// The OR word itself is never kept.
					--i; --iter;
				} else if(fw.getWord().equalsIgnoreCase("AND")) {
					//skip over these. We are ignoring those anyway
					--i; --iter;
				} else {
					ftops[i] = top;
				}
			} else {
				ftops[i] = top;
			}
		}

		// process collapsed operands and make them the top
		// -- we have to let these collapse
		if(iter>1) {
			final FTOperand[] fto = new FTOperand[iter];
			for(i=0;i<iter;++i) {
				// switcheroo to put them in the right order
				fto[iter-i-1] = ftops[i];
			}
			return new FTAnd(fto);
		} else {
			top = ftops[0];
			return top!=null ? top : FTOperandFactory.NOTHING;
		}
	}

	/**
	 * Handles one whitespace-delimited chunk and pushes zero or more operands, recursing for
	 * modifiers and for text after a separator; returns the operand for the leading word, or null.
	 */
	private static FTOperand token(
			final FTTokenizer tokenizer, final BasicTextInfo stopwordHandler, final FTComparator comparator,final FTComparator compPlus,
			final char[] word, int start, final int end,
			final Stack<FTOperand> operands, final MutableInteger atomNum,
			final List<String> gparams) {
		FTOperand ret = null;
		FTComparator comp = comparator;
		CharArrayReference sw = null;

		int tokenStart = tokenizer.findNextWordStart(stopwordHandler, word, start, end);
		int tokenEnd = tokenStart;
		int realEnd = end;
		boolean bailedOut = false;
		boolean meta = false;
		boolean dropped = false;

		// Handle modifiers
		if(start<tokenStart) {
			boolean plus = false;
			// check for the + version
			final char mod = word[tokenStart-1];
			if(mod=='+') {
				comp = compPlus;
				plus = true;
			}
			ret = token(tokenizer,stopwordHandler,comp,compPlus,word,tokenStart,realEnd,operands, atomNum, gparams);
			if(ret != null) {
				if(plus) {
					// Steps past the '+' so a '-' before it, as in "-+foo", still negates.
					--tokenStart;
				}
				if(start<tokenStart && word[tokenStart-1]=='-') {
					// replace the pushed operand with its negation
					operands.pop();
					ret = new FTNot(ret);
					operands.push(ret);
				}
				// The recursive call already handled the rest of the chunk, so the tail step below
				// is skipped.
				bailedOut = true;
			} else {
				// there as nothing drop-through
				start = tokenStart;
				dropped = true;
			}
		}

		// process the rest of the token that isn't a wildcard
		tokenEnd = tokenizer.findNextWordEnd(stopwordHandler, word, Math.min(realEnd,tokenStart), realEnd);
		// Archetype 256 is handled as a phrase further down, so its ambiguity is resolved there
		// instead.
		if(stopwordHandler.wasLastWordBoundaryAmbiguous() && !stopwordHandler.isOfArchetype(Archetype.HYPHENATED)) {
			// resolve the ambiguous word boundary
			final CharArraySequence seq = new CharArraySequence(word, start, tokenEnd - start);
			final AmbiguousWordIterator iter = tokenizer.resolveWordAmbiguity(seq, stopwordHandler, null);
			try {
				sw = iter.next(stopwordHandler);
				if(sw!=null) {
					sw = withWildcard(sw);
					tokenEnd = start + iter.getEndOfWord();
				}
			} catch (TLException e) {
				//should never happen
				assert false : "TLException should only be raised because of native sequencing issues, which is not the case here.";
			}
		}

		if(tokenEnd<realEnd) {
			// A "name:" prefix: META_QUERY names record their value, PRESERVED_META names are
			// skipped so the value is searched, and any other colon ends the word.
			if(word[tokenEnd]==':') {
				//Handle query silos
				final String silo = new String(word, tokenStart, tokenEnd-tokenStart).toLowerCase();
				if(META_QUERY.contains(silo)) {
					meta = true;
					//Handle meta queries; after a drop-through the recursive call has already recorded them
					if(gparams!=null && !dropped) {
						gparams.add(silo);
						// The value runs from after the colon to the end of the chunk; "site:foo"
						// adds "site" and "foo".
						gparams.add(new String(word,tokenEnd+1,end-tokenEnd-1));
					}
				} else if(PRESERVED_META.contains(silo)) {
					//drop silo and treat query normally
					sw = null;
					start = tokenEnd+1;
				} else {
					realEnd = tokenEnd;
				}
			} else if(word[tokenEnd]=='_' || word[tokenEnd]=='\'' || word[tokenEnd]=='\u2019') {
				// google dubiously incorporates underscores into word tokens
				// google sees the two kinds of apostrophe '’' as part of words
			} else {
				realEnd = tokenEnd;
			}
		}

		if(ret==null && !meta) {
			if(stopwordHandler.isOfArchetype(Archetype.HYPHENATED)) {
				//this is a phrase
				int last = start;
				int toke = start;
				final List<CharArrayReference> words = new ArrayList<CharArrayReference>();
				for(int i=start; i<=realEnd; ++i) {
					// Hyphens split the token into parts whose words, including every resolved
					// reading of an ambiguous part, form one phrase.
					if(i==realEnd || word[i]=='-'){
						toke = tokenizer.findNextWordStart(stopwordHandler, word, last, i);
						do {
							tokenEnd = tokenizer.findNextWordEnd(stopwordHandler, word, toke, i);
							if(stopwordHandler.wasLastWordBoundaryAmbiguous()) {
								final CharString cas = new CharString(word,toke,tokenEnd-toke);
								final AmbiguousWordIterator iter = tokenizer.resolveWordAmbiguity(cas, stopwordHandler, null);
								try {
									sw = iter.next(stopwordHandler);
									while(sw!=null) {
										words.add(sw.copy(true));
										sw = iter.next(stopwordHandler);
									}
								} catch (TLException e) {
									//should never happen
									assert false : "TLException should only be raised because of native sequencing issues, which is not the case here.";
								}
							} else {
								words.add(new CharString(word, toke, tokenEnd-toke));
							}
							toke = tokenizer.findNextWordStart(stopwordHandler, word, tokenEnd, i);
						} while(tokenEnd < i);
						last = i+1;
					}
				}
				ret = new FTMatchPhraseStatic(atomNum.getValue(),
						words.toArray(new CharArrayReference[words.size()]),
						compPlus);
			} else if(realEnd>start) {
				if(sw==null) {
					sw = withWildcard(new CharString(word, start, realEnd-start));
				}
				if(GoogleStopWords.getInstance().contains(FTComparator.DEFAULT, sw)) {
					// A stopword gets no operand and uses up no atom number.
					operands.push(null);
				} else {
					ret = new FTMatchWord(atomNum.getValue(), sw, comparator);
				}
			}

			if(ret!=null) {
				// Each pushed operand takes one atom number, OR and AND words included, which is
				// why the OR atom is later removed from its neighbours.
				atomNum.increment();
				operands.push(ret);
			}
		}

		if(realEnd<end && !bailedOut) {
			// Text left after the word, as after "foo" in "foo.bar", is parsed recursively only if
			// another word starts in it.
			int pos = tokenizer.findNextWordStart(stopwordHandler, word, realEnd, end);
			if(pos<end) {
				return token(tokenizer, stopwordHandler, comparator, compPlus, word, realEnd, end, operands, atomNum, gparams);
			}
		}
		return ret;
	}

	/**
	 * Pushes and returns one phrase built from the words in [start,end); empty quotes give a
	 * phrase with no words.
	 */
	private static FTOperand phrase(final FTTokenizer tokenizer, final BasicTextInfo stopwordHandler, final FTComparator comparator,
			final char[] word, final int start, final int end,
			final Stack<FTOperand> operands, final MutableInteger atomNumber) {
		final List<CharArrayReference> tokens = new ArrayList<CharArrayReference>();
		int beg = start;
		int realEnd = end;

		for(int i=beg; i<realEnd;++i) {
			int tokenStart = tokenizer.findNextWordStart(stopwordHandler, word, i, realEnd);
			final int tokenEnd = tokenizer.findNextWordEnd(stopwordHandler, word, tokenStart, realEnd);
			if(tokenStart<tokenEnd) {
				tokens.add(withWildcard(new CharString(word,tokenStart,tokenEnd-tokenStart)));
			}

			// The loop's ++i then resumes at the character right after the word.
			i = Math.max(i, tokenEnd - 1);
		}

		// all were processed
		operands.push(
				new FTMatchPhraseStatic(atomNumber.getValue(),
						tokens.toArray(new CharArrayReference[tokens.size()]),
						comparator)
		);
		atomNumber.increment();
		return operands.peek();
	}

	/**
	 * Rewrites each '*' as ".*" and copies every other character unchanged; "ab*c" gives "ab.*c"
	 * and "a**" gives "a.*.*". Without a '*', ref itself is returned.
	 */
	private static CharArrayReference withWildcard(final CharArrayReference ref) {
		int start = 0;
		final int len = ref.length();
		int idx = ref.indexOf('*');

		if(idx>=0) {
			// we have a wildcard, turn each '*' into ".*"
			final UnsyncStringBuffer buff = new UnsyncStringBuffer(len+10);
			while(start<len) {
				buff.append(ref, start, idx-start);
				buff.append(".*");
				start = idx+1;
				idx = ref.indexOf('*', start);
				if(idx<0 && start<len) {
					buff.append(ref, start, len-start);
					start = len;
				}
			}
			return buff;
		}
		return ref;
	}
}
