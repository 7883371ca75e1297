/*
 * Streams small XML documents through the engine's reader into an FTOutputSequence and records
 * what its IndexFullTextListener hears. The first test logs the file type and then each word's
 * position and stem. The second forwards words and sentence breaks to a FeatureExtractor, which
 * reports noun chains back through notifyOfTag on the same listener. In both tests the listener is
 * set on the sequence before storeAll streams the document.
 */
package com.drabenix.xquery.fulltext.index;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.fulltext.FTOutputSequence;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.nlp.post.FeatureExtractor;
import com.drabenix.xquery.fulltext.nlp.post.FeatureExtractorFactory;
import com.drabenix.xquery.streaming.StreamingQueriable;

/**
 * Indexes a document as the engine does: its events go into an FTOutputSequence,
 * which tells the index listener of each word with its position and stem.
 */
public class IndexTest
{
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   @Test
   public void wordsWithPositions() throws Exception
   {
      File file = m_folder.newFile( "book.xml");
      Files.writeString( file.toPath(), "<book><title>Running Dogs</title><p>They ran home.</p></book>");
      StringBuilder log = new StringBuilder();
      DefaultSystemContext runtime = DefaultSystemContext.getInstance();
      FTOutputSequence output = new FTOutputSequence( runtime, English.getInstance(), true, 1, 64);
      output.setListener( new IndexFullTextListener()
      {
         public void notifyOfWord( int index, Word word)
         {
            // Each entry is appended as ' index:stem', so the log reads as the file type followed
            // by space-separated position:stem pairs.
            log.append( ' ').append( index).append( ':').append( word.getStemmed());
         }

         public void setFileType( CharArrayReference fileType)
         {
            // The expected log starts with 'text/xml' and no leading space, so the file type is
            // reported before any word.
            log.append( fileType);
         }
      });
      new StreamingQueriable( runtime, file.toURI().toURL()).storeAll( runtime, output);
      output.setComplete();
      // Title words take positions 0 and 1 and body words continue from 2. 'They' stems to 'thei'
      // and 'Running' to 'run', while 'ran' is left unchanged.
      assertEquals( "text/xml 0:run 1:dog 2:thei 3:ran 4:home", log.toString());
   }

   @Test
   public void nounChains() throws Exception
   {
      File file = m_folder.newFile( "news.xml");
      Files.writeString( file.toPath(), "<p>The stock market fell in the morning.</p>");
      StringBuilder log = new StringBuilder();
      // The one-element array lets the anonymous listener reach the extractor, which can only be
      // created after the listener because the factory takes the listener as its argument.
      FeatureExtractor[] extractor = new FeatureExtractor[1];
      IndexFullTextListener listener = new IndexFullTextListener()
      {
         public void notifyOfWord( int index, Word word)
         {
            extractor[0].notifyOfWord( word);
         }

         public void notifyOfSentence()
         {
            extractor[0].notifyOfSentence();
         }

         public void notifyOfTag( CharArrayReference feature)
         {
            log.append( feature);
         }
      };
      extractor[0] = FeatureExtractorFactory.create( English.getInstance(), listener);
      DefaultSystemContext runtime = DefaultSystemContext.getInstance();
      FTOutputSequence output = new FTOutputSequence( runtime, English.getInstance(), false, 1, 64);
      output.setListener( listener);
      new StreamingQueriable( runtime, file.toURI().toURL()).storeAll( runtime, output);
      // A final sentence break after storeAll closes the last sentence for the extractor before
      // the log is checked.
      extractor[0].notifyOfSentence();
      // Only 'stock market' is reported, with its two words joined by a single space.
      assertEquals( "stock market", log.toString());
   }
}
