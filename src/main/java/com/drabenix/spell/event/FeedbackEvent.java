package com.drabenix.spell.event;

import com.drabenix.spell.ComparableWord;
import com.drabenix.util.CharArrayReference;

import java.util.List;

/**
 * A misspelt word and the words suggested for it, the nearest first.
 */
public class FeedbackEvent
{
   private final CharArrayReference m_misspeltWord;

   private final List<ComparableWord> m_suggestions;

   /**
    * Create the event of a misspelt word.
    */
   public FeedbackEvent( CharArrayReference misspeltWord, List<ComparableWord> suggestions)
   {
      m_misspeltWord = misspeltWord;
      m_suggestions = suggestions;
   }

   /**
    * Get the misspelt word.
    */
   public CharArrayReference getMisspeltWord()
   {
      return m_misspeltWord;
   }

   /**
    * Get the suggestions, the nearest first; the list may be empty.
    */
   public List<ComparableWord> onSuggestion()
   {
      return m_suggestions;
   }
}
