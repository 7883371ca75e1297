/*
 * Streams small documents through a FullTextModel that FullTextModelFactory picks by content type,
 * with an AbstractFTConsumer that logs each callback it overrides. The model helper writes the
 * same markup as XML or as HTML and returns the log, so both content types are compared on
 * identical input. emptyTitle checks that an empty HTML title produces neither a title event nor
 * any text.
 */
package com.drabenix.xquery.fulltext.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.fulltext.AbstractFTConsumer;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.Concepts;
import com.drabenix.xquery.semantic.SemanticInfo;
import com.drabenix.xquery.streaming.StreamingQueriable;

/**
 * A document read by the engine's reader drives the text model of its content
 * type, which marks where words, sentences and paragraphs break.
 */
public class TextModelTest
{
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   private String model( String fileName, String contentType) throws Exception
   {
      // TemporaryFolder.newFile fails if the file already exists, so calls within one test must
      // pass different file names.
      File file = m_folder.newFile( fileName);
      Files.writeString( file.toPath(),
         "<doc><title>Hello world</title><p>First. Second <b>one</b>.</p><p>Last</p></doc>");
      StringBuilder log = new StringBuilder();
      AbstractFTConsumer consumer = new AbstractFTConsumer()
      {
         // The overrides log '|w' for a word break, '|s' for a sentence break, '|p' for a
         // paragraph break and '|' plus the text for assigned text; the paragraph start flag and
         // location are not logged.
         public void markWordBoundary() { log.append( "|w"); }
         public void markSentenceBoundary() { log.append( "|s"); }
         public void markParagraphBoundary( boolean start, NodeLocation location) { log.append( "|p"); }
         public void assign( CharArrayReference text, FTQualityModel.Type as) { log.append( '|').append( text); }
      };
      DefaultSystemContext runtime = DefaultSystemContext.getInstance();
      FullTextModel model = FullTextModelFactory.getInstance( runtime, new CharString( contentType))
         .generate( runtime, consumer, null);
      new StreamingQueriable( runtime, file.toURI().toURL()).storeAll( runtime, model);
      return log.toString();
   }

   @Test
   public void emptyTitle() throws Exception
   {
      File file = m_folder.newFile( "empty-title.html");
      Files.writeString( file.toPath(), "<html><title></title><p>Body text</p></html>");
      StringBuilder log = new StringBuilder();
      AbstractFTConsumer consumer = new AbstractFTConsumer()
      {
         // Only the TITLE concept is requested, so onSemanticInfo logs a title and its data only
         // if the model reports one.
         public boolean isOfInterest( SemanticInfo info) { return info == Concepts.TITLE; }
         public void onSemanticInfo( SemanticInfo info, Object data) { log.append( "|title ").append( data); }
         public void assign( CharArrayReference text, FTQualityModel.Type as) { log.append( '|').append( text); }
      };
      DefaultSystemContext runtime = DefaultSystemContext.getInstance();
      FullTextModel model = FullTextModelFactory.getInstance( runtime, new CharString( "text/html"))
         .generate( runtime, consumer, null);
      new StreamingQueriable( runtime, file.toURI().toURL()).storeAll( runtime, model);
      // The empty title element yields neither a title event nor assigned text, so only the
      // paragraph's text remains.
      assertEquals( "|Body text", log.toString());
   }

   @Test
   public void boundaries() throws Exception
   {
      // For XML, sentence breaks come before the title and before the first paragraph, the inline
      // element splits the text into three assignments, and a word break separates the two
      // paragraphs. 'First. Second' arrives as one assignment with no sentence break inside it.
      assertEquals( "|s|Hello world|s|First. Second |one|.|w|Last", model( "doc.xml", "text/xml"));
      // For HTML, paragraph breaks replace the XML sentence and word breaks, nothing precedes the
      // title, and a word break follows 'Last'.
      assertEquals( "|Hello world|p|First. Second |one|.|p|Last|w", model( "doc.html", "text/html"));
   }
}
