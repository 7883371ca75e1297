package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.FTCollator;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.collation.DynamicCollator;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;

import java.util.List;

/**
 * Base delegate class for providing common functionality between FTMatchPhrase and
 * FTMatchWord.
 *
 */
abstract class FTBaseMatch implements FTOperand {   
  
  /**
   * The atom id of this operand; removeAtom shifts it down when a lower atom is removed.
   */
  protected int m_index;
  protected FTComparator m_ftComparator;
  private FTMatchToken m_ftMatchToken;

  /**
   * Stemming and wildcard flags are cached at construction for newWord. The public isWithStemming
   * and isWithWildcards ask the comparator each time instead.
   */
  private final boolean m_isWithStemming;
  private final FTStopWords m_stopWords;
  private final boolean m_isWithWildcards;

  // --------------------  PUBLIC INTERFACE  --------------------
  
  /*
   * An atomic index is assigned to this item for matching purposes.
   * 
   * @param idx the index for this atomic operand
   */
  protected FTBaseMatch(
      int idx,
      FTComparator ftComparator,
      FTStopWords stopWords
  ) {
    m_index = idx;
    m_ftComparator = ftComparator;
    m_isWithStemming = ftComparator.isWithStemming();
    m_stopWords = stopWords;
    m_isWithWildcards = ftComparator.isWithWildcards();
  }  

  /**
   * Since this is probably an atomic operand, it will have to act as its
   * own atom (no children) meaning '0' says "get mine."
   *
   * @return the id of this operand.
   */
  public int getAtomId(int atomIndex) {
    // Only atom index 0 exists for this operand.
    assert atomIndex==0;
    return m_index;
  }

  /**
   * Makes sure this operand holds a locked token that isn't shared.
   *
   * @param matchSet the token source (we create one from it's holdings).
   * @param highlighter not used here.
   */
  public void reset(
    FTMatchSet matchSet, FTHighlighter highlighter
  ) {
    // Holds exactly one locked token. It is replaced only when shared, and the old one is just
    // unlocked, not handed back to the match set.
    if(m_ftMatchToken==null) {
      m_ftMatchToken = matchSet.newToken();
      m_ftMatchToken.lock();
    } else if(m_ftMatchToken.isShared()) {
      m_ftMatchToken.unlock();
      m_ftMatchToken = matchSet.newToken();
      m_ftMatchToken.lock();
    }
  }

  /**
   * There is never a subsequent match for this operand.
   *
   * @param matchSet not used here.
   * @return <null> because there is never a subsequent, just always one.
   */
  public final FTMatchToken subsequentMatch(FTMatchSet matchSet) {
    return null;
  }

  /**
   *
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#equals(FTOperand)
   */
  public boolean equals(FTOperand op) {
    // Equal means same class, same atom index and an equal comparator. A null op throws here. The
    // cast is only reached after the class check.
    return getClass()==op.getClass()&&
      m_index==((FTBaseMatch)op).m_index&&
      m_ftComparator.equals(((FTBaseMatch)op).m_ftComparator);
  }

  /**
   * Tries to assign the appropriate contained element a value.
   *
   * @param globalVarId the unique id of the element being bound.
   * @throws TLException well? I guess if something bad happens.
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#bind(QueryRuntime,int,TypedValue,String)
   */ 
  public boolean bind(QueryRuntime runtime, int globalVarId, TypedValue value, String errContext) throws TLException {
    FTCollator collator = m_ftComparator.getCollator();
    // Binding is attempted only for a dynamic collator. Dynamic stop words are recompiled on every
    // bind, whatever the bind result.
    boolean binded = collator.isDynamic()&&((DynamicCollator)collator).bind(globalVarId, value, errContext);
    if(m_stopWords!=null&&m_stopWords.isDynamic())
      m_stopWords.compile(runtime, m_ftComparator);
    return binded;
  }

  // --------------------  PROTECTED IMPLEMENTATION  --------------------

  public void update() {}

  /**
   * Negative matches are never listed because we act as a child node for some
   * containing node.
   *
   * @return <code>false</code>.
   */
  public final boolean checkNegativeMatches() { return false; }

    /**
     * Nothing to do ...
     */
    public void enterContext() {}

  /**
   * Since we have no children, there is nothing for us to do here. 
   *
   * @param matchSet the token recycler
   * @param refinement the range to update the above context.
   */
  public void eliminate(FTMatchSet matchSet, int refinement) {}

