/*
 * Decorates another full-text operand so that its matches are reported to a highlighter. Every
 * call is forwarded to the wrapped operand, and only matchWord adds work: it marks the word of a
 * full match as final, marks the first word of a multi-word match as interim, and withdraws that
 * interim mark when the wrapped operand drops the partial match. reset must run before matching,
 * since it hands over the highlighter that matchWord uses. expand, realize, spellCheck and map
 * replace the wrapped operand but keep the wrapper, so highlighting survives those rewrites.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;

/**
 * <code>FTOperand</code> wrapper to implement highlighting. Essentially this
 * class makes sure that highlight information is retained.
 */
public class FTHighlightedOperand implements FTOperand {
   /**
    * Taken once from the operand passed to the constructor.
    */
   private final int m_atomId;

   /**
    * The wrapped operand; expand, realize, spellCheck and map swap it for their result, so it is
    * not final.
    */
   private FTOperand m_ftOperand;

   /**
    * Set only by reset, which is why reset has to run before matchWord reports any highlight here.
    */
   private FTHighlighter m_highlighter;

   /**
    * True while an interim highlight has been placed for a partial match that has neither
    * completed nor been abandoned; it tells matchWord whether abandonHighlight is due.
    */
   private boolean m_isMatchInProgress;

   /**
    * Constructor
    * @param a_ftOperand
    */
   public FTHighlightedOperand(FTOperand a_ftOperand) {
      m_ftOperand = a_ftOperand;
      // Highlights are added under the first atom id of the operand as it is at construction.
      m_atomId = a_ftOperand.getAtomId(0);
   }

   public FTLanguage getLanguage() throws TLException {
      return m_ftOperand.getLanguage();
   }

   public void reset(FTMatchSet a_matches, FTHighlighter a_highlighter) {
      m_ftOperand.reset(a_matches, a_highlighter);
      m_highlighter = a_highlighter;
   }

   public FTMatchToken matchWord(FTMatchSet a_matchSet, int a_paragraph,
         int a_sentence, int a_position, Word a_word, int a_refinement) {
      FTMatchToken ftMatchToken = m_ftOperand.matchWord(a_matchSet, a_paragraph,
            a_sentence, a_position, a_word, a_refinement);
      // If the wrapped operand cannot match several atoms, a null result needs no cleanup, since
      // nothing interim was highlighted for it.
      if (ftMatchToken != null) {
         // Full match. Highlight the matched word.
         m_highlighter.highlight(a_word, m_atomId, 0, true);
         m_isMatchInProgress = false;
      } else if (m_ftOperand.canMatchMultipleAtoms()) {
         // This is not a single word match.
         FTMatchProgress ftMatchProgress = m_ftOperand.isMatchInProgress();
         // Example with the wrapped phrase "big red dog" over "big red cat": "big" is an initial
         // partial match, so it gets an interim highlight and the flag is set; "red" is a
         // subsequent one and changes nothing; "cat" ends the partial match, progress becomes null
         // and the interim highlight is abandoned.
         if (ftMatchProgress != null) {
            // Partial match...
            if (ftMatchProgress.isInitialMatch()) {
               // A new phrase start while an older partial match is still open means the old one
               // failed, so its mark is removed before the new one is placed.
               if (m_isMatchInProgress) {
                  // The interim match has been abandoned. Clear highlight.
                  m_highlighter.abandonHighlight(m_ftOperand.getAtomId(0));
               }
               // New match starts. Add highlight.
               m_highlighter.highlight(a_word, m_atomId, 0, false);
            }
            m_isMatchInProgress = true;
         } else {
            // Abandons interim match. Clear highlight.
            if (m_isMatchInProgress) {
               m_highlighter.abandonHighlight(m_ftOperand.getAtomId(0));
            }
            m_isMatchInProgress = false;
         }
      }
      return ftMatchToken;
   }

   public void eliminate(FTMatchSet a_matchSet, int a_refinement) {
      m_ftOperand.eliminate(a_matchSet, a_refinement);
   }

