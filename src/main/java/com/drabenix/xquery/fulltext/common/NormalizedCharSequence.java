/*
 * Wraps a CharSequence so that charAt returns each character run through the comparator's
 * normalize; target repoints the same instance at another sequence without allocating. length is
 * that of the wrapped sequence, but subSequence and toString copy the raw, unnormalized
 * characters. target must be called before any other method.
 */
package com.drabenix.xquery.fulltext.common;

import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.FTComparator;

class NormalizedCharSequence
implements CharSequence
{
  private final FTComparator m_comparator;

  private CharSequence m_sequence;

  NormalizedCharSequence(FTComparator comparator)
  {
    m_comparator = comparator;
  }

    // implements CharSequence

  /**
   * @inherits
   */
  public char charAt(int index)
  {
    return m_comparator.normalize(m_sequence.charAt(index));
  }

  /**
   * @inherits
   */
  public int length()
  {
    return m_sequence.length();
  }

  /**
   * @inherits
   */
  public CharSequence subSequence(int start, int end)
  {
    UnsyncStringBuffer strbuf = new UnsyncStringBuffer(end - start);

    for (int i = start; i < end; i++)
    {
      strbuf.append(m_sequence.charAt(i));
    }

    return strbuf;
  }

  /**
   * @inherits
   */
  public String toString()
  {
    return subSequence(0, length()).toString();
  }

  // instance api

  final CharSequence target(CharSequence sequence)
  {
    m_sequence = sequence;
    return this;
  }
}
