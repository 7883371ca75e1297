package com.drabenix.error;

/**
 * The base of the errors that a query raises.
 */
public abstract class XqException
    extends TLException
{
   private static final long serialVersionUID = 1L;

   /**
    * Create an exception for an error code.
    *
    * @param errorCode the code, which selects the message
    * @param serverID the standard error code that the message text names,
    *        or null; it is not kept
    */
   protected XqException( String errorCode, String serverID)
   {
      super( errorCode);
   }

   /**
    * Create an exception for an error code, caused by another throwable.
    *
    * @param errorCode the code, which selects the message
    * @param serverID the standard error code that the message text names,
    *        or null; it is not kept
    * @param cause the cause
    */
   protected XqException( String errorCode, String serverID, Throwable cause)
   {
      super( errorCode, cause);
   }

   /**
    * Tell whether showing this error to a user has been turned off, which
    * overrides the message's own setting.  Nothing turns it off, so this is
    * always false.
    */
   protected boolean userFacingHasBeenDisabled()
   {
      return false;
   }
}
