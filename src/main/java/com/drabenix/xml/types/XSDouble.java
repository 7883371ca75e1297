package com.drabenix.xml.types;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drabenix.util.CharArrayReference;

/**
 * An xs:double value: a decimal number with an optional exponent, or
 * <code>INF</code>, <code>-INF</code> or <code>NaN</code>.
 */
public class XSDouble
    extends TypedValue
{
   private static final Pattern LEXICAL =
      collapsed( "([+-]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([eE][+-]?[0-9]+)?)|(-?)INF|NaN");

   /**
    * Create an empty double value.
    */
   public XSDouble()
   {
   }

   /**
    * Create a double value on a lexical form, which is not copied.
    */
   public XSDouble( CharArrayReference lexical)
   {
      super( lexical, false);
   }

   /**
    * Get the value.
    *
    * @throws NumberFormatException when the text is not a double
    */
   public double getDoubleValue()
   {
      Matcher matcher = match( LEXICAL);

      if (matcher == null)
      {
         throw new NumberFormatException( "not a double: \"" + this + '"');
      }
      if (matcher.group( 1) != null)
      {
         return Double.parseDouble( matcher.group( 1));
      }
      if (matcher.group( 5) != null)
      {
         return matcher.group( 5).isEmpty() ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
      }
      return Double.NaN;
   }

   /**
    * Tell whether the text has an exponent.
    */
   public boolean hasExponent()
   {
      return indexOf( 'e') >= 0 || indexOf( 'E') >= 0;
   }

   public int getTypeId()
   {
      return TYPE_DOUBLE;
   }

   /**
    * The same as <code>validate(null)</code>.
    */
   public boolean validate()
   {
      return validate( null);
   }

   public boolean validate( Object context)
   {
      return match( LEXICAL) != null;
   }
}
