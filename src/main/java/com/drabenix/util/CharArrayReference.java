package com.drabenix.util;

/**
 * A view on a range of a character array: the text abstraction that every
 * part of the engine passes around.  Implementations compare, hash and order
 * by character content, so that a reference built by one implementation finds
 * an equal key built by another (see {@link Strings#hashCode(CharSequence)}).
 */
@SuppressWarnings("rawtypes")
public interface CharArrayReference
    extends CharSequence, Comparable
{
   /**
    * The shared empty reference.
    */
   public static final CharArrayReference NULL_REFERENCE = new CharString( "");

   /**
    * Get the backing array; the text is at {@link #getOffset()} for
    * {@link #getLength()} characters.
    */
   public char[] getArray();

   /**
    * Get the index of the first character in the backing array.
    */
   public int getOffset();

   /**
    * Get the number of characters, the same as {@link #length()}.
    */
   public int getLength();

   /**
    * Get a view of the half-open range [beginIndex, endIndex).
    */
   public CharArrayReference getSubSequence( int beginIndex, int endIndex);

   public default CharSequence subSequence( int beginIndex, int endIndex)
   {
      return getSubSequence( beginIndex, endIndex);
   }

   /**
    * Copy this reference: a deep copy owns its characters, a shallow copy
    * shares the backing array.
    */
   public CharArrayReference copy( boolean deep);

   /**
    * Give the held reference back; afterwards the object may be reused.
    * A no-op for immutable values.
    */
   public void release();

   /**
    * Get the index of a character, or -1 when absent.
    */
   public default int indexOf( char c)
   {
      return Strings.indexOf( this, c, 0);
   }

   /**
    * Get the index of a character at or after an index, or -1 when absent.
    */
   public default int indexOf( char c, int beginIndex)
   {
      return Strings.indexOf( this, c, beginIndex);
   }

   /**
    * Compare the character content with a sequence.
    */
   public default boolean equals( CharSequence seq)
   {
      return Strings.equals( this, seq);
   }

   /**
    * Order lexicographically by characters.
    */
   public default int compareTo( Object o)
   {
      return Strings.compare( this, (CharSequence)o);
   }
}
