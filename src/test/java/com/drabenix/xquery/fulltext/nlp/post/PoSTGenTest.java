package com.drabenix.xquery.fulltext.nlp.post;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Trains a part-of-speech lexicon from the tagged sentences that the shipped one is built from.
 */
public class PoSTGenTest
{
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   @Test
   public void writesTheLexicon() throws Exception
   {
      File output = m_folder.newFolder( "lexicon");
      PoSTGen.main( new String[] { "src/main/lexicon", output.getPath() });
      for (String name : new String[] { "trie.dat", "tag.dat", "postmodel.dat" })
      {
         assertTrue( name, new File( output, name).length() > 12);
      }
   }
}
