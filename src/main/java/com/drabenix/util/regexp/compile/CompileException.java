package com.drabenix.util.regexp.compile;

/**
 * Raised when a regular expression cannot be compiled.
 */
public class CompileException
    extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * @param message what went wrong
    */
   public CompileException( String message)
   {
      super( message);
   }
}
