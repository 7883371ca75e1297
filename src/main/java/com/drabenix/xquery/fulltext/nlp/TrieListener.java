/*
 * Links trie states to tag statistics: for each reported accepting state, it stores the
 * dictionary's tag information for the accepting word in the shared map under the state's index,
 * which Lexicon.getPoSTInfo later reads back.
 */
package com.drabenix.xquery.fulltext.nlp;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.IntObjectMap;
import com.drabenix.xquery.fulltext.nlp.post.AssociatedTagInfo;
import com.drabenix.xquery.fulltext.nlp.post.PoSTDictionary;
import com.drabenix.xquery.fulltext.nlp.tagsets.Tag;

public class TrieListener<T extends Enum<T> & Tag> {

	private IntObjectMap<AssociatedTagInfo<T>> m_objMap;

	private PoSTDictionary m_dict;

	public TrieListener(IntObjectMap<AssociatedTagInfo<T>> objMap,
			PoSTDictionary dict) {

		m_objMap = objMap;
		m_dict = dict;
	}

	public void notifiyAcceptingState(int stateIndex,
			CharArrayReference acceptingWord) {
		m_objMap.put(stateIndex, (AssociatedTagInfo<T>) m_dict
				.getTagInfo(acceptingWord));
	}

}
