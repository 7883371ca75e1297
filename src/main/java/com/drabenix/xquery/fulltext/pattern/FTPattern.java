/*
 * Declares a state machine over int states: match advances a state by element type and number,
 * transition combines two states, and the other methods read a state.
 */
package com.drabenix.xquery.fulltext.pattern;

import com.drabenix.xquery.fulltext.quality.FTQualityModel;

public interface FTPattern
{
   static final int START = 0;
   static final int NO_MATCH = -1;

   int match(int state, FTQualityModel.Type type, int number);

   boolean mightMatch(int state);

   boolean matches(int state);

   int transition(int original, int incomming, boolean childNo0);

   boolean isAmbiguous(int state);

   String describe(int state);
}
