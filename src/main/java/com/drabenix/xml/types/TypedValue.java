package com.drabenix.xml.types;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;

/**
 * An atomic value of an XML Schema type, held as its lexical form: the value
 * is a {@link CharArrayReference} on that text.  A value is either empty (the
 * empty sequence) or attached to a text, which {@link #attach} points at
 * without copying or checking; {@link #validate(Object)} then tells whether
 * the text is a lexical form of the type, and the typed getters of the
 * subclasses read their value from it.  Equality, hash code and order are
 * those of the text, as for every {@link CharArrayReference}.
 */
public abstract class TypedValue
    implements CharArrayReference, Item, Cloneable
{
   /** Type id of xs:string. */
   public static final int TYPE_STRING = 1;

   /** Type id of xs:boolean. */
   public static final int TYPE_BOOLEAN = 2;

   /** Type id of xs:integer. */
   public static final int TYPE_INTEGER = 3;

   /** Type id of xs:long. */
   public static final int TYPE_LONG = 4;

   /** Type id of xs:double. */
   public static final int TYPE_DOUBLE = 5;

   /** Type id of xs:dateTime. */
   public static final int TYPE_DATE_TIME = 6;

   /** Type id of xs:date. */
   public static final int TYPE_DATE = 7;

   /** Type id of xs:time. */
   public static final int TYPE_TIME = 8;

   /** Type id of xs:QName. */
   public static final int TYPE_QNAME = 9;

   private char[] m_array;
   private int m_offset;
   private int m_length;
   private boolean m_isEmpty;

   /** A shared constant: it is never released. */
   private boolean m_isShared;

   /**
    * Create an empty value.
    */
   protected TypedValue()
   {
      makeEmpty();
   }

   /**
    * Create a value attached to a lexical form, or empty when it is null.
    *
    * @param lexical the text, not copied
    * @param isShared whether the value is a shared constant that
    *        {@link #release()} leaves as it is
    */
   protected TypedValue( CharArrayReference lexical, boolean isShared)
   {
      if (lexical == null)
      {
         makeEmpty();
      }
      else
      {
         attach( lexical);
      }
      m_isShared = isShared;
   }

   /**
    * Create a value attached to <code>length</code> characters of an array
    * from <code>offset</code>.
    */
   protected TypedValue( char[] array, int offset, int length)
   {
      attach( array, offset, length);
   }

   /**
    * Get the id of the value's type, one of the <code>TYPE_</code> constants.
    */
   public abstract int getTypeId();

   /**
    * Tell whether the attached text is a lexical form of the type; an empty
    * value is not.
    *
    * @param context the query runtime that resolves names, or null
    */
   public abstract boolean validate( Object context);

   /**
    * Tell whether the value is the empty sequence.
    */
   public boolean isEmpty()
   {
      return m_isEmpty;
   }

   /**
    * Make the value the empty sequence.
    */
   public void makeEmpty()
   {
      m_array = NULL_REFERENCE.getArray();
      m_offset = 0;
      m_length = 0;
      m_isEmpty = true;
   }

   /**
    * Point the value at a text, without copying or validating it.
    */
   public void attach( CharArrayReference lexical)
   {
      attach( lexical.getArray(), lexical.getOffset(), lexical.getLength());
   }

   /**
    * Point the value at <code>length</code> characters of an array from
    * <code>offset</code>, without copying or validating them.
    */
   public void attach( char[] array, int offset, int length)
   {
      m_array = array;
      m_offset = offset;
      m_length = length;
      m_isEmpty = false;
   }

   /**
    * Copy the value into a new value of the same type: a deep copy owns its
    * text, a shallow copy shares the array.
    */
   public TypedValue copyValue( boolean deep)
   {
      TypedValue copy;

      try
      {
         copy = (TypedValue)clone();
      }
      catch (CloneNotSupportedException e)
      {
         throw new AssertionError( e);
      }
      copy.m_isShared = false;
      if (deep && !m_isEmpty)
      {
         copy.attach( Arrays.copyOfRange( m_array, m_offset, m_offset + m_length), 0, m_length);
      }
      return copy;
   }

   /**
    * Match the attached text against a pattern of the type's lexical space.
    *
    * @return the matcher, or null when the value is empty or does not match
    */
   protected final Matcher match( Pattern pattern)
   {
      Matcher matcher = pattern.matcher( this);

      return !m_isEmpty && matcher.matches() ? matcher : null;
   }

   /**
    * Compile the pattern of a lexical space whose whitespace is collapsed:
    * leading and trailing whitespace is allowed around the form.
    */
   protected static Pattern collapsed( String regex)
   {
      return Pattern.compile( "[ \\t\\r\\n]*(?:" + regex + ")[ \\t\\r\\n]*");
   }

   /**
    * An atomic value is atomic.
    */
   public boolean isAtomic()
   {
      return true;
   }

   /**
    * An atomic value is its own typed value.
    */
   public TypedValue getTypedValue()
   {
      return this;
   }

   /**
    * An atomic value has no node identity.
    */
   public UniqueId getUniqueId()
   {
      return null;
   }

   public int length()
   {
      return m_length;
   }

   public char charAt( int index)
   {
      Objects.checkIndex( index, m_length);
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
      Objects.checkFromToIndex( beginIndex, endIndex, m_length);
      return new CharArraySequence( m_array, m_offset + beginIndex, endIndex - beginIndex);
   }

   /**
    * Copy the text: a deep copy owns its characters, a shallow copy shares
    * the array.
    */
   public CharArrayReference copy( boolean deep)
   {
      return deep
             ? new CharString( m_array, m_offset, m_length)
             : new CharArraySequence( m_array, m_offset, m_length);
   }

   /**
    * Let go of the attached text: the value becomes empty.  A shared
    * constant stays as it is.
    */
   public void release()
   {
      if (!m_isShared)
      {
         makeEmpty();
      }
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

   /**
    * Get the text; empty for the empty sequence.
    */
   public String toString()
   {
      return new String( m_array, m_offset, m_length);
   }
}
