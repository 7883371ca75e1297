/*
 * Encodes full-text match expressions into a compact postfix string of 16-bit chars, and turns
 * such strings back into FTOperand trees. The encode* methods append records made of a marker char
 * followed by fixed or length-prefixed fields, with operands written before the operators that
 * combine them. create() reads the string left to right, pushing match operands on a stack and
 * letting each operator pop and wrap what it needs. The other public methods scan the same records
 * to inspect or rewrite them (stop words, stemming, normalization, run-time values), copying
 * unchanged spans and returning the input reference itself when nothing changed. Collator
 * declarations must precede the records that name them by index, since comparators are numbered in
 * the order they are declared.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.fulltext.collation.DynamicCollator;
import com.drabenix.xquery.fulltext.language.FTLanguages;
import com.drabenix.xquery.fulltext.operand.FTAnd;
import com.drabenix.xquery.fulltext.operand.FTContent;
import com.drabenix.xquery.fulltext.operand.FTDistance;
import com.drabenix.xquery.fulltext.operand.FTDynamicAll;
import com.drabenix.xquery.fulltext.operand.FTDynamicAllWords;
import com.drabenix.xquery.fulltext.operand.FTDynamicAny;
import com.drabenix.xquery.fulltext.operand.FTDynamicAnyWord;
import com.drabenix.xquery.fulltext.operand.FTDynamicPhrase;
import com.drabenix.xquery.fulltext.operand.FTDynamicSearchScheme;
import com.drabenix.xquery.fulltext.operand.FTMatchPhraseStatic;
import com.drabenix.xquery.fulltext.operand.FTMatchWord;
import com.drabenix.xquery.fulltext.operand.FTMildNot;
import com.drabenix.xquery.fulltext.operand.FTNot;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.fulltext.operand.FTOr;
import com.drabenix.xquery.fulltext.operand.FTOrdered;
import com.drabenix.xquery.fulltext.operand.FTScope;
import com.drabenix.xquery.fulltext.operand.FTTimes;
import com.drabenix.xquery.fulltext.operand.FTWindow;
import com.drabenix.xquery.fulltext.searchscheme.SearchSchemeInterpreter;
import com.drabenix.xquery.fulltext.stopwords.EmptyStopWords;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Tools to deal with operands structures.
 * </p>
 * <h2>String representation</h2>
 * <p>
 * FTContains expressions are encoded as strings of characters. Each operand
 * or operator starts with one of the character constants declared in this
 * class and is followed by its arguments, as written by the
 * <code>encode*()</code> methods.
 * </p>
 * <p>
 * <b>Words</b> are any sequence starting by the
 * <code>OPERAND_MATCH_WORD</code> constant and obeying to the syntax as given 
 * by the <code>encodeWordMatch()</code> method.
 * </p>
 * <p>
 * <b>Phrases</b> are any sequence starting by the
 * <code>OPERAND_MATCH_PHRASE</code> constant and obeying to the syntax as given
 * by the <code>encodePhraseMatch()</code> method.
 * </p>
 * <p>
 * <b>Comparators</b> are declared by <code>COLLATOR</code> sequences, as
 * written by <code>encodeComparator()</code>. Operands following such a
 * declaration refer to it by its index; <code>NULL_STRING_LENGTH</code>
 * designates the default comparator.
 * </p>
 * <p>
 * <b>Ranges</b> are specified by those encoding methods implemented
 * by this class and that start with the <code>encode</code> prefix.  
 * Integer values are encoded in 2 characters of the target string. 
 * In the case of 2 integers for defining a range, 4 characters are needed.
 * </p>
 * <h2>Match operand processing</h2>
 * <p>
 * This implementation is stack-based.  Match operands are pushed onto a
 * <code>Stack</code> of <code>FTOperand</code>s.
 * An unary operator will pop one operand out of the stack.
 * An n-ary operator will pop the number of topmost operands 
 * designated by the character which follows it.  FTMildNot pops two
 * operands.
 * </p>
 * <p>
 * The <code>NOTHING</code> operand is returned for an empty string.
 * </p>
 * @see com.drabenix.xquery.fulltext.operand.FTOperand
 */
public final class FTOperandFactory {
	
	/**
	 * The empty operand, returned by <code>create()</code>
	 * when provided a 0-length String.
	 */
	public static final FTOperand NOTHING=
		new FTMatchPhraseStatic(-1, new String[0], FTComparator.DEFAULT);

	/**
	 * <pre>
	 * MatchOperand := 
	 *              <code>OPERAND_MATCH_WORD</code>
	 *              comparatorIndex (unsigned short) stopWordsIndex (unsigned short) 
	 *              length (unsigned short) {wordChar (unsigned short)}
	 * </pre>
	 */
	private static final char OPERAND_MATCH_WORD		    ='w';

	/**
	 * <pre>
	 * MatchOperand := 
	 *               <code>OPERAND_MATCH_PHRASE</code>
	 *               comparatorIndex (unsigned short) stopWordsIndex (unsigned short) 
	 *               wordCount (unsigned short) {length (unsigned short) {wordChar (unsigned short)}}
	 * </pre>
	 */
	private static final char OPERAND_MATCH_PHRASE		    ='W';

	/**
	 * <pre>
	 * NAryOperator := operand {operand} <code>OPERATOR_AND</code> count (unsigned short)
	 * </pre>
	 */
	private static final char OPERATOR_AND		    ='&';

	/**
	 * <pre>
	 * NAryOperator := operand {operand} <code>OPERATOR_OR</code> count (unsigned short)
	 * </pre>
	 */
	private static final char OPERATOR_OR		    ='|';

	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand <code>OPERATOR_UNARY_NOT</code>
	 * </pre>
	 */
	private static final char OPERATOR_UNARY_NOT		    ='!';

	/**
	 * <pre>
	 * BinaryOperator := 
	 *              operand
	 *              operand
	 *              <code>OPERATOR_MILD_NOT</code>
	 * </pre>
	 */
	private static final char OPERATOR_MILD_NOT           ='~';
	
	/**
	 * <pre>
	 * UnaryOperator := operand <code>OPERATOR_FT_ORDERED</code>
	 * </pre>
	 */
	private static final char OPERATOR_FT_ORDERED		    ='o';
	
	/**
	 * <pre>
	 * UnaryOperator := operand <code>OPERATOR_FT_SCOPE_SAME_SENTENCE</code>
	 * </pre>
	 */
	private static final char OPERATOR_FT_SCOPE_SAME_SENTENCE
		                                           ='s';
	
	/**
	 * <pre>
	 * UnaryOperator := operand <code>OPERATOR_FT_SCOPE_DIFFERENT_SENTENCE</code>
	 * </pre>
	 */
	private static final char OPERATOR_FT_SCOPE_DIFFERENT_SENTENCE
		                                           ='S';
	
	/**
	 * <pre>
	 * UnaryOperator := operand <code>OPERATOR_FT_SCOPE_SAME_PARAGRAPH</code>
	 * </pre>
	 */
	private static final char OPERATOR_FT_SCOPE_SAME_PARAGRAPH
		                                           ='p';
	
	/**
	 * <pre>
	 * UnaryOperator := operand <code>OPERATOR_FT_SCOPE_DIFFERENT_PARAGRAPH</code>
	 * </pre>
	 */
	private static final char OPERATOR_FT_SCOPE_DIFFERENT_PARAGRAPH
		                                           ='P';
	
	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_DISTANCE</code>
	 *              unit (unsigned short)
	 *              low (2 unsigned shorts) high (2 unsigned shorts)
	 * </pre>
	 */
	private static final char OPERATOR_FT_DISTANCE
		                                           ='d';

	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_WINDOW</code>
	 *              unit (unsigned short)
	 *              low (2 unsigned shorts) high (2 unsigned shorts)
	 * </pre>
	 */
	private static final char OPERATOR_FT_WINDOW
	                                           ='D';

	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_TIMES</code>
	 *              low (2 unsigned shorts) high (2 unsigned shorts)
	 * </pre>
	 */
	private static final char OPERATOR_FT_TIMES
										  ='t';

	/**
	 * <pre>
	 * UnaryOperator := operand <code>OPERATOR_FT_CONTENT_AT_START</code>
	 * </pre>
	 */
	private static final char OPERATOR_FT_CONTENT_AT_START
		                                           ='1';
	
	/**
	 * <pre>
	 * UnaryOperator := operand <code>OPERATOR_FT_CONTENT_AT_END</code>
	 * </pre>
	 */
	private static final char OPERATOR_FT_CONTENT_AT_END
		                                           ='5';
	
	/**
	 * <pre>
	 * UnaryOperator := operand <code>OPERATOR_FT_ENTIRE_CONTENT</code>
	 * </pre>
	 */
	private static final char OPERATOR_FT_ENTIRE_CONTENT
		                                           ='0';
	
	/**
	 * <table>
	 * <tr><td>
	 * <code>
	 * <pre>
	 * CollationSpecifier :=       
	 *                  <code>COLLATOR</code>
	 *                  caseMode (unsigned short)
	 *                  diacriticsMode (unsigned short)
     *                  (withStemming, withWildcards)
	 *                  (collatorIndex (unsigned short))
	 * </pre>
     * </code>
	 * </tr></td>
	 * <tr><td><i>
	 * Where (withStemming, withWildcards) is one of the following:
     * </i></tr></td>
	 * <tr><td>
     * <table border="0" cellpadding="1" cellspacing="0" width="100%">
	 * <tr><td align="right">
     * :=   
     * </td><td>
     * <code>WITHOUT_STEMMING_AND_WILDCARDS</code>
     * </td></tr>
	 * <tr><td ALIGN="right">
     * |   
     * </td><td>
     * <code>WITH_STEMMING_AND_WILDCARDS</code>
     * </td></tr>
	 * <tr><td ALIGN="right">
     * |   
     * </td><td>
     * <code>WITHOUT_STEMMING_AND_WITH_WILDCARDS</code>
     * </td></tr>
	 * <tr><td ALIGN="right">
     * |   
     * </td><td>
     * <code>WITH_STEMMING_AND_WITHOUT_WILDCARDS</code>
     * </td></tr>
     * </table>
	 * </tr></td>
	 * </table>
	 */
	private static final char COLLATOR				='c';
	
