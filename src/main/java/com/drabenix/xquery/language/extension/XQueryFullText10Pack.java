/*
 * Turns parsed full-text grammar features into match options, stop-word definitions and full-text
 * expression objects, choosing by a feature enum and by how many operands the parser passes. Each
 * get overload handles only the features that take that many operands and throws
 * UnsupportedOperationException for any other. FTWords, FTContainsExpr, WITH_STOP_WORDS,
 * FTStopwordOption and WITH_DEFAULT_STOP_WORDS appear in two overloads each, so the operand count
 * decides which variant is built. Some branches return shared option constants and others build
 * new objects. FTOptionDecl stores its operand in the static context instead of returning it.
 */
package com.drabenix.xquery.language.extension;

import com.drabenix.error.TLException;
import com.drabenix.error.XQueryFullTextException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.xquery.Namespaces;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.fulltext.FTAndExpression;
import com.drabenix.xquery.compile.fulltext.FTContainsExpression;
import com.drabenix.xquery.compile.fulltext.FTContentExpression;
import com.drabenix.xquery.compile.fulltext.FTDistanceExpression;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.compile.fulltext.FTMatchPhraseExpression;
import com.drabenix.xquery.compile.fulltext.FTMildNotExpression;
import com.drabenix.xquery.compile.fulltext.FTOrExpression;
import com.drabenix.xquery.compile.fulltext.FTOrderedExpression;
import com.drabenix.xquery.compile.fulltext.FTRange;
import com.drabenix.xquery.compile.fulltext.FTScopeExpression;
import com.drabenix.xquery.compile.fulltext.FTSelectionExpression;
import com.drabenix.xquery.compile.fulltext.FTTimesExpression;
import com.drabenix.xquery.compile.fulltext.FTUnaryNotExpression;
import com.drabenix.xquery.compile.fulltext.FTWindowExpression;
import com.drabenix.xquery.compile.fulltext.matchoptions.FTCaseOption;
import com.drabenix.xquery.compile.fulltext.matchoptions.FTDiacriticsOption;
import com.drabenix.xquery.compile.fulltext.matchoptions.FTFuzzyOption;
import com.drabenix.xquery.compile.fulltext.matchoptions.FTHighlightOption;
import com.drabenix.xquery.compile.fulltext.matchoptions.FTLanguageOption;
import com.drabenix.xquery.compile.fulltext.matchoptions.FTSearchSchemeOption;
import com.drabenix.xquery.compile.fulltext.matchoptions.FTStemOption;
import com.drabenix.xquery.compile.fulltext.matchoptions.FTStopWordsOption;
import com.drabenix.xquery.compile.fulltext.matchoptions.FTThesaurusOption;
import com.drabenix.xquery.compile.fulltext.matchoptions.FTWildCardOption;
import com.drabenix.xquery.fulltext.stopwords.DefaultStopWordsSource;
import com.drabenix.xquery.fulltext.stopwords.ExplicitStopWordsSource;
import com.drabenix.xquery.fulltext.stopwords.ReferencedStopWordsSource;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.fulltext.stopwords.StopWordsSource;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.language.XQueryLanguageExtensions;

import java.util.Collection;
import java.util.List;

public class XQueryFullText10Pack extends XQueryLanguagePack
{
    /**
     * Created when the class loads and shared by every caller; the class keeps no other state, so
     * concurrent calls share nothing through it.
     */
    private static final XQueryFullText10Pack INSTANCE = new XQueryFullText10Pack();

    /**
     * Returns the singleton instance of this class.
     *
     * @return the singleton instance of this class.
     */
    public static XQueryFullText10Pack getInstance()
    {
	return INSTANCE;
    }

    /**
     * Private constructor to force using the singleton instance.
     */
    private XQueryFullText10Pack()
    {
    }

