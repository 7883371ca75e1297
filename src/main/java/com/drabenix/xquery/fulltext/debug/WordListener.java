/*
 * Callback for context boundaries and for each word produced by tokenizing.
 */
package com.drabenix.xquery.fulltext.debug;

import com.drabenix.util.CharArrayReference;

public interface WordListener {

    void onNewSearchContext();

    void onTokenizeWord(CharArrayReference reference);
}
