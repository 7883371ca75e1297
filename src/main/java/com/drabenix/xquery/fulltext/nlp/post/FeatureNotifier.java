/*
 * Callback that receives each filtered noun chain as one space-joined string.
 */
package com.drabenix.xquery.fulltext.nlp.post;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

public interface FeatureNotifier
{
  public void notifyANounChain(CharArrayReference aChain) throws TLException;
}
