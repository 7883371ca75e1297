// Shows the engine's part in indexing a document: the engine's reader pushes the document into an
// FTOutputSequence, which tokenizes its text and tells an IndexFullTextListener of each word (with
// its position and stem), each sentence and paragraph start, and the document's metadata. Words
// that the language reports profane (FTLanguage.isProfane) are marked.
//
//    mvn -B -q compile
//    java -cp target/classes examples/IndexDocument.java examples/books.xml
//    java -cp target/classes examples/IndexDocument.java examples/review.xml

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.fulltext.FTOutputSequence;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.index.IndexFullTextListener;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.streaming.StreamingQueriable;

import java.io.File;

public class IndexDocument
{
   public static void main( String[] args) throws Exception
   {
      DefaultSystemContext runtime = DefaultSystemContext.getInstance();
      // English, with stemming, words of 1 to 64 characters.
      FTOutputSequence output = new FTOutputSequence( runtime, English.getInstance(), true, 1, 64);

      output.setListener( new IndexFullTextListener()
      {
         public void notifyOfWord( int index, Word word)
         {
            System.out.println( "  " + index + " " + word + (word.isStemmed() ? " -> " + word.getStemmed() : "")
                                + (English.getInstance().isProfane( word.getBasis()) ? " (profane)" : ""));
         }

         public void notifyOfSentence()
         {
            System.out.println( "sentence");
         }

         public void notifyOfParagraph()
         {
            System.out.println( "paragraph");
         }

         public void setFileType( CharArrayReference fileType)
         {
            System.out.println( "file type " + fileType);
         }

         public void setTitle( CharArrayReference title)
         {
            System.out.println( "title " + title);
         }

         public void endDocument()
         {
            System.out.println( "end of document");
         }
      });
      new StreamingQueriable( runtime, new File( args[0]).toURI().toURL()).storeAll( runtime, output);
   }
}
