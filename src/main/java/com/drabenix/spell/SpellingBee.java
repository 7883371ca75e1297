package com.drabenix.spell;

import com.drabenix.spell.event.FeedbackEvent;
import com.drabenix.spell.event.FeedbackListener;
import com.drabenix.util.CharArrayReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Checks words against a dictionary and suggests the dictionary's words
 * within an edit distance of a misspelt one.  The distance counts 10 for
 * each letter inserted, deleted or replaced and for each swap of two
 * neighbouring letters, and 1 for a letter that only changes its case; so
 * an acceptable distance of 30 allows three edits.
 */
public class SpellingBee
{
   private static final int EDIT_COST = 10;

   private static final int CASE_COST = 1;

   private final Dictionary m_dictionary;

   private final int m_acceptableDistance;

   private final List<FeedbackListener> m_listeners = new ArrayList<FeedbackListener>();

   /**
    * Create a spelling bee.
    *
    * @param dictionary the correctly spelt words
    * @param acceptableDistance the greatest distance of a suggestion from the
    *        misspelt word
    */
   public SpellingBee( Dictionary dictionary, int acceptableDistance)
   {
      m_dictionary = dictionary;
      m_acceptableDistance = acceptableDistance;
   }

   /**
    * Add a listener that {@link #spell} tells of each misspelt word.
    */
   public void registerFeedback( FeedbackListener listener)
   {
      m_listeners.add( listener);
   }

   /**
    * Get the dictionary's words within the acceptable distance of a word,
    * other than the word itself, the nearest first.
    */
   public List<ComparableWord> getSuggestions( CharArrayReference word)
   {
      List<ComparableWord> suggestions = new ArrayList<ComparableWord>();

      for (CharArrayReference candidate : m_dictionary)
      {
         int distance = distance( word, candidate, m_acceptableDistance);

         if (distance > 0 && distance <= m_acceptableDistance)
         {
            suggestions.add( new ComparableWord( candidate, distance));
         }
      }
      Collections.sort( suggestions);
      return suggestions;
   }

   /**
    * Check each word of a sentence, other than words with digits, and tell
    * the listeners of each one the dictionary does not hold, with its
    * suggestions.
    */
   public void spell( DefaultTokenIterator tokens)
   {
      while (tokens.hasToken())
      {
         CharArrayReference token = tokens.nextToken();

         if (!hasDigit( token) && !m_dictionary.found( token))
         {
            FeedbackEvent event = new FeedbackEvent( token, getSuggestions( token));

            for (FeedbackListener listener : m_listeners)
            {
               listener.feedback( event);
            }
         }
      }
   }

   /**
    * Get the distance between two words, or a number above the limit once
    * the distance is known to exceed it.  This is the optimal string
    * alignment distance, with the costs of the class comment.
    */
   private static int distance( CharSequence a, CharSequence b, int limit)
   {
      int m = a.length();
      int n = b.length();

      if (Math.abs( m - n) * EDIT_COST > limit)
      {
         return limit + 1;
      }

      // Three rows of the table: two rows back, the row before, this row.
      int[] before2 = new int[n + 1];
      int[] before = new int[n + 1];
      int[] row = new int[n + 1];

      for (int j = 0; j <= n; ++j)
      {
         before[j] = j * EDIT_COST;
      }
      for (int i = 1; i <= m; ++i)
      {
         char ca = a.charAt( i - 1);
         int rowMinimum;

         row[0] = rowMinimum = i * EDIT_COST;
         for (int j = 1; j <= n; ++j)
         {
            char cb = b.charAt( j - 1);
            int cost = Math.min( before[j], row[j - 1]) + EDIT_COST;

            cost = Math.min( cost, before[j - 1] + substitutionCost( ca, cb));
            if (i > 1 && j > 1 && ca == b.charAt( j - 2) && a.charAt( i - 2) == cb)
            {
               cost = Math.min( cost, before2[j - 2] + EDIT_COST);
            }
            row[j] = cost;
            rowMinimum = Math.min( rowMinimum, cost);
         }
         if (rowMinimum > limit)
         {
            return limit + 1;
         }

         int[] free = before2;

         before2 = before;
         before = row;
         row = free;
      }
      return before[n];
   }

   private static int substitutionCost( char a, char b)
   {
      if (a == b)
      {
         return 0;
      }
      return Character.toLowerCase( a) == Character.toLowerCase( b) ? CASE_COST : EDIT_COST;
   }

   private static boolean hasDigit( CharSequence word)
   {
      for (int i = 0; i < word.length(); ++i)
      {
         if (Character.isDigit( word.charAt( i)))
         {
            return true;
         }
      }
      return false;
   }
}
