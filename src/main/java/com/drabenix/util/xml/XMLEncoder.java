package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;

/**
 * Static helpers that escape text for XML markup.
 */
public final class XMLEncoder
{
   private XMLEncoder()
   {
   }

   /**
    * Append text escaped for an attribute value in double quotes: the
    * characters {@code & < > "} and the tab, line feed and carriage return
    * (which a parser would turn into spaces) become references.
    */
   public static void encodeDoubleQuote( UnsyncStringBuffer out, CharArrayReference value)
   {
      char[] array = value.getArray();
      int offset = value.getOffset();
      int end = offset + value.getLength();
      int start = offset;

      for (int i = offset; i < end; i++)
      {
         String reference = reference( array[i]);

         if (reference != null)
         {
            out.append( array, start, i - start);
            out.append( reference);
            start = i + 1;
         }
      }
      out.append( array, start, end - start);
   }

   /**
    * Get the reference that stands for a character in an attribute value, or
    * null when the character stands for itself.
    */
   private static String reference( char c)
   {
      switch (c)
      {
         case '&':
            return "&amp;";
         case '<':
            return "&lt;";
         case '>':
            return "&gt;";
         case '"':
            return "&quot;";
         case '\t':
            return "&#9;";
         case '\n':
            return "&#10;";
         case '\r':
            return "&#13;";
         default:
            return null;
      }
   }
}