	/**
	 * <pre>
	 * MatchOperand := <code>OPERAND_DYNAMIC_FT_WORDS</code>
	 *                 expressionIndex (unsigned short)
	 *                 mode (unsigned short)
	 *                 length (unsigned short) {queryChar (unsigned short)}
	 *                 comparatorIndex (unsigned short)
	 *                 stopWordsIndex (unsigned short)
	 * </pre>
	 */
	private static final char OPERAND_DYNAMIC_FT_WORDS 
                                                   ='*';

	/**
	 * <pre>
	 * FuzzyModifier        := 
	 *                          <code>FUZZY_MODIFIER</code>
	 *                          <i>16 bit unsigned integer</i>
	 *                          <i>16 bit unsigned integer</i>
	 *                          <i>16 bit unsigned integer</i>
	 *                          <i>16 bit unsigned integer</i>
	 * </pre>
	 */
	private static final char FUZZY_MODIFIER             ='f';

	/**
	 * <pre>
	 * HighlightModifier        := 
	 *                          <code>HIGHLIGHTS_MODIFIER</code>
	 * </pre>
	 */
	private static final char HIGHLIGHTS_MODIFIER        ='h';

	/**
	 * <code>(char)65535</code><br>
	 * A reserved token for specifying that no comparator or stop words
	 * index is given.
	 */
    private static final char NULL_STRING_LENGTH = '\uffff';
    
    /**
     * <code>(char)3</code><br>
     * Value that encodes for a comparator that
     * does tokenization with stemming and
     * with wildcards.
     */
    private static final char WITH_STEMMING_AND_WILDCARDS = '\3';
    
    /**
     * <code>(char)1</code><br>
     * Value that encodes for a comparator using 
     * stemming and without wildcards.
     */
    private static final char WITH_STEMMING_AND_WITHOUT_WILDCARDS = '\1';
    
    /**
     * <code>(char)2</code><br>
     * Value that encodes for a comparator without
     * stemming and with wildcards.
     */
    private static final char WITHOUT_STEMMING_AND_WITH_WILDCARDS = '\2';
    
    /**
     * <code>(char)0</code><br>
     * Value that encodes for a comparator without
     * stemming and without wildcards.
     */
    private static final char WITHOUT_STEMMING_AND_WILDCARDS = '\0';
    
    /**
     * Flag set in the mode of a dynamic operand when the
     * dynamic search request should provide highlights.
     */
    private static final int HIGHLIGHT_DYNAMIC = 0x4000;
    
    /**
     * Describes this class for the code generation package; CREATE and APPLY_DYNAMIC_OPERANDS
     * below name two of its methods by name, parameter types and return type.
     */
    public static final ClassInfo CLASS = new ClassInfo(FTOperandFactory.class);

    /**
     * Mirrors create(QueryRuntime, CharSequence, List) returning FTOperand; if that method's
     * signature changes, this description must change with it.
     */
    public static final MethodInfo CREATE = new MethodInfo(
            CLASS,
            "create",
            new Class[] { QueryRuntime.class, CharSequence.class, List.class },
            FTOperand.class
        );

    /**
     * Mirrors applyDynamicOperands(QueryRuntime, CharArrayReference, TypedValue, int) returning
     * CharArrayReference; keep both in step when either changes.
     */
    public static final MethodInfo APPLY_DYNAMIC_OPERANDS = new MethodInfo(
            CLASS,
            "applyDynamicOperands",
            new Class[] { QueryRuntime.class, CharArrayReference.class, TypedValue.class, int.class },
            CharArrayReference.class
        );

    /**
     * No instances: every member is static, and the encoded string carries all state from one call
     * to the next.
     */
    private FTOperandFactory() {
    }

    /**
     * Treats any '.' in the text as the sign of a wildcard pattern; matchWordOperand relies on it
     * for words written without a comparator index. Example: "te.t" gives true, "test" gives
     * false.
     */
    public static boolean isWildcard(CharArrayReference chars) {
        return 0 <= chars.indexOf('.');
    }

	/**
	 * Blanks out every word of word and phrase records that the given stop-word list contains
	 * under that record's comparator, by rewriting its length char to 0 and dropping its chars.
	 * Collator declarations are parsed on the way with the default system context, so comparator
	 * indexes in later records resolve. The stop-word index stored in each record is not read; the
	 * list passed in applies to all of them.
	 */
	public static CharArrayReference applyStopWords(
	  CharArrayReference query, 
	  FTStopWords stopwords) {
	  assert(query!=null);
	  assert(stopwords!=null);
      // Stays the input reference until the first stop word is found, then points at the buffer
      // that receives the rewritten string.
      CharArrayReference result = query;
      UnsyncStringBuffer sb0 = null;
      Word word;
      // One Word instance is re-pointed at each piece through assume() before every stop-word
      // lookup.
      word = new Word();
      // Filled as collator declarations are met so a later record finds its comparator; it stays
      // null when the query declares none, which only works while every record uses the default
      // index NULL_STRING_LENGTH.
      List <FTComparator>comparators = null;
      int queryLength = query.length();
      // Start of the input span not yet copied to the output; each rewrite copies from here to
      // just before the length char, then moves this past the dropped word.
      int calmStartPosition = 0;
      for (int queryPosition = 0; queryPosition < queryLength; ++queryPosition) {
        switch (query.charAt(queryPosition)) {
          case COLLATOR:
            if (null == comparators) {
              comparators = new ArrayList<FTComparator>();
            }
            // matchCollator returns the index just past the 5-char declaration; subtracting 1
            // offsets the loop's own increment so no char is skipped.
            queryPosition = matchCollator(
              DefaultSystemContext.getInstance(),
              comparators,
              query,
              queryPosition) - 1;
            break;
          case OPERAND_DYNAMIC_FT_WORDS: {
              // A dynamic record is 6 + length chars: marker, expression index, mode, text length
              // at +3, the text, then comparator and stop-word indexes. Adding 5 + length here and
              // 1 in the loop lands on the next record; with length 4, p moves to p + 10.
              queryPosition+=5+query.charAt(queryPosition+3);
              break;
          }
          case OPERATOR_FT_WINDOW:
          case OPERATOR_FT_DISTANCE: {
              // Marker, unit and two 2-char bounds make 6 chars, so 5 here plus the loop's
              // increment.
              queryPosition+=5;
              break;
          }
          case OPERATOR_AND:
          case OPERATOR_OR: {
              // Skips the count char that follows the operator.
              ++queryPosition;
              break;
          }
          case OPERATOR_FT_TIMES:
          case FUZZY_MODIFIER: 
           {
              // Both carry four 16-bit chars after the marker: two split int bounds for FTTimes,
              // or the 64 bits of a double for the fuzzy modifier.
              queryPosition+=4;
              break;
          }
          case OPERAND_MATCH_PHRASE:
            {
            // Moves onto the comparator index; the stop-word index at +2 is jumped over below.
            ++queryPosition;
            char comparator = query.charAt(queryPosition);
            // Now on the word count; each word that follows is a length char and then that many
            // chars.
            queryPosition+=2;
            char count = query.charAt(queryPosition);
            FTComparator comparatorObject = 
              getComparator(comparators, comparator);
            for (int charOffset = 0; charOffset < count; ++charOffset) {
              ++queryPosition;
              char length = query.charAt(queryPosition);
              ++queryPosition;
              CharArrayReference piece = 
                query.getSubSequence(queryPosition, queryPosition+length);
              // Empty words, such as ones already blanked or encoded from a null word, are left
              // unchanged.
              if (0 < piece.length()) {
                word.assume(piece);
                if (stopwords.contains(comparatorObject, word)) {
                  if (null == sb0) {
                    sb0 = new UnsyncStringBuffer(queryLength);
                    result = sb0;
                  }
                  // Copies everything up to, but not including, the length char and writes a zero
                  // length in its place; the word's chars are skipped by moving calmStartPosition
                  // past them. Example: 'w',c,s,3,'t','h','e' with "the" a stop word becomes
                  // 'w',c,s,0.
                  sb0.append(query, calmStartPosition, queryPosition-1-calmStartPosition);
                  sb0.append((char)0);
                  calmStartPosition = queryPosition+length;
                }
              }
              // Leaves the index on the word's last char so the next increment reaches the
              // following length char; for a zero length it steps back onto the length char just
              // read, which gives the same result.
              queryPosition+=length-1;
              piece.release();  piece=null;
            }
            break;
            }
          case OPERAND_MATCH_WORD:
            {
            // Same layout as a phrase holding one word: comparator index at +1, stop-word index at
            // +2, length at +3, chars from +4.
            ++queryPosition;
            char comparator = query.charAt(queryPosition);
            queryPosition+=2;
            char length = query.charAt(queryPosition);
            ++queryPosition;
            CharArrayReference piece = 
              query.getSubSequence(queryPosition, queryPosition+length);
            FTComparator comparatorObject = 
              getComparator(comparators, comparator);
            if (0 < piece.length()) {
              word.assume(piece);
              if (stopwords.contains(comparatorObject, word)) {
                if (null == sb0) {
                  sb0 = new UnsyncStringBuffer(queryLength);
                  result = sb0;
                }
                sb0.append(query, calmStartPosition, queryPosition-1-calmStartPosition);
                sb0.append((char)0);
                calmStartPosition = queryPosition+length;
              }
            }
            // Steps by the original length, so the scan stays aligned with the input even though
            // the output has changed.
            queryPosition+=length-1;
            piece.release();  piece=null;
            break;
            }
          default:
            break;
          }
        }
      if (null!=sb0) {
        // Appends the tail after the last rewritten word; the check skips an empty tail when the
        // last word ended the string.
        if (calmStartPosition<queryLength) {
          sb0.append(query, calmStartPosition, queryLength-calmStartPosition);
        }
      }
      // Either the untouched input or the rebuilt buffer, so callers can keep using the input when
      // no stop word was found.
      return result;
	}
	
