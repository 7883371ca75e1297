package com.drabenix.xquery.fulltext.common;

import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.nlp.TrieListener;

import java.io.PrintStream;

/**
 * <p>This is a simple Double Array Trie implementation. The Trie has the
 * characteristic access time peformance of approximately O(n) where n is the
 * number of characters to access.</p>
 */
public class LargeTrie
extends Trie
{
  /**
   * Each block holds 1024 ints: 512 entries stored as a base at offset 2*index and a check at
   * offset 2*index+1.
   */
  private int m_array[][];

  private LargeBitVector m_used;

  /**
   * Allocates a new instance with the passed {@link FTComparator}.
   *
   * @param comparator The FTComparator that vectors character access.
   */
  public LargeTrie(FTComparator comparator)
  {
    this(comparator, null);
  }

  /**
   * <p>Allocates a new instance with the passed {@link FTComparator}
   * and a {@link TrieListener} to handle leaf traversal.</p>
   *
   * @param comparator The FTComparator to use.
   * @param listener The TrieListener.
   */
  public LargeTrie(FTComparator comparator, TrieListener listener)
  {
    super(comparator, listener, 0);

    m_array = new int[1024][]; // 1024 blocks of 512 base/check pairs each
  }

  /**
   * @inherits
   */
  protected int base(int index)
  {
    // For example, index 700 gives offset 1400, so block 1 with base at 376 and check at 377. A
    // block that was never written reads as 0.
    index = index << 1;

    int array[] = m_array[index >> 10];

    return (array != null) ? array[index & 0x03FF] : 0;
  }

  /**
   * @inherits
   */
  protected void base(int index, int base)
  {
    int offset = index << 1;

    int i = offset >> 10;
    int array[] = m_array[i];

    if (array == null)
    {
      array = m_array[i] = new int[1024];
    }

    array[offset & 0x03FF] = base;

    // m_max tracks the highest index written by either base or check.
    m_max = Math.max(m_max, index);
  }

  /**
   * @inherits
   */
  protected int check(int index)
  {
    index = index << 1;

    int array[] = m_array[index >> 10];

    return (array != null) ? array[(index + 1) & 0x03FF] : 0;
  }

  /**
   * @inherits
   */
  protected void check(int index, int check)
  {
    int offset = index << 1;

    int i = offset >> 10;
    int array[] = m_array[i];

    if (array == null)
    {
      array = m_array[i] = new int[1024];
    }

    array[(offset + 1) & 0x03FF] = check;

    m_max = Math.max(m_max, index);
  }

  /**
   * @return Returns the internal array size in entries.
   * @inherits
   */
  protected int length()
  {
    return m_array.length << 9;
  }

  /**
   * @inherits
   */
  protected void resize(int size)
  {
    if (size >= m_array.length << 9)
    {
      // The shift binds looser than the addition, so this grows by at least 128 blocks. For
      // example, 1024 blocks asked for 524288 entries become 1152 blocks.
      int newArray[][] = new int[Math.max(m_array.length + 128 << 9, size) >> 9][];

      System.arraycopy(m_array, 0, newArray, 0, m_array.length);

      m_array = newArray;
    }
  }

  /**
   * @inherits
   */
  protected void allocateUsed()
  {
    m_used = new LargeBitVector();
  }

  /**
   * @inherits
   */
  protected void invalidateUsed()
  {
    m_used = null;
  }

  /**
   * @inherits
   */
  protected boolean used(int index)
  {
    // Valid only between allocateUsed and invalidateUsed. Outside that span m_used is null.
    return m_used.test(index);
  }

  /**
   * @inherits
   */
  protected void markAsUsed(int index)
  {
    m_used.set(index);
  }

  /**
   * <p>Utility call to dump out some statistics into a passed {@link PrintStream}.</p>
   *
   * @param out The PrintStream to write to.
   */
  public void dump(PrintStream out)
  {
    int empties = 0;
    int used = 0;

    int total = 0;

    // Ends as the smallest count of set bits in any nonzero int, or 32 if there is none.
    int threshold = 32;

    for (int array[] : m_array)
    {
      if (array == null)
      {
        empties++;
        // Empty blocks still count 1024 slots toward the total.
        total += 1024;
      }
      else
      {
        for (int i : array)
        {
          if (i != 0)
          {
            used++;

            int count = 0;

            for (int j = 0; j < 32; j++)
            {
              if ((i & (1 << j)) != 0)
              {
                count++;
              }
            }
            
            if (count < threshold)
            {
              threshold = count;
            }
          }
        }

        total += 1024;
      }
    }

    out.println("Trie info:");
    out.println("  max       = " + m_max);
    out.println("  empty     = " + empties);
    // The ratio is truncated to two decimals. For example, 0.4567 prints as 0.45.
    out.println("  usage     = " + (int) (((double) used / (double) total) * 100.0) / 100.0 + " out of " + total);
    out.println("  free bits = " + threshold);
  }
}
