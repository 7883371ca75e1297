// Stand-in for the XQuery engine's type errors: only the members the full-text extension calls.
package com.drabenix.xquery.error;

import com.drabenix.error.LocaleMessages;
import com.drabenix.error.XqException;

import java.util.HashMap;
import java.util.Map;

/**
 * A type error of a query, found when it is compiled.
 */
public class TypeException extends XqException
{
   private static final long serialVersionUID = 1L;

   private static final String RANGE_OPERAND_INVALID = "xq-type-00001";

   private static final String WORDS_NOT_STRING = "xq-type-00002";

   private static final Map<String, LocaleMessages> MESSAGES = new HashMap<String, LocaleMessages>();

   static
   {
      addMessage( RANGE_OPERAND_INVALID,
         "XPTY0004: The range bound [{0}] of the full-text expression [{1}] must be an xs:integer.");
      addMessage( WORDS_NOT_STRING,
         "XPTY0004: The words [{0}] of the full-text expression [{1}] must be strings. The actual type was [{2}].");
   }

   private final Object[] m_arguments;

   private TypeException( String errorCode, Object... arguments)
   {
      super( errorCode, "XPTY0004");
      m_arguments = arguments;
   }

   /**
    * A bound of a full-text range is empty or not an integer.
    *
    * @param bound the bound as written
    * @param expression the full-text expression as written
    */
   public static TypeException ftRangeOperandInvalid( String bound, String expression)
   {
      return new TypeException( RANGE_OPERAND_INVALID, bound, expression);
   }

   /**
    * The words of a full-text selection are not strings.
    *
    * @param words the words as written
    * @param expression the full-text expression as written
    * @param type the type the words have
    */
   public static TypeException ftWordsNotString( String words, String expression, String type)
   {
      return new TypeException( WORDS_NOT_STRING, words, expression, type);
   }

   public Object[] getArguments()
   {
      return m_arguments;
   }

   public String getUnformatedMessage( String localeString)
   {
      return MESSAGES.get( m_errorCode).getMessage( localeString);
   }

   public boolean isInternationalizable()
   {
      return MESSAGES.get( m_errorCode).isInternationalizable();
   }

   public boolean isUserFacing()
   {
      return !userFacingHasBeenDisabled() && MESSAGES.get( m_errorCode).isUserFacing();
   }

   private static void addMessage( String errorCode, String pattern)
   {
      LocaleMessages messages = new LocaleMessages( errorCode, false, true);

      messages.addMessage( "en_us", pattern);
      MESSAGES.put( errorCode, messages);
   }
}
