/*
 * Parses a full-text selection string into a tree of FTOperand nodes by recursive descent over the
 * tokens of an FTOperandTokenizer, then realizes that tree against the query runtime. Precedence
 * runs from matchFTSelection (positional filters) through or, and, mild not and unary not, down to
 * a primary with its match options and weight, where a primary is a parenthesized selection or a
 * words literal with an optional occurs-times clause. Every matcher starts on its first token as
 * the tokenizer's current token and leaves the first token it did not consume as current, so
 * callers decide what follows by reading getTerminal(). An int offset is threaded through the
 * matchers so each operand knows the position of its first atom among all atoms of the selection.
 * Syntax errors are raised internally as IllegalArgumentException and turned into one reported
 * error in parse.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.SimpleIntParser;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSQName;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.Namespaces;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.compile.LiteralExpression;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.FTAnyAllOption;
import com.drabenix.xquery.language.ParseException;

import java.util.ArrayList;
import java.util.List;

public final class FTOperandParser
{

	/**
	 * Each option constant wraps a distinct single-bit value, and each with/without or
	 * sensitive/insensitive pair uses two adjacent bits; the shared instances are passed to
	 * enhanceMatchOptions rather than built per operand.
	 */
	public static final FTMatchOptions WITH_WILDCARDS = new FTMatchOptions(1024);

	public static final FTMatchOptions WITHOUT_WILDCARDS = new FTMatchOptions(2048);

	public static final FTMatchOptions WITH_STEMMING = new FTMatchOptions(256);

	public static final FTMatchOptions WITHOUT_STEMMING = new FTMatchOptions(512);

	public static final FTMatchOptions WITH_HIGHLIGHTS = new FTMatchOptions(4096);

	public static final FTMatchOptions WITHOUT_HIGHLIGHTS = new FTMatchOptions(8192);

	public static final FTMatchOptions DIACRITICS_SENSITIVE = new FTMatchOptions(64);

	public static final FTMatchOptions DIACRITICS_INSENSITIVE = new FTMatchOptions(128);

	public static final FTMatchOptions CASE_SENSITIVE = new FTMatchOptions(2);

	public static final FTMatchOptions CASE_INSENSITIVE = new FTMatchOptions(1);

	public static final FTMatchOptions LOWER_CASE = new FTMatchOptions(4);

	public static final FTMatchOptions UPPER_CASE = new FTMatchOptions(8);

	/**
	 * CLASS and PARSE describe this class and parse(QueryRuntime, CharArrayReference) for
	 * generated code; the parameter types and the FTOperand return type here must keep matching
	 * the declaration of parse below.
	 */
	public static final ClassInfo CLASS = new ClassInfo(FTOperandParser.class);

	public static final MethodInfo PARSE = new MethodInfo(
		CLASS, "parse",
		new Class[] { QueryRuntime.class, CharArrayReference.class },
		FTOperand.class
	);

	private FTOperandParser()
	{
	}

	/**
	 * Parses the whole query and returns the realized operand; any syntax error or trailing token
	 * is reported through queryRuntime.error, and if that call returns, a match-any-word operand
	 * is realized instead of the partial tree.
	 */
	public static FTOperand parse(QueryRuntime queryRuntime,
		CharArrayReference query) throws TLException
	{
		FTOperandTokenizer tokenizer = new FTOperandTokenizer(query);

		// Advances onto the first token, because every matcher reads the current token before
		// moving on.
		tokenizer.next();

		FTOperand result;

		try
		{
			// Atom numbering starts at 0 for the outermost selection.
			result = matchFTSelection(queryRuntime, tokenizer, 0);

			// A missing selection, or a token left after it, rejects the whole input.
			if (result == null || !tokenizer.isEmpty())
			{
				throw new IllegalArgumentException();
			}
		}
		catch (IllegalArgumentException e)
		{
			// A single generic invalid-token error is reported whatever the cause, including a
			// TLException wrapped by matchFTMatchOptions.
			queryRuntime.error(ParseException.invalidToken("", "", "", "", 1, 0));

			result = FTMatchAnyWord.getInstance();
		}

		// Realization runs on the parsed tree or on the fallback alike, so callers always get a
		// realized operand.
		return result.realize(queryRuntime);
	}

	/**
	 * Reads an optional brace, one string literal and then an optional occurrence mode: any, any
	 * word, all, all words or phrase, with phrase as the default; for example "'a b' all words"
	 * yields ALL_WORDS, while "'a b' all" followed by another keyword yields ALL and leaves that
	 * keyword current for the caller.
	 */
	private static FTOperand matchFTWords(QueryRuntime queryRuntime,
		FTOperandTokenizer tokenizer, int offset)
	{
		boolean lbrace = tokenizer.getTerminal() == FTOperandTokenizer.Terminal.lbrace;

		if (lbrace)
		{
			tokenizer.next();
		}

		// The keyword is taken before the literal check; if the current token is not a string the
		// value is discarded by the throw.
		CharArrayReference keyword = tokenizer.getTokenWithoutQuotes();
		FTAnyAllOption occurs = FTAnyAllOption.PHRASE;

		if (tokenizer.getLiteral() != FTOperandTokenizer.Literal.STRING)
		{
			throw new IllegalArgumentException();
		}

		// The closing brace and the occurrence mode are only looked at when a token follows the
		// literal.
		if (tokenizer.next())
		{
			if (lbrace)
			{
				if (tokenizer.getTerminal() != FTOperandTokenizer.Terminal.rbrace)
				{
					throw new IllegalArgumentException();
				}

				tokenizer.next();
			}

			if (tokenizer.getTerminal() == FTOperandTokenizer.Terminal.any)
			{
				occurs = FTAnyAllOption.ANY;

				// If "any" is followed by something other than "word", that token stays current
				// and is not consumed here.
				if (tokenizer.next()
					&& tokenizer.getTerminal() == FTOperandTokenizer.Terminal.word)
				{
					occurs = FTAnyAllOption.ANY_WORD;

					tokenizer.next();
				}
			}
			else if (tokenizer.getTerminal() == FTOperandTokenizer.Terminal.all)
			{
				occurs = FTAnyAllOption.ALL;

				if (tokenizer.next()
					&& tokenizer.getTerminal() == FTOperandTokenizer.Terminal.words)
				{
					occurs = FTAnyAllOption.ALL_WORDS;

					tokenizer.next();
				}
			}
			else if (tokenizer.getTerminal() == FTOperandTokenizer.Terminal.phrase)
			{
				occurs = FTAnyAllOption.PHRASE;

				tokenizer.next();
			}
		}

		// The offset given here is the position of this operand's first atom.
		return new FTWords(queryRuntime, offset, keyword, occurs);
	}

	/**
	 * Parses "( selection )" with the same offset as the enclosing position, since the parentheses
	 * add no atoms; it returns null when nothing follows the opening parenthesis.
	 */
	private static FTOperand matchParenthesized(QueryRuntime queryRuntime,
		FTOperandTokenizer tokenizer, int offset)
	{
		assert tokenizer.getTerminal() == FTOperandTokenizer.Terminal.lparen;

		FTOperand result = null;

		if (tokenizer.next())
		{
			// The inner call stops at the first token it cannot use, which must be the closing
			// parenthesis.
			result = matchFTSelection(queryRuntime, tokenizer, offset);

			if (tokenizer.getTerminal() != FTOperandTokenizer.Terminal.rparen)
			{
				throw new IllegalArgumentException();
			}

			tokenizer.next();
		}

		return result;
	}

	/**
	 * Returns an inclusive {min, max} pair: "exactly 3" gives {3, 3}, "at least 2" gives {2,
	 * Integer.MAX_VALUE}, "at most 5" gives {0, 5} and "from 2 to 4" gives {2, 4}.
	 */
	private static int[] matchFTRange(FTOperandTokenizer tokenizer)
	{
		int[] range = null;
		FTOperandTokenizer.Terminal terminal = tokenizer.getTerminal();

		// When the range keyword is present but its integer is missing, range stays null and
		// callers reject the input.
		if (terminal == FTOperandTokenizer.Terminal.exactly)
		{
			if (tokenizer.next()
				&& tokenizer.getLiteral() == FTOperandTokenizer.Literal.INTEGER)
			{
				int integer = SimpleIntParser.parseInt(tokenizer.getToken());

				range = new int[] { integer, integer };

				tokenizer.next();
			}
		}
		else if (terminal == FTOperandTokenizer.Terminal.at)
		{
			if (tokenizer.next())
			{
				terminal = tokenizer.getTerminal();

				if (terminal == FTOperandTokenizer.Terminal.least)
				{
					if (tokenizer.next()
						&& tokenizer.getLiteral() == FTOperandTokenizer.Literal.INTEGER)
					{
						range = new int[] { SimpleIntParser.parseInt(tokenizer.getToken()),
							Integer.MAX_VALUE };

						tokenizer.next();
					}
				}
				else if (terminal == FTOperandTokenizer.Terminal.most)
				{
					if (tokenizer.next()
						&& tokenizer.getLiteral() == FTOperandTokenizer.Literal.INTEGER)
					{
						range = new int[] { 0, SimpleIntParser.parseInt(tokenizer.getToken()) };

						tokenizer.next();
					}
				}
				else
				{
					// After "at", only "least" or "most" can form a range.
					throw new IllegalArgumentException();
				}
			}
		}
		else if (terminal == FTOperandTokenizer.Terminal.from)
		{
			if (tokenizer.next() &&
				tokenizer.getLiteral() == FTOperandTokenizer.Literal.INTEGER)
			{
				int start = SimpleIntParser.parseInt(tokenizer.getToken());

				// Once "from n" has been read, both "to" and the second integer are required,
				// otherwise the input is rejected.
				if (!tokenizer.next() ||
					tokenizer.getTerminal() != FTOperandTokenizer.Terminal.to ||
					!tokenizer.next() ||
					tokenizer.getLiteral() != FTOperandTokenizer.Literal.INTEGER
				)
				{
					throw new IllegalArgumentException();
				}

				range = new int[] { start, SimpleIntParser.parseInt(tokenizer.getToken()) };

				tokenizer.next();
			}
		}
		else
		{
			// A token that cannot start a range rejects the input, so callers must only call this
			// where a range is required.
			throw new IllegalArgumentException();
		}

		return range;
	}

	/**
	 * Wraps the operand in FTTimes for "occurs <range> times"; when the current token is not
	 * "occurs" the same operand object is returned, which matchFTSelection relies on to stop
	 * applying filters.
	 */
	private static FTOperand matchFTTimes(FTOperandTokenizer tokenizer,
		FTOperand operand)
	{
		if (tokenizer.getTerminal() == FTOperandTokenizer.Terminal.occurs
			&& tokenizer.next())
		{
			int[] range = matchFTRange(tokenizer);

			if (range == null ||
				tokenizer.getTerminal() != FTOperandTokenizer.Terminal.times)
			{
				throw new IllegalArgumentException();
			}

			// The range bounds go to FTTimes as minimum and maximum occurrence counts, e.g.
			// "occurs at least 2 times" gives 2 and Integer.MAX_VALUE.
			operand = new FTTimes(operand, range[0], range[1]);

			tokenizer.next();
		}

		return operand;
	}

	private static FTOperand matchFTPrimary(QueryRuntime queryRuntime,
		FTOperandTokenizer tokenizer, int offset)
	{
		// A parenthesized selection takes no occurs clause at this level; one written after it is
		// handled as a positional filter in matchFTSelection instead.
		if (tokenizer.getTerminal() == FTOperandTokenizer.Terminal.lparen)
		{
			return matchParenthesized(queryRuntime, tokenizer, offset);
		}

		return matchFTTimes(tokenizer, matchFTWords(queryRuntime, tokenizer, offset));
	}

	/**
	 * Consumes "weight" and the literal after it of any kind; no node is built, so parsing simply
	 * continues after the pair.
	 */
	private static void matchFTWeight(FTOperandTokenizer tokenizer)
	{
		if (tokenizer.getTerminal() == FTOperandTokenizer.Terminal.weight)
		{
			if (!tokenizer.next() || tokenizer.getLiteral() == null)
			{
				throw new IllegalArgumentException();
			}

			tokenizer.next();
		}
	}

	/**
	 * Applies match options to the operand for as long as the current terminal is an option
	 * keyword, and returns at the first other terminal or when no terminal is current; each option
	 * merges its flags through enhanceMatchOptions.
	 */
	private static FTOperand matchFTMatchOptions(QueryRuntime queryRuntime,
		FTOperandTokenizer tokenizer, FTOperand operand)
	{
		for (FTOperandTokenizer.Terminal terminal = tokenizer.getTerminal();
			terminal != null;
			terminal = tokenizer.getTerminal()
		)
		{
			try
			{
				switch (terminal)
				{
				case language:
					if (!tokenizer.next() ||
						tokenizer.getLiteral() != FTOperandTokenizer.Literal.STRING)
					{
						throw new IllegalArgumentException();
					}

					// The language option builds a fresh FTMatchOptions holding only the language,
					// given as a literal string expression without its quotes.
					FTMatchOptions matchOptions = new FTMatchOptions();

					matchOptions.setLanguage(new LiteralExpression(
						new XSString(tokenizer.getTokenWithoutQuotes())
					));

					operand.enhanceMatchOptions(matchOptions);

					tokenizer.next();

					break;
				case with:
				case without:
					// "with" and "without" share one branch and differ only in which constant of
					// the pair is applied.
					boolean with = (terminal == FTOperandTokenizer.Terminal.with);

					if (tokenizer.next())
					{
						terminal = tokenizer.getTerminal();

						if (terminal == FTOperandTokenizer.Terminal.wildcards)
						{
							operand.enhanceMatchOptions(with ? WITH_WILDCARDS : WITHOUT_WILDCARDS);

							tokenizer.next();
						}
						else if (terminal == FTOperandTokenizer.Terminal.stemming)
						{
							operand.enhanceMatchOptions(with ? WITH_STEMMING : WITHOUT_STEMMING);

							tokenizer.next();
						}
						else
						{
							throw new IllegalArgumentException();
						}
					}
					else
					{
						throw new IllegalArgumentException();
					}
					break;
				case diacritics:
					if (tokenizer.next())
					{
						terminal = tokenizer.getTerminal();

						if (terminal == FTOperandTokenizer.Terminal.sensitive)
						{
							operand.enhanceMatchOptions(DIACRITICS_SENSITIVE);

							tokenizer.next();
						}
						else if (terminal == FTOperandTokenizer.Terminal.insensitive)
						{
							operand.enhanceMatchOptions(DIACRITICS_INSENSITIVE);

							tokenizer.next();
						}
						else
						{
							throw new IllegalArgumentException();
						}
					}
					else
					{
						throw new IllegalArgumentException();
					}
					break;
				case __case__:
					if (tokenizer.next())
					{
						terminal = tokenizer.getTerminal();

						if (terminal == FTOperandTokenizer.Terminal.sensitive)
						{
							operand.enhanceMatchOptions(CASE_SENSITIVE);

							tokenizer.next();
						}
						else if (terminal == FTOperandTokenizer.Terminal.insensitive)
						{
							operand.enhanceMatchOptions(CASE_INSENSITIVE);

							tokenizer.next();
						}
						else
						{
							throw new IllegalArgumentException();
						}
					}
					else
					{
						throw new IllegalArgumentException();
					}
					break;
				case lowercase:
					operand.enhanceMatchOptions(LOWER_CASE);

					tokenizer.next();

					break;
				case uppercase:
					operand.enhanceMatchOptions(UPPER_CASE);

					tokenizer.next();

					break;
				case option:
					if (tokenizer.next())
					{
						// The option name must resolve as a QName to the TIG namespace with local
						// name "highlight"; any other option name rejects the input.
						if (matchQName(queryRuntime, tokenizer.getToken()).equals(
							Namespaces.TIG_URI,
							"highlight"
						))
						{
							if (tokenizer.next()
								&& tokenizer.getLiteral() == FTOperandTokenizer.Literal.STRING)
							{
								XSBoolean booleanValue = new XSBoolean(tokenizer.getTokenWithoutQuotes());

								// The value must be a valid xs:boolean lexical form; "true" wraps
								// the operand in FTHighlightedOperand before enhancing, so the
								// highlight flag and any later options go to the wrapper.
								if (booleanValue.validate(queryRuntime))
								{
									if (booleanValue.getBooleanValue())
									{
										operand = new FTHighlightedOperand(operand);

										operand.enhanceMatchOptions(WITH_HIGHLIGHTS);
									}
									else
									{
										operand.enhanceMatchOptions(WITHOUT_HIGHLIGHTS);
									}
								}
								else
								{
									throw new IllegalArgumentException();
								}
							}
							else
							{
								throw new IllegalArgumentException();
							}
						}
						else
						{
							throw new IllegalArgumentException();
						}
					}
					else
					{
						throw new IllegalArgumentException();
					}
					break;
				// Any other terminal ends the option list and is left current for the caller.
				default:
					return operand;
				}
			}
			catch (TLException e)
			{
				// The TLException from QName or boolean validation is rethrown unchecked so that
				// parse's single catch handles it.
				throw new IllegalArgumentException(e);
			}
		}

		return operand;
	}

	/**
	 * Options are read before the weight, so "'x' case sensitive weight 2" is accepted, but an
	 * option after the weight is left for the outer matchers.
	 */
	private static FTOperand matchFTPrimaryWithOptions(QueryRuntime queryRuntime,
		FTOperandTokenizer tokenizer, int offset)
	{
		FTOperand operand = matchFTPrimary(queryRuntime, tokenizer, offset);

		if (operand != null)
		{
			operand = matchFTMatchOptions(queryRuntime, tokenizer, operand);

			matchFTWeight(tokenizer);
		}

		return operand;
	}

	/**
	 * Accepts one prefix, ftnot or the older not keyword, and wraps the following primary in
	 * FTNot.
	 */
	private static FTOperand matchFTUnaryNot(QueryRuntime queryRuntime,
		FTOperandTokenizer tokenizer, int offset)
	{
		boolean not = false;

		if (tokenizer.getTerminal() == FTOperandTokenizer.Terminal.ftnot ||
			tokenizer.getTerminal() == FTOperandTokenizer.Terminal.not_old)
		{
			not = true;

			tokenizer.next();
		}

		FTOperand positive = matchFTPrimaryWithOptions(queryRuntime, tokenizer, offset);

		if (positive != null && not)
		{
			return new FTNot(positive);
		}

		return positive;
	}

	/**
	 * Both "mild not" and "not in" build an FTMildNot; the right-hand side's atoms are numbered
	 * after the left's, so a left side of 2 atoms at offset 0 gives the right side offset 2.
	 */
	private static FTOperand matchFTMildNot(QueryRuntime queryRuntime,
		FTOperandTokenizer tokenizer, int offset)
	{
		FTOperand positive = matchFTUnaryNot(queryRuntime, tokenizer, offset);

		if (!tokenizer.isEmpty())
		{
			if (tokenizer.getTerminal() == FTOperandTokenizer.Terminal.mild)
			{
				if (tokenizer.next()
					&& tokenizer.getTerminal() == FTOperandTokenizer.Terminal.not
					&& tokenizer.next())
				{
					FTOperand negative = matchFTUnaryNot(
						queryRuntime,
						tokenizer,
						offset + positive.getAtomCount()
					);

					// When the right-hand side is missing, the plain left operand is returned.
					if (negative != null)
					{
						return new FTMildNot(positive, negative);
					}
				}
			}
			else if (tokenizer.getTerminal() == FTOperandTokenizer.Terminal.not)
			{
				if (tokenizer.next() &&
					tokenizer.getTerminal() == FTOperandTokenizer.Terminal.in &&
					tokenizer.next()
				)
				{
					FTOperand negative = matchFTUnaryNot(
						queryRuntime,
						tokenizer,
						offset + positive.getAtomCount()
					);

					if (negative != null)
					{
						return new FTMildNot(positive, negative);
					}
				}
			}
		}

		return positive;
	}

	/**
	 * Combines all operands joined by ftand into one FTAnd.
	 */
	private static FTOperand matchFTAnd(QueryRuntime queryRuntime,
		FTOperandTokenizer tokenizer, int offset)
	{
		FTOperand operand1 = matchFTMildNot(queryRuntime, tokenizer, offset);
		FTOperandTokenizer.Terminal terminal = tokenizer.getTerminal();
		List<FTOperand> operands = new ArrayList<FTOperand>();

		operands.add(operand1);

		while ((terminal == FTOperandTokenizer.Terminal.ftand ||
			terminal == FTOperandTokenizer.Terminal.and_old) &&
			tokenizer.next())
		{
			// Each operand's atoms follow those of the operands before it.
			offset += operands.get(operands.size() - 1).getAtomCount();

			FTOperand operand2 = matchFTMildNot(
				queryRuntime,
				tokenizer,
				offset
			);

			if (operand2 == null)
			{
				break;
			}

			operands.add(operand2);
			terminal = tokenizer.getTerminal();
		}

		// A single operand is returned as is, so FTAnd always holds at least two; for "'a' ftand
		// 'b' ftand 'c'" with one atom each, the offsets are 0, 1 and 2.
		if (operands.size() > 1)
		{
			return new FTAnd(operands.toArray(new FTOperand[operands.size()]));
		}

		return operand1;
	}

	/**
	 * ftor and the older or keyword are both accepted here. All operands joined by them go into
	 * one FTOr.
	 */
	private static FTOperand matchFTOr(QueryRuntime queryRuntime,
		FTOperandTokenizer tokenizer, int offset)
	{
		FTOperand operand1 = matchFTAnd(queryRuntime, tokenizer, offset);
		FTOperandTokenizer.Terminal terminal = tokenizer.getTerminal();
		List<FTOperand> operands = new ArrayList<FTOperand>();

		operands.add(operand1);

		// The loop only goes on when next() reports a token after the connective.
		while ((terminal == FTOperandTokenizer.Terminal.ftor ||
			terminal == FTOperandTokenizer.Terminal.or_old) &&
			tokenizer.next())
		{
			// Each operand's atoms follow those of the operands before it.
			offset += operands.get(operands.size() - 1).getAtomCount();

			FTOperand operand2 = matchFTAnd(
				queryRuntime,
				tokenizer,
				offset
			);

			if (operand2 == null)
			{
				break;
			}

			operands.add(operand2);
			terminal = tokenizer.getTerminal();
		}

		// As in matchFTAnd, a lone operand is not wrapped.
		if (operands.size() > 1)
		{
			return new FTOr(operands.toArray(new FTOperand[operands.size()]));
		}

		return operand1;
	}

	/**
	 * Parses "window <range> words|sentences|paragraphs" into an FTWindow; for example "window at
	 * most 5 words" gives unit 0 and bounds 0 and 5; any missing part rejects the input.
	 */
	private static FTOperand matchFTWindow(FTOperandTokenizer tokenizer, FTOperand operand)
	{
		assert tokenizer.getTerminal() == FTOperandTokenizer.Terminal.window;

		if (tokenizer.next())
		{
			int[] range = matchFTRange(tokenizer);

			if (range != null)
			{
				// 0 = words, 1 = sentences, 2 = paragraphs
				int unit;
				FTOperandTokenizer.Terminal terminal = tokenizer.getTerminal();

				if (terminal == FTOperandTokenizer.Terminal.words)
				{
					unit = 0;
				}
				else if (terminal == FTOperandTokenizer.Terminal.sentences)
				{
					unit = 1;
				}
				else if (terminal == FTOperandTokenizer.Terminal.paragraphs)
				{
					unit = 2;
				}
				else
				{
					throw new IllegalArgumentException();
				}

				tokenizer.next();

				return new FTWindow(operand, unit, range[0], range[1]);
			}
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Same shape as matchFTWindow but builds an FTDistance; "distance from 2 to 4 sentences" gives
	 * unit 1 with bounds 2 and 4.
	 */
	private static FTOperand matchFTDistance(FTOperandTokenizer tokenizer, FTOperand operand)
	{
		assert tokenizer.getTerminal() == FTOperandTokenizer.Terminal.distance;

		if (tokenizer.next())
		{
			int[] range = matchFTRange(tokenizer);

			if (range != null)
			{
				// 0 = words, 1 = sentences, 2 = paragraphs
				int unit;
				FTOperandTokenizer.Terminal terminal = tokenizer.getTerminal();

				if (terminal == FTOperandTokenizer.Terminal.words)
				{
					unit = 0;
				}
				else if (terminal == FTOperandTokenizer.Terminal.sentences)
				{
					unit = 1;
				}
				else if (terminal == FTOperandTokenizer.Terminal.paragraphs)
				{
					unit = 2;
				}
				else
				{
					throw new IllegalArgumentException();
				}

				tokenizer.next();

				return new FTDistance(operand, unit, range[0], range[1]);
			}
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Scope codes are 0 for same sentence, 1 for different sentence, 2 for same paragraph and 3
	 * for different paragraph; any other word after same or different rejects the input.
	 */
	private static FTOperand matchFTScope(FTOperandTokenizer tokenizer, FTOperand operand)
	{
		assert tokenizer.getTerminal() == FTOperandTokenizer.Terminal.same
			|| tokenizer.getTerminal() == FTOperandTokenizer.Terminal.different;

		boolean same = (tokenizer.getTerminal() == FTOperandTokenizer.Terminal.same);

		if (tokenizer.next())
		{
			FTOperandTokenizer.Terminal terminal = tokenizer.getTerminal();

			if (terminal == FTOperandTokenizer.Terminal.sentence)
			{
				tokenizer.next();

				return new FTScope(operand, same ? 0 : 1);
			}
			else if (terminal == FTOperandTokenizer.Terminal.paragraph)
			{
				tokenizer.next();

				return new FTScope(operand, same ? 2 : 3);
			}
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Content codes are 0 for "at start", 1 for "at end" and 2 for "entire content"; "at" here
	 * follows an operand, so it is never read as the start of a range.
	 */
	private static FTOperand matchFTContent(FTOperandTokenizer tokenizer, FTOperand operand)
	{
		assert tokenizer.getTerminal() == FTOperandTokenizer.Terminal.at
			|| tokenizer.getTerminal() == FTOperandTokenizer.Terminal.entire;

		boolean at = (tokenizer.getTerminal() == FTOperandTokenizer.Terminal.at);

		if (tokenizer.next())
		{
			FTOperandTokenizer.Terminal terminal = tokenizer.getTerminal();

			if (at)
			{
				if (terminal == FTOperandTokenizer.Terminal.start)
				{
					tokenizer.next();

					return new FTContent(operand, 0);
				}
				else if (terminal == FTOperandTokenizer.Terminal.end)
				{
					tokenizer.next();

					return new FTContent(operand, 1);
				}
			}
			else if (terminal == FTOperandTokenizer.Terminal.content)
			{
				tokenizer.next();

				return new FTContent(operand, 2);
			}
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Applies one positional filter chosen by the current terminal; a terminal it does not know
	 * falls through to matchFTTimes, which returns the operand itself unless the terminal is
	 * "occurs".
	 */
	private static FTOperand matchFTPosFilter(FTOperandTokenizer tokenizer, FTOperand operand)
	{
		FTOperandTokenizer.Terminal terminal = tokenizer.getTerminal();

		if (terminal != null)
		{
			switch (terminal)
			{
			case ordered:
				tokenizer.next();
				return new FTOrdered(operand);
			case window:
				return matchFTWindow(tokenizer, operand);
			case distance:
				return matchFTDistance(tokenizer, operand);
			case same:
			case different:
				return matchFTScope(tokenizer, operand);
			case at:
			case entire:
				return matchFTContent(tokenizer, operand);
			default:
				return matchFTTimes(tokenizer, operand);
			}
		}

		// No current terminal means nothing more to filter.
		return operand;
	}

	/**
	 * Parses an or-expression and then wraps it in positional filters from left to right, so "'x'
	 * ordered window at most 3 words" yields FTWindow(FTOrdered(FTWords)).
	 */
	private static FTOperand matchFTSelection(QueryRuntime queryRuntime,
		FTOperandTokenizer tokenizer, int offset)
	{
		FTOperand operand1 = matchFTOr(queryRuntime, tokenizer, offset);

		if (operand1 != null)
		{
			FTOperand operand2;

			// Apply positional filters until one leaves the operand unchanged
			do
			{
				operand2 = operand1;
				operand1 = matchFTPosFilter(tokenizer, operand1);
			}
			while (operand1 != null && operand1 != operand2);

			// operand2 holds the last result, which the final call returned unchanged.
			return operand2;
		}

		return operand1;
	}

	/**
	 * Validates the token as a lexical QName and resolves it through the runtime's name table; an
	 * invalid name rejects the input.
	 */
	private static QName matchQName(QueryRuntime queryRuntime,
		CharArrayReference value)
	{
		XSQName qName = new XSQName(value);

		if (!qName.validate(queryRuntime))
		{
			throw new IllegalArgumentException();
		}

		return qName.getName(queryRuntime.getNameTable());
	}

}
