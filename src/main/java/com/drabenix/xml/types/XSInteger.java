package com.drabenix.xml.types;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drabenix.util.CharArrayReference;

/**
 * An xs:integer value: an optional sign and decimal digits.
 */
public class XSInteger
    extends TypedValue
{
   private static final Pattern LEXICAL = collapsed( "([+-]?[0-9]+)");

   /**
    * Create an empty integer value.
    */
   public XSInteger()
   {
   }

   /**
    * Create the value of an int.
    */
   public XSInteger( int value)
   {
      attachDecimal( value);
   }

   /**
    * Create an integer value on a lexical form, which is not copied.
    */
   public XSInteger( CharArrayReference lexical)
   {
      super( lexical, false);
   }

   /**
    * Create an integer value on <code>length</code> characters of an array
    * from <code>offset</code>, which are not copied.
    */
   public XSInteger( char[] array, int offset, int length)
   {
      super( array, offset, length);
   }

   /**
    * Make the value that of an int.
    */
   public void attachInteger( int value)
   {
      attachDecimal( value);
   }

   /**
    * Get the value as an int, clamped to the int range.
    *
    * @throws NumberFormatException when the text is not an integer
    */
   public int getIntegerValue()
   {
      return (int)Math.max( Integer.MIN_VALUE, Math.min( Integer.MAX_VALUE, parse( false)));
   }

   public int getTypeId()
   {
      return TYPE_INTEGER;
   }

   public boolean validate( Object context)
   {
      return match( LEXICAL) != null;
   }

   /**
    * Attach the decimal form of a number, in an array of its own.
    */
   protected final void attachDecimal( long value)
   {
      char[] digits = Long.toString( value).toCharArray();

      attach( digits, 0, digits.length);
   }

   /**
    * Get the value as a long.
    *
    * @param exact whether a value outside the long range is an error rather
    *        than clamped to it
    * @throws NumberFormatException when the text is not an integer, or when
    *         exact and out of range
    */
   protected final long parse( boolean exact)
   {
      Matcher matcher = match( LEXICAL);

      if (matcher == null)
      {
         throw new NumberFormatException( "not an integer: \"" + this + '"');
      }
      String digits = matcher.group( 1);
      try
      {
         return Long.parseLong( digits);
      }
      catch (NumberFormatException e)
      {
         if (exact)
         {
            throw e;
         }
         return digits.charAt( 0) == '-' ? Long.MIN_VALUE : Long.MAX_VALUE;
      }
   }
}
