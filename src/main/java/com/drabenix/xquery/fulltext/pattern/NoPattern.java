/*
 * A singleton FTPattern that never matches: match and transition always return START and every
 * query returns false, so a pattern-based model using it stays in its initial state.
 */
package com.drabenix.xquery.fulltext.pattern;

import com.drabenix.xquery.fulltext.quality.FTQualityModel;

public class NoPattern implements FTPattern
{
   private static final NoPattern INSTANCE = new NoPattern();

   private NoPattern() {}

   public int match(int state, FTQualityModel.Type type, int number)
   {
      return START;
   }

   public boolean mightMatch(int state)
   {
      return false;
   }

   public boolean matches(int state)
   {
      return false;
   }

   public int transition(int original, int incomming, boolean childNo0)
   {
      return START;
   }

   public boolean isAmbiguous(int state)
   {
      return false;
   }

   public String describe(int state)
   {
      // this shouldn't matter as this pattern works as an "off-switch"
      return ""; 
   }

   /**
    * Returns the one shared instance; the private constructor keeps others from being created.
    */
   public static NoPattern getInstance()
   {
      return INSTANCE;
   }
}
