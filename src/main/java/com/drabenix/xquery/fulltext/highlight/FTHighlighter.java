/*
 * Declares the callbacks a full-text matcher uses to highlight a matched word and to drop an
 * atom's highlight, along with the registered highlight property name.
 */
package com.drabenix.xquery.fulltext.highlight;

import com.drabenix.util.xml.QName;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.io.InputSequenceProperties;

public interface FTHighlighter
{
   final QName HIGHLIGHT = InputSequenceProperties.register("http://www.tigerlogic.com/xquery/full-text/", "highlight");

   void highlight(Word word, int distance, int position, boolean candidate);

   void abandonHighlight(int atom);
}
