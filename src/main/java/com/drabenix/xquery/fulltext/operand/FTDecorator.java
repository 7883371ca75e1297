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
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;

/**
 * This class is for FTSelections which modify the behavior of their child
 * operands without actually needing any bookkeeping to be done.
 */
abstract class FTDecorator implements FTOperand {

  private FTOperand m_ftOperand;

  /**
   * @param ftOperand The child operand
   */
  public FTDecorator(FTOperand ftOperand) {
    // Every delegating method dereferences the child, so it must be present from construction on.
    assert ftOperand != null : "FTDecorator(): ftOperand is null.";
    m_ftOperand = ftOperand;
  }

  /* (non-Javadoc)
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#reset(com.drabenix.xquery.fulltext.FTMatchSet, com.drabenix.xquery.fulltext.highlight.FTHighlighter)
   */
  public void reset(FTMatchSet matchSet, FTHighlighter highlighter) {
    m_ftOperand.reset(matchSet, highlighter);
  }

  /* (non-Javadoc)
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#getLanguage()
   */
  public FTLanguage getLanguage() throws TLException {
    return m_ftOperand.getLanguage();
  }

  /* (non-Javadoc)
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#spellCheck(com.drabenix.xquery.fulltext.FTSpellCheck)
   */
  public FTOperand spellCheck(FTSpellCheck ftSpellCheck) throws TLException {
    // The child may hand back a different operand, so the field is reassigned, and this decorator
    // stays as the node seen by the caller.
    m_ftOperand = m_ftOperand.spellCheck(ftSpellCheck);
    return this;
  }

  /**
   * Takes the child's first match and filters it through implMatch. A rejected token is not final:
   * the child's later matches are tried in turn until one is accepted or the child runs out.
   */
  public final FTMatchToken matchWord(FTMatchSet matchSet, int paragraph, int sentence, int word, Word value, int refinement) {
    FTMatchToken token = m_ftOperand.matchWord(matchSet, paragraph, sentence, word, value, refinement);
    FTMatchToken decoratedToken = null;

    if (token != null) {
      decoratedToken = implMatch(token);
      // Keeps pulling from the child while implMatch rejects. On exit either a token was accepted
      // or token is null.
      while (token != null && decoratedToken == null) {
        token = m_ftOperand.subsequentMatch(matchSet);
        if (token != null) {
          decoratedToken = implMatch(token);
        }
      }
    }

    // Only a null word gives implMatchEnd a chance. By this point token is always null, because
    // the loop above stops only on acceptance or exhaustion.
    if (decoratedToken == null && value == null) {
      decoratedToken = implMatchEnd(token, paragraph, sentence, word);
    }

    return decoratedToken;
  }

  /**
   * Same filtering as matchWord, but with no implMatchEnd hook when nothing is accepted.
   */
  public final FTMatchToken subsequentMatch(FTMatchSet matchSet) {
    FTMatchToken token = m_ftOperand.subsequentMatch(matchSet);
    FTMatchToken decoratedToken = null;

    if (token != null) {
      decoratedToken = implMatch(token);
      while (token != null && decoratedToken == null) {
        token = m_ftOperand.subsequentMatch(matchSet);
        if (token != null) {
          decoratedToken = implMatch(token);
        }
      }
    }

    return decoratedToken;
  }

  public FTMatchProgress isMatchInProgress() {
    return m_ftOperand.isMatchInProgress();
  }

  public void encode(UnsyncStringBuffer encoding) {
    m_ftOperand.encode(encoding);
  }

  /* (non-Javadoc)
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#equals(com.drabenix.xquery.fulltext.operand.FTOperand)
   */
  public boolean equals(FTOperand ftOperand) {
    // Exact class equality, so two different decorator subclasses wrapping equal children are
    // never equal. The class check guarantees the cast succeeds.
    return getClass() == ftOperand.getClass() && m_ftOperand.equals(((FTDecorator) ftOperand).m_ftOperand);
  }

  /* (non-Javadoc)
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#bind(com.drabenix.xquery.QueryRuntime, int, com.drabenix.xml.types.TypedValue, java.lang.String)
   */
  public boolean bind(QueryRuntime queryRuntime, int varIndex, TypedValue value, String errContext) throws TLException {
    return m_ftOperand.bind(queryRuntime, varIndex, value, errContext);
  }

  /* (non-Javadoc)
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#update()
   */
  public void update() {
    m_ftOperand.update();
  }

