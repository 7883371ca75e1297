package com.drabenix.error;

import java.util.HashMap;

/**
 * The message patterns of one error code, one per locale, with the code's
 * flags.
 */
public class LocaleMessages
{
   /**
    * The locale used when a locale has no pattern.
    */
   private static final String DEFAULT_LOCALE = "en_us";

   private final String m_code;

   private final boolean m_internationalizable;

   private final boolean m_userFacing;

   private final HashMap<String, String> m_messages = new HashMap<String, String>();

   /**
    * Create the messages of an error code, with no pattern yet.
    *
    * @param code the error code
    * @param internationalizable whether the message exists in several
    *        languages
    * @param userFacing whether the message is meant for a user
    */
   public LocaleMessages( String code, boolean internationalizable, boolean userFacing)
   {
      m_code = code;
      m_internationalizable = internationalizable;
      m_userFacing = userFacing;
   }

   /**
    * Set the pattern for a locale such as "en_us"; {n} placeholders take the
    * arguments.
    */
   public void addMessage( String localeString, String pattern)
   {
      m_messages.put( localeString, pattern);
   }

   /**
    * Get the pattern for a locale, else the "en_us" one, else the error code
    * itself.
    */
   public String getMessage( String localeString)
   {
      String pattern = m_messages.get( localeString);

      if (pattern == null)
      {
         pattern = m_messages.getOrDefault( DEFAULT_LOCALE, m_code);
      }
      return pattern;
   }

   /**
    * Tell whether the message exists in several languages.
    */
   public boolean isInternationalizable()
   {
      return m_internationalizable;
   }

   /**
    * Tell whether the message is meant for a user.
    */
   public boolean isUserFacing()
   {
      return m_userFacing;
   }
}
