/*
 * Looks up languages through FTLanguages by code, English name, regional tag and lower-case name,
 * and checks English word extraction through FTUtility.extractWords. An unknown code yields null
 * rather than a default language.
 */
package com.drabenix.xquery.fulltext.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import com.drabenix.util.CharString;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.fulltext.FTUtility;
import com.drabenix.xquery.fulltext.Word;

/**
 * The languages that the deployment properties register, and English
 * tokenization with the shipped contraction thesaurus.
 */
public class LanguageTest
{
   private static String identifier( String name)
   {
      // getLanguage returns null for an unregistered name such as 'xx', so this helper would throw
      // NullPointerException there; such names are checked with assertNull directly.
      return FTLanguages.getLanguage( name).getDefaultIdentifier().toString();
   }

   @Test
   public void languagesAndAliases()
   {
      assertEquals( "en", identifier( "en"));
      assertEquals( "en", identifier( "English"));
      assertEquals( "en", identifier( "en-US"));
      assertEquals( "fr", identifier( "fr"));
      assertEquals( "de", identifier( "german"));
      assertEquals( "es", identifier( "es"));
      assertNull( FTLanguages.getLanguage( "xx"));
   }

   @Test
   public void englishContractions() throws Exception
   {
      Word[] words = FTUtility.extractWords( DefaultSystemContext.getInstance(),
         new CharString( "We're sure it's John's, not rock'n'roll."), FTLanguages.getLanguage( "en"), false, false);
      // Contractions and possessives stay single lower-cased words, while 'rock'n'roll' splits
      // into three words and the comma and full stop are dropped.
      assertEquals( "[we're, sure, it's, john's, not, rock, n, roll]", Arrays.toString( words));
   }
}
