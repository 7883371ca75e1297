package com.drabenix.xquery.fulltext.nlp;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.IntObjectMap;
import com.drabenix.util.Stack;
import com.drabenix.util.io.IO;
import com.drabenix.util.io.NativeReader;
import com.drabenix.util.io.NativeWriter;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.common.LargeTrie;
import com.drabenix.xquery.fulltext.common.Trie;
import com.drabenix.xquery.fulltext.nlp.post.AssociatedTagInfo;
import com.drabenix.xquery.fulltext.nlp.post.PoSTDictionary;
import com.drabenix.xquery.fulltext.nlp.post.PoSTModel;
import com.drabenix.xquery.fulltext.nlp.tagsets.Tag;
import com.drabenix.xquery.fulltext.nlp.tagsets.TagSet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.Iterator;

/**
 * Holds the part-of-speech statistics of words in a trie, together with the
 * model used to tag the words.
 */
public class Lexicon<T extends Enum<T> & Tag, TS extends TagSet<T>> {

	private final TS m_tagSet;

	/**
	 * The default tag information to be used when no information can be found
	 * for a given word.
	 */
	private final byte[] m_defaultPoSTInfo;

	/**
	 * The model used to tag the words.
	 */
	private final PoSTModel<T> m_poSTModel;

	/**
	 * The trie storing the words from the corpus.
	 */
	private final LargeTrie m_trie;

	/**
	 * Maps a trie accepting-state index to its tag info. It is filled through TrieListener when
	 * building, or by readTagMap when loading.
	 */
	private IntObjectMap<AssociatedTagInfo<T>> m_objMap;

	/**
	 * The dictionary containing the statistics about the words seen in the
	 * corpus and their respective tags.
	 */
	private PoSTDictionary<T> m_dictionary;

	/**
	 * Pool of reusable trie states, guarded by synchronizing on the pool itself.
	 */
	private final Stack<Trie.State> m_states;

	/**
	 * The map and dictionary are created before the trie because its TrieListener keeps references
	 * to both.
	 */
	public Lexicon(TS tagSet) {

		m_tagSet = tagSet;
		// Two bytes, in the same per-tag layout as tag-map entries: the default tag's ordinal,
		// then a fixed second byte. Ordinals must fit in a byte.
		m_defaultPoSTInfo = new byte[] { (byte) m_tagSet.getDefaultTag()
				.ordinal(), (byte) 0x7F };
		// Create the dictionary and the model.
		m_poSTModel = new PoSTModel<T>(m_tagSet);
		// Create the map for storing information into the
		// objects.
		m_objMap = new IntObjectMap<AssociatedTagInfo<T>>();
		// Create the dictionary.
		m_dictionary = new PoSTDictionary<T>();
		// Create the trie.
		m_trie = new LargeTrie(FTComparator.DEFAULT, new TrieListener<T>(
				m_objMap, m_dictionary));
		// Create the pool of trie states to optimize construction of trie, if
		// necessary.
		m_states = new Stack<Trie.State>();
	}

	public final TS getTagSet() {
		return m_tagSet;
	}

	/**
	 * Tag-map keys are trie state indices, so trie.dat and tag.dat must come from the same write.
	 */
	final public void load() throws IOException {

		{
			InputStream trieStream = getClass().getResourceAsStream(
					"/com/drabenix/xquery/fulltext/lexicon/trie.dat");
			InputStream bufInput = new BufferedInputStream(trieStream);
			m_trie.read(bufInput);
			trieStream.close();
		}
		{
			InputStream tagStream = getClass().getResourceAsStream(
					"/com/drabenix/xquery/fulltext/lexicon/tag.dat");
			InputStream bufInput = new BufferedInputStream(tagStream);
			readTagMap(bufInput);
			tagStream.close();
		}

		{
			InputStream modelStream = getClass().getResourceAsStream(
					"/com/drabenix/xquery/fulltext/lexicon/postmodel.dat");
			InputStream bufInput = new BufferedInputStream(modelStream);
			m_poSTModel.read(bufInput);
			modelStream.close();
		}

	}

	/**
	 * Every dictionary word is added before the trie is built.
	 */
	public final void build(boolean usePrefix, boolean useAcceptingState) {

		// We are building up the map from here.
		final Iterator<CharArrayReference> itr = m_dictionary.getKeySet()
				.iterator();
		while (itr.hasNext())
			m_trie.add(itr.next());
		m_trie.build(usePrefix, useAcceptingState);

	}

