package com.drabenix.xquery.fulltext.nlp.post;

import com.drabenix.xquery.fulltext.nlp.tagsets.Tag;

import java.util.ArrayList;

/**
 * This class is a holder for Part-of-Speech tags and their probabilities for individual words,
 * as well as maintaining the count and probabilities during training.
 * 
 */
public class AssociatedTagInfo<T extends Enum<T> & Tag> {  
  
  public ArrayList<TagProperty> m_tags;

  /**
   * Filled by computeProbabilities as (tag ordinal, encoded probability) byte pairs sorted by
   * ordinal; null until then.
   */
  public byte[] m_tagProb;

  public AssociatedTagInfo() {
    m_tags = new ArrayList<TagProperty>();
  }

  public AssociatedTagInfo(T tag) {
    m_tags = new ArrayList<TagProperty>();
    update(tag);
  }

  public void addATag(T aTag, int freq, float prob) {
    m_tags.add(new TagProperty(aTag, freq, prob));
  }

  public class TagProperty {
    public TagProperty(T tag, int freq, float prob) {
      m_tag = tag;
      m_count = freq;
      m_prob = prob;
    }

    public T m_tag;

    public int m_count;

    public float m_prob;
    
    public void print() {
      System.out.println("\t\t" + m_tag.name() + "\t" + m_count + "\t" + m_prob);
    }
  }
  
  /**
   * Adds a tag from the dictionary.
   * @param tagProp
   */
  public void addATag(TagProperty tagProp) {
    m_tags.add(tagProp);
  }
  
  /**
   * Updates the frequency count of the Part-Of-Speech tag.
   * @param tag
   */
  public void update(T tag) {
    boolean ans = false;

    for (TagProperty tagInfo : m_tags) {
      // Enum constants are singletons, so identity comparison matches equal tags.
      if (tagInfo.m_tag == tag) {
        tagInfo.m_count++;
        ans = true;
        break;
      }
    }
    
    // A first occurrence starts at count 1; its 1.0 probability is only a placeholder until
    // computeProbabilities runs.
    if (ans == false)
      m_tags.add(new TagProperty(tag, 1, 1.0f));
  }
 
  /**
   * Assigns a probability value for each Part-Of-Speech tag based on maximum likelihood estimation.
   */
  public void computeProbabilities() {
    long countTotal = 0;
    
    for (TagProperty tagInfo : m_tags)
      countTotal += tagInfo.m_count;

    m_tagProb = new byte[m_tags.size() * 2];

    int index = 0;
    
    for (TagProperty tagInfo : m_tags) {
      m_tagProb[index++] = (byte)tagInfo.m_tag.ordinal();
      // Maps probability 0..1 onto a signed byte: 0 gives -128, 1 gives 127, and 0.5 gives 127.5 -
      // 128 = -0.5, which truncates to 0. Viterbi.prob reverses this.
      m_tagProb[index++] = (byte)((((float)tagInfo.m_count / countTotal) * 255f) - 128);
    }
    
    // Ordering the pairs by tag ordinal lets Viterbi.compute walk them with one forward cursor.
    sort(m_tagProb, 0);
  }

  //Sort smallest to largest
  private void sort(byte[] arr, int start)
  {
    // Stops when no pair follows start, or when the array has an odd byte count. Recursion depth
    // grows with the number of tags.
    if((start + 2) >= arr.length || (arr.length % 2) > 0)
      return;
    
    int m = start;
    
    // Selection sort stepping by 2, so only ordinal bytes are compared and each probability byte
    // moves with its ordinal.
    for(int j = start + 2; j<arr.length; j = j + 2)
      if(arr[m] > arr[j])
        m = j;
    
    if(m != start)
    {
      byte temp = arr[start];
      arr[start] = arr[m];
      arr[m] = temp;
      temp = arr[start + 1];
      arr[start + 1] = arr[m + 1];
      arr[m + 1] = temp;
    }
    
    sort(arr, start + 2);
  }
  
  /**
   * Print method for debugging
   */
  public void print() {
      for (TagProperty tagInfo : m_tags) {
        tagInfo.print();
      }
  }
}
