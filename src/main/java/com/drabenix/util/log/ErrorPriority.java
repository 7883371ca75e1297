package com.drabenix.util.log;

/**
 * The standard severities of errors, from least to most severe.
 */
public final class ErrorPriority
    extends Priority
{
   /**
    * Diagnostic detail.
    */
   public static final Priority DEBUG = new ErrorPriority();

   /**
    * Information.
    */
   public static final Priority INFO = new ErrorPriority();

   /**
    * A problem that does not stop the work.
    */
   public static final Priority WARNING = new ErrorPriority();

   /**
    * A failure.
    */
   public static final Priority ERROR = new ErrorPriority();

   private ErrorPriority()
   {
   }
}
