package com.drabenix.xml.types;

/**
 * An xs:date value, such as <code>2008-12-25</code>.
 */
public class XSDate
    extends TypedValue
{
   /**
    * Create an empty date value.
    */
   public XSDate()
   {
   }

   public int getTypeId()
   {
      return TYPE_DATE;
   }

   public boolean validate( Object context)
   {
      return GeneralDateTimeFormat.millis( this, TYPE_DATE) != GeneralDateTimeFormat.INVALID;
   }
}
