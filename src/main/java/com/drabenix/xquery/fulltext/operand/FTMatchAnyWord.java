/*
 * Provides one shared operand that matches every word it is offered and keeps no state between
 * calls, so reset, context and elimination hooks do nothing. Each matchWord call creates a token
 * from the match set for atom index 0. Because no partial match is ever reported, a highlighting
 * wrapper treats every word as a full match. It renders as a bare wildcard term in a Lucene query
 * and is left unchanged by expansion, spell checking and thesaurus mapping.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;

/**
 * Matches any word.
 */
public final class FTMatchAnyWord implements FTOperand {
   /**
    * Created eagerly; the private constructor keeps it the only instance, which lets equals
    * compare by identity.
    */
   private static final FTMatchAnyWord INSTANCE = new FTMatchAnyWord();

   /**
    * Constructor
    *
    */
   private FTMatchAnyWord() {
   }

   public int getAtomId(int a_idx) {
      return 0;
   }

   public FTLanguage getLanguage() {
      return null;
   }

   public void reset(FTMatchSet a_matchSet, FTHighlighter a_highlighter) {
   }

   public FTMatchToken matchWord(FTMatchSet a_matchSet, int a_paragraph,
         int a_sentence, int a_position, Word a_word, int a_refinement) {
      // A new token is taken from the set on every call whatever the word, so a_word is never
      // inspected.
      FTMatchToken token = a_matchSet.newToken();
      token.update(0, a_paragraph, a_sentence, a_position, a_refinement, false);
      return token;
   }

   public void enterContext() {
   }

   public void eliminate(FTMatchSet a_matchSet, int a_refinement) {
   }

   public FTMatchToken subsequentMatch(FTMatchSet a_matchSet) {
      return null;
   }

   public FTMatchProgress isMatchInProgress() {
      return null;
   }

   public void encode(UnsyncStringBuffer a_usb) {
      /* Nothing is needed. */
   }

   public boolean equals(FTOperand a_ftOperand) {
      return a_ftOperand == this;
   }

   public boolean bind(QueryRuntime a_runtime, int a_idx, TypedValue a_value,
         String a_errContext) {
      // This is constant. No binding needed.
      return false;
   }

   public void update() {
   }

   public boolean checkNegativeMatches() {
      return false;
   }

   public void fuzzify(double a_fuzziness) {
   }

   public boolean isIgnorable() {
      // Matching any word narrows nothing, so the operand reports itself as ignorable.
      return true;
   }

   public int getAtomCount() {
      return 1;
   }

   public int getMatchingAtomCount(int a_refinement) {
      /* This matches one atom in any context. */
      return 1;
   }

   public boolean canMatchMultipleAtoms() {
      // Declares multi-atom capability, yet isMatchInProgress always returns null, so a wrapper
      // polling progress never sees a partial match.
      return true;
   }

   public FTOperand expand(QueryRuntime a_runtime, FTExpansion a_expansion,
         boolean a_newInstance) {
      return this;
   }

   public boolean isDynamic() {
      return false;
   }

   public void enhanceMatchOptions(FTMatchOptions a_ftMatchOptions) {
      // No match options are needed.
   }

   public FTOperand realize(QueryRuntime a_runtime) {
      return this;
   }

   public FTOperand highlight() {
      // Each call wraps the shared instance in a new wrapper; the singleton itself stays
      // unhighlighted.
      return new FTHighlightedOperand(this);
   }

   public void removeAtom(int a_id) {
   }

   public void toLuceneQuery(UnsyncStringBuffer a_usb) {
      // The trailing space separates this term from the next one appended to the same buffer.
      a_usb.append("* ");
   }

   public FTOperand spellCheck(FTSpellCheck a_ftSpellCheck) {
      return this;
   }

   public FTOperand map(FTThesaurusMapping a_ftThesaurusMapping) {
      return this;
   }

   public boolean isWithStemming() {
      return false;
   }

   public boolean isWithWildcards() {
      return false;
   }

   /**
    * Returns the only instance.
    * @return the only instance
    */
   public static FTMatchAnyWord getInstance() {
      return INSTANCE;
   }
}