    /**
     * Handles features that take no operand: fixed options return shared constants and keyword
     * features return plain strings. Default stop words are the exception and build a new object
     * on each call.
     */
    public Object get(XQueryLanguageExtensions.Features feature, StaticContext context) throws TLException
    {
	Object result = null;

	switch (feature)
	{
	    case LOWERCASE:
		result = FTCaseOption.LOWER_CASE;
		break;
	    case UPPERCASE:
		result = FTCaseOption.UPPER_CASE;
		break;
	    case CASE_SENSITIVE:
		result = FTCaseOption.CASE_SENSITIVE;
		break;
	    case CASE_INSENSITIVE:
		result = FTCaseOption.CASE_INSENSITIVE;
		break;
	    case WITH_DIACRITICS:
		result = FTDiacriticsOption.WITH_DIACRITICS;
		break;
	    case WITHOUT_DIACRITICS:
		result = FTDiacriticsOption.WITHOUT_DIACRITICS;
		break;
	    case DIACRITICS_SENSITIVE:
		result = FTDiacriticsOption.DIACRITICS_SENSITIVE;
		break;
	    case DIACRITICS_INSENSITIVE:
		result = FTDiacriticsOption.DIACRITICS_INSENSITIVE;
		break;
	    case WITH_STEMMING:
		result = FTStemOption.WITH_STEMMING;
		break;
	    case WITHOUT_STEMMING:
		result = FTStemOption.WITHOUT_STEMMING;
		break;
	    case WITHOUT_STOP_WORDS:
		result = FTStopWordsOption.WITHOUT_STOP_WORDS;
		break;
	    case WITH_DEFAULT_STOP_WORDS:
	    {
		// A fresh definition is built per call because the default source is bound to the context
		// passed in, so it cannot be a shared constant.
		StopWordsDefinition stopWordsDefinition = new StopWordsDefinition();
		stopWordsDefinition.add(new DefaultStopWordsSource(true, context));
		result = new FTStopWordsOption(stopWordsDefinition);
		break;
	    }
	    case WITH_WILDCARDS:
		result = FTWildCardOption.WITH_WILDCARDS;
		break;
	    case WITHOUT_WILDCARDS:
		result = FTWildCardOption.WITHOUT_WILDCARDS;
		break;
	    // These strings feed later grammar steps; the FTDistance and FTWindow branches of the
	    // three-operand overload compare "words" and "sentences", so changing those literals
	    // changes which unit they choose.
	    case ANY:
		result = "any";
		break;
	    case ALL:
		result = "all";
		break;
	    case PHRASE:
		result = "phrase";
		break;
	    case ANY_WORD:
		result = "any word";
		break;
	    case ALL_WORDS:
		result = "all word";
		break;
	    case WORDS:
		result = "words";
		break;
	    case SENTENCES:
		result = "sentences";
		break;
	    case PARAGRAPHS:
		result = "paragraphs";
		break;
	    default:
		throw new UnsupportedOperationException(feature + " 1 argument");
	}

	return result;
    }

    /**
     * Handles one-operand features, casting the operand to whatever each branch needs; a wrong
     * operand type fails with ClassCastException.
     */
    public Object get(XQueryLanguageExtensions.Features feature, StaticContext context, Object operand0) throws TLException
    {
	// Stays null for features that only act on the context (FTOptionDecl, FTIgnoreOption), so
	// callers get null for them.
	Object result = null;

	switch (feature)
	{
	    case WITH_DEFAULT_STOP_WORDS:
	    {
		StopWordsDefinition stopWordsDefinition = new StopWordsDefinition();
		stopWordsDefinition.add(new DefaultStopWordsSource(true, context));
		// Order matters: the default source goes in first and then the extra entries from the
		// operand, which is used as a raw List.
		stopWordsDefinition.add((List) operand0);
		result = new FTStopWordsOption(stopWordsDefinition);
		break;
	    }
	    case FTOptionDecl:
		// Stores the operand under GLOBAL_MATCH_OPTIONS in the context, so it affects later
		// lookups of global match options; the method returns null here.
		context.mapExtendedItem(FTMatchOptions.GLOBAL_MATCH_OPTIONS, operand0);
		break;
	    case FTThesaurusOption:
		result = operand0;
		break;
	    case WITH_STOP_WORDS:
	    // Both features share one branch that wraps a single stop-word source in a new definition;
	    // the two-operand overload adds further sources after it.
	    case FTStopwordOption:
	    {
		StopWordsDefinition stopWordsDefinition = new StopWordsDefinition();
		stopWordsDefinition.add((StopWordsSource) operand0);
		result = new FTStopWordsOption(stopWordsDefinition);
		break;
	    }
	    case FTRefOrList_AT_STRING_LITERAL:
		result = new ReferencedStopWordsSource(true, (CharArrayReference) operand0);
		break;
	    case FTRefOrList_StringLiteralList:
		result = new ExplicitStopWordsSource(true, (List) operand0);
		break;
	    case FTInclExclStringLiteral_UNION:
		// Returns whatever markInclusive or markExclusive returns, so the source's own methods
		// decide whether it is changed or copied.
		result = ((StopWordsSource) operand0).markInclusive();
		break;
	    case FTInclExclStringLiteral_EXCEPT:
		result = ((StopWordsSource) operand0).markExclusive();
		break;
	    case FTLanguageOption:
		result = new FTLanguageOption((Sequence) operand0);
		break;
	    // content positions: 0 = at start, 1 = at end, 2 = entire content
	    case AT_START:
		result = new FTContentExpression((XQueryExpression) operand0, FTContentExpression.START);
		break;
	    case AT_END:
		result = new FTContentExpression((XQueryExpression) operand0, FTContentExpression.END);
		break;
	    case ENTIRE_CONTENT:
		result = new FTContentExpression((XQueryExpression) operand0, FTContentExpression.ENTIRE_CONTENT);
		break;
	    case FTIgnoreOption:
		// Reports the feature as unsupported through the context; if fatal returns normally, the
		// result stays null.
		context.fatal(XQueryFullTextException.ftFeatureNotSupported("FTIgnore"));
		break;
	    case FTOrdered:
		result = new FTOrderedExpression((XQueryExpression) operand0);
		break;
	    default:
		throw new UnsupportedOperationException(feature + " 1 argument");
	}

	return result;
    }

