// Shows the engine's part in spell checking: a DefaultSpellCheckImpl over a word list checks words
// and phrases and suggests corrections (at most 5, the input itself last). A selection that the
// run-time selection parser reads is then rewritten by spellCheck: each misspelt word or phrase
// becomes a match of its suggestions, as toLuceneQuery shows before and after.
//
//    mvn -B -q compile
//    java -cp target/classes examples/SpellCheck.java examples/words.txt

import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.fulltext.DefaultSpellCheckImpl;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.fulltext.operand.FTOperandParser;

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
      for (String selection : new String[] { "\"wrod\" ftor \"fox\"", "\"teh lazy dog\"" })
      {
         FTOperand operand = FTOperandParser.parse( DefaultSystemContext.getInstance(), new CharString( selection));
         UnsyncStringBuffer before = new UnsyncStringBuffer();
         UnsyncStringBuffer after = new UnsyncStringBuffer();

         operand.toLuceneQuery( before);
         operand.spellCheck( spellCheck).toLuceneQuery( after);
         System.out.println( selection + ": " + before + "-> " + after);
      }
   }
}