  /* (non-Javadoc)
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#checkNegativeMatches()
   */
  public boolean checkNegativeMatches() {
    // Always false, whatever the child reports.
    return false;
  }

  /**
   * Enter an implied scope on operand. In a few circumstances, Times,
   * Window or Scope FTSelections may imply a scope operator on their
   * arguments. For example in the following expression:
   * 
   * FTAnd {FTWindow {@<a>foo bar@</a>}, baz}
   * 
   * Scope( FTAnd {FTWindow {@<a>foo bar@</a>}, baz}, Same {a))
   * 
   * is implied. To avoid the extra indirection, we can push down the Scope onto
   * the argument of the FTWindow: FTAnd {FTWindow {Same {@<a>foo
   * bar@</a>}}, baz} 
   * and thus remove the Scope from the entire expression.
   */
  @Override
  public void enterContext() {
    m_ftOperand.enterContext();
  }

  @Override
  public void eliminate(FTMatchSet matchSet, int refinement) {
    m_ftOperand.eliminate(matchSet, refinement);
  }

  @Override
  public void fuzzify(double similarity) {
    m_ftOperand.fuzzify(similarity);
  }

  @Override
  public boolean isIgnorable() {
    return false;
  }

  @Override
  public int getAtomCount() {
    return m_ftOperand.getAtomCount();
  }

  @Override
  public int getMatchingAtomCount(int refinement) {
    return m_ftOperand.getMatchingAtomCount(refinement);
  }

  @Override
  public boolean canMatchMultipleAtoms() {
    return m_ftOperand.canMatchMultipleAtoms();
  }

  @Override
  public int getAtomId(int atomOrdinal) {
    return m_ftOperand.getAtomId(atomOrdinal);
  }

  @Override
  public FTOperand expand(QueryRuntime queryRuntime, FTExpansion expansion, boolean clone) throws TLException {
    // With clone, this decorator is left untouched and a fresh copy of the same type wraps the
    // child's expansion. Otherwise the child is replaced in place and this is returned.
    if (clone) {
      return newInstance(m_ftOperand.expand(queryRuntime, expansion, true));
    } else {
      m_ftOperand = m_ftOperand.expand(queryRuntime, expansion, false);
      return this;
    }
  }

  @Override
  public boolean isDynamic() {
    return m_ftOperand.isDynamic();
  }

  @Override
  public void enhanceMatchOptions(FTMatchOptions ftMatchOptions) throws TLException {
    m_ftOperand.enhanceMatchOptions(ftMatchOptions);
  }

  @Override
  public FTOperand realize(QueryRuntime queryRuntime) throws TLException {
    // Realizing may replace the child, so the result is stored back rather than discarded.
    m_ftOperand = m_ftOperand.realize(queryRuntime);
    return this;
  }

  @Override
  public FTOperand highlight() {
    m_ftOperand = m_ftOperand.highlight();
    return this;
  }

  /* (non-Javadoc)
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#removeAtom(int)
   */
  @Override
  public void removeAtom(int atomId) {
    m_ftOperand.removeAtom(atomId);
  }

  @Override
  public void toLuceneQuery(UnsyncStringBuffer luceneQuery) {
  }

  /* (non-Javadoc)
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#map(com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping)
   */
  @Override
  public FTOperand map(FTThesaurusMapping ftThesaurusMapping) throws TLException {
    m_ftOperand = m_ftOperand.map(ftThesaurusMapping);
    return this;
  }

  @Override
  public boolean isWithStemming() {
    return m_ftOperand.isWithStemming();
  }

  @Override
  public boolean isWithWildcards() {
    return m_ftOperand.isWithWildcards();
  }

  // Visible implementation methods
  
  public final FTOperand getOperand() {
    return m_ftOperand;
  }
  
  protected final void setOperand(FTOperand ftOperand) {
    m_ftOperand = ftOperand;
  }
    
  // Abstract implementation methods
  
  protected abstract FTMatchToken implMatch(FTMatchToken token);
  
  /**
   * Hook for subclasses that can produce a token after the child is exhausted. The token passed
   * from matchWord is always null; the default yields no match.
   */
  protected FTMatchToken implMatchEnd(FTMatchToken token, int paragraph, int sentence,
      int word) {
    return null;
  }

  // Abstract factory methods

  protected abstract FTDecorator newInstance(FTOperand ftOperand);

}
