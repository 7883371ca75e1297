// Shows the engine's part in part-of-speech features: while a document is indexed, the index
// listener passes its words, sentence and paragraph starts to a FeatureExtractor, which tells the
// listener (notifyOfTag) of each chain of nouns it finds. The extractor tags words with the English
// lexicon that ships in com/drabenix/xquery/fulltext/lexicon/.
//
//    mvn -B -q compile
//    java -cp target/classes examples/PartOfSpeech.java examples/books.xml

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.fulltext.FTOutputSequence;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.index.IndexFullTextListener;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.nlp.post.FeatureExtractor;
import com.drabenix.xquery.fulltext.nlp.post.FeatureExtractorFactory;
import com.drabenix.xquery.streaming.StreamingQueriable;

import java.io.File;

public class PartOfSpeech
{
   public static void main( String[] args) throws Exception
   {
      DefaultSystemContext runtime = DefaultSystemContext.getInstance();
      FTOutputSequence output = new FTOutputSequence( runtime, English.getInstance(), false, 1, 64);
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

         public void notifyOfParagraph()
         {
            extractor[0].notifyOfParagraph();
         }

         public void endDocument()
         {
            // The end of the document ends the last chain of nouns too.
            extractor[0].notifyOfParagraph();
         }

         public void notifyOfTag( CharArrayReference feature)
         {
            System.out.println( "feature: " + feature);
         }
      };

      extractor[0] = FeatureExtractorFactory.create( English.getInstance(), listener);
      output.setListener( listener);
      new StreamingQueriable( runtime, new File( args[0]).toURI().toURL()).storeAll( runtime, output);
   }
}