	/**
	 * Returns false at the first word or phrase word with a non-zero length, so after
	 * applyStopWords it tells whether every static word was blanked. Dynamic operands are skipped
	 * and not counted, so a query with no word records, or an empty one, gives true.
	 */
	public static boolean isAllStopWords(CharArrayReference query) {
	  assert(query!=null);
      int queryLength = query.length();
      for (int queryPosition = 0; queryPosition < queryLength; ++queryPosition) {
        switch (query.charAt(queryPosition)) {
          case COLLATOR: {
              // Collator declarations are 5 chars; this scan only reads lengths, so it skips them
              // without building comparators.
              queryPosition+=4;
              break;
            }
          case OPERAND_DYNAMIC_FT_WORDS: {
              queryPosition+=5+query.charAt(queryPosition+3);
              break;
          }
          case OPERATOR_FT_WINDOW:
          case OPERATOR_FT_DISTANCE: {
              queryPosition+=5;
              break;
          }
          case OPERATOR_AND:
          case OPERATOR_OR: {
              ++queryPosition;
              break;
          }
          case OPERATOR_FT_TIMES:
          case FUZZY_MODIFIER: 
           {
              queryPosition+=4;
              break;
          }
          case OPERAND_MATCH_PHRASE:
            {
            // Jumps over marker, comparator index and stop-word index onto the word count.
            queryPosition+=3;
            char count = query.charAt(queryPosition);
            for (int charOffset = 0; charOffset < count; ++charOffset) {
              ++queryPosition;
              char length = query.charAt(queryPosition);
              // Lands on the word's last char, or stays on the length char when it is 0, ready for
              // the next length char.
              queryPosition+=length;
              if (length>0) {
                return false;
              }
            }
            break;
            }
          case OPERAND_MATCH_WORD:
            {
            queryPosition+=3;
            char length = query.charAt(queryPosition);
                queryPosition+=length;
            if (length>0) {
              return false;
            }
            break;
            }
          default:
            break;
          }
        }
      return true;
	}

    /**
     * Replaces each word of word and phrase records whose comparator was declared with stemming by
     * the stemmer's output, rewriting the length char to the stem's length. Like applyStopWords it
     * copies unchanged spans lazily and returns the input itself when no word changes; a stem that
     * equals the original by equals() leaves the record as it was.
     */
    public static CharArrayReference applyStemming(CharArrayReference query) {
      assert(query!=null);
      CharArrayReference result = query;
      UnsyncStringBuffer sb0 = null;
      List <FTComparator>comparators = null;
      int queryLength = query.length();
      int calmStartPosition = 0;
      for (int queryPosition = 0; queryPosition < queryLength; ++queryPosition) {
        switch (query.charAt(queryPosition)) {
          case COLLATOR:
            if (null == comparators) {
              comparators = new ArrayList<FTComparator>();
            }
            queryPosition = matchCollator(
              DefaultSystemContext.getInstance(),
              comparators,
              query,
              queryPosition) - 1;
            break;
          case OPERAND_DYNAMIC_FT_WORDS: {
              queryPosition+=5+query.charAt(queryPosition+3);
              break;
          }
          case OPERATOR_FT_WINDOW:
          case OPERATOR_FT_DISTANCE: {
              queryPosition+=5;
              break;
          }
          case OPERATOR_AND:
          case OPERATOR_OR: {
              ++queryPosition;
              break;
          }
          case OPERATOR_FT_TIMES:
          case FUZZY_MODIFIER: 
           {
              queryPosition+=4;
              break;
          }
          case OPERAND_MATCH_PHRASE:
            {
            ++queryPosition;
            char comparator = query.charAt(queryPosition);
            queryPosition+=2;
            char count = query.charAt(queryPosition);
            FTComparator comparatorObject = 
              getComparator(comparators, comparator);
            // Only comparators whose collator declaration carried one of the stemming flags enter
            // this branch.
            if (comparatorObject.isWithStemming()) {
              FTStemmer fullStemmer = comparatorObject.getStemmer();
              for (int charOffset = 0; charOffset < count; ++charOffset) {
                ++queryPosition;
                char length = query.charAt(queryPosition);
                ++queryPosition;
                CharArrayReference piece = 
                  query.getSubSequence(queryPosition, queryPosition+length);
                // Empty words and comparators that give no stemmer are passed over without a stem
                // call.
                if (null != fullStemmer && 0 < piece.length()) {
                  CharArrayReference z = 
                    fullStemmer.stem(comparatorObject, piece);
                    if (!piece.equals(z)) {
                      if (null == sb0) {
                        sb0 = new UnsyncStringBuffer(queryLength);
                        result = sb0;
                      }
                      // Copies up to just before the length char, then writes the stem's length
                      // and the stem itself; a 7-char word stemmed to 5 chars shortens the record
                      // by 2.
                      sb0.append(query, calmStartPosition, queryPosition-1-calmStartPosition);
                      sb0.append((char)z.length());
                      sb0.append(z);
                      calmStartPosition = queryPosition+length;
                    }
                }
                queryPosition+=length-1;
                piece.release();  piece=null;
              }
            }
            break;
            }
          case OPERAND_MATCH_WORD:
            {
            ++queryPosition;
            char comparator = query.charAt(queryPosition);
            queryPosition+=2;
            char length = query.charAt(queryPosition);
            ++queryPosition;
            CharArrayReference piece = 
              query.getSubSequence(queryPosition, queryPosition+length);
            FTComparator comparatorObject = 
              getComparator(comparators, comparator);
            // Unlike the phrase case, an empty word is also handed to the stemmer here.
            if (comparatorObject.isWithStemming()) {
              FTStemmer fullStemmer = comparatorObject.getStemmer();
              if (null != fullStemmer) {
                CharArrayReference z = 
                  fullStemmer.stem(comparatorObject, piece);
                  if (!piece.equals(z)) {
                    if (null == sb0) {
                      sb0 = new UnsyncStringBuffer(queryLength);
                      result = sb0;
                    }
                    sb0.append(query, calmStartPosition, queryPosition-1-calmStartPosition);
                    sb0.append((char)z.length());
                    sb0.append(z);
                    calmStartPosition = queryPosition+length;
                  }
              }
            }
            // Advances by the original length so later records are read at their input positions,
            // whatever length was written to the output.
            queryPosition+=length-1;
            piece.release();  piece=null;
            break;
            }
          default:
            break;
          }
        }
      if (null!=sb0) {
        if (calmStartPosition<queryLength) {
          sb0.append(query, calmStartPosition, queryLength-calmStartPosition);
        }
      }
      return result;
    }
    
