package com.drabenix.xquery.fulltext.common;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.io.NativeReader;
import com.drabenix.util.io.NativeWriter;
import com.drabenix.xquery.fulltext.FTComparator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.Collection;
import java.util.Comparator;

/**
 * CharSequence view that maps each normalized character of the targeted sequence to its dense rank
 * in the alpha map. It is also a Comparator that orders sequences by those ranks.
 */
class CharacterMappedReference
implements CharSequence, Comparator<CharSequence>
{
  private final FTComparator m_comparator;

  private int m_alphaLower;

  private int m_alphaUpper;

  private char m_alphaMap[];

  private CharSequence m_sequence;

  CharacterMappedReference(FTComparator comparator)
  {
    m_comparator = comparator;
  }
  
  CharacterMappedReference(FTComparator comparator, Collection<CharArrayReference> tokens)
  {
    this(comparator);
    computeAlphaMap(tokens);
  }

  private CharacterMappedReference(CharacterMappedReference copyMe)
  {
    m_comparator = copyMe.m_comparator;
    m_alphaLower = copyMe.m_alphaLower;
    m_alphaUpper = copyMe.m_alphaUpper;
    m_alphaMap = copyMe.m_alphaMap;
  }

    // implements CharSequence

  /**
   * @see CharSequence#charAt
   */
  public char charAt(int index)
  {
    // Normalization happens before the range check, so the map must have been built from
    // normalized characters, as computeAlphaMap does.
    char ch = m_comparator.normalize(m_sequence.charAt(index));

    int mappedIndex = ch - m_alphaLower;

    // Characters outside the mapped range map to zero.
    return (mappedIndex >= 0 && mappedIndex < m_alphaMap.length) ? m_alphaMap[mappedIndex] : 0;
  }

  /**
   * Returns the length of the token.
   *
   * @return int The token length.
   */
  public int length()
  {
    return m_sequence.length();
  }

  /**
   * @see CharSequence#subSequence
   */
  public CharSequence subSequence(int start, int end)
  {
    // Copies raw characters, neither normalized nor mapped, so toString returns the original text.
    UnsyncStringBuffer strbuf = new UnsyncStringBuffer(end - start);

    for (int i = start; i < end; i++)
    {
      strbuf.append(m_sequence.charAt(i));
    }

    return strbuf;
  }

  /**
   * @see Object#toString
   */
  public String toString()
  {
    return subSequence(0, length()).toString();
  }

  // implements Comparator<CharSequence>

  /**
   * <p>Utility call to compare two character sequences based on the underlying comparison criteria.</p>
   *
   * @param ser1 The first sequence to compare.
   * @param ser2 The second sequence to compare.
   *
   * @return int Result of applying the alpha-map comparison criteria.
   */
  public int compare(CharSequence ser1, CharSequence ser2)
  {
    int length1 = ser1.length();
    int length2 = ser2.length();

    int count = Math.min(length1, length2);
    
    for (int i = 0; i < count; i++)
    {
      // Characters index the map directly with no normalization or range check. Each must lie in
      // [m_alphaLower, m_alphaLower + map length).
      int comparison = m_alphaMap[ser1.charAt(i) - m_alphaLower] - m_alphaMap[ser2.charAt(i) - m_alphaLower];

      if (comparison != 0)
      {
        return comparison;
      }
    }

    // On a common prefix the shorter sequence sorts first.
    return length1 - length2;
  }

  // instance api

  /**
   * Creates and returns a copy of this object.
   *
   * @return CharacterMappedReference A copy sharing the comparator and the alpha map.
   */
  public final CharacterMappedReference cloneMe()
  {
    // The copy shares the alpha map array and has no target. Call target before reading characters
    // from it.
    return new CharacterMappedReference(this);
  }

  final char map(char ch)
  {
    // Unlike charAt, this does not normalize the character first. Anything outside the range maps
    // to 0.
    final int mappedIndex = ch - m_alphaLower;

    return (mappedIndex >= 0 && mappedIndex < m_alphaMap.length) ? m_alphaMap[mappedIndex] : 0;
  }

  /**
   * Targets this instance at the passed sequence.
   *
   * @param sequence The character string to map and wrap for this instance.
   * @return This instance.
   */
  final CharSequence target(CharSequence sequence)
  {
    m_sequence = sequence;
    return this;
  }
  
  final CharacterMappedReference read(InputStream in)
  throws IOException
  {
    NativeReader converter = NativeReader.getInstance(true);
    byte buffer[] = new byte[512];

    // Header layout is the map length, then the lower bound, as two ints. Entries follow as
    // big-endian chars, two bytes each.
    int readSize = in.readNBytes(buffer, 0, 8);

    if (readSize < 8) throw new StreamCorruptedException("Expected map header.");

    m_alphaMap = new char[converter.implReadInt(buffer, 0)];
    m_alphaLower = converter.implReadInt(buffer, 4);
    m_alphaUpper = m_alphaLower + m_alphaMap.length;

    for (int i = 0, bi = 0, bl = 0; i < m_alphaMap.length; i++, bi += 2)
    {
      if (bi == bl)
      {
        // Refills up to 512 bytes, or the bytes still needed. For example, 300 entries are read as
        // 512 bytes, then 88.
        int dc = Math.min(512, (m_alphaMap.length - i) << 1);
        int dl = in.readNBytes(buffer, 0, dc);

        if (dl < dc) throw new StreamCorruptedException("Insufficient map bytes.");

        bl = dl;
        bi = 0;
      }

      m_alphaMap[i] =  (char) (((0x00FF & buffer[bi]) << 8)| (0x00FF &(int) buffer[bi + 1]));
    }

    return this;
  }

  final void write(OutputStream out)
  throws IOException
  {
    byte buffer[] = new byte[512];
    NativeWriter converter = NativeWriter.getInstance(true);

    converter.implWriteInt(m_alphaMap.length, buffer, 0);
    converter.implWriteInt(m_alphaLower, buffer, 4);

    out.write(buffer, 0, 8);

    for (int i = 0, bi = 0; i < m_alphaMap.length; i++, bi += 2)
    {
      char index = m_alphaMap[i];

      buffer[bi] = (byte)(0x00FF & (index >> 8));
      buffer[bi + 1] = (byte)(0x00FF & (int) index);

      // Flush when the map is done or the buffer is full, then restart at the buffer start.
      if ((i + 1) == m_alphaMap.length || bi + 2 == buffer.length)
      {
        out.write(buffer, 0, bi + 2);
        // Set to -2 so the loop increment brings it back to 0.
        bi = -2;
      }
    }
  }

  /**
   * Ranks are given in order of first appearance, starting at 1, and 0 is kept for unmapped
   * characters. For example, tokens "ba" and "c" give lower 'a' and a map of 3 with b=1, a=2, c=3.
   */
  private void computeAlphaMap(Collection<CharArrayReference> tokens)
  {
    FTComparator comparator = m_comparator;
    
    m_alphaLower = Integer.MAX_VALUE;
    m_alphaUpper = 0;

    m_alphaMap = null;

    for (CharArrayReference token : tokens)
    {
      int count = token.length();
      
      for (int i = 0; i < count; i++)
      {
        char ch = comparator.normalize(token.charAt(i));

        if (ch < m_alphaLower) m_alphaLower = ch;
        if (ch > m_alphaUpper) m_alphaUpper = ch;
      }
    }

    // With no characters in any token, this size is negative and allocation throws
    // NegativeArraySizeException.
    m_alphaMap = new char[m_alphaUpper - m_alphaLower + 1];

    char index = 0;

    for (CharArrayReference token : tokens)
    {
      int count = token.length();

      for (int i = 0; i < count; i++)
      {
        char ch = (char) (comparator.normalize(token.charAt(i)) - m_alphaLower);

        if (m_alphaMap[ch] == 0)
        {
          m_alphaMap[ch] = ++index;
        }
      }
    }
  }
}
