// Stand-in for the XQuery engine's grammar extension points: only the members the full-text extension calls.
package com.drabenix.xquery.language;

/**
 * The grammar extension points of the query language: the productions a
 * language pack builds expressions for.
 */
public final class XQueryLanguageExtensions
{
   private XQueryLanguageExtensions()
   {
   }

   /**
    * The productions and keywords of the full-text grammar.  The parser
    * passes one to a language pack with the operands of the production.
    */
   public enum Features
   {
      /** "lowercase" */
      LOWERCASE,
      /** "uppercase" */
      UPPERCASE,
      /** "case sensitive" */
      CASE_SENSITIVE,
      /** "case insensitive" */
      CASE_INSENSITIVE,
      /** "with diacritics" */
      WITH_DIACRITICS,
      /** "without diacritics" */
      WITHOUT_DIACRITICS,
      /** "diacritics sensitive" */
      DIACRITICS_SENSITIVE,
      /** "diacritics insensitive" */
      DIACRITICS_INSENSITIVE,
      /** "with stemming" */
      WITH_STEMMING,
      /** "without stemming" */
      WITHOUT_STEMMING,
      /** "with wildcards" */
      WITH_WILDCARDS,
      /** "without wildcards" */
      WITHOUT_WILDCARDS,
      /** "without stop words" */
      WITHOUT_STOP_WORDS,
      /** "with default stop words", with its union and except parts */
      WITH_DEFAULT_STOP_WORDS,
      /** "with stop words", with its union and except parts */
      WITH_STOP_WORDS,
      /** a stop words option */
      FTStopwordOption,
      /** stop words "at" a URI */
      FTRefOrList_AT_STRING_LITERAL,
      /** stop words as a list of strings */
      FTRefOrList_StringLiteralList,
      /** "union" stop words */
      FTInclExclStringLiteral_UNION,
      /** "except" stop words */
      FTInclExclStringLiteral_EXCEPT,
      /** "language" option */
      FTLanguageOption,
      /** one thesaurus */
      FTThesaurusID,
      /** a list of thesauri */
      FTThesaurusList,
      /** a thesaurus option */
      FTThesaurusOption,
      /** "option" QName StringLiteral */
      FTExtensionOption,
      /** "declare ft-option" in the prolog */
      FTOptionDecl,
      /** "without content" */
      FTIgnoreOption,
      /** score variable or clause */
      FTScoreExpr,
      /** "any" */
      ANY,
      /** "all" */
      ALL,
      /** "phrase" */
      PHRASE,
      /** "any word" */
      ANY_WORD,
      /** "all words" */
      ALL_WORDS,
      /** "words" */
      WORDS,
      /** "sentences" */
      SENTENCES,
      /** "paragraphs" */
      PARAGRAPHS,
      /** words to match, with an any/all option */
      FTWords,
      /** "occurs" range "times" */
      FTTimes,
      /** a range: exactly, at least, at most, from to */
      FTRange,
      /** "ftnot" */
      FTUnaryNot,
      /** "not in" */
      FTMildNot,
      /** "ftand" */
      FTAnd,
      /** "ftor" */
      FTOr,
      /** a selection with its positional filters and match options */
      FTSelection,
      /** "ordered" */
      FTOrdered,
      /** "window" */
      FTWindow,
      /** "distance" */
      FTDistance,
      /** "same" or "different" sentence or paragraph */
      FTScope,
      /** "at start" */
      AT_START,
      /** "at end" */
      AT_END,
      /** "entire content" */
      ENTIRE_CONTENT,
      /** "ftcontains" */
      FTContainsExpr
   }
}