    /**
     * Rewrites each static word through its comparator's language normalization, then either
     * blanks it as a stop word or stems it, and removes fuzzy and highlight modifiers from the
     * string. stopwords may be null to skip the stop-word test, and withStemming false skips
     * stemming for every comparator. The input reference comes back when nothing had to change.
     */
    public static CharArrayReference normalize(
    	CharArrayReference result,
        boolean withStemming,
        FTStopWords stopwords) {
      assert(result!=null);
      CharArrayReference result0 = result;
      UnsyncStringBuffer sb1 = null;
      // Scratch buffer handed to every language normalize call in this pass.
      UnsyncStringBuffer sb0 = new UnsyncStringBuffer();
      List <FTComparator>comparators = null;
      int queryLength = result.length();
      int calmStartPosition = 0;
      for (int queryPosition = 0; queryPosition < queryLength; ++queryPosition) {
        switch (result.charAt(queryPosition)) {
          case COLLATOR:
            if (null == comparators) {
              comparators = new ArrayList<FTComparator>();
            }
            queryPosition = matchCollator(
              DefaultSystemContext.getInstance(),
              comparators,
              result,
              queryPosition) - 1;
            break;
          case OPERAND_DYNAMIC_FT_WORDS: {
              queryPosition+=5+result.charAt(queryPosition+3);
              break;
          }
          case OPERATOR_FT_WINDOW:
          case OPERATOR_FT_DISTANCE: {
              queryPosition+=5;
              break;
          }
          case OPERATOR_AND:
          case OPERATOR_OR: {
              ++queryPosition;
              break;
          }
          // FUZZY_MODIFIER is not grouped here because it is removed from the output below, not
          // just skipped.
          case OPERATOR_FT_TIMES: {
              queryPosition+=4;
              break;
          }
          // The modifier's 5 chars are dropped from the output. Every '&' char already copied is
          // then turned into '|', so AND operators written before the modifier become OR
          // operators; e.g. w a, w b, &2, f… becomes w a, w b, |2.
          case FUZZY_MODIFIER: {
            if (null == sb1) {
              sb1 = new UnsyncStringBuffer(queryLength);
              result0 = sb1;
            }
            sb1.append(
	          result,
	          calmStartPosition,
	          queryPosition-calmStartPosition);
            calmStartPosition=queryPosition+5;
            for (int i = sb1.length()-1; 0 <= i; --i) {
              if ('&'==sb1.charAt(i)) {
                sb1.setCharAt(i, '|');
              }
            }
            queryPosition+=4;
            break;
          }
          // The single-char highlight marker is dropped: copying stops just before it and resumes
          // just after it.
          case HIGHLIGHTS_MODIFIER: {
            if (null == sb1) {
              sb1 = new UnsyncStringBuffer(queryLength);
              result0 = sb1;
            }
            sb1.append(
	          result,
	          calmStartPosition,
	          queryPosition-calmStartPosition);
            calmStartPosition=queryPosition+1;
            break;
          }
          case OPERAND_MATCH_PHRASE:
            {
            ++queryPosition;
            char comparatorIndex = result.charAt(queryPosition);
            queryPosition+=2;
            char count = result.charAt(queryPosition);
            FTComparator comparator = getComparator(comparators, comparatorIndex);
            FTStemmer stemmer = comparator.getStemmer();
            for (int i = 0; i < count; ++i) {
              ++queryPosition;
              char length = result.charAt(queryPosition);
              ++queryPosition;
              CharArrayReference piece = 
                result.getSubSequence(queryPosition, queryPosition+length);
              // Normalization runs first; the stop-word test below uses the original piece, and a
              // stop word takes precedence over stemming.
              CharArrayReference z = 
                comparator.getLanguage().normalize(sb0, piece);
              if (null != stopwords && stopwords.contains(comparator, piece)) {
                z = CharArrayReference.NULL_REFERENCE;
              } else if (withStemming && comparator.isWithStemming() && null != stemmer) {
                z = stemmer.stem(comparator, z);
              }
              // Identity test: any z that is not the very same reference as piece is written back,
              // even when its chars are equal, so a new object from normalize always triggers the
              // copy.
              if (z!=piece) {
                if (null == sb1) {
                  sb1 = new UnsyncStringBuffer(queryLength);
                  result0 = sb1;
                }
                sb1.append(result, calmStartPosition, queryPosition-1-calmStartPosition);
                sb1.append((char)z.length());
                sb1.append(z);
                calmStartPosition = queryPosition+length;
              }
              // Steps by the input length so the scan stays on input positions regardless of the
              // length written.
              queryPosition+=length-1;
              piece.release();  piece=null;
            }
            break;
            }
          case OPERAND_MATCH_WORD:
            {
            ++queryPosition;
            char comparatorIndex = result.charAt(queryPosition);
            queryPosition+=2;
            char length = result.charAt(queryPosition);
            ++queryPosition;
            CharArrayReference piece = 
              result.getSubSequence(queryPosition, queryPosition+length);
            FTComparator comparator = getComparator(comparators, comparatorIndex);
            CharArrayReference z = 
              comparator.getLanguage().normalize(sb0, piece);
            if (null != stopwords && stopwords.contains(comparator, piece)) {
              z = CharArrayReference.NULL_REFERENCE;
            } else if (withStemming && comparator.isWithStemming() && null != comparator.getStemmer()) {
              z = comparator.getStemmer().stem(comparator, z);
            }
            if (z!=piece) {
              if (null == sb1) {
                sb1 = new UnsyncStringBuffer(queryLength);
                result0 = sb1;
              }
              sb1.append(result, calmStartPosition, queryPosition-1-calmStartPosition);
              sb1.append((char)z.length());
              sb1.append(z);
              calmStartPosition = queryPosition+length;
            }
            queryPosition+=length-1;
            piece.release(); piece=null;
            break;
            }
          default:
            break;
        }
      }
  	  // Appends whatever follows the last rewritten record or dropped modifier.
  	  if (null!=sb1) {
        if (calmStartPosition<queryLength) {
          sb1.append(result, calmStartPosition, queryLength-calmStartPosition);
        }
      }
      return result0;
    }

    /**
     * Returns true as soon as a collator declaration carries one of the two stemming flags; word,
     * phrase and other records are only skipped over.
     */
    public static boolean usesStemming(CharArrayReference in) {
      assert(in!=null);
      int queryLength = in.length();
      for (int i = 0; i < queryLength; ++i) {
        switch (in.charAt(i)) {
          case COLLATOR:{
            // i + 3 is the flag char written by encodeComparator: 1 or 3 mean stemming, 0 or 2
            // mean none.
            if (in.charAt(i+3)==WITH_STEMMING_AND_WILDCARDS
                || in.charAt(i+3)==WITH_STEMMING_AND_WITHOUT_WILDCARDS) {
              return true;
            }
            i+=4;
            break;
          }
          case OPERAND_DYNAMIC_FT_WORDS: {
            i+=5+in.charAt(i+3);
            break;
          }
          case OPERATOR_FT_WINDOW:
          case OPERATOR_FT_DISTANCE: {
              i+=5;
              break;
          }
          case OPERATOR_AND:
          case OPERATOR_OR: {
            ++i;
            break;
          }
          case OPERATOR_FT_TIMES:
          case FUZZY_MODIFIER: 
           {
              i+=4;
              break;
          }
          case OPERAND_MATCH_PHRASE:
	        i+=3;
	        char count = in.charAt(i);
	        for (int j = 0; j < count; ++j) {
	          // in.charAt(i + 1) is the next word's length; jumping 1 + length lands on that
	          // word's last char. A phrase with words of 2 and 3 chars moves i from its count char
	          // by 3, then by 4.
	          i+=1+in.charAt(i+1);
	        }
            break;
          case OPERAND_MATCH_WORD:
            {
            // Ends on the word's last char: a 3-char word at p moves i to p + 6.
            i+=3+in.charAt(i+3);
            break;
            }
          default:
            break;
          }
        }
    	return false;
    }
    
    /**
     * Collects, in declaration order, the language of every collator declaration with a
     * non-negative collator index; declarations of dynamic collators are left out. Repeats are not
     * merged, so one language can appear several times.
     */
    public static Iterator<FTLanguage> getLanguagesUsedIn(
      CharArrayReference query) {
      assert(query!=null);
      List <FTLanguage>dst = new ArrayList <FTLanguage>();
      int queryLength = query.length();
      for (int i = 0; i < queryLength; ++i) {
        switch (query.charAt(i)) {
          case COLLATOR: {
            // Read as a signed short: a negative value marks a collator resolved at run time,
            // which has no fixed language here.
            short index = (short)query.charAt(i+4);
            if (index>=0) {
              dst.add(FTLanguages.getCollator(index).getLanguage());
            }
            i+=4;
            break;
          }
          case OPERATOR_FT_TIMES:
          case FUZZY_MODIFIER: 
           {
              i+=4;
              break;
          }
          case OPERAND_DYNAMIC_FT_WORDS: {
            i+=5+query.charAt(i+3);
            break;
          }
          case OPERATOR_FT_WINDOW:
          case OPERATOR_FT_DISTANCE: {
              i+=5;
              break;
          }
          case OPERATOR_AND:
          case OPERATOR_OR: {
            ++i;
            break;
          }
          case OPERAND_MATCH_PHRASE:
	        i+=3;
	        char count = query.charAt(i);
	        for (int j = 0; j < count; ++j) {
	          i+=1+query.charAt(i+1);
	        }
            break;
          case OPERAND_MATCH_WORD:
            {
            i+=3+query.charAt(i+3);
            break;
            }
          default:
            break;
          }
        }
    	return dst.iterator();
    }

    /**
     * True when the query holds a dynamic operand record or a collator declaration with a negative
     * index; the loop condition stops the scan at the first one found.
     */
    public static boolean hasDynamicOperands(CharArrayReference in) {
      assert(in!=null);
      boolean result = false;
      int queryLength = in.length();
      for (int i = 0; !result && i < queryLength; ++i) {
        switch (in.charAt(i)) {
          case COLLATOR: {
            // A negative short here is the marker that matchCollator turns into a DynamicCollator.
            result = ((short)in.charAt(i+4))<0;
            i+=4;
            break;
          }
          case OPERATOR_FT_TIMES:
          case FUZZY_MODIFIER: 
           {
              i+=4;
              break;
          }
          case OPERAND_DYNAMIC_FT_WORDS:
            // No skip is needed, since the loop ends on its next check.
            result = true;
            break;
          case OPERATOR_FT_WINDOW:
          case OPERATOR_FT_DISTANCE: {
              i+=5;
              break;
          }
          case OPERATOR_AND:
          case OPERATOR_OR: {
            ++i;
            break;
          }
          case OPERAND_MATCH_PHRASE:
	        i+=3;
	        char count = in.charAt(i);
	        for (int j = 0; j < count; ++j) {
	          i+=1+in.charAt(i+1);
	        }
            break;
          case OPERAND_MATCH_WORD:
            {
            i+=3+in.charAt(i+3);
            break;
            }
          default:
            break;
          }
        }
    	return result;
    }

