package com.drabenix.xquery.fulltext.nlp.post;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.index.IndexFullTextListener;
import com.drabenix.xquery.fulltext.nlp.LexiconFactory;
import com.drabenix.xquery.fulltext.nlp.tagsets.Tag;
import com.drabenix.xquery.fulltext.nlp.tagsets.TagSet;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the feature extractor part of a full-text indexing pipeline.
 * It uses the Viterbi algorithm to extract the features (a sequence of consecutive nouns) from raw text. 
 */
public class FeatureExtractor<T extends Enum<T> & Tag, TS extends TagSet<T>> {

  Viterbi<T, TS> m_viterbi;

  /**
   * Tag of the previous word. Null means the next word starts a new sequence and Viterbi uses
   * start probabilities.
   */
  T m_tag;

  IndexFullTextListener m_listener;

  // stores a chains of nouns
  private List<CharArrayReference> m_nounChain;

  public FeatureExtractor(FTLanguage lang, IndexFullTextListener listener) {
    // Viterbi takes the model arrays of this language's lexicon at construction.
    m_viterbi = new Viterbi<T, TS>(LexiconFactory.getInstance().getLexicon(lang));
    m_listener = listener;
    m_nounChain = new ArrayList<CharArrayReference>();
    m_tag = null;
  }

  /**
   * Keeps track of the prior Part-Of-Speech tag and also maintains a buffer of nouns that
   * represent the feature. When a word that is not a noun is encountered, it calls emitNounChain().
   * @param word
   */
  public void notifyOfWord(CharArrayReference word) {
    // The result becomes the prior for the next word.
    m_tag = m_viterbi.compute(word, m_tag);
    if (m_tag != null && m_tag.isNoun())
      m_nounChain.add(word.copy(true)); // need a copy because the word is reused by the word iterator
    else {
      // Any non-noun, including a null tag, ends the current chain.
      emitNounChain();
    }
  }

  /**
   * Resets the Part-Of-Speech tag after sentence boundaries because the POS tags are 
   * reliable only within a sentence boundary. It calls emitNounChain().
   */
  public void notifyOfSentence() {
    m_tag = null;
    emitNounChain();
  }

  /**
   * Resets the Part-Of-Speech tag after paragraph boundaries. It calls emitNounChain().
   */
  public void notifyOfParagraph() {
    
    m_tag = null;
    emitNounChain();
  }

  /**
   * Processes the features. This method calls FeatureFilter's isAFeature to filter out 
   * the noise in the features. It then calls the notifyOfTag to notify the indexer 
   * of the valid features.
   */
  private void emitNounChain() {
    
    // A single noun is never emitted. Chains of two or more must still pass FeatureFilter.
    if (m_nounChain.size() > 1) {
      if(FeatureFilter.isAFeature(m_nounChain)) {
        UnsyncStringBuffer aTag = new UnsyncStringBuffer();

        // Words are joined by single spaces: "stock" and "market" become "stock market".
        for (CharArrayReference word : m_nounChain) { 
          if (aTag.length() > 0) {
            aTag.append(" " + word);
          }
          else
            aTag.append(word);
        }

        m_listener.notifyOfTag(aTag);
      }
    }
    
    // Cleared whether or not a tag was emitted, so no noun carries into the next chain.
    m_nounChain.clear();
  }
}
