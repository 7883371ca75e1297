package com.drabenix.error;

/**
 * Something that carries a message for a person: a pattern per locale with
 * {n} placeholders, and the arguments that fill them.
 */
public interface TLMessageEnabled
{
   /**
    * Get the arguments for the placeholders of the message, in order.
    */
   public Object[] getArguments();

   /**
    * Get the message pattern for a locale such as "en_us", with its
    * placeholders unfilled.
    */
   public String getUnformatedMessage( String localeString);

   /**
    * Tell whether the message exists in several languages.
    */
   public boolean isInternationalizable();

   /**
    * Tell whether the message is meant to be shown to a user.
    */
   public boolean isUserFacing();
}
