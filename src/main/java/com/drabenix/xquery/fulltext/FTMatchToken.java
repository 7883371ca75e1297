package com.drabenix.xquery.fulltext;

/**
 * The FTMatchToken class models a particular set of attributes for a matching word:
 * the search atom, the word index in the search text, and the match refinement level.
 * Finally, the class describes how various tokens relate to the word matched with a
 * searched words collection.
 */
public class FTMatchToken
  implements Comparable
{
  /**
   * Locks must be balanced; only a token with a count of zero may go back to the pool.
   */
  private int m_lockCount;

  private boolean m_isWordExclusion;

  // Token attributes.
  private int m_atom;
  private int m_wordIndex;
  private int m_sentenceIndex;
  private int m_paragraphIndex;
  private int m_phraseLength;
  private int m_sentenceSpan;

  // Next-based linked list.
  private FTMatchToken m_next;
  /**
   * Records who set m_next, so breakChains() can cut only the links made by one creator.
   */
  private Object m_chainCreator;

  /**
   * A higher value ranks as more general, both in generalize() and in isMoreGeneralThan().
   */
  private int m_refinement;
  private boolean m_isStopWord;

  /**
   * Compares this token to the given token. Higher matching word index tokens are
   * greater than lower ones.
   */
  public final int compareTo(Object token)
  {
    int wordIndex = ((FTMatchToken)token).m_wordIndex;
    // Ordering uses only the word index, so tokens with equal indexes compare as 0 even when their
    // refinements differ.
    return wordIndex < this.m_wordIndex ? 1 : (wordIndex > this.m_wordIndex) ? -1 : 0;
  }

  public String toString()
  {
    // Checked first because printing follows m_next recursively and would not end on a ring back
    // to this token.
    if (verifyChain()) {
      return "[" + m_refinement + "/" + m_wordIndex + "] - " +
             ((m_next != null && m_next != this) ? m_next : "{}");
    }
    return "Chain broken - token invalid.";
  }

  ////////////////
  // Method: release()
  // Description: Used for recycling. Breaks the link of the token
  //     to the next in the chain.
  ////////////////
  public final void release()
  {
    // Only this token's own link is cut; the rest of the chain stays linked.
    m_next = null;
  }

  ////////////////
  // Method: newest()
  // Description: Returns the newest in the token chain if more than one
  //     exists.
  // NOTE: The returned token may not be usable if it is locked.
  ////////////////
  public final FTMatchToken newest()
  {
    FTMatchToken bestToken = this;
    FTMatchToken chainToken = m_next;
    while (chainToken != null) {
      // On equal word indexes the earlier token in the chain is kept.
      if (chainToken.m_wordIndex > bestToken.m_wordIndex) {
        bestToken = chainToken;
      }
      chainToken = chainToken.m_next;
    }

    return bestToken;
  }

  ////////////////
  // Method: generalize()
  //
  //   Description: Returns the most generalized token found when following
  //     the chain.
  //
  //     Iff limit > 1, then the chain is sorted from most to least general
  //     and cut after limit tokens. Otherwise the most general locked token
  //     is returned with its chain cut.
  ////////////////
  public final FTMatchToken generalize(Object chainCreator, int limit)
  {
    FTMatchToken bestToken = this;
    // With a limit above 1 the chain is reordered and truncated; otherwise only a single token,
    // stripped of its chain, is returned.
    if (limit > 1) {
      // Sort the chain by looking for anything that matches more words.
      FTMatchToken previousToken = bestToken;
      FTMatchToken chainToken = bestToken.m_next;
      while (chainToken != null) {
        // A token is moved toward the head when it has a higher refinement than its predecessor,
        // or the same refinement and a higher word index. The head ends up with the highest
        // refinement.
        if (previousToken.isMoreGeneralThan(chainToken)) {
          previousToken.m_next = chainToken.m_next;
          previousToken.m_chainCreator = chainCreator;
          if (bestToken.isMoreGeneralThan(chainToken)) {
            chainToken.m_next = bestToken;
            chainToken.m_chainCreator = chainCreator;
            bestToken = chainToken;
          }
          else {
            FTMatchToken contingent = bestToken;
            while ((contingent.m_next != previousToken) &&
                   chainToken.isMoreGeneralThan(contingent.m_next)) {
              contingent = contingent.m_next;
            }
            chainToken.m_next = contingent.m_next;
            chainToken.m_chainCreator = chainCreator;
            contingent.m_next = chainToken;
            contingent.m_chainCreator = chainCreator;
          }
          // Stepping back to the predecessor makes the next iteration examine the token that
          // followed the one just moved.
          chainToken = previousToken;
        }
        previousToken = chainToken;
        chainToken = chainToken.m_next;
      }

      // Cut the chain after limit tokens.
      FTMatchToken lastToken = bestToken;
      // Keeps limit tokens; for example, limit 3 walks two links and cuts after the third token.
      int count = 1;
      while (lastToken != null && count < limit) {
        lastToken = lastToken.m_next;
        count++;
      }

      if (lastToken != null) {
        lastToken.m_next = null;
      }
    }
    else {
      // The most generalized will be the highest refinement and the newest
      // token at that refinement level.
      bestToken = this;
      FTMatchToken chainToken = bestToken.m_next;
      while (chainToken != null) {
        // Chained tokens count only when locked, but the head is a candidate even if it is
        // unlocked.
        if (chainToken.isLocked()) {
          int refinement = chainToken.m_refinement -
                           bestToken.m_refinement;
          if (refinement > 0) { // Next is higher refinement.
            bestToken = chainToken;
          }
          else if (refinement == 0) { // Next is same refinement.
            if (chainToken.m_wordIndex > bestToken.m_wordIndex) {
              bestToken = chainToken;
            }
          }
        }
        chainToken = chainToken.m_next;
      }

      // Only the chosen token's outgoing link is cut; tokens ahead of it in the chain still point
      // to it.
      bestToken.m_next = null;
    }

    return bestToken;
  }

  ////////////////
  // Method: getLeastSpecificRefinement()
  //
  //   Description: Returns the least specific (i.e. most likely) refinement of this
  //     token to which the current and all linked tokens regress.
  ////////////////
  public final int getLeastSpecificRefinement()
  {
    int refinement = m_refinement;
    FTMatchToken chainToken = m_next;

    // Skip chain words with higher values
    while (chainToken != null) {
      // The result is the minimum refinement over the whole chain.
      if (chainToken.m_refinement < refinement) {
        refinement = chainToken.m_refinement;
      }
      chainToken = chainToken.m_next;
    }

    return refinement;
  }

  ////////////////
  // Method: isWithin()
  //
  //   Description: Returns true if this token is within the current refinement.
  ////////////////
  public final boolean isWithin(int refinement)
  {
    return m_refinement >= refinement;
  }

  ////////////////
  // Method: isWordExclusion()
  //
  //   Description: Returns true if this token is a word exclusion.
  ////////////////
  public final boolean isWordExclusion()
  {
    return m_isWordExclusion;
  }

  ////////////////
  // Method: isAnyWordExclusion()
  //
  //   Description: Returns true if any token in this chain is a word exclusion.
  ////////////////
  public final boolean isAnyWordExclusion()
  {
    boolean found = m_isWordExclusion;
    if (!found && m_next != null) {
      // Recursive, so chain length bounds the stack depth.
      found = m_next.isAnyWordExclusion();
    }

    return found;
  }

  ////////////////
  // Method: markAsWordExclusion()
  //
  //   Description: Marks the token as a word exclusion.
  ////////////////
  public final void markAsWordExclusion()
  {
    m_isWordExclusion = true;
  }

  ////////////////
  // Method: getAtom()
  //
  //   Description: See header.
  ////////////////
  public final int getAtom()
  {
    return m_atom;
  }

  ////////////////
  // Method: getWord()
  //
  //   Description: See header.
  ////////////////
  public final int getWord()
  {
    return m_wordIndex;
  }

  ////////////////
  // Method: getSentence()
  //
  //   Description: See header.
  ////////////////
  public final int getSentence()
  {
    return m_sentenceIndex;
  }

  ////////////////
  // Method: getParagraph()
  //
  //   Description: See header.
  ////////////////
  public final int getParagraph()
  {
    return m_paragraphIndex;
  }

  ////////////////
  // Method: getPhraseLength()
  //
  //   Description: See header.
  ////////////////
  public final int getPhraseLength()
  {
    return m_phraseLength;
  }

  ////////////////
  // Method: update()
  //
  //   Description: This version of update is meant to capture one-word phrases.
  ////////////////
  public final void update(int atom, int paragraph, int sentence, int word,
                           int refinement, boolean isStopword)
  {
    // A single word: phrase length 1 and a sentence span of 0.
    update(atom, paragraph, sentence, word, refinement, 1, 0, isStopword);
  }

  ////////////////
  // Method: update()
  //
  //   Description: See header.
  ////////////////
  public final void update(int atom, int paragraph, int sentence, int word,
                           int refinement, int phraseLength, int sentenceSpan,
                           boolean isStopWord)
  {
    m_atom = atom;
    m_paragraphIndex = paragraph;
    m_sentenceIndex = sentence;
    m_refinement = refinement;
    m_wordIndex = word;
    m_phraseLength = phraseLength;
    // Reuse clears the exclusion flag and all chain links, but the lock count is left untouched.
    m_isWordExclusion = false;
    m_next = null;
    m_chainCreator = null;
    m_sentenceSpan = sentenceSpan;
    m_isStopWord = isStopWord;
  }

  ////////////////
  // Method: reduce()
  //
  //   Description: See header.
  ////////////////
  public final boolean reduce(int refinement)
  {
    // Exclusions keep their refinement, and false tells the caller that nothing changed.
    if (!m_isWordExclusion) {
      m_refinement = refinement;
      return true;
    }

    return false;
  }

  ////////////////
  // Method: next()
  //
  //   Description: Returns next token in the chain.
  ////////////////
  public final FTMatchToken next()
  {
    return m_next;
  }


  ////////////////
  // Method: chainNext()
  //
  //   Description: Sets the next token in a chain. If a token does not exist at the end,
  //     then this token is chained to it (if unique).
  ////////////////
  public final void chainNext(FTMatchToken chainToken, Object chainCreator)
  {
    assert chainToken != this: "FTMatchToken::chainNext(): cannot chain to self.";
    assert verifyChain();

    // Appends at the tail. If chainToken is already the direct next token, nothing is done.
    if (m_next != null) {  // Link already exists. Chain to the next.
      if (m_next != chainToken) {
        m_next.chainNext(chainToken, chainCreator);
      }
    }
    else {  // Link not found, add it (if this token is not already in its chain).
      // If chainToken's chain already reaches this token, linking would form a ring, so the call
      // does nothing.
      if (!chainToken.find(this)) {
        m_next = chainToken;
        m_chainCreator = chainCreator;
      }
    }

    assert verifyChain();
  }

  ////////////////
  // Method: lock()
  //
  //   Description: Locks the token.
  ////////////////
  public final void lock()
  {
    m_lockCount++;
  }

  ////////////////
  // Method: unlock()
  //
  //   Description: Unlocks the token.
  ////////////////
  public final void unlock()
  {
    // Must pair with lock(); an extra unlock drives the count negative, after which isLocked()
    // reports false.
    m_lockCount--;
  }

  ////////////////
  // Method: isLocked()
  //
  //   Description: Returns true if the token is locked.
  ////////////////
  public final boolean isLocked()
  {
    return m_lockCount > 0;
  }

  ////////////////
  // Method: isShared()
  //
  //   Description: Returns true if the token is locked multiple times.
  ////////////////
  public final boolean isShared()
  {
    return m_lockCount > 1;
  }

  ////////////////
  // Method: spansMultipleSentences()
  //
  //   Description: Returns true if the phrase (or word) spans multiple sentences.
  ////////////////
  public final boolean spansMultipleSentences()
  {
    return m_sentenceSpan > 0;
  }

  ////////////////
  // Method: verifyChain()
  // Returns: <true:> if the chain does not loop back to this token
  //     and <false:> if it does.
  ////////////////
  public final boolean verifyChain()
  {
    boolean noDuplicates = m_next == null;
    if (!noDuplicates) { // Check for a ring back to this token.
      noDuplicates = true;

      FTMatchToken nextLink = m_next;
      while (nextLink != null) {
        if (nextLink == this) {
          noDuplicates = false;
          break;
        }
        nextLink = nextLink.m_next;
      }
    }

    return noDuplicates;
  }

  ////////////////
  // Method: breakChains()
  // Description: Breaks all links in the chain created by the given creator,
  //     or all links if the creator is null.
  ////////////////
  public final void breakChains(Object chainCreator)
  {
    FTMatchToken currentToken = this;
    FTMatchToken nextToken = m_next;
    while (nextToken != null) {
      // A null creator cuts every link. The next token is read before the cut, so the walk still
      // covers the whole chain.
      if (currentToken.m_chainCreator == chainCreator || chainCreator == null) {
        currentToken.m_next = null;
      }
      currentToken = nextToken;
      nextToken = currentToken.m_next;
    }
  }

  ////////////////
  // Method: count()
  // Returns: int - number of chained tokens
  // Description: Returns the number of Chained tokens
  ////////////////
  public final int count()
  {
    int count = 1;
    FTMatchToken nextToken = m_next;
    while (nextToken != null) {
      count++;
      nextToken = nextToken.m_next;
    }

    return count;
  }

  public final boolean isStopWord()
  {
    return m_isStopWord;
  }

  private boolean find(FTMatchToken chainToken)
  {
    boolean found = (this == chainToken);
    FTMatchToken nextToken = m_next;
    while (!found && nextToken != null) {
      found = (nextToken == chainToken);
      nextToken = nextToken.m_next;
    }

    return found;
  }

  ////////////////
  // Method: isMoreGeneralThan()
  //
  //   Description: Returns TRUE if this token is more general than the
  //     token provided.
  ////////////////
  private boolean isMoreGeneralThan(FTMatchToken otherToken)
  {
    boolean isMoreGeneral = false;
    int refinement = otherToken.m_refinement - m_refinement;
    if (refinement > 0) { // Next is higher refinement.
      isMoreGeneral = true;
    }
    else if (refinement == 0) { // Same refinement level.
      // With equal refinement, the token with the lower word index counts as more general.
      isMoreGeneral = m_wordIndex < otherToken.m_wordIndex;
    }

    return isMoreGeneral;
  }
}
