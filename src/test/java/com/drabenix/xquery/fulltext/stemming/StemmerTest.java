/*
 * Calls stem with FTComparator.DEFAULT and compares the text it returns, either with a fixed stem
 * or with the stem of another form that should reduce to the same one.
 */
package com.drabenix.xquery.fulltext.stemming;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.drabenix.util.CharString;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTStemmer;

/**
 * Stems words with the Porter stemmer and the Snowball-based stemmers.
 */
public class StemmerTest
{
   private static String stem( FTStemmer stemmer, String word)
   {
      return stemmer.stem( FTComparator.DEFAULT, new CharString( word)).toString();
   }

   @Test
   public void english()
   {
      FTStemmer stemmer = new PorterEnglishStemmer();
      assertEquals( "run", stem( stemmer, "running"));
      assertEquals( "connect", stem( stemmer, "connections"));
      assertEquals( "happi", stem( stemmer, "happiness"));
      // The two-letter word 'on' still loses its final letter, so short words are stemmed too.
      assertEquals( "o", stem( stemmer, "on"));
   }

   @Test
   public void snowball()
   {
      assertEquals( stem( new BaseFrenchStemmer(), "continuer"), stem( new BaseFrenchStemmer(), "continuait"));
      // 'élégant' stems to unaccented 'eleg', and 'Häuser' and 'Hauser' share a stem, so these
      // accents do not survive stemming.
      assertEquals( "eleg", stem( new BaseFrenchStemmer(), "élégant"));
      assertEquals( stem( new BaseGermanStemmer(), "Häuser"), stem( new BaseGermanStemmer(), "Hauser"));
      assertEquals( "lauf", stem( new BaseGermanStemmer(), "laufen"));
      assertEquals( "cant", stem( new BaseSpanishStemmer(), "cantando"));
   }
}