	/**
	 * Unknown words get the one shared default array. Known words get the stored array itself, not
	 * a copy, so callers must not modify it.
	 */
	public byte[] getPoSTInfo(CharSequence word) {
		// Lookup the word in the trie.
		final Trie.State state = newTrieState();
		byte[] info = null;
		try {
			m_trie.match(word, state);
			// Check if we are in an accepting state or not.
			if (state.isAccepting())
				info = m_objMap.get(state.getIndex()).m_tagProb;
			else
				info = m_defaultPoSTInfo;
		} finally {
			release(state);
		}

		return info;
	}

	public final PoSTModel<T> getPoSTModel() {
		return m_poSTModel;
	}

	public final LargeTrie getTrie() {
		return m_trie;
	}

	public final IntObjectMap<AssociatedTagInfo<T>> getTagMap() {
		return m_objMap;
	}

	public final PoSTDictionary<T> getDictionary() {
		return m_dictionary;
	}

	public void computeProbabilities() {
		m_dictionary.computeProbabilities();
		m_poSTModel.computeProbablilities();
	}

	public boolean contains(CharSequence word) {
		final Trie.State state = newTrieState();
		try {
			return m_trie.match(word, state).isAccepting();
		} finally {
			// Make sure we release the State we acquired.
			release(state);
		}
	}

	/**
	 * Writes the three files that load reads, into the directory pathname.
	 */
	final public void write(String pathname) throws IOException {
		// Write the information out to a trie file.
		{
			final File trieFile = new File(pathname + File.separator
					+ "trie.dat");
			BufferedOutputStream ostr = new BufferedOutputStream(
					new FileOutputStream(trieFile));
			m_trie.write(ostr);
			ostr.close();
		}
		{
			final File modelFile = new File(pathname + File.separator
					+ "postmodel.dat");
			BufferedOutputStream ostr = new BufferedOutputStream(
					new FileOutputStream(modelFile));
			m_poSTModel.write(ostr);
			ostr.close();
		}
		{
			final File tagFile = new File(pathname + File.separator + "tag.dat");
			BufferedOutputStream ostr = new BufferedOutputStream(
					new FileOutputStream(tagFile));
			writeTagMap(ostr);
			ostr.close();
		}
	}

	/**
	 * Each entry has an 8-byte header (state key, tag count), then two bytes per tag. For example,
	 * 3 tags take 8 + 6 = 14 bytes.
	 */
	private void writeTagMap(OutputStream out) throws IOException {
			
		
		byte[] buffer = new byte[8];
		NativeWriter writer =NativeWriter.getInstance(true);
		Iterator<Integer> itr = m_objMap.getKeyIterator();
		while (itr.hasNext()) {
			int key = itr.next();
			AssociatedTagInfo<T> tagInfo = m_objMap.get(key);
			int tagInfoSize = tagInfo.m_tags.size();
			writer.implWriteInt(key, buffer, 0);
			writer.implWriteInt(tagInfoSize, buffer, 4);
			out.write(buffer, 0, 8);

			// m_tagProb must hold at least tagCount * 2 bytes.
			out.write(tagInfo.m_tagProb, 0, tagInfoSize * 2);
		}
		out.flush();
	}

	private void readTagMap(InputStream in) throws IOException {

		
		byte[] buffer = new byte[8];
		NativeReader reader =NativeReader.getInstance(true);
		
		// Ensure that the map is emptied.
		m_objMap.clear();
		
		// Each entry is a key and a tag count, followed by two bytes per tag.
		int readByte;
		// The loop stops at the end of the stream. A header shorter than 8 bytes is rejected.
		while((readByte = IO.readFully(in, buffer)) > 0) {
			if (readByte < 8)
				throw new StreamCorruptedException(
						"Insufficient data.");
			
			int key = reader.implReadInt(buffer, 0);
			int size = reader.implReadInt(buffer, 4);
			AssociatedTagInfo<T> atg = new AssociatedTagInfo<T>();
			// Two bytes per tag, as writeTagMap stores them.
			byte[] trimedBuffer =new byte[size*2];
			atg.m_tagProb = trimedBuffer;
			
			if (IO.readFully(in, trimedBuffer) != size*2) {
				throw new StreamCorruptedException(
						"Corrupted stream.");
			}
			m_objMap.put(key, atg);
					
		}

	}

	/**
	 * Reuses a pooled state when one exists. Pair every call with release.
	 */
	public final Trie.State newTrieState() {
		synchronized (m_states) {
			return m_states.isEmpty() ? m_trie.newState() : m_states
					.pop();
		}
	}

	/**
	 * Reset before pooling so the next user starts clean. The caller must not touch the state
	 * afterwards.
	 */
	public final void release(Trie.State state) {
		state.reset();
		synchronized (m_states) {
			m_states.push(state);
		}
	}

}
