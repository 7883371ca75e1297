// Shows the TreebankParser: it reads a corpus of tab-separated word and Treebank tag lines, an
// empty line between sentences, and tells a TaggedFullTextListener of each word whose tag is in
// the Treebank tag set (the full stops, tagged ".", are not) and of each sentence break. The
// listener here prints them, with the word class each tag stands for.
//
//    mvn -B -q compile
//    java -cp target/classes examples/TreebankTags.java examples/treebank.txt

import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.lexicon.TreebankParser;
import com.drabenix.xquery.fulltext.nlp.TaggedFullTextListener;
import com.drabenix.xquery.fulltext.nlp.tagsets.Treebank;

import java.io.FileInputStream;

public class TreebankTags
{
   public static void main( String[] args) throws Exception
   {
      TreebankParser parser = new TreebankParser( new FileInputStream( args[0]));

      parser.setListener( new TaggedFullTextListener<Treebank>()
      {
         public void notifyOfWord( int index, Treebank tag, Word word)
         {
            System.out.println( "  " + word + " " + tag + (tag.isProperNoun() ? " proper noun"
                                : tag.isNoun() ? " noun" : tag.isVerb() ? " verb" : ""));
         }

         public void notifyOfSentence()
         {
            System.out.println( "sentence break");
         }

         public void endDocument()
         {
            System.out.println( "end of document");
         }
      });
      parser.parse();
   }
}
