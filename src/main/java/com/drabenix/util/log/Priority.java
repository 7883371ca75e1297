package com.drabenix.util.log;

/**
 * The severity of a logged event.  Each severity is a single instance,
 * compared by identity; the standard ones are in {@link ErrorPriority}.
 */
public class Priority
{
   /**
    * Create a severity; a subclass keeps the instance as a constant.
    */
   protected Priority()
   {
   }
}
