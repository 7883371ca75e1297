package com.drabenix.xml.types;

/**
 * An xs:long value: an integer within the range of a Java long.
 */
public class XSLong
    extends XSInteger
{
   /**
    * Create an empty long value.
    */
   public XSLong()
   {
   }

   /**
    * Make the value that of a long.
    */
   public void attachLong( long value)
   {
      attachDecimal( value);
   }

   public int getTypeId()
   {
      return TYPE_LONG;
   }

   public boolean validate( Object context)
   {
      try
      {
         parse( true);
         return true;
      }
      catch (NumberFormatException e)
      {
         return false;
      }
   }
}
