package com.drabenix.xml.types;

/**
 * An xs:time value, such as <code>10:30:00</code>.
 */
public class XSTime
    extends TypedValue
{
   /**
    * Create an empty time value.
    */
   public XSTime()
   {
   }

   public int getTypeId()
   {
      return TYPE_TIME;
   }

   public boolean validate( Object context)
   {
      return GeneralDateTimeFormat.millis( this, TYPE_TIME) != GeneralDateTimeFormat.INVALID;
   }
}
