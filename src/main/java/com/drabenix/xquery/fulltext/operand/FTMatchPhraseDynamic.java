package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;

/**
 * Phrase match for dynamic operands. It encodes nothing and is never
 * expanded.
 */
public class FTMatchPhraseDynamic extends FTMatchPhrase {

   /**
    * Constructor
    * @param a_idx
    * @param a_phrase
    * @param a_comparator
    */
   public FTMatchPhraseDynamic(int a_idx, WordIterator a_phrase,
         FTComparator a_comparator) {
      super(a_idx, a_phrase, a_comparator);
   }

   /**
    * Constructor
    * @param a_idx
    * @param a_phrase
    * @param a_comparator
    * @param a_stopWords
    */
   public FTMatchPhraseDynamic(int a_idx, WordIterator a_phrase,
         FTComparator a_comparator, FTStopWords a_stopWords) {
      super(a_idx, a_phrase, a_comparator, a_stopWords);
   }

   /**
    * Encodes nothing, so a highlighting wrapper around this operand encodes only its modifier.
    */
   public final void encode(UnsyncStringBuffer a_usb) {
      // Nothing is encoded.
   }

   /**
    * Returns this even when a new instance is requested, so the caller's copy shares this
    * instance.
    */
   public FTOperand expand(QueryRuntime a_runtime, FTExpansion a_expansion,
         boolean a_newInstance) throws TLException {
      // Operand does not change when it is dynamic
      return this;
   }
}