  /**
   * Builds the operand tree described by the encoded query, using a stack
   * of operands. Returns <code>NOTHING</code> for an empty query.
   */
    public static FTOperand create(QueryRuntime runtime, 
      CharSequence query, 
      List <FTStopWords>stopwords) {
      assert(query!=null):"FTOperandFactory::create(): string is null.";
      int queryLength = query.length();
      if (0 == queryLength) {
        return NOTHING;
      }
      Stack <FTOperand>operands = new Stack <FTOperand>();
      int queryPosition = 0;
      // Position numbers go to word, phrase and dynamic operand records in string order, starting
      // from 0; records w, W, * get 0, 1 and 2.
      int position = -1;
      List <FTComparator>comparators = null;
      // Helpers that read a whole record return the index just past it and continue; single-char
      // operators and fixed-length modifiers break and reach the shared increment at the end of
      // the loop.
      while (queryPosition < queryLength) {
        switch (query.charAt(queryPosition)) {
          case COLLATOR:
            if (null == comparators) {
              comparators = new ArrayList<FTComparator>();
            }
            // Comparators are appended in declaration order, so an index in a record names the
            // matching earlier declaration.
            queryPosition = 
              matchCollator(
                runtime, 
                comparators, 
                query, 
                queryPosition);
            continue;
          case OPERATOR_FT_WINDOW:
            queryPosition = 
              matchFTWindow(operands, query, queryPosition);
            continue;
          case OPERAND_DYNAMIC_FT_WORDS:
            ++position;
            queryPosition = 
              matchDynamicOperand(
                runtime, 
                position, 
                operands, 
                query, 
                queryPosition, 
                comparators, 
                stopwords);
            continue;
          case OPERATOR_FT_DISTANCE:
            queryPosition = 
              matchFTDistance(operands, query, queryPosition);
            continue;
          case OPERATOR_FT_TIMES:
            queryPosition =
              matchFTTimes(operands, query, queryPosition);
            continue;
          case OPERATOR_FT_ORDERED:
            // Each unary operator requires an operand already on the stack and replaces the top
            // one with its wrapped form.
            operands.push(
              new FTOrdered(
                operands.pop()));
            break;
            
          case FUZZY_MODIFIER: {
            ++queryPosition;
            // Rebuilds the 64 bits written by encodeFuzzyModifier from four 16-bit chars, high
            // first; 1.0 has bits 0x3FF0000000000000, stored as 0x3FF0, 0, 0, 0. The last char is
            // left for the shared increment to step past.
            long l = query.charAt(queryPosition) & 0x000FFFFL;
            l<<=16;
            ++queryPosition;
            l|=query.charAt(queryPosition) & 0x000FFFFL;
            l<<=16;
            ++queryPosition;
            l|=query.charAt(queryPosition) & 0x000FFFFL;
            l<<=16;
            ++queryPosition;
            l|=query.charAt(queryPosition) & 0x000FFFFL;
            // peek, not pop: the top operand is changed in place and stays on the stack.
            operands.peek().fuzzify(Double.longBitsToDouble(l));
            break;
          }
          case HIGHLIGHTS_MODIFIER: {
            // The result of highlight() takes the popped operand's place on the stack.
            operands.push(operands.pop().highlight());
            break;
          }
          case OPERATOR_FT_SCOPE_SAME_SENTENCE:
            operands.push(
              new FTScope(
                operands.pop(),
                FTScope.SAME_SENTENCE));
            break;
          case OPERATOR_FT_SCOPE_DIFFERENT_SENTENCE:
            operands.push(
              new FTScope(
                operands.pop(),
                FTScope.DIFFERENT_SENTENCE));
            break;
          case OPERATOR_FT_SCOPE_SAME_PARAGRAPH:
            operands.push(
              new FTScope(
                operands.pop(),
                FTScope.SAME_PARAGRAPH));
            break;
          case OPERATOR_FT_SCOPE_DIFFERENT_PARAGRAPH:
            operands.push(
              new FTScope(
                operands.pop(),
                FTScope.DIFFERENT_PARAGRAPH));
            break;
          case OPERATOR_FT_CONTENT_AT_START:
            operands.push(
              new FTContent(
                operands.pop(),
                FTContent.START));
            break;
          case OPERATOR_FT_CONTENT_AT_END:
            operands.push(
              new FTContent(
                operands.pop(),
                FTContent.END));
            break;
          case OPERATOR_FT_ENTIRE_CONTENT:
            operands.push(
              new FTContent(
                operands.pop(),
                FTContent.ENTIRE_CONTENT));
            break;
          case OPERAND_MATCH_PHRASE:
            ++position;
            queryPosition = 
              matchPhraseOperand(
                operands, 
                position, 
                comparators,
                stopwords,
                query,
                queryPosition);
            continue;
          case OPERAND_MATCH_WORD:
            ++position;
            queryPosition = 
              matchWordOperand(
                operands, 
                position, 
                comparators,
                stopwords,
                query,
                queryPosition);
            continue;
            
          case OPERATOR_AND: {
            ++queryPosition;
            // Pops count operands and stores them back to front so the children keep their string
            // order: for a b c &3, c goes to slot 2, b to 1 and a to 0.
            char count = query.charAt(queryPosition);
            FTAnd ftand = new FTAnd(count);
            for (int i = 0; i < count; ++i) {
              ftand.add(count-i-1, operands.pop());
            }
            operands.push(ftand);
            break;
          }
          case OPERATOR_OR: {
            ++queryPosition;
            char count = query.charAt(queryPosition);
            FTOr ftor = new FTOr(count);
            for (int i = 0; i < count; ++i) {
              ftor.add(count-i-1, operands.pop());
            }
            operands.push(ftor);
            break;
          }
          case OPERATOR_MILD_NOT: {
            // The avoided operand is on top because it was written last; the sought one lies
            // beneath it.
            FTOperand avoid = operands.pop();
            FTOperand sought = operands.pop();
            operands.push(
              new FTMildNot(
                sought, 
                avoid));
            break;
          }
          case OPERATOR_UNARY_NOT:
            operands.push(
              new FTNot(
                operands.pop()));
            break;
          // Unrecognized chars are passed over one at a time.
          default:
            break;
        }
        ++queryPosition;
      }
      // Only the top operand is returned; a well-formed string leaves exactly one. A string
      // holding only collator declarations pushes nothing and yields NOTHING.
      return operands.isEmpty()
        ?NOTHING
        :operands.pop();
    }
    
	/**
	 * <pre>
	 * MatchOperand := 
	 *               <code>OPERAND_MATCH_WORD</code>
	 *               comparatorIndex (unsigned short) stopWordsIndex (unsigned short) 
	 *               length (unsigned short) {wordChar (unsigned short)}
	 * </pre>
	 */
    public static void encodeWordMatch(
	  UnsyncStringBuffer dst, 
	  CharArrayReference word,
	  int comparatorIndex,
      int stopWordsIndex) {
      dst.append(OPERAND_MATCH_WORD);
      // The cast keeps the low 16 bits, so -1 becomes NULL_STRING_LENGTH (0xFFFF), which decoders
      // read as the default comparator or as no stop words.
      dst.append((char)comparatorIndex);
      dst.append((char)stopWordsIndex);
      // A null word is written as length 0 with no chars; matchWordOperand turns it back into a
      // null target.
      if (null==word) {
        dst.append((char)0);
      } else {
        // The length occupies one char, so only words up to 65535 chars fit the format.
        dst.append((char)word.length());
        dst.append(word);
      }
    }
    
	/**
	 * <pre>
	 * MatchOperand := 
	 *               <code>OPERAND_MATCH_PHRASE</code>
	 *               comparatorIndex (unsigned short) stopWordsIndex (unsigned short) 
	 *               wordCount (unsigned short) {length (unsigned short) {wordChar (unsigned short)}}
	 * </pre>
	 */
    public static void encodePhraseMatch(
	  UnsyncStringBuffer dst, 
	  CharArrayReference wordz[],
	  int comparatorIndex,
      int stopWordsIndex) {
      dst.append(OPERAND_MATCH_PHRASE);
      dst.append((char)comparatorIndex);
      dst.append((char)stopWordsIndex);
      // The word count takes one char; each word then gets its own length char, exactly as in
      // encodeWordMatch.
      dst.append((char)wordz.length);
      for (int i = 0; i < wordz.length; ++i) {
        if (null==wordz[i]) {
          dst.append((char)0);
        } else {
          dst.append((char)wordz[i].length());
          dst.append(wordz[i]);
        }
      }
    }
    
	/**
	 * <pre>
	 * NAryOperator := operand {operand} <code>OPERATOR_AND</code> count (unsigned short)
	 * </pre>
	 */
    public static void encodeFTAnd(UnsyncStringBuffer dst, int count) {
      dst.append(OPERATOR_AND);
      // count must equal the number of operands written just before, since create pops exactly
      // that many.
      dst.append((char)count);
    }
    
    /**
     * <pre>
     * FuzzyModifier        := 
     *                          <code>FUZZY_MODIFIER</code>
     *                          <i>16 bit unsigned integer</i>
     *                          <i>16 bit unsigned integer</i>
     *                          <i>16 bit unsigned integer</i>
     *                          <i>16 bit unsigned integer</i>
     * </pre>
     */
    public static void encodeFuzzyModifier(UnsyncStringBuffer dst, 
      double levenshteinDistance) {
      dst.append(FUZZY_MODIFIER);
      // The double's raw bits are split high to low into four chars; create reassembles them in
      // the same order, so the value comes back bit for bit.
      long l = Double.doubleToLongBits(levenshteinDistance);
	  dst.append((char)(l>>>48));
	  dst.append((char)((l>>>32)&0x0000FFFF));
	  dst.append((char)((l>>>16)&0x0000FFFF));
	  dst.append((char)((l)&0x0000FFFF));
    }
    
    /**
     * <pre>
     * HighlightModifier        := 
     *                            <code>HIGHLIGHTS_MODIFIER</code>
     * </pre>
     */
    public static void encodeHighlightModifier(UnsyncStringBuffer dst) {
      dst.append(HIGHLIGHTS_MODIFIER);
    }
    
    /**
	 * <pre>
	 * MatchOperand := <code>OPERAND_DYNAMIC_FT_WORDS</code>
	 *                 expressionIndex (unsigned short)
	 *                 mode (unsigned short)
	 *                 length (unsigned short) {queryChar (unsigned short)}
	 *                 comparatorIndex (unsigned short)
	 *                 stopWordsIndex (unsigned short)
	 * </pre>
	 */
    public static void encodeDynamicOperand(
      UnsyncStringBuffer dst, 
      int expressionIndex,
      FTAnyAllOption mode,
      CharArrayReference query,
      int comparatorIndex,
      int stopWordsIndex,
      boolean establishHighlights) {
      dst.append(OPERAND_DYNAMIC_FT_WORDS);
      dst.append((char)expressionIndex);
      // The highlight flag is ORed into the mode char; readers clear it with ~HIGHLIGHT_DYNAMIC to
      // get back the plain mode constant.
      dst.append((char)(mode.getConstant()|(establishHighlights?HIGHLIGHT_DYNAMIC:0)));
      if (null!=query) {
        dst.append((char)query.length());
        dst.append(query);
      } else {
        dst.append((char)0);
      }
      // The indexes come after the text, so readers find them at +4+length and +5+length from the
      // marker.
      dst.append((char)comparatorIndex);
      dst.append((char)stopWordsIndex);
    }
    
