package com.drabenix.xquery.fulltext.nlp.post;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.nlp.tagsets.Tag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is the Part-of-Speech dictionary - a vocabulary of unique words 
 * and their associated Part-of-Speech tags and frequency.
 * 
 */
public class PoSTDictionary<T extends Enum<T> & Tag> {

  /**
   * Keys are normalized words. Values accumulate per-tag counts.
   */
  private HashMap<CharArrayReference, AssociatedTagInfo<T>> m_dict;

  public PoSTDictionary() {
    m_dict = new HashMap<CharArrayReference, AssociatedTagInfo<T>>();
  }
  /**
   * Adds a new word to the dictionary or updates the frequency count of the 
   * Part-Of-Speech tag of an existing word.
   * @param word
   * @param tag
   */
  public void add(CharArrayReference word, T tag) {
    AssociatedTagInfo<T> tagInfo;
    
    // normalize the word before using it as a key
    word = English.getInstance().normalize(new UnsyncStringBuffer(),word);
    
    // getTagInfo applies the same normalization, so the two must change together or lookups will
    // miss.
    tagInfo = m_dict.get(word);
    
    if (tagInfo != null) {
      tagInfo.update(tag);
    }
    else {
      // A new entry starts with count 1 for this tag.
      m_dict.put(word, new AssociatedTagInfo<T>(tag));
    }
  }

  /**
   * Dumps the key list. 
   * @return Set<CharArrayReference>
   */
  public Set<CharArrayReference> getKeySet() {
    // HashMap key-set view: later changes to the dictionary show through it, and removing from it
    // removes entries.
    return m_dict.keySet();
  }

  /**
   * Retrieves the tag information of a word.
   * @param word
   * @return AssociatedTagInfo<T>
   */  

  public AssociatedTagInfo<T> getTagInfo(CharArrayReference word) {
    // normalize the word before using it as a key
    word = English.getInstance().normalize(new UnsyncStringBuffer(),word);
    
    // Null when the word was never added.
    return m_dict.get(word);
  }
 
  /**
   * Run after all add calls. Later adds change counts but not the byte pairs already computed.
   */
  public void computeProbabilities() {
    for (AssociatedTagInfo<T> tagData : m_dict.values()) {
        tagData.computeProbabilities();
    }
  }

  /**
   * Prints the entire dictionary. This is for debugging purposes.
   */  

  public void print() {

    System.out.println("===== Dictionary word count : " + m_dict.size() + " =====");

    // Order follows HashMap iteration and is unspecified.
    for (Iterator<CharArrayReference> c = (m_dict.keySet()).iterator(); c.hasNext(); ) {
      CharArrayReference word = c.next();
      final AssociatedTagInfo<T> tagInfo = m_dict.get(word);

      System.out.println(word + " - ");

      tagInfo.print();
    }
  }

  /**
   * Prints words that have multiple Part-Of-Speech tag associated with them. This
   * is for debugging purposes.
   */
  public void printMultiTagWords() {
    int count = 0;
    for (Iterator<CharArrayReference> c = (m_dict.keySet()).iterator(); c.hasNext(); ) {
      CharArrayReference word = c.next();
      final AssociatedTagInfo<T> tagInfo = m_dict.get(word);

      if (tagInfo.m_tags.size() > 1) {
        System.out.println(word + " - ");
        tagInfo.print();
        count++;
      }
    }

    System.out.println("===== Dictionary multi tag word count : " + count + " =====");
  }

  public void clear() {
    m_dict.clear();
  }
}
