package com.drabenix.util;

/**
 * A growable, unsynchronized character buffer that is itself a
 * {@link CharArrayReference} on its text: {@link #getArray()} is the internal
 * array, with the text from index 0.  Every <code>append</code> returns the
 * buffer, so calls chain.
 */
public final class UnsyncStringBuffer
    implements CharArrayReference
{
   private static final int DEFAULT_CAPACITY = 16;

   private char[] m_array;
   private int m_length;

   /**
    * Create an empty buffer.
    */
   public UnsyncStringBuffer()
   {
      this( DEFAULT_CAPACITY);
   }

   /**
    * Create an empty buffer with room for <code>capacity</code> characters.
    */
   public UnsyncStringBuffer( int capacity)
   {
      m_array = new char[capacity];
   }

   /**
    * Create a buffer holding a string.
    */
   public UnsyncStringBuffer( String s)
   {
      this( s.length() + DEFAULT_CAPACITY);
      append( s);
   }

   /**
    * Append a character.
    */
   public UnsyncStringBuffer append( char c)
   {
      ensureCapacity( m_length + 1);
      m_array[m_length++] = c;
      return this;
   }

   /**
    * Append a string.
    */
   public UnsyncStringBuffer append( String s)
   {
      return append( s, 0, s.length());
   }

   /**
    * Append <code>length</code> characters of a string from
    * <code>offset</code>.
    */
   public UnsyncStringBuffer append( String s, int offset, int length)
   {
      ensureCapacity( m_length + length);
      s.getChars( offset, offset + length, m_array, m_length);
      m_length += length;
      return this;
   }

   /**
    * Append the text of a reference.
    */
   public UnsyncStringBuffer append( CharArrayReference r)
   {
      return append( r, 0, r.length());
   }

   /**
    * Append <code>length</code> characters of a reference from
    * <code>offset</code>, an index into the reference's text.
    */
   public UnsyncStringBuffer append( CharArrayReference r, int offset, int length)
   {
      return append( r.getArray(), r.getOffset() + offset, length);
   }

   /**
    * Append <code>length</code> characters of an array from
    * <code>offset</code>.
    */
   public UnsyncStringBuffer append( char[] array, int offset, int length)
   {
      ensureCapacity( m_length + length);
      System.arraycopy( array, offset, m_array, m_length, length);
      m_length += length;
      return this;
   }

   /**
    * Append a character sequence.
    */
   public UnsyncStringBuffer append( CharSequence s)
   {
      return append( s, 0, s.length());
   }

   /**
    * Append the characters of a sequence in [start, end), the convention of
    * {@link Appendable#append(CharSequence, int, int)}; unlike the other
    * three-argument appends, the third argument is an end index.
    */
   public UnsyncStringBuffer append( CharSequence s, int start, int end)
   {
      ensureCapacity( m_length + end - start);
      for (int i = start; i < end; i++)
      {
         m_array[m_length++] = s.charAt( i);
      }
      return this;
   }

   /**
    * Append an int in decimal.
    */
   public UnsyncStringBuffer append( int i)
   {
      return append( Integer.toString( i));
   }

   /**
    * Append <code>true</code> or <code>false</code>.
    */
   public UnsyncStringBuffer append( boolean b)
   {
      return append( b ? "true" : "false");
   }

   /**
    * Append the string form of an object.
    */
   public UnsyncStringBuffer append( Object o)
   {
      return append( String.valueOf( o));
   }

   /**
    * Empty the buffer, keeping its capacity.
    */
   public void clear()
   {
      m_length = 0;
   }

   /**
    * Remove the last character.
    */
   public void deleteLastChar()
   {
      deleteLast( 1);
   }

   /**
    * Remove the last <code>count</code> characters.
    */
   public void deleteLast( int count)
   {
      if (count < 0 || count > m_length)
      {
         throw new StringIndexOutOfBoundsException( count);
      }
      m_length -= count;
   }

   /**
    * Replace the character at an index.
    */
   public void setCharAt( int index, char c)
   {
      checkIndex( index);
      m_array[index] = c;
   }

   public int length()
   {
      return m_length;
   }

   public char charAt( int index)
   {
      checkIndex( index);
      return m_array[index];
   }

   public char[] getArray()
   {
      return m_array;
   }

   public int getOffset()
   {
      return 0;
   }

   public int getLength()
   {
      return m_length;
   }

   /**
    * Get a view of [beginIndex, endIndex); it shows the buffer's array and
    * so changes when the buffer is written over.
    */
   public CharArrayReference getSubSequence( int beginIndex, int endIndex)
   {
      return new CharArraySequence( m_array, beginIndex, endIndex - beginIndex);
   }

   /**
    * A deep copy owns its characters; a shallow copy is a view on the
    * buffer's current array and text.
    */
   public CharArrayReference copy( boolean deep)
   {
      return deep
             ? new CharString( m_array, 0, m_length)
             : new CharArraySequence( m_array, 0, m_length);
   }

   /**
    * Empty the buffer for reuse.
    */
   public void release()
   {
      clear();
   }

   /**
    * Equal to any character sequence with the same characters, a String too,
    * so that a map keyed by strings finds a reference.
    */
   public boolean equals( Object o)
   {
      return o instanceof CharSequence && Strings.equals( this, (CharSequence)o);
   }

   public int hashCode()
   {
      return Strings.hashCode( this);
   }

   public String toString()
   {
      return new String( m_array, 0, m_length);
   }

   /**
    * Grow the array, at least doubling it, to hold <code>capacity</code>
    * characters.
    */
   private void ensureCapacity( int capacity)
   {
      if (capacity > m_array.length)
      {
         char[] array = new char[Math.max( capacity, 2 * m_array.length + 2)];

         System.arraycopy( m_array, 0, array, 0, m_length);
         m_array = array;
      }
   }

   /**
    * Reject an index outside the text, which the array may hold past its end.
    */
   private void checkIndex( int index)
   {
      if (index < 0 || index >= m_length)
      {
         throw new StringIndexOutOfBoundsException( index);
      }
   }
}