	/**
	 * <pre>
	 * NAryOperator := operand {operand} <code>OPERATOR_OR</code> count (unsigned short)
	 * </pre>
	 */
    public static void encodeFTOr(UnsyncStringBuffer dst, int count) {
      dst.append(OPERATOR_OR);
      // Same layout as encodeFTAnd; create pops count operands for the OR.
      dst.append((char)count);
    }
    
	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_UNARY_NOT</code>
	 * </pre>
	 */
    public static void encodeFTUnaryNot(UnsyncStringBuffer dst) {
      dst.append(OPERATOR_UNARY_NOT);
    }
    
	/**
	 * <pre>
	 * BinaryOperator := 
	 *              operand
	 *              operand
	 *              <code>OPERATOR_MILD_NOT</code>
	 * </pre>
	 */
    public static void encodeFTMildNot(UnsyncStringBuffer dst) {
      dst.append(OPERATOR_MILD_NOT);
    }
    
	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_ORDERED</code>
	 * </pre>
	 */
    public static void encodeFTOrdered(UnsyncStringBuffer dst) {
      dst.append(OPERATOR_FT_ORDERED);
    }
    
	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_CONTENT_AT_START</code>
	 * </pre>
	 */
    public static void encodeFTContentAtStart(UnsyncStringBuffer dst) {
      dst.append(OPERATOR_FT_CONTENT_AT_START);
    }
    
	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_CONTENT_AT_END</code>
	 * </pre>
	 */
    public static void encodeFTContentAtEnd(UnsyncStringBuffer dst) {
      dst.append(OPERATOR_FT_CONTENT_AT_END);
    }
    
	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_ENTIRE_CONTENT</code>
	 * </pre>
	 */
    public static void encodeFTContentEntireContent(UnsyncStringBuffer dst) {
      dst.append(OPERATOR_FT_ENTIRE_CONTENT);
    }

	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_SCOPE_SAME_SENTENCE</code>
	 * </pre>
	 */
    public static void encodeFTScopeSameSentence(UnsyncStringBuffer dst) {
      dst.append(OPERATOR_FT_SCOPE_SAME_SENTENCE);
    }

	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_SCOPE_DIFFERENT_SENTENCE</code>
	 * </pre>
	 */
    public static void encodeFTScopeDifferentSentence(UnsyncStringBuffer dst) {
      dst.append(OPERATOR_FT_SCOPE_DIFFERENT_SENTENCE);
    }

	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_SCOPE_SAME_PARAGRAPH</code>
	 * </pre>
	 */
    public static void encodeFTScopeSameParagraph(UnsyncStringBuffer dst) {
      dst.append(OPERATOR_FT_SCOPE_SAME_PARAGRAPH);
    }

	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_SCOPE_DIFFERENT_PARAGRAPH</code>
	 * </pre>
	 */
    public static void encodeFTScopeDifferentParagraph(UnsyncStringBuffer dst) {
      dst.append(OPERATOR_FT_SCOPE_DIFFERENT_PARAGRAPH);
    }

	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_TIMES</code>
	 *              low (2 unsigned shorts)
	 *                  high (2 unsigned shorts)
	 * </pre>
	 */
    public static void encodeFTTimes(
        UnsyncStringBuffer dst,
        int start,
        int end) {
      dst.append(OPERATOR_FT_TIMES);
      // Each int is split into its high and low 16 bits, which the reader ORs back together.
      // Negative values survive: -1 is written as 0xFFFF, 0xFFFF and read back as (0xFFFF << 16) |
      // 0xFFFF, which is -1.
      dst.append((char)(start>>>16));
      dst.append((char)(start&0x0FFFF));
      dst.append((char)(end>>>16));
      dst.append((char)(end&0x0FFFF));
    }

	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_DISTANCE</code>
	 *              unit (unsigned short)
	 *              low (2 unsigned shorts)
	 *                  high (2 unsigned shorts)
	 * </pre>
	 */
    public static void encodeFTDistance(
        UnsyncStringBuffer dst,
     int unit, 
     int lower,
     int upper) {
      dst.append(OPERATOR_FT_DISTANCE);
      // The unit takes one char ahead of the two split bounds; matchFTDistance reads them back in
      // the same order.
      dst.append((char)unit);
      dst.append((char)(lower>>>16));
      dst.append((char)(lower&0x0FFFF));
      dst.append((char)(upper>>>16));
      dst.append((char)(upper&0x0FFFF));
    }
    
	/**
	 * <pre>
	 * UnaryOperator := 
	 *              operand
	 *              <code>OPERATOR_FT_WINDOW</code>
	 *              unit (unsigned short)
	 *              low (2 unsigned shorts)
	 *                  high (2 unsigned shorts)
	 * </pre>
	 */
    public static void encodeFTWindow(
        UnsyncStringBuffer dst,
     int unit, 
     int lower,
     int upper) {
      dst.append(OPERATOR_FT_WINDOW);
      // Same field order as encodeFTDistance, read back by matchFTWindow.
      dst.append((char)unit);
      dst.append((char)(lower>>>16));
      dst.append((char)(lower&0x0FFFF));
      dst.append((char)(upper>>>16));
      dst.append((char)(upper&0x0FFFF));
    }
    
	/**
	 * <pre>
	 * CollationSpecifier :=       
	 *                  <code>COLLATOR</code>
	 *                  caseMode (unsigned short)
	 *                  diacriticsMode (unsigned short)
     *                  (withStemming, withWildcards)
	 *                  (collatorIndex (unsigned short))
	 * </pre>
	 */
    public static void encodeComparator(UnsyncStringBuffer dst,
        int caseMode,
        int diacriticsMode,
	    boolean withStemming,
        boolean withWildcard,
        int collatorIndex) {
	  // Maps the two booleans to the flag char: stemming contributes 1 and wildcards 2, so both
	  // give 3 and neither gives 0.
	  int wildcardMode;
	  if (withStemming) {
        wildcardMode = withWildcard?WITH_STEMMING_AND_WILDCARDS:WITH_STEMMING_AND_WITHOUT_WILDCARDS;
	  } else {
        wildcardMode = withWildcard?WITHOUT_STEMMING_AND_WITH_WILDCARDS:WITHOUT_STEMMING_AND_WILDCARDS;
	  }
      dst.append(COLLATOR);
      dst.append((char)caseMode);
      dst.append((char)diacriticsMode);
      dst.append((char)wildcardMode);
      // A negative index survives the cast as a char whose short value is negative; matchCollator
      // turns index -k into dynamic collator k - 1, so -1 becomes 0.
      dst.append((char)collatorIndex);
    }
    
    /**
     * Substitutes the run-time value of one dynamic operand: each dynamic record whose expression
     * index equals dynamicOperandIndex is replaced by static records built from operands, and
     * every other record is copied as it is. Collator declarations are parsed with the given
     * runtime so comparator indexes resolve. The same reference comes back when no record matches.
     */
    public static CharArrayReference applyDynamicOperands(
      final QueryRuntime runtime,
      final CharArrayReference query,
      final TypedValue operands,
      final int dynamicOperandIndex)
      throws TLException {
      assert(query!=null);
      assert(operands!=null);
      UnsyncStringBuffer sb = null;
      int calmStartPosition = 0;
      int queryLength = query.length();
      List <FTComparator>comparators=null;
      CharArrayReference expression = null;
      for (int queryPosition = 0; queryPosition < queryLength; ++queryPosition) {
        switch (query.charAt(queryPosition)) {
          case COLLATOR: {
      			queryPosition = matchCollator(
                  runtime,
                  comparators==null
                    ?comparators=new ArrayList <FTComparator>()
                	:comparators,
                  query,
                  queryPosition) - 1;
              break;
          }
          case OPERATOR_FT_WINDOW:
          case OPERATOR_FT_DISTANCE: {
              queryPosition+=5;
              break;
          }
          case OPERATOR_FT_TIMES:
          case FUZZY_MODIFIER: {
              queryPosition+=4;
              break;
          }
          case OPERAND_DYNAMIC_FT_WORDS: 
            // charAt(+1) is the record's expression index; dynamic records for other expressions
            // are skipped further down.
            if (query.charAt(queryPosition+1)==dynamicOperandIndex) {
                if (sb==null) {
                  // Sized for the query plus the operand value, since the replacement grows with
                  // the value.
                  sb = new UnsyncStringBuffer(queryLength+
                	operands.length());
                }
                // Copies up to, but not including, the dynamic marker; the whole record through
                // its stop-word index is left out of the output.
                sb.append(query, calmStartPosition, queryPosition-calmStartPosition);
                FTAnyAllOption am = FTAnyAllOption.getInstance(query.charAt(queryPosition+2) & ~HIGHLIGHT_DYNAMIC);
				char length = query.charAt(queryPosition+3);
				expression = length > 0
				  ?query.getSubSequence(queryPosition+4, queryPosition+4+length)
				  :null;
				// The indexes follow the text, hence offsets that include length; reading them as
				// shorts turns 0xFFFF into -1.
				short comparatorId = (short)query.charAt(queryPosition+length+4);
				short stopWordsIndex = (short)query.charAt(queryPosition+length+5);
				// A record at p with a 3-char text spans p to p + 8, so copying resumes at p + 9.
				calmStartPosition=queryPosition+length+6;
				FTComparator cmp;
				
				if (comparatorId!=-1) {
				  assert(comparators!=null):
					"By contract, if a non-negative comparator is provided,"+
					" the definition of it must precede.";
				  cmp = comparators.get(comparatorId);
				} else {
				  cmp = FTComparator.DEFAULT;
				}
              // With an expression that has an interpreter, the search scheme interprets the operand
              // value in the comparator's language and writes its own encoding. Otherwise the value is split
              // into words according to the mode. Stop words are not applied during that split,
              // but the stop-words index is carried into the new records.
              SearchSchemeInterpreter fts = null!=expression
                ?SearchSchemeInterpreter.getInstance(expression)
                :null;
              if (null!=fts) {
                fts
                  .interpret(runtime, 
                    cmp.getLanguage(),
                    operands)
                  .encode(sb);
              } else {
              	encodeMatch(
                  runtime, 
                  sb, 
                  operands, 
                  am, 
                  cmp, 
                  comparatorId,
                  EmptyStopWords.getInstance(),
                  stopWordsIndex);
              }
              // Leaves the index on the record's last char, p + 8 for a 3-char text, so the loop's
              // increment reaches the next record.
              queryPosition+=5+length;
              break;
          }
          // A dynamic record for another expression index is skipped unchanged, using the same 6 +
          // length layout.
          queryPosition+=5+query.charAt(queryPosition+3);
          break;
        case OPERAND_MATCH_PHRASE:
	        // Moves to the word count, then past each word by its length char, ending on the last
	        // word's last char.
	        queryPosition+=3;
	        char count = query.charAt(queryPosition);
	        for (int i = 0; i < count; ++i) {
	          queryPosition+=1+query.charAt(queryPosition+1);
	        }
		    break;
	      case OPERATOR_AND:
	      case OPERATOR_OR: {
	          ++queryPosition;
	          break;
	      }
          case OPERAND_MATCH_WORD:
            // Ends on the last char of the word, past its marker, two indexes and length char.
            queryPosition+=3+query.charAt(queryPosition+3);
            break;
          default:
            break;
          }
        }
      // Appends the tail after the last replaced record; without any match the input goes back
      // untouched.
      return sb != null
        ?sb.append(query, calmStartPosition, queryLength-calmStartPosition)
        :query;
    }
    
