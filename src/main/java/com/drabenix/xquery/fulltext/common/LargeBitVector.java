/*
 * Stores a growable set of non-negative bit positions in a two-level array: each block of 1024
 * ints holds 32768 bits and is allocated only when first needed. set allocates blocks and widens
 * the outer array on demand, while test and unset treat a missing block as all-clear and never
 * allocate.
 */
package com.drabenix.xquery.fulltext.common;

/**
 * Bit-array implementation for use with large capacity tries.
 */
class LargeBitVector
{
  private int m_array[][];

  private static final int _1M = 1024 * 1024;

  public LargeBitVector()
  {
    this(_1M);
  }

  public LargeBitVector(int capacity)
  {
    // The outer array gets one slot per 1024 of capacity, with at least 1024 slots.
    m_array = new int[Math.max(capacity, _1M) >> 10][];
  }
  
  protected LargeBitVector(LargeBitVector copyMe)
  {
    int array[][] = copyMe.m_array;

    m_array = new int[array.length][];

    for (int i = 0; i < m_array.length; i++)
    {
      int subarray[] = array[i];

      if (subarray != null)
      {
        m_array[i] = new int[_1M >> 10];

        System.arraycopy(subarray, 0, m_array[i], 0, subarray.length);
      }
    }
  }

  public int getSize()
  {
    return m_array.length << 10;
  }

  public void set(int i)
  {
    // Bit 40005 lands in block 1 (40005 >> 15), int 226 ((40005 >> 5) & 0x3FF, that is 1250 -
    // 1024) and bit 5 (40005 & 0x1F).
    final int index = i >> 15;
    final int spot = (i >> 5) & 0x3FF;
    final int bit = i & 0x1F;

    ensureCapacity(index); m_array[index][spot] = m_array[index][spot] | (1 << bit);
  }
  
  public void unset(int i)
  {
    final int index = i >> 15;
    final int spot = (i >> 5) & 0x3FF;
    final int bit = i & 0x1F;

    if (index < m_array.length && m_array[index] != null) m_array[index][spot] = m_array[index][spot] & ~(1 << bit);
  }

  public boolean test(int i)
  {
    final int index = i >> 15;
    final int spot = (i >> 5) & 0x3FF;
    final int bit = i & 0x1F;

    return (index < m_array.length) ? (m_array[index] != null ? ((m_array[index][spot] & (1 << bit)) != 0) : false) : false;
  }

  private void ensureCapacity(int i)
  {
    if (i >= m_array.length)
    {
      // The outer array grows by at least 32 slots, so successive sets just past the end don't
      // each copy it.
      int array[][] = new int[Math.max(i + 1, m_array.length + 32)][];
      System.arraycopy(m_array, 0, array, 0, m_array.length);
      m_array = array;
    }

    if (m_array[i] == null)
    {
      m_array[i] = new int[_1M >> 10];
    }
  }
}
