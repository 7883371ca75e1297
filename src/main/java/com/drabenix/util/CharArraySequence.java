package com.drabenix.util;

/**
 * A view on a range of a character array that can be moved over the array
 * ({@link #reposition(int, int)}) or onto another array
 * ({@link #retarget(char[])}).  It does not copy: it shows whatever the array
 * holds.
 */
public class CharArraySequence
    implements CharArrayReference
{
   private char[] m_array;
   private int m_offset;
   private int m_length;

   /**
    * Create an empty view.
    */
   public CharArraySequence()
   {
      this( NULL_REFERENCE.getArray(), 0, 0);
   }

   /**
    * Create a view on a whole array.
    */
   public CharArraySequence( char[] array)
   {
      this( array, 0, array.length);
   }

   /**
    * Create a view on <code>length</code> characters of an array from
    * <code>offset</code>.
    */
   public CharArraySequence( char[] array, int offset, int length)
   {
      m_array = array;
      m_offset = offset;
      m_length = length;
   }

   /**
    * Move the view to <code>length</code> characters from
    * <code>offset</code> in the same array.
    */
   public void reposition( int offset, int length)
   {
      m_offset = offset;
      m_length = length;
   }

   /**
    * Switch to another array, keeping the offset and length.
    */
   public void retarget( char[] array)
   {
      m_array = array;
   }

   /**
    * View <code>length</code> characters of a buffer from
    * <code>offset</code>, an index into the buffer's text.
    */
   public void wrap( UnsyncStringBuffer buffer, int offset, int length)
   {
      m_array = buffer.getArray();
      m_offset = buffer.getOffset() + offset;
      m_length = length;
   }

   public int length()
   {
      return m_length;
   }

   public char charAt( int index)
   {
      return m_array[m_offset + index];
   }

   public char[] getArray()
   {
      return m_array;
   }

   public int getOffset()
   {
      return m_offset;
   }

   public int getLength()
   {
      return m_length;
   }

   public CharArrayReference getSubSequence( int beginIndex, int endIndex)
   {
      return new CharArraySequence( m_array, m_offset + beginIndex, endIndex - beginIndex);
   }

   /**
    * A deep copy owns its characters; a shallow copy is another view on the
    * same range of the array, which stays where it is when this one moves.
    */
   public CharArrayReference copy( boolean deep)
   {
      return deep
             ? new CharString( m_array, m_offset, m_length)
             : new CharArraySequence( m_array, m_offset, m_length);
   }

   /**
    * Nothing to give back: the view holds no storage of its own.
    */
   public void release()
   {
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
      return new String( m_array, m_offset, m_length);
   }
}
