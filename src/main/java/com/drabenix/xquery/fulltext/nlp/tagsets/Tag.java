/*
 * Lets tags report whether they are nouns, proper nouns or verbs.
 */
package com.drabenix.xquery.fulltext.nlp.tagsets;

public interface Tag {
	public boolean isNoun();
	public boolean isProperNoun();
	public boolean isVerb();
}