  /**
   * Not needed for this operand type.
   *
   * @param fuzziness the fuzziness threshold to apply
   */
  public void fuzzify(double fuzziness) {}

  /**
   * Since this is basically an atomic operand, it will have to say that it is
   * just that: one atom.
   *
   * @return this operand's atom count, which is 1
   */
  public int getAtomCount() {
    return 1;
  }

  /**
   * Once again just having 1 atom means we can just take the shortcut.
   *
   * @param refinement the range that all tokens are expected to be within.
   * @return 1
   */
  public int getMatchingAtomCount(int refinement) { return 1; }

  /**
   * This operand is never dynamic.
   *
   * @return <code>false</code>
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#isDynamic()
   */
  public boolean isDynamic() { return false; }

  /**
   * Not supported for this operand.
   *
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#enhanceMatchOptions(FTMatchOptions)
   */
  public void enhanceMatchOptions(FTMatchOptions m) throws TLException {
    throw new UnsupportedOperationException();
  }

  /**
   * @see com.drabenix.xquery.fulltext.operand.FTOperand#realize(QueryRuntime)
   */
  public FTOperand realize(QueryRuntime runtime) throws TLException { return this; }

  /**
   * Removal of the atoms is basically saying anything higher on the stack should be updated
   * in order that we don't skip one (shifting everything over to fill the gap).
   *
   * @param atomId the identifier to adjust for.
   */
  public void removeAtom(int atomId) { if(m_index>atomId) --m_index; }

  /**
   * Grabs the language of the comparator.
   *
   * @return the language.
   */
  public FTLanguage getLanguage() { return m_ftComparator.getLanguage(); }

  /**
   * Returns what the comparator says.
   *
   * @return whether the search process involves stemming.
   */
  public boolean isWithStemming() { return m_ftComparator.isWithStemming(); }

  /**
   * Returns what the comparator says.
   *
   * @return whether there are in fact supposed to be wildcards.
   */
  public boolean isWithWildcards() { return m_ftComparator.isWithWildcards(); }

  // --------------------  PROTECTED API  --------------------

  /**
   * Should return a list of the words.
   *
   * @return <code>List</code> of <code>Word</code> items.
   */
  protected abstract List<Word> getWords();

  /**
   * Retrieves the token.  This also checks if we must reset the token to
   * another instance because it was either fully realized or potentially
   * repeated above.
   *
   * @param matchSet the recycler.
   * @return the token.
   */
  protected final FTMatchToken getToken(FTMatchSet matchSet) {
    // A shared token is never reused. This operand unlocks it and takes a fresh locked token, so
    // the token returned here is never one that is shared.
    if(m_ftMatchToken.isShared()) {
      m_ftMatchToken.unlock();
      m_ftMatchToken = matchSet.newToken();
      assert !matchSet.contains(m_ftMatchToken);
      m_ftMatchToken.lock();
    }
    return m_ftMatchToken;
  }

  /**
   * Since we have to access a private value, expose the equals against two
   * words.
   *
   * @param word1 the first word to compare.
   * @param word2 the second or first, doesn't make a difference.
   * @return if they are equatable.
   */
  protected final boolean equals(Word word1, Word word2) {
    return m_ftComparator.equals(word1, word2);
  }

  /**
   * This creates a word from a char array.  If a null array is passed (or 0
   * length), <code>Word.STOP_WORD</code> is returned.
   *
   * @param str the characters to make the word out of.
   * @return the word, <code>Word.STOP_WORD</code> if it couldn't really work.
   */
  protected final Word newWord(CharArrayReference str) {
    Word rval;

    // gather as much as we can ...
    if(str==null||str.length()<=0)
      rval = Word.STOP_WORD;
    else {
      // The stop-word test runs on the unstemmed word, and only words that are kept get stemmed.
      rval = new Word(str);

      // if it passed all that, maybe it can be stemmed
      if(m_stopWords!=null&&m_stopWords.contains(m_ftComparator, rval))
        rval = Word.STOP_WORD;
      else if(m_isWithStemming) m_ftComparator.getStemmer().stem(m_ftComparator, rval);

      // and handle the wildcards
      if(m_isWithWildcards&&rval!=Word.STOP_WORD) rval.compileWildcard();
    }
    return rval;
  }

  /**
   * Protected access to the stopwords implementation.
   *
   * @return the object.
   */
  protected final FTStopWords getStopWords() { return m_stopWords; }
}
