package com.drabenix.xquery.fulltext.nlp.post;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;

import java.util.List;

/**
 * This class filters the noise in the features.
 */

public class FeatureFilter {
  
  private static final String[] MONTH_NAMES = {"january", "february", "march", "april",
    "may", "june", "july", "august", "september", "october", "november", "december"};
  
  /**
   * Matches integers, decimals or times such as "12", "3.5" and "10:30", and exponents with an
   * explicit sign such as "1e+5". "1e5" does not match.
   */
  private static final String NUMERIC_EXP = "\\d+([:.]\\d+)?([Ee][+-]\\d+)?";
  
  /**
   * Validates a feature against some basic rules for its accuracy. It checks for the maximum word count,
   * month names, numbers and am/pm markers.
   * @param nc A list of CharArrayReferences in the tag.
   * @return boolean
   */  
  public static boolean isAFeature(List<CharArrayReference> nc) {
    int checkCount = 0;
    int wordCount = 0;
    
    if(nc == null)
      return false;
    
    // Chains longer than five words are rejected.
    if(nc.size() > 5) {
      return false;
    }
    
    for (CharArrayReference word : nc) { 
      // Lowercased so the month and am/pm checks ignore case.
      word = Strings.toLowerCase(word);
      if(isAMonth(word)) {
        checkCount++;
      }
      else if(isANumber(word)) {
        checkCount++;
      }
      else if(isAMPM(word)) {
        checkCount++;
      }
      
      // One-character words do not count toward the two words a feature needs.
      if(word.length() > 1)
        wordCount++;
    }
    
    // Two or more date or time words reject the chain, e.g. "may 5". Otherwise at least two words
    // longer than one character are required.
    if(checkCount >= 2)
      return false;
    else
      if(wordCount > 1)
        return true;
      else
        return false;
  }
  
  private static boolean isAMonth(CharArrayReference word) {
    
    for(int i = 0; i < MONTH_NAMES.length; i++) {
      if(word.equals(MONTH_NAMES[i])) {
        return true;
      }
    }
    
    return false;
  }
  
    private static boolean isANumber(CharArrayReference word) {
    
      return word.toString().matches(NUMERIC_EXP);
    }
   
    private static boolean isAMPM (CharArrayReference word) {
    
      if(word.equals("am") || word.equals("pm"))
        return true;
    
      return false;
    }
}
