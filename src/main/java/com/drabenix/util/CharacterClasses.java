package com.drabenix.util;

/**
 * Character classification.  {@link #isOfType(char, short)} tests a
 * character's class bits, taken from the Unicode categories of
 * {@link Character}, against a mask:
 * <ul>
 * <li>bit 0 (0x0001): letters other than ideographs, with the marks that
 * combine with them;</li>
 * <li>bit 9 (0x0200): ideographs;</li>
 * <li>bit 15 (0x8000): decimal digits of any script.</li>
 * </ul>
 * So 0x0201 selects letters and 0x8201 the characters that make up words.
 */
public final class CharacterClasses
{
   private static final short LETTER = 0x0001;
   private static final short IDEOGRAPH = 0x0200;
   private static final short DIGIT = (short)0x8000;

   /**
    * The class bits of every char.
    */
   private static final short[] TYPES = new short[Character.MAX_VALUE + 1];

   static
   {
      for (int c = 0; c <= Character.MAX_VALUE; c++)
      {
         TYPES[c] = classify( (char)c);
      }
   }

   private CharacterClasses()
   {
   }

   /**
    * Tell whether a character has any of the class bits in a mask.
    */
   public static boolean isOfType( char c, short mask)
   {
      return (TYPES[c] & mask) != 0;
   }

   /**
    * Get the lower-case form of a character.
    */
   public static char toLowerCase( char c)
   {
      return Character.toLowerCase( c);
   }

   /**
    * Get the upper-case form of a character.
    */
   public static char toUpperCase( char c)
   {
      return Character.toUpperCase( c);
   }

   /**
    * Tell whether a character is an ASCII decimal digit, '0' to '9'.
    */
   public static boolean isDecimalDigit( char c)
   {
      return c >= '0' && c <= '9';
   }

   /**
    * Tell whether a character is XML white space: space, tab, line feed or
    * carriage return.
    */
   public static boolean isWhitespace( char c)
   {
      return c == ' ' || c == '\t' || c == '\n' || c == '\r';
   }

   /**
    * Tell whether a character is a letter of any script.
    */
   public static boolean isLetter( char c)
   {
      return Character.isLetter( c);
   }

   /**
    * Tell whether a character is a hexadecimal digit: 0-9, a-f or A-F.
    */
   public static boolean isHexidecimalCharacter( char c)
   {
      return isDecimalDigit( c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
   }

   /**
    * Tell whether a character may stand as itself in a URI (RFC 3986): a
    * letter or digit of ASCII, or one of <code>-._~:/?#[]@!$&amp;'()*+,;=</code>.
    * The escape character '%' is not one of them.
    */
   public static boolean isAnyURICharacter( char c)
   {
      return (c >= 'a' && c <= 'z')
             || (c >= 'A' && c <= 'Z')
             || isDecimalDigit( c)
             || "-._~:/?#[]@!$&'()*+,;=".indexOf( c) >= 0;
   }

   /**
    * Work out the class bits of a character from its Unicode category.
    */
   private static short classify( char c)
   {
      if (Character.isIdeographic( c))
      {
         return IDEOGRAPH;
      }
      switch (Character.getType( c))
      {
         case Character.UPPERCASE_LETTER:
         case Character.LOWERCASE_LETTER:
         case Character.TITLECASE_LETTER:
         case Character.MODIFIER_LETTER:
         case Character.OTHER_LETTER:
         case Character.NON_SPACING_MARK:
         case Character.COMBINING_SPACING_MARK:
            return LETTER;
         case Character.DECIMAL_DIGIT_NUMBER:
            return DIGIT;
         default:
            return 0;
      }
   }
}
