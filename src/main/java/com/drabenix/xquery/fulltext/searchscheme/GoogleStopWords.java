package com.drabenix.xquery.fulltext.searchscheme;

import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.stopwords.SmallStopWordsSet;

/**
 * The common words that the web search scheme ignores in a query, such as "the",
 * "of" and "www", unless they are quoted in a phrase.
 */
public final class GoogleStopWords extends SmallStopWordsSet
{
   private static final String[] WORDS = {
      "a", "about", "an", "and", "are", "as", "at", "be", "by", "com", "for", "from", "how", "i",
      "in", "is", "it", "of", "on", "that", "the", "this", "to", "was", "what", "when",
      "where", "who", "will", "with", "www"
   };

   private static final GoogleStopWords INSTANCE = new GoogleStopWords();

   private GoogleStopWords()
   {
      for (String word : WORDS) {
         include( FTComparator.DEFAULT, new Word( word));
      }
   }

   /**
    * Get the shared set.
    */
   public static GoogleStopWords getInstance()
   {
      return INSTANCE;
   }
}
