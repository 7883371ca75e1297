// Stand-in for the XQuery engine's ftcontains operator: only the members the full-text extension calls.
package com.drabenix.xquery.operator;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTContains;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.io.StaticTextIterator;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;

import java.util.List;

/**
 * The full-text operator ftcontains.
 */
public final class FTContainsOperator
    extends Operator
{
   private static final FTContainsOperator INSTANCE = new FTContainsOperator( null);

   private final List<FTStopWords> m_stopWords;

   /**
    * Create the operator with the stop words that the selection's
    * stop-word indices refer to, or null for none.
    */
   public FTContainsOperator( List<FTStopWords> stopWords)
   {
      super( "ftcontains");
      m_stopWords = stopWords;
   }

   /**
    * Get the operator.
    */
   public static Operator getInstance()
   {
      return INSTANCE;
   }

   /**
    * Search the words of the item with the selection encoded in the value
    * (a full-text topology).
    */
   public boolean compare( QueryRuntime runtime, TypedValue item, CharArrayReference value) throws TLException
   {
      FTContains search = FTContains.create();
      StaticTextIterator words = new StaticTextIterator( item);

      FTOperand operand = FTOperandFactory.create( runtime, value, m_stopWords);

      // Binding no operand compiles the stop words that the operands use.
      operand.bind( runtime, Integer.MIN_VALUE, null, null);
      search.initialize( runtime, operand);
      words.initialize( runtime, TokenizerOptions.DEFAULT, English.getInstance());
      try
      {
         return search.contains( words).getBooleanValue();
      }
      finally
      {
         search.release();
      }
   }
}
