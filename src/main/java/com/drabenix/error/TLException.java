package com.drabenix.error;

import java.text.MessageFormat;

/**
 * The checked exception of the engine: an error code and a message that a
 * subclass supplies as a pattern and its arguments.  {@link #getMessage()}
 * gives the code followed by the filled English message, for example
 * "xq-fulltext-00003: The XQuery full-text specification feature [x] is not
 * supported."
 */
public abstract class TLException
    extends Exception
    implements TLMessageEnabled
{
   private static final long serialVersionUID = 1L;

   /**
    * The error code, which selects the message.
    */
   protected final String m_errorCode;

   /**
    * Create an exception for an error code.
    */
   protected TLException( String errorCode)
   {
      m_errorCode = errorCode;
   }

   /**
    * Create an exception for an error code, caused by another throwable.
    */
   protected TLException( String errorCode, Throwable cause)
   {
      super( cause);
      m_errorCode = errorCode;
   }

   /**
    * Get the error code followed by the English message with its
    * placeholders filled.
    */
   @Override
   public String getMessage()
   {
      return m_errorCode + ": " + MessageFormat.format( getUnformatedMessage( "en_us"), getArguments());
   }
}