    /**
     * Encodes the words extracted from the operand. ANY_WORD becomes an OR of word matches,
     * ALL_WORDS an AND, and ALL, ANY, PHRASE and UNSPECIFIED (processed as ANY) a single phrase
     * match.
     */
    private static void encodeMatch(QueryRuntime runtime,
      UnsyncStringBuffer dst,
      CharArrayReference operand,
      FTAnyAllOption mode,
      FTComparator comparator,
      int comparatorIndex,
      FTStopWords stopWords,
      int stopWordsIndex)
      throws TLException {
      // Words are split in the comparator's language, with the comparator's wildcard setting
      // passed along.
      Word expr[] = FTUtility.extractWords(runtime,
    	  operand, 
    	  comparator.getLanguage(),
    	  comparator.isWithWildcards(),
    	  true);
      if (mode == FTAnyAllOption.ANY_WORD) {
        for (int i = 0; i < expr.length; ++i) {
          FTOperandFactory.encodeWordMatch(dst, expr[i], comparatorIndex, stopWordsIndex);
        }
        // The OR count equals the number of words: three words give three word records and |3;
        // with no words the count written is 0.
        FTOperandFactory.encodeFTOr(dst, expr.length);
      } else if (mode == FTAnyAllOption.ALL_WORDS) {
        for (int i = 0; i < expr.length; ++i) {
          FTOperandFactory.encodeWordMatch(dst, expr[i], comparatorIndex, stopWordsIndex);
        }
        FTOperandFactory.encodeFTAnd(dst, expr.length);
      } else if (mode == FTAnyAllOption.ALL
          || mode == FTAnyAllOption.ANY
          || mode == FTAnyAllOption.UNSPECIFIED
          || mode == FTAnyAllOption.PHRASE) {
        // These modes keep every word in one phrase record, in the order returned by extractWords.
        FTOperandFactory.encodePhraseMatch(dst, expr, comparatorIndex, stopWordsIndex);
      }
    }

	/**
	 * Resolves an index read from a record: NULL_STRING_LENGTH gives the default comparator, any
	 * other value the comparator built from the matching earlier declaration. The list is null
	 * until a declaration is seen, so a non-default index needs a declaration earlier in the
	 * string.
	 */
	private static FTComparator getComparator(
	  List <FTComparator>comparators,
	  char comparatorIndex) {
      
	  if (comparatorIndex == NULL_STRING_LENGTH) {
	    return FTComparator.DEFAULT;
	  }
	  return comparators.get(comparatorIndex);
	}


    /**
     * Decodes one word record into an FTMatchWord pushed on the stack and returns the index of the
     * next record. A stop-word index of NULL_STRING_LENGTH gives null stop words; any other value
     * picks that entry of the list passed to create.
     */
    private static int matchWordOperand(
	    Stack <FTOperand>operands,
	    int position,
	    List <FTComparator>comparators,
	    List <FTStopWords>stopwordz,
        CharSequence query,
        int queryPosition) {
      assert(OPERAND_MATCH_WORD==query.charAt(queryPosition)):
        "FTOperandFactory::matchWordOperand(): match type inconsistent.";
      ++queryPosition;
      char comparatorIndex = query.charAt(queryPosition);
      ++queryPosition;
      char stopWordsIndex = query.charAt(queryPosition);
      ++queryPosition;
      char length = query.charAt(queryPosition);
      FTComparator comparator;
	  FTStopWords stopwords;
	  comparator = comparatorIndex != NULL_STRING_LENGTH
	    ?comparators.get(comparatorIndex)
		:FTComparator.DEFAULT;
	  stopwords = stopWordsIndex != NULL_STRING_LENGTH
		?stopwordz.get(stopWordsIndex)
	    :null;
      String target;
      // An empty word becomes a null target; the index moves just past the length char, which is
      // where the next record starts.
      if (length == 0) {
        target = null;
        length = 0;
        ++queryPosition;
      } else {
        ++queryPosition;
        target = query.subSequence(queryPosition, queryPosition+length). toString();
        // A search scheme's word has no comparator index; a pattern in it keeps its wildcards.
        if (comparatorIndex == NULL_STRING_LENGTH && isWildcard(new CharString(target))) {
          comparator = comparator.forCustomComparison(false, true);
        }
      }
      operands.push(
        new FTMatchWord(
          position,
          target,
          comparator,
          stopwords));
      // For a word of length n at p, the result is p + 4 + n.
      queryPosition+=length;
	  return queryPosition;
    }
    
    /**
     * Decodes a phrase record into an FTMatchPhraseStatic, pushed before its words are added, and
     * returns the index just after the last word.
     */
    private static int matchPhraseOperand(
      Stack <FTOperand>operands,
      int position,
      List <FTComparator>comparators,
      List <FTStopWords>stopwordz,
      CharSequence query,
      int queryPosition) {
      assert(OPERAND_MATCH_PHRASE==query.charAt(queryPosition)):
        "FTOperandFactory::matchPhraseOperand(): match type inconsistent.";
      ++queryPosition;
      char comparatorIndex = query.charAt(queryPosition);
      ++queryPosition;
      char stopWordsIndex = query.charAt(queryPosition);
      ++queryPosition;
      char count = query.charAt(queryPosition);
      FTComparator comparator;
      FTStopWords stopwords;
      comparator = comparatorIndex != NULL_STRING_LENGTH
	    ?comparators.get(comparatorIndex)
		:FTComparator.DEFAULT;
      stopwords = stopWordsIndex != NULL_STRING_LENGTH
        ?stopwordz.get(stopWordsIndex)
        :null;
      FTMatchPhraseStatic operand0;
      operand0 = 
        new FTMatchPhraseStatic(
          position,
          count,
          comparator,
          stopwords);
      operands.push(operand0);
      for (int i = 0; i < count; ++i) {
        ++queryPosition;
        char length = query.charAt(queryPosition);
        String target;
        // Zero-length words, including ones blanked by applyStopWords, are added as null targets
        // so the phrase keeps its word count.
        if (length == 0) {
          length = 0;
          target = null;
        } else {
          target = query.subSequence(queryPosition+1, queryPosition+1+length).toString();
        }
        operand0.add(target);
        // Ends on the word's last char, or stays on the length char for an empty word, so the next
        // increment reaches the following length char.
        queryPosition+=length;
      }
      // Steps past the last word onto the next record; with count 0 that is p + 4.
      ++queryPosition;
      return queryPosition;
    }

    /**
     * Wraps the top operand in an FTDistance using the unit char, then decodes the two split
     * bounds; returns p + 6, just past the record.
     */
    private static int matchFTDistance(
      Stack <FTOperand>operands, 
      CharSequence query,
      int queryPosition) {
      assert(OPERATOR_FT_DISTANCE==query.charAt(queryPosition)):
        "FTOperandFactory::matchFTDistance(): match type inconsistent.";
      ++queryPosition;
      char unit = query.charAt(queryPosition);
      FTDistance ret = new FTDistance(
    	operands.pop(),  unit);
      operands.push(ret);
      ++queryPosition;
      // High char shifted into the upper 16 bits, low char ORed in: chars 0x0001 and 0x0002 give
      // 65538.
      int lower = query.charAt(queryPosition)<<16;
      ++queryPosition;
      lower|=query.charAt(queryPosition);
      ++queryPosition;
      int high = query.charAt(queryPosition)<<16;
      ++queryPosition;
      high|=query.charAt(queryPosition);
      ret.setBounds(lower, high);      
      return queryPosition+1;
    }

    /**
     * Same record layout and decoding as matchFTDistance, but wraps the top operand in an
     * FTWindow.
     */
    private static int matchFTWindow(
        Stack <FTOperand>operands, 
        CharSequence query,
        int queryPosition) {
      assert(OPERATOR_FT_WINDOW==query.charAt(queryPosition)):
        "FTOperandFactory::matchFTWindow(): match type inconsistent.";
      ++queryPosition;
      char unit = query.charAt(queryPosition);
      FTWindow ret = new FTWindow(
        operands.pop(),
        unit);
      operands.push(ret);
      ++queryPosition;
      int lower = query.charAt(queryPosition)<<16;
      ++queryPosition;
      lower|=query.charAt(queryPosition);
      ++queryPosition;
      int high = query.charAt(queryPosition)<<16;
      ++queryPosition;
      high|=query.charAt(queryPosition);
      ret.setBounds(lower, high);      
      return queryPosition+1;
    }

