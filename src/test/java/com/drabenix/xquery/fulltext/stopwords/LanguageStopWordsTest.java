/*
 * Asserts which words each LanguageStopWords range accepts, going by their first character and
 * passing null as the first argument of contains.
 */
package com.drabenix.xquery.fulltext.stopwords;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.drabenix.util.CharString;

/**
 * Decides stop words by the Unicode range of the first character.
 */
public class LanguageStopWordsTest
{
   @Test
   public void ranges() throws Exception
   {
      assertTrue( LanguageStopWords.LATIN.contains( null, new CharString( "hello")));
      assertFalse( LanguageStopWords.LATIN_COMPLEMENT.contains( null, new CharString( "hello")));
      assertFalse( LanguageStopWords.EAST_ASIAN.contains( null, new CharString( "hello")));
      assertTrue( LanguageStopWords.EAST_ASIAN.contains( null, new CharString( "漢字")));
      // A supplementary character written as a surrogate pair is also accepted as East Asian.
      assertTrue( LanguageStopWords.EAST_ASIAN.contains( null, new CharString( "\uD840\uDC00")));
      assertTrue( LanguageStopWords.GREEK.contains( null, new CharString( "λόγος")));
   }
}
