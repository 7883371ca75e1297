/*
 * Declares the contract that every full-text operand node implements, covering word matching,
 * encoding, variable binding, query rewriting and inspection of atoms. In the classes shown, reset
 * prepares an operand for a pass. matchWord is then called with each word's paragraph, sentence
 * and word positions, and subsequentMatch pulls further matches until it returns null. Rewriting
 * methods such as expand, realize, spellCheck and map return the operand to use afterwards, which
 * may be the receiver itself.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;

public interface FTOperand
{
   public static final ClassInfo     CLASS             = new ClassInfo(FTOperand.class);

   public int getAtomId(int atom);

   public void reset(FTMatchSet ftMatchSet, FTHighlighter ftHighlighter);

   public FTMatchToken matchWord(FTMatchSet ftMatchSet, int paragraph, int sentence, int word, Word value, int refinement);

   public void enterContext();

   public void eliminate(FTMatchSet ftMatchSet, int refinement);

   public FTMatchToken subsequentMatch(FTMatchSet ftMatchSet);

   public FTMatchProgress isMatchInProgress();

   public void encode(UnsyncStringBuffer encoding);

   /**
    * This overload takes FTOperand rather than Object, so it does not override Object.equals; the
    * implementations shown compare class and then the wrapped operands.
    */
   public boolean equals(FTOperand operand);

   public boolean bind(QueryRuntime runtime,
                       int vid,
                       TypedValue value,
                       String errContext) throws TLException;

   public void update();

   public boolean checkNegativeMatches();

   public void fuzzify(double fuzziness);

   public boolean isIgnorable();

   public int getAtomCount();

   public int getMatchingAtomCount(int refinement);

   public boolean canMatchMultipleAtoms();

   /**
    * When clone is true, the implementations shown build new nodes and leave the receiver
    * unchanged; when it is false, they rewrite in place.
    */
   public FTOperand expand(QueryRuntime runtime,
                              FTExpansion expansion,
                              boolean clone) throws TLException;

   public boolean isDynamic();

   public void enhanceMatchOptions(FTMatchOptions matchoptions) throws TLException;

   public FTOperand realize(QueryRuntime runtime) throws TLException;

   public FTOperand highlight();

   public void removeAtom(int atom);

   public void toLuceneQuery(UnsyncStringBuffer query);

   public FTLanguage getLanguage() throws TLException;

   public FTOperand spellCheck(FTSpellCheck spellCheck) throws TLException;

   public FTOperand map(FTThesaurusMapping mapping) throws TLException;

   public boolean isWithStemming();

   public boolean isWithWildcards();
}
