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

/**
 * The full-text operator ftcontains.
 */
public final class FTContainsOperator
    extends Operator
{
   private static final FTContainsOperator INSTANCE = new FTContainsOperator();

   private FTContainsOperator()
   {
      super( "ftcontains");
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

      search.initialize( runtime, FTOperandFactory.create( runtime, value, null));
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
