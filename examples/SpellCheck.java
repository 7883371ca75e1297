// Shows the engine's part in spell checking: a DefaultSpellCheckImpl over a word list checks words
// and phrases and suggests corrections (at most 5, the input itself last).
//
//    mvn -B -q compile
//    java -cp target/classes examples/SpellCheck.java examples/words.txt

import com.drabenix.util.CharString;
import com.drabenix.xquery.fulltext.DefaultSpellCheckImpl;
import com.drabenix.xquery.fulltext.FTSpellCheck;

public class SpellCheck
{
   public static void main( String[] args) throws Exception
   {
      FTSpellCheck spellCheck = new DefaultSpellCheckImpl( args[0]);

      for (String word : new String[] { "quick", "wrod", "Brwon" })
      {
         CharString input = new CharString( word);

         System.out.println( word + ": misspelt " + spellCheck.isWordMisspelt( input)
                             + ", suggestions " + spellCheck.getWordSuggestions( input));
      }
      for (String phrase : new String[] { "the lazy dog", "teh quikc brown fox" })
      {
         CharString input = new CharString( phrase);

         System.out.println( "\"" + phrase + "\": misspelt " + spellCheck.isPhraseMisspelt( input)
                             + ", suggestions " + spellCheck.getPhraseSuggestions( input));
      }
   }
}