   public void enterContext() {
      m_ftOperand.enterContext();
   }

   public FTMatchToken subsequentMatch(FTMatchSet a_matchSet) {
      FTMatchToken token = m_ftOperand.subsequentMatch(a_matchSet);
      assert token == null : "Since we highlight pure word/phrase matches, this should never return a token.";
      return token;
   }

   public FTMatchProgress isMatchInProgress() {
      return m_ftOperand.isMatchInProgress();
   }

   public void encode(UnsyncStringBuffer a_usb) {
      m_ftOperand.encode(a_usb);
      // The highlight modifier follows the wrapped operand's own encoding, so a plain and a
      // highlighted operand encode differently.
      FTOperandFactory.encodeHighlightModifier(a_usb);
   }

   public boolean equals(FTOperand a_ftOperand) {
      // Only the wrapped operands are compared; the atom id and the match state play no part.
      return a_ftOperand instanceof FTHighlightedOperand
            && m_ftOperand.equals(((FTHighlightedOperand) a_ftOperand).m_ftOperand);
   }

   public boolean bind(QueryRuntime a_runtime, int a_idx, TypedValue a_value,
         String a_errContext) throws TLException {
      return m_ftOperand.bind(a_runtime, a_idx, a_value, a_errContext);
   }

   public void update() {
      m_ftOperand.update();
   }

   public boolean checkNegativeMatches() {
      return m_ftOperand.checkNegativeMatches();
   }

   public void fuzzify(double a_fuzziness) {
      m_ftOperand.fuzzify(a_fuzziness);
   }

   public boolean isIgnorable() {
      return m_ftOperand.isIgnorable();
   }

   public int getAtomCount() {
      return m_ftOperand.getAtomCount();
   }

   public int getMatchingAtomCount(int a_refinement) {
      return m_ftOperand.getMatchingAtomCount(a_refinement);
   }

   public boolean canMatchMultipleAtoms() {
      return m_ftOperand.canMatchMultipleAtoms();
   }

   public int getAtomId(int a_idx) {
      return m_ftOperand.getAtomId(a_idx);
   }

   public FTOperand expand(QueryRuntime a_runtime, FTExpansion a_expansion,
         boolean a_newInstance) throws TLException {
      // A new instance gets its own wrapper and leaves this wrapper and its operand as they were;
      // otherwise the expansion replaces the wrapped operand in place.
      if (a_newInstance) {
         return new FTHighlightedOperand(m_ftOperand.expand(a_runtime,
               a_expansion, true));
      }
      m_ftOperand = m_ftOperand.expand(a_runtime, a_expansion, false);
      return this;
   }

   public boolean isDynamic() {
      return m_ftOperand.isDynamic();
   }

   public void enhanceMatchOptions(FTMatchOptions a_ftMatchOptions)
         throws TLException {
      m_ftOperand.enhanceMatchOptions(a_ftMatchOptions);
   }

   public FTOperand realize(QueryRuntime a_runtime) throws TLException {
      m_ftOperand = m_ftOperand.realize(a_runtime);
      return this;
   }

   public FTOperand highlight() {
      // Already highlighted, so no second wrapper is added.
      return this;
   }

   public void removeAtom(int a_id) {
      m_ftOperand.removeAtom(a_id);
   }

   public void toLuceneQuery(UnsyncStringBuffer a_usb) {
      m_ftOperand.toLuceneQuery(a_usb);
   }

   public FTOperand spellCheck(FTSpellCheck a_ftSpellCheck) throws TLException {
      m_ftOperand = m_ftOperand.spellCheck(a_ftSpellCheck);
      return this;
   }

   public FTOperand map(FTThesaurusMapping a_ftThesaurusMapping)
         throws TLException {
      m_ftOperand = m_ftOperand.map(a_ftThesaurusMapping);
      return this;
   }

   public boolean isWithStemming() {
      return m_ftOperand.isWithStemming();
   }

   public boolean isWithWildcards() {
      return m_ftOperand.isWithWildcards();
   }
}
