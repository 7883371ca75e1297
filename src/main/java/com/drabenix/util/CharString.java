package com.drabenix.util;

/**
 * An immutable text that owns its characters.  It compares, hashes and orders
 * by content like every {@link CharArrayReference}, so it serves as a map key
 * that other implementations find.
 */
public final class CharString
    implements CharArrayReference
{
   private final char[] m_chars;

   /**
    * Create the text of a string.
    */
   public CharString( String s)
   {
      m_chars = s.toCharArray();
   }

   /**
    * Create the text of <code>length</code> characters of an array from
    * <code>offset</code>; the characters are copied.
    */
   public CharString( char[] array, int offset, int length)
   {
      m_chars = new char[length];
      System.arraycopy( array, offset, m_chars, 0, length);
   }

   /**
    * Create the text of <code>length</code> characters of a string from
    * <code>offset</code>.
    */
   public CharString( String s, int offset, int length)
   {
      m_chars = new char[length];
      s.getChars( offset, offset + length, m_chars, 0);
   }

   public int length()
   {
      return m_chars.length;
   }

   public char charAt( int index)
   {
      return m_chars[index];
   }

   public char[] getArray()
   {
      return m_chars;
   }

   public int getOffset()
   {
      return 0;
   }

   public int getLength()
   {
      return m_chars.length;
   }

   public CharArrayReference getSubSequence( int beginIndex, int endIndex)
   {
      return new CharArraySequence( m_chars, beginIndex, endIndex - beginIndex);
   }

   /**
    * The text owns its characters and never changes, so it is its own copy.
    */
   public CharArrayReference copy( boolean deep)
   {
      return this;
   }

   /**
    * Nothing to give back: the text is immutable.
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
      return new String( m_chars);
   }
}
