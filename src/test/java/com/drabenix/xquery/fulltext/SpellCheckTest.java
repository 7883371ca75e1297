/*
 * Builds a spell checker from a temporary word list and asserts how it judges and corrects single
 * words and whole phrases. The checker reads its list from a file path, so the list has to be
 * written to disk before the constructor runs.
 */
package com.drabenix.xquery.fulltext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drabenix.util.CharString;

/**
 * Checks words and phrases against a word list and suggests corrections.
 */
public class SpellCheckTest
{
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   @Test
   public void wordsAndPhrases() throws Exception
   {
      File words = m_folder.newFile( "words.txt");
      // The list is a single line of words separated by spaces; 'wrod' is absent from it, while
      // 'word' and 'world' are present.
      Files.writeString( words.toPath(), "the quick brown fox jumps over lazy dog word world");
      FTSpellCheck spellCheck = new DefaultSpellCheckImpl( words.getPath());

      assertFalse( spellCheck.isWordMisspelt( new CharString( "quick")));
      assertTrue( spellCheck.isWordMisspelt( new CharString( "wrod")));
      java.util.List<?> suggestions = spellCheck.getWordSuggestions( new CharString( "wrod"));
      // The expected order puts the closest match 'word' first and the misspelt input itself last
      // in the suggestion list.
      assertEquals( "word", suggestions.get( 0).toString());
      assertEquals( "wrod", suggestions.get( suggestions.size() - 1).toString());
      assertTrue( spellCheck.isPhraseMisspelt( new CharString( "teh lazy dog")));
      // The phrase suggestion rebuilds the phrase word by word with 'teh' replaced by 'the', each
      // word followed by a space, which gives the trailing space.
      assertEquals( "the lazy dog ", spellCheck.getPhraseSuggestions( new CharString( "teh lazy dog")).get( 0).toString());
   }
}
