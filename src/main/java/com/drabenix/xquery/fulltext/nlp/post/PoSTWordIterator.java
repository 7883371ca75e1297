package com.drabenix.xquery.fulltext.nlp.post;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.Archetype;
import com.drabenix.xquery.fulltext.DelegatingWordIterator;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.nlp.Lexicon;
import com.drabenix.xquery.fulltext.nlp.TaggedWordIterator;
import com.drabenix.xquery.fulltext.nlp.tagsets.Tag;
import com.drabenix.xquery.fulltext.nlp.tagsets.TagSet;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements an iterator that returns the Part-Of-Speech tag for a given word.
 * 
 */
public class PoSTWordIterator<T extends Enum<T> & Tag, TS extends TagSet<T>> extends DelegatingWordIterator 
  implements TaggedWordIterator<T> {

  /**
   * Null at the start of each sequence.
   */
  private T m_tag; // The tag associated with a word

  private final Viterbi<T, TS> m_viterbi; // Performs the Viterbi algorithm to get a tag for a word
  
  // Needs to be cleared whenever
  // 1. a sentence/paragraph boundary is crossed
  // 2. after a word that is not a noun is encountered
  // 3. the iterator is reset
  private List<CharArrayReference> m_nounChain;

  /**
   * With null, chains are still collected and cleared but never reported.
   */
  private FeatureNotifier m_notifier;  //emits nounchains

  public PoSTWordIterator(Lexicon<T, TS> lexicon, WordIterator delegate) {
    this(lexicon, delegate, null);
  }
  
  public PoSTWordIterator(Lexicon<T, TS> lexicon, WordIterator delegate, FeatureNotifier notifier) {
    super(delegate);
    m_viterbi = new Viterbi<T, TS>(lexicon);
    m_nounChain = new ArrayList<CharArrayReference>();
    m_notifier = notifier;
  }
  
  /**
   * Clears only the prior tag. Unlike reset, the noun chain is kept.
   */
  public void refresh() throws TLException {
      m_tag = null;
      super.refresh();
  }
  
  /**
   * Tags the next word with the Viterbi tagger, resetting the prior tag and emitting
   * the current noun chain at sentence/paragraph/designator boundaries.
   * @param textBreak
   * @return CharArrayReference
   */
  public CharArrayReference next(TextBreak textBreak) throws TLException {
    final CharArrayReference word = super.next(textBreak);
    // At end of input this returns without emitting the pending chain. The chain stays until
    // reset.
    if (word == null) {
      return null;
    }
    
    // A contraction is treated as a boundary too. The previous chain is emitted and this word is
    // tagged from start probabilities.
    if (textBreak.isStartOfParagraph() || textBreak.isStartOfSentence() || 
      textBreak.isOfArchetype(Archetype.CONTRACTION)) {
      m_tag = null;
      emitNounChain();
    }
    
    m_tag = m_viterbi.compute(word, m_tag);
    if (m_tag != null && m_tag.isNoun()) {
      // need a copy because the word is reused by the word iterator
      m_nounChain.add(word.copy(true));
    }
    else { 
      emitNounChain();
    }
    
    return word;
  }

  public void reset() throws TLException {
    m_tag = null;
    m_nounChain.clear();
    super.reset();
  }


  public T getTag() {
    return m_tag;
  }
  
  /**
   * Live list that is cleared at the next emit, so copy it to keep its contents.
   */
  public List<CharArrayReference> getNounChain() {
    return m_nounChain;
  }
  
  private void emitNounChain() throws TLException {
    
    // Same rule as FeatureExtractor: single nouns are dropped and longer chains go through
    // FeatureFilter.
    if (m_nounChain.size() > 1) {
      if(FeatureFilter.isAFeature(m_nounChain) && m_notifier != null) {
        UnsyncStringBuffer aTag = new UnsyncStringBuffer();

        for (CharArrayReference word : m_nounChain) { 
          if (aTag.length() > 0) {
            aTag.append(" " + word);
          }
          else
            aTag.append(word);
        }

        if(m_notifier != null)
          m_notifier.notifyANounChain(aTag);
      }
    }
    
    m_nounChain.clear();
  }
}