    /**
     * Handles two-operand features; FTScoreExpr, like FTIgnoreOption, only reports an error.
     */
    public Object get(XQueryLanguageExtensions.Features feature, StaticContext context, Object operand0, Object operand1) throws TLException
    {
	Object result = null;

	switch (feature)
	{
	    case WITH_STOP_WORDS:
	    case FTStopwordOption:
	    {
		StopWordsDefinition stopWordsDefinition = new StopWordsDefinition();
		stopWordsDefinition.add((StopWordsSource) operand0);
		// The second operand is a collection of further sources, added after the first so the
		// first source keeps its place at the head of the definition.
		stopWordsDefinition.add((Collection) operand1);
		result = new FTStopWordsOption(stopWordsDefinition);
		break;
	    }
	    case FTScoreExpr:
		context.fatal(XQueryFullTextException.ftFeatureNotSupported("FTScore"));
		break;
	    case FTUnaryNot:
		result = new FTUnaryNotExpression((XQueryExpression) operand0, (Sequence) operand1);
		break;
	    case FTWords:
		result = new FTMatchPhraseExpression((XQueryExpression) operand0, (Sequence) operand1);
		break;
	    case FTThesaurusList:
		// Links two thesaurus options by calling chain on the first one, so a thesaurus list is
		// built up one pair at a time.
		result = ((FTThesaurusOption) operand0).chain((FTThesaurusOption) operand1);
		break;
	    // Resolves the option name through the context's prefix mappings. Only names in the
	    // TIG_URI namespace with the local names fuzzy, highlight or search-scheme yield an
	    // option. For example, a prefix bound to TIG_URI followed by ":fuzzy" gives an
	    // FTFuzzyOption built from the value.
	    case FTExtensionOption:
	    {
		CharArrayReference name = (CharArrayReference) operand0;
		QName tiGridName = translateToQName(context, name);
		CharArrayReference value = (CharArrayReference) operand1;
		CharArrayReference uri = tiGridName.getNamespaceURI();
		CharArrayReference localName = tiGridName.getLocalName();
		// The null check comes first because an unprefixed or unbound name can resolve to a null
		// URI, which would otherwise fail in equals.
		if (uri != null && uri.equals(Namespaces.TIG_URI))
		{
		    if (localName.equals("fuzzy"))
		    {
			result = new FTFuzzyOption(context, value);
		    }
		    else if (localName.equals("highlight"))
		    {
			result = FTHighlightOption.getInstance(context, value);
		    }
		    else if (localName.equals("search-scheme"))
		    {
			result = new FTSearchSchemeOption(value);
		    }
		}
		// A null result here means the namespace or the local name matched nothing, and the raw
		// name text goes into the error message.
		if (result == null)
		{
		    context.error(XQueryFullTextException.unrecognizedFTExtensionOption(name.toString()));
		}
		break;
	    }
	    case FTTimes:
		result = new FTTimesExpression((XQueryExpression) operand0, (FTRange) operand1);
		break;
	    default:
		throw new UnsupportedOperationException(feature + " 2 arguments");
	}

	return result;
    }