    /**
     * Wraps the top operand in FTTimes; this record has no unit char, so it is 5 chars long and
     * the result is p + 5.
     */
    private static int matchFTTimes(
      Stack <FTOperand>nodes,
      CharSequence query,
      int queryPosition) {
      assert(OPERATOR_FT_TIMES==query.charAt(queryPosition)):
        "FTOperandFactory::matchFTTimes(): match type inconsistent.";
      FTTimes times = new FTTimes(nodes.pop());
      nodes.push(times);

      ++queryPosition;
      int start = query.charAt(queryPosition)<<16;
      ++queryPosition;
      start|=query.charAt(queryPosition);
      ++queryPosition;
      int end = query.charAt(queryPosition)<<16;
      ++queryPosition;
      end|=query.charAt(queryPosition);
      // A negative bound is the marker -(index + 1) that FTTimes.bind replaces at run time.
      times.setBounds(start, end);
      return queryPosition+1;
    }

	/**
	 * Builds one comparator from a 5-char declaration and appends it to comparators0; its id is
	 * the list size before the add, which equals the index later records use to name it. Returns
	 * the index just past the declaration.
	 */
	private static int matchCollator(
	  QueryRuntime runtime,
	  List <FTComparator>comparators0,
	  CharSequence query,
	  int queryPosition) {
      assert(comparators0!=null):
		"FTOperandFactory::matchCollator(): comparators is null.";
      assert(COLLATOR==query.charAt(queryPosition)):
        "FTOperandFactory::matchCollator(): match type inconsistent.";
      ++queryPosition;
      char caseMode = query.charAt(queryPosition);
      ++queryPosition;
      char diacriticsMode = query.charAt(queryPosition);
      ++queryPosition;
      char algoFlag = query.charAt(queryPosition);
      // Stemming is flag 1 or 3 and wildcards flag 2 or 3, matching what encodeComparator writes.
      boolean withStemming=(algoFlag==WITH_STEMMING_AND_WILDCARDS
          || algoFlag==WITH_STEMMING_AND_WITHOUT_WILDCARDS);
      boolean withWildcards=(algoFlag==WITH_STEMMING_AND_WILDCARDS
          || algoFlag==WITHOUT_STEMMING_AND_WITH_WILDCARDS);
      ++queryPosition;
      short language = (short)query.charAt(queryPosition);
      FTCollator coll;
      // A non-negative index selects a fixed collator; a negative one yields a DynamicCollator
      // numbered -index - 1, so -1 gives 0 and -3 gives 2.
      if (language>=0) {
         coll = FTLanguages.getCollator(language);
      } else {
        coll = new DynamicCollator(runtime, -language-1);
      }
      FTComparator cmp;
      // the case mode flags use the low four bits, the diacritics mode flags the next four
      switch (caseMode | diacriticsMode) {
        case 17:
            cmp = new AbstractFTComparator.CaseInsensitiveFTComparatorWithDiacritics(comparators0.size(), coll);
            break;
        case 18:
            cmp = new AbstractFTComparator.CaseSensitiveFTComparatorWithDiacritics(comparators0.size(), coll);
            break;
        case 20:
            cmp = new AbstractFTComparator.LowerCaseFTComparatorWithDiacritics(comparators0.size(), coll);
            break;
        case 24:
            cmp = new AbstractFTComparator.UpperCaseFTComparatorWithDiacritics(comparators0.size(), coll);
            break;
        case 33:
            cmp = new AbstractFTComparator.CaseInsensitiveFTComparatorWithoutDiacritics(comparators0.size(), coll);
            break;
        case 34:
            cmp = new AbstractFTComparator.CaseSensitiveFTComparatorWithoutDiacritics(comparators0.size(), coll);
            break;
        case 36:
            cmp = new AbstractFTComparator.LowerCaseFTComparatorWithoutDiacritics(comparators0.size(), coll);
            break;
        case 40:
            cmp = new AbstractFTComparator.UpperCaseFTComparatorWithoutDiacritics(comparators0.size(), coll);
            break;
        case 65:
            cmp = new AbstractFTComparator.CaseInsensitiveFTComparatorDiacriticsSensitive(comparators0.size(), coll);
            break;
        case 66:
            cmp = new AbstractFTComparator.CaseSensitiveFTComparatorDiacriticsSensitive(comparators0.size(), coll);
            break;
        case 68:
            cmp = new AbstractFTComparator.LowerCaseFTComparatorDiacriticsSensitive(comparators0.size(), coll);
            break;
        case 72:
            cmp = new AbstractFTComparator.UpperCaseFTComparatorDiacriticsSensitive(comparators0.size(), coll);
            break;
        case 130:
            cmp = new AbstractFTComparator.CaseSensitiveFTComparatorDiacriticsInsensitive(comparators0.size(), coll);
            break;
        case 132:
            cmp = new AbstractFTComparator.LowerCaseFTComparatorDiacriticsInsensitive(comparators0.size(), coll);
            break;
        case 136:
            cmp = new AbstractFTComparator.UpperCaseFTComparatorDiacriticsInsensitive(comparators0.size(), coll);
            break;
        default:
            cmp =
              new AbstractFTComparator.CaseInsensitiveFTComparatorDiacriticsInsensitive(
		        comparators0.size(),
			    coll);
            break;
      }
      // Stemming and wildcard options are applied on top of the base comparator only when either
      // flag is set.
      if (withStemming || withWildcards) {
        cmp = cmp.forCustomComparison(withStemming, withWildcards);
      }
      // Added in declaration order, which keeps each comparator's id equal to its list index.
      comparators0.add(cmp);
      return queryPosition+1;
	}

  /**
   * Decodes a dynamic record into one of the FTDynamic* operands, chosen by its mode, each given
   * the runtime and the record's expression index, and pushes it. Returns p + 6 + length, the
   * start of the next record.
   */
  private static int matchDynamicOperand(
    QueryRuntime runtime,
    int currentIndex,
    Stack <FTOperand>stack,
    CharSequence query,
    int queryPosition, 
    List <FTComparator>comparators,
    List <FTStopWords>stopWordz){
    assert(OPERAND_DYNAMIC_FT_WORDS==query.charAt(queryPosition)):
      "FTOperandFactory::matchDynamicOperands(): match type inconsistent.";
    ++queryPosition;
    char expressionIndex = query.charAt(queryPosition);
    ++queryPosition;
    int mode = query.charAt(queryPosition);
    ++queryPosition;
    char length = query.charAt(queryPosition);
    UnsyncStringBuffer expression = null;
    if (length>0) {
      // The text is copied only when non-empty; it is consulted only in the UNSPECIFIED case, to
      // look for a search scheme.
      expression = new UnsyncStringBuffer(length).append(query,
        queryPosition+1,
        queryPosition+1+length);
      queryPosition+=length;
    } 
    // Strips the highlight flag so the remaining mode matches an FTAnyAllOption constant.
    boolean establishedHighlights=(HIGHLIGHT_DYNAMIC&mode)==HIGHLIGHT_DYNAMIC;
    if (establishedHighlights) {
      mode = mode & ~HIGHLIGHT_DYNAMIC;
    }
    ++queryPosition;
    char comparatorIndex = query.charAt(queryPosition);
    ++queryPosition;
    char stopWordsIndex = query.charAt(queryPosition);
    FTComparator comparator;
    FTStopWords stopWords;
    if (comparatorIndex != NULL_STRING_LENGTH) {
      comparator = comparators.get(comparatorIndex);
    } else {
      comparator = FTComparator.DEFAULT;
    }
    // Unlike static records, a missing stop-word index yields EmptyStopWords rather than null.
    if (stopWordsIndex != NULL_STRING_LENGTH) {
      stopWords = stopWordz.get(stopWordsIndex);
    } else {
      stopWords = EmptyStopWords.getInstance();
    }
    switch(FTAnyAllOption.getInstance(mode)) {
      case ALL:
        stack.push(new FTDynamicAll(
          currentIndex,
          runtime,
          expressionIndex,
          comparator,
          stopWords,
          establishedHighlights));
        break;
      case PHRASE:
        stack.push(new FTDynamicPhrase(
          currentIndex,
          runtime,
          expressionIndex,
          comparator,
          stopWords,
          establishedHighlights));
        break;
      case ANY_WORD:
        stack.push(new FTDynamicAnyWord(
          currentIndex,
          runtime,
          expressionIndex,
          comparator,
          stopWords,
          establishedHighlights));
        break;
      case ALL_WORDS:
        stack.push(new FTDynamicAllWords(
          currentIndex,
          runtime,
          expressionIndex,
          comparator,
          stopWords,
          establishedHighlights));
        break;
      // With text that has a search-scheme interpreter, the operand is an FTDynamicSearchScheme,
      // which takes no position number. Without text, control falls through to default and builds
      // an FTDynamicAny.
      case UNSPECIFIED: // Default processing is ANY
        if (null!=expression) {
          SearchSchemeInterpreter fts =
            SearchSchemeInterpreter.getInstance(expression);
          if (fts!=null) {
            stack.push(new FTDynamicSearchScheme(
              runtime,
              expressionIndex,
              comparator,
              stopWords,
              establishedHighlights,
              fts));
          }
          break;
        }
      default:
        stack.push(new FTDynamicAny(
          currentIndex,
          runtime,
          expressionIndex,
          comparator,
          stopWords,
          establishedHighlights));
        break;
    }
    // Moves past the stop-word index onto the next record.
    ++queryPosition;
    return queryPosition;
  }
  
}
