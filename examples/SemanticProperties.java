// Shows the semantic property classifiers: the words of each field are tagged by a PoSTWordIterator
// with the English lexicon that ships in com/drabenix/xquery/fulltext/lexicon/ (one list of
// word-tag pairs per sentence) and put in a WordTagPairHandler; each property then says whether it
// calls the field a candidate, and its rank. The fields are the author, title and summary of each
// book in the document, then the name=value fields given after it.
//
//    mvn -B -q compile
//    java -cp target/classes examples/SemanticProperties.java examples/books.xml published=2009-05-14 pages=312

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.io.StaticTextIterator;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.nlp.LexiconFactory;
import com.drabenix.xquery.fulltext.nlp.post.PoSTWordIterator;
import com.drabenix.xquery.fulltext.nlp.semantic.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SemanticProperties
{
   @SuppressWarnings( "unchecked")
   public static void main( String[] args) throws Exception
   {
      List<String[]> fields = new ArrayList<>();
      NodeList books = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new File( args[0]))
         .getElementsByTagName( "book");
      for (int i = 0; i < books.getLength(); i++) {
         for (String name : new String[] { "author", "title", "summary" }) {
            fields.add( new String[] { name, ((Element) books.item( i)).getElementsByTagName( name).item( 0).getTextContent() });
         }
      }
      for (int i = 1; i < args.length; i++) {
         fields.add( args[i].split( "=", 2));
      }

      English english = English.getInstance();
      for (String[] field : fields) {
         PoSTWordIterator tagger = new PoSTWordIterator( LexiconFactory.getInstance().getLexicon( english),
                                                         new StaticTextIterator( new CharString( field[1])));
         tagger.initialize( DefaultSystemContext.getInstance(), TokenizerOptions.DEFAULT, english);
         WordTagPairHandler handler = new WordTagPairHandler( new CharString( field[0]));
         List<WordTagPair> sentence = null;
         TextBreak textBreak = new TextBreak();
         for (CharArrayReference word = tagger.next( textBreak); word != null; word = tagger.next( textBreak)) {
            if (sentence == null || textBreak.isStartOfSentence()) {
               handler.add( sentence = new ArrayList<>());
            }
            // A word the model cannot reach from the tag before it gets no tag, and no pair.
            if (tagger.getTag() != null) {
               sentence.add( new WordTagPair( word.copy( true), tagger.getTag()));
            }
         }

         System.out.println( handler);
         SemanticProperty[] properties = {
            new AuthorSemanticProperty( english, handler), new TitleSemanticProperty( english, handler),
            new SubjectSemanticProperty( english, handler), new NumericSemanticProperty( handler),
            new DateTimeSemanticProperty( handler), new PropertySemanticProperty( english, handler) };
         String line = " ";
         for (SemanticProperty property : properties) {
            boolean candidate = property.isCandidate();
            line += " " + property.getClass().getSimpleName().replace( "SemanticProperty", "")
                    + (candidate ? " yes " : " no ") + property.ranked();
         }
         System.out.println( line);
      }
   }
}