    /**
     * Handles three-operand features; every case either assigns the result or throws, so the local
     * variable needs no initial value.
     */
    public Object get(XQueryLanguageExtensions.Features feature, StaticContext context, Object operand0, Object operand1, Object operand2)
	    throws TLException
    {
	Object result;

	switch (feature)
	{
	    // This FTWords variant takes a string as its middle operand, unlike the two-operand
	    // variant, which passes only an expression and a sequence.
	    case FTWords:
		result = new FTMatchPhraseExpression((XQueryExpression) operand0, (String) operand1,
			(Sequence) operand2);
		break;
	    case FTContainsExpr:
		result = new FTContainsExpression((XQueryExpression) operand0, (Sequence) operand1,
			(FTSelectionExpression) operand2);
		break;
	    case FTSelection:
		// Applies the modifier list to the selection in list order through its iterator; the
		// returned object, not operand0, is the result.
		result = ((FTSelectionExpression) operand0).applyModifiers(((List) operand1).iterator());
		break;
	    case FTOr:
		result = new FTOrExpression((XQueryExpression) operand0, (Sequence) operand1, (Sequence) operand2);
		break;
	    case FTAnd:
		result = new FTAndExpression((XQueryExpression) operand0, (Sequence) operand1, (Sequence) operand2);
		break;
	    case FTMildNot:
		result = new FTMildNotExpression((XQueryExpression) operand0, (Sequence) operand1, (Sequence) operand2);
		break;
	    case FTThesaurusID:
		result = new FTThesaurusOption((CharArrayReference) operand0, (CharArrayReference) operand1,
			(FTRange) operand2);
		break;
	    case FTRange:
		result = new FTRange((CharArrayReference) operand0, (Sequence) operand1, (Sequence) operand2);
		break;
	    case FTDistance:
	    {
		// unit types: 0 = words, 1 = sentences, 2 = paragraphs
		String unit = (String) operand2;
		int unitType;
		// Anything other than "words" or "sentences", such as "paragraphs", selects PARAGRAPHS. A
		// null unit throws NullPointerException.
		if (unit.equals("words"))
		{
		    unitType = FTDistanceExpression.WORDS;
		}
		else if (unit.equals("sentences"))
		{
		    unitType = FTDistanceExpression.SENTENCES;
		}
		else
		{
		    unitType = FTDistanceExpression.PARAGRAPHS;
		}
		result = new FTDistanceExpression((XQueryExpression) operand0, (FTRange) operand1, unitType);
		break;
	    }
	    case FTWindow:
	    {
		String unit = (String) operand2;
		int unitType;
		// The unit mapping is the same as in FTDistance, but it uses the FTWindowExpression
		// constants.
		if (unit.equals("words"))
		{
		    unitType = FTWindowExpression.WORDS;
		}
		else if (unit.equals("sentences"))
		{
		    unitType = FTWindowExpression.SENTENCES;
		}
		else
		{
		    unitType = FTWindowExpression.PARAGRAPHS;
		}
		result = new FTWindowExpression((XQueryExpression) operand0, (FTRange) operand1, unitType);
		break;
	    }
	    case FTScope:
	    {
		// operand1 is the "sentence" flag and operand2 the "same" flag. Mapping: both set gives
		// 0, sentence only gives 1, same only gives 2, neither gives 3.
		boolean same = (Boolean) operand2;
		// Unboxing throws NullPointerException if either flag is null. For example, sentence=true
		// and same=false gives DIFFERENT_SENTENCE.
		boolean isSentence = (Boolean) operand1;
		int scopeType;
		if (isSentence)
		{
		    scopeType = same ? FTScopeExpression.SAME_SENTENCE : FTScopeExpression.DIFFERENT_SENTENCE;
		}
		else
		{
		    scopeType = same ? FTScopeExpression.SAME_PARAGRAPH : FTScopeExpression.DIFFERENT_PARAGRAPH;
		}
		result = new FTScopeExpression((XQueryExpression) operand0, scopeType);
		break;
	    }
	    default:
		throw new UnsupportedOperationException(feature + " 3 arguments");
	}

	return result;
    }

    /**
     * Handles the four-operand FTContainsExpr, which takes an extra trailing sequence compared
     * with the three-operand form.
     */
    public Object get(XQueryLanguageExtensions.Features feature, StaticContext context, Object operand0, Object operand1, Object operand2, Object operand3) throws TLException
    {
	Object result = null;

	switch (feature)
	{
	    case FTContainsExpr:
		return new FTContainsExpression((XQueryExpression) operand0, (Sequence) operand1,
			                        (FTSelectionExpression) operand2, (Sequence) operand3);
	    default:
		throw new UnsupportedOperationException(feature + " 4 arguments");
	}
    }

    /**
     * Translates a qualified name to a QName object.
     *
     * @param context The static context.
     * @param qName The qualified name.
     * @return The corresponding QName object.
     */
    private static QName translateToQName(StaticContext context, CharArrayReference qName)
    {
	// Splits at the first colon, so "tig:fuzzy" gives prefix "tig" and local name "fuzzy", while a
	// name with no colon keeps its whole text as the local name with a null prefix. The prefix's
	// URI and the local name are then looked up in the context's name table.
	int colon = qName.indexOf(':');
	CharArrayReference prefix = colon >= 0 ? qName.getSubSequence(0, colon) : null;
	CharArrayReference localName = colon >= 0 ? qName.getSubSequence(colon+1, qName.length()) : qName;
	CharArrayReference uri = context.getPrefixMapping().get(prefix);
	return context.getNameTable().get(uri, localName);
    }

}
