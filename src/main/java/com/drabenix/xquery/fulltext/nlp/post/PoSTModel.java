/*
 * Holds a part-of-speech model: a start probability for each tag and a transition probability for
 * every pair of tags, both sized by the tag set. computeProbablilities divides the stored values
 * by their totals, which turns counts into probabilities, and Viterbi reads the tables through the
 * getters. write and read store the tables in a binary file. The file's header holds a marker that
 * records the writer's byte order, so read can decode a file written in either order.
 */
package com.drabenix.xquery.fulltext.nlp.post;

import com.drabenix.util.ArrayUtil;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.io.NativeReader;
import com.drabenix.util.io.NativeWriter;
import com.drabenix.xquery.fulltext.nlp.tagsets.Tag;
import com.drabenix.xquery.fulltext.nlp.tagsets.TagSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

/**
 * This is the Part-Of-Speech Tagging model. It holds the transition and start 
 * probabilities for a POST sequence.
 * 
 */

public class PoSTModel<T extends Enum<T> & Tag> { 
 private final TagSet<T> m_tagSet;
  
  //Transition state probabilities
  private float[][] m_transition;
  
  //Starting state probabilities
  private float[] m_start;
  
  private static final byte[] MAGIC_LE = new byte[4], MAGIC_BE = new byte[4];
  
  static {
    // The same int is encoded in both byte orders, so the first four bytes of a file show which
    // order wrote it.
    NativeWriter nrLE = NativeWriter.getInstance(true), nrBE = NativeWriter.getInstance(false);
    nrLE.implWriteInt(0x50006F, MAGIC_LE, 0);
    nrBE.implWriteInt(0x50006F, MAGIC_BE, 0);
  }
  
  public PoSTModel(TagSet<T> tagSet) {
    m_tagSet = tagSet;
    int size = m_tagSet.size();
    m_transition = new float[size][size];
    m_start = new float[size];
  }
  
  public float[][] getTransition() {
    return m_transition;
  }
  
  /**
   * Each compound += narrows the running float sum back to long and drops fractions. Example:
   * start values {2, 6} sum to 8 and become {0.25, 0.75}.
   */
  public void computeProbablilities() {
    long startTagsCount = 0;
    
    //Starting feature table
    for (int i = 0; i < m_start.length; i++) {
      startTagsCount += m_start[i];
    }
    
    for (int i = 0; i < m_start.length; i++)
      m_start[i] /= startTagsCount;
    
    long pDTS = 0;
    
    //Transition feature table
    for (int i = 0; i < m_transition.length; i++) {
      // Each row is scaled by its own sum, so row i gives the chance of each tag following tag i.
      long pTagsCount = 0;
      for (int j = 0; j < m_transition[i].length; j++) {
        pTagsCount += m_transition[i][j];
      }
      
      for (int j = 0; j < m_transition[i].length; j++)
        m_transition[i][j] /= pTagsCount;
    }
  }
  
  public float[] getStart() {
    return m_start;
  }
  
  public void read(InputStream in) throws IOException {
    byte[] bytes = new byte[65536];
    readFully(in, bytes, 12);
    final NativeReader nr;
    if (ArrayUtil.equals(bytes, 0, 4, MAGIC_LE)) {
      nr = NativeReader.getInstance(true);
    } else if (ArrayUtil.equals(bytes, 0, 4, MAGIC_BE)) {
      nr = NativeReader.getInstance(false);
    } else {
      throw new StreamCorruptedException("Missing magic number");
    }
    int size = nr.implReadInt(bytes, 4);
    int nameLength = nr.implReadInt(bytes, 8);
    // The remaining bytes are size*size transition floats plus size start floats at four bytes
    // each, then two bytes per name char. Example: size 3 and name length 5 give 4*3*4 + 10 = 58.
    final int targetLength = (size + 1) * size * 4 + (nameLength << 1);
    int cursor = 0;
    readFully(in, bytes, targetLength);
    char[] name = new char[nameLength]; 
    for (int i = 0; i < nameLength; i++) {
       // Name chars are decoded as UTF-16LE whatever the detected order, which matches how write
       // encodes them.
       name[i] = (char) ((bytes[cursor] & 0xff) | (bytes[cursor + 1] & 0xff) << 8);
       cursor += 2;
    }
    // This is checked only when assertions are enabled; otherwise a model from another tag set
    // loads without complaint.
    assert new CharArraySequence(name).equals(m_tagSet.getName()) : "Inconsistent tag sets." ;
    // The tables are reallocated from the stored size and replace the ones sized by the
    // constructor.
    m_transition = new float[size][size];
    m_start = new float[size];
    for (int i = 0; i < size; i++) {
      for (int j = 0; j < size; j++) {
        m_transition[i][j] = Float.intBitsToFloat(nr.implReadInt(bytes, cursor));
        cursor += 4;
      }
    }
    for (int i = 0; i < size; i++)  {
      m_start[i] = Float.intBitsToFloat(nr.implReadInt(bytes, cursor));
      cursor += 4;
    }
  }
  
  public void write(OutputStream os) throws IOException {
    byte[] bytes = new byte[65536];
    // Files use the platform's native byte order, found by comparing the default reader with the
    // little-endian one.
    final boolean littleEndian = NativeReader.getInstance() == NativeReader.getInstance(true);
    NativeWriter nw = NativeWriter.getInstance(littleEndian);
    String name = m_tagSet.getName();
    int nameLength = name.length();
    os.write(littleEndian ? MAGIC_LE : MAGIC_BE);
    // The magic goes straight to the stream, so offsets in bytes start after it.
    nw.implWriteInt(m_start.length, bytes, 0);
    nw.implWriteInt(nameLength, bytes, 4);
    System.arraycopy(name.getBytes("UTF-16LE"), 0, bytes, 8, nameLength << 1);
    int cursor = 8 + (nameLength << 1);
    for (float[] aTransition : m_transition) {
      for (float cell : aTransition) {
        nw.implWriteInt(Float.floatToIntBits(cell), bytes, cursor);
        cursor += 4;
      }
    } 
    for (float vectorCell : m_start) {
      nw.implWriteInt(Float.floatToIntBits(vectorCell), bytes, cursor);
      cursor += 4;      
    }
    os.write(bytes, 0, cursor);
    os.flush();
  }
  
  /**
   * Fills the buffer from an input stream. 
   */
  private static void readFully(final InputStream is, final byte[] buff, int count) throws IOException {
    // A single read may return fewer bytes than asked for, so the loop keeps reading until count
    // bytes arrive, and end of stream raises StreamCorruptedException.
    int result = is.read(buff, 0, count);
    if (result < 0) {
        throw new StreamCorruptedException("Truncated");
    } else if (result < count) {
        int offset = result;
        while (offset < count) {
            result = is.read(buff, offset, count - offset);
            if (result < 0) {
                throw new StreamCorruptedException("Truncated");
            }
            offset += result;
        }
    }
  }
}
