package com.drabenix.xml.types;

/**
 * An xs:dateTime value, such as <code>2008-12-25T10:30:00Z</code>.
 */
public class XSDateTime
    extends TypedValue
{
   /**
    * Create an empty date-time value.
    */
   public XSDateTime()
   {
   }

   /**
    * Get the instant in milliseconds since 1970-01-01T00:00:00Z; a value
    * without a timezone is taken as UTC.
    *
    * @throws IllegalStateException when the text is not a date-time
    */
   public long getDateTime()
   {
      long millis = GeneralDateTimeFormat.millis( this, TYPE_DATE_TIME);

      if (millis == GeneralDateTimeFormat.INVALID)
      {
         throw new IllegalStateException( "not an xs:dateTime: \"" + this + '"');
      }
      return millis;
   }

   public int getTypeId()
   {
      return TYPE_DATE_TIME;
   }

   public boolean validate( Object context)
   {
      return GeneralDateTimeFormat.millis( this, TYPE_DATE_TIME) != GeneralDateTimeFormat.INVALID;
   }
}
