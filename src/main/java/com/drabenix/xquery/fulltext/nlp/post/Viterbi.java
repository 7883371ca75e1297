package com.drabenix.xquery.fulltext.nlp.post;

import com.drabenix.xquery.fulltext.nlp.Lexicon;
import com.drabenix.xquery.fulltext.nlp.tagsets.Tag;
import com.drabenix.xquery.fulltext.nlp.tagsets.TagSet;

/**
 * This class implements the Viterbi algorithm for Part-Of-Speech tagging. 
 * 
 */

public class Viterbi<T extends Enum<T> & Tag, TS extends TagSet<T>> {

  private final TagSet<T> m_tagSet;
  
  private final Lexicon<T, TS> m_lexicon;
  
  private final float[] m_prob1; // used interchangeably with m_prob2
  
  private final float[] m_prob2; // used interchangeably with m_prob1
  
  /**
   * True when m_prob2 holds the last word's scores. This per-sequence state means an instance
   * serves one word sequence at a time.
   */
  private boolean m_1or2;
  
  private final float[] m_start;
  
  private final float[][] m_transition;
  
  
  public Viterbi(Lexicon<T, TS> lexicon) {
    super();
    m_tagSet = lexicon.getTagSet();
    m_lexicon = lexicon;
    m_prob1 = new float[m_tagSet.size()];
    m_prob2 = new float[m_tagSet.size()];
    // The model's arrays are captured here. A later PoSTModel.read replaces them and is not seen
    // by this instance.
    m_start = lexicon.getPoSTModel().getStart();
    m_transition = lexicon.getPoSTModel().getTransition();
  }
  
  /**
   * Computes the most probable Part-Of-Speech tag for a word.
   * @param word
   * @param prior the tag of the previous word, or null at the start of a sequence
   * @return T
   */
  
  public T compute(CharSequence word, T prior) {

    float testProb;
    T maxTag = null;

    // Expected as (tag ordinal, encoded probability) pairs in ascending ordinal order, as
    // AssociatedTagInfo.computeProbabilities builds them. The index cursor below relies on that
    // order.
    final byte[] buf = m_lexicon.getPoSTInfo(word);
    assert buf != null && buf.length >= 2 : "PoST info MUST be returned, even if it's just the verb default.";
    
    final float[] prev;
    final float[] next;
    // if this is the first word in a sequence, we start with the 
    //  probability values from the start prob table.
    
    if (prior == null) {
      // For the first word, start probabilities act as the previous scores, and results go to
      // m_prob1.
      prev = m_start;
      next = m_prob1;
      m_1or2 = false;
    } else {
      // use the probabilities computed for the previous word and
      // write the new ones into the other buffer
      if (m_1or2) {
        prev = m_prob2;
        next = m_prob1;
        m_1or2 = false;
      } else {
        prev = m_prob1;
        next = m_prob2;
        m_1or2 = true;
      }
    }
    
    int index = 0;
    float maxProb = 0.0f;
    float defProb = 0.0f;
    final int tagSetSize = prev.length;
    for (int to = 0; to < tagSetSize; to++) {
      boolean near = false; // whether or not index points to the tag of interest in the buffer
      for (int from = 0; from < tagSetSize; from++) {
        // if the word has no entry for this tag in its PoST info,
        // the probability of the transition is 0.
        testProb = prev[from];
        
        // A tag missing from the word's pairs scores 0 from every predecessor.
        if (!near && (index >= buf.length || buf[index] != to)) {
          testProb = 0.0f;
        } else {
          testProb *= prob(buf[index + 1]) * m_transition[from][to];
          near = true;
        }
        // maxProb is the best score for this target tag. defProb is the best over all tags, and it
        // picks the returned tag.
        if (testProb > maxProb) {
          if (testProb > defProb) {
            defProb = testProb;
            maxTag = tag(to);
          }
          maxProb = testProb;
        }
      }
      // store the best probability for this tag (0 if there was no match)
      next[to] = maxProb;
      maxProb = 0.0f;
      // Advances to the next pair only when this tag matched.
      if (near) index += 2;
    }
    assert maxTag != null;
    return maxTag;
  }

  private static float prob(byte b) {
    // Inverse of the byte encoding: -128 gives 0, 127 gives 1, and 0 gives 128/255 ≈ 0.502.
    return (b + 128) / 255f;
  }

  private T tag(int index) {
    return m_tagSet.valueOf(index);
  }
}
