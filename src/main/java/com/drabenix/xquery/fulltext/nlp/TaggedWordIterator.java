/*
 * Word iteration that also gives the part-of-speech tag of each word.
 */
package com.drabenix.xquery.fulltext.nlp;

import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.nlp.tagsets.Tag;

public interface TaggedWordIterator<T extends Enum & Tag> extends WordIterator {

	public T getTag();
}
