/*
 * A hash set of stop words with 64 buckets of singly linked Entry chains, indexed by the word's
 * normalized hash masked with 63. include, exclude and the lookups all normalize through the given
 * comparator, then match first on the cached hash and then on comparator.equals. For that reason
 * the same comparator should be used for filling the set and for querying it. merge pulls words in
 * from another FTStopWords, and words() walks the buckets in index order.
 */
package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

import java.util.Iterator;

public class SmallStopWordsSet implements FTStopWords {
	/**
	 * Must stay a power of two because the bucket index is hash & (size - 1); for example hash 130
	 * & 63 = 2.
	 */
	private static final int STOP_WORDS_SIZE = 64;
	private Entry[] m_stopWords;
	private int m_modulo;

	public SmallStopWordsSet() {
		m_stopWords = new Entry[STOP_WORDS_SIZE];
		m_modulo = STOP_WORDS_SIZE - 1;
	}

	/**
	 * Rebuilds every chain in the same order with new nodes, so later include or exclude on one
	 * set leaves the other's chains alone; the Word objects themselves are shared.
	 */
	protected SmallStopWordsSet(SmallStopWordsSet toCopy) {
		m_stopWords = new Entry[toCopy.m_stopWords.length];
		m_modulo = toCopy.m_modulo;
		
		for (int i = 0; i < m_stopWords.length; ++i) {
			Entry head = toCopy.m_stopWords[i];
			if (head != null) {
				m_stopWords[i] = new Entry(head);
				Entry copy = m_stopWords[i];
				for (head = head.m_next; head != null; head = head.m_next) {
					copy.m_next = new Entry(head);
					copy = copy.m_next;
				}
			}
		}
	}

	public final boolean isDynamic() {
		return false;
	}

	public final boolean contains(FTComparator comparator, Word word) {
		// Normalizes only when the word has no normalized form yet.
		if (word.getNormalized() == null) {
			comparator.normalize(word); 
		}

		int hash = word.simpleHashNormalized();
		int index = hash & m_modulo; 
		Entry entry = m_stopWords[index];

		return entry != null && find(entry, hash, comparator, word) != null;
	}

	public final boolean contains(FTComparator comparator, CharArrayReference token) {
		Word word = new Word(token);
		
		comparator.normalize(word);

		int hash = word.simpleHashNormalized();
		int index = hash & m_modulo; 
		Entry entry = m_stopWords[index];

		return entry != null && find(entry, hash, comparator, word) != null;
	}
	
	public FTStopWords merge(FTStopWords toMerge, FTComparator comparator, final boolean alterObject) {
		SmallStopWordsSet result = this;
		boolean isCopied = false;
		Word temp = new Word();
		for (Iterator i = toMerge.words(); i.hasNext(); ) {
			CharArrayReference token = (CharArrayReference) i.next();
			// Words already present are skipped, so if every word is already here, this instance
			// is returned unchanged.
			if (!contains(comparator, token)) {
				if (!isCopied) {
					isCopied = true;
					if (!alterObject) {
						// The copy is made lazily, at the first new word; when alterObject is
						// true, this set itself is extended and returned.
						result = new SmallStopWordsSet(this);
					}
				}
				// The single temp Word is reused, rebound to each token by assume.
				result.include(comparator, temp.assume(token));
			}
		}
		return result;
	}
		
	public final Iterator<CharArrayReference> words() {
		return new EntryIterator();
	}

	public FTStopWords copy() {
		return new SmallStopWordsSet(this);
	}

	public final void compile(QueryRuntime source, FTComparator comparator) {
	}
	
	public final void include(FTComparator comparator, Word word) {
		comparator.normalize(word);

		CharArrayReference token = word.getBasis();
		int hash = word.simpleHashNormalized();
		int index = hash & m_modulo; 
		Entry entry = m_stopWords[index];
		boolean inserted = false;
		
		while (entry != null) {
			// A word equal by hash and comparator counts as present, so duplicates are never added
			// twice.
			if (hash == entry.m_simpleHash && comparator.equals(token, entry.m_word.getBasis())) {
				inserted = true;
				break;
			}
			entry = entry.m_next;
		}
		
		if (!inserted) {
			// New entries go to the head of the chain, and Entry stores a copy of the token, so
			// the caller may reuse its buffer.
			entry = new Entry(token, hash, m_stopWords[index]);
			m_stopWords[index] = entry;
		}
	}
	
	public final void exclude(FTComparator comparator, Word word) {
		comparator.normalize(word);

		CharArrayReference token = word.getBasis();
		int hash = word.simpleHashNormalized();
		int index = hash & m_modulo; 
		Entry entry = m_stopWords[index];
		Entry previous = null;
		
		while (entry != null) {
			// A match is unlinked by pointing the previous node, or the bucket head, past it.
			if (hash == entry.m_simpleHash && comparator.equals(token, entry.m_word.getBasis())) {
				if (previous == null) {
					m_stopWords[index] = entry.m_next;
				}
				else {
					previous.m_next = entry.m_next;
				}
			}
			
			previous = entry;
			entry = entry.m_next;
		}
	}
	
	/**
	 * Returns the first entry in the chain with the same hash and a comparator-equal basis, or
	 * null.
	 */
	protected static Entry find(Entry entry, int simpleHash, FTComparator comparator, Word word) {
		CharArrayReference token = word.getBasis();
		
		while (entry != null) {
			if (entry.m_simpleHash == simpleHash && comparator.equals(token, entry.m_word.getBasis())) {
				break;
			}
			entry = entry.m_next;
		}
		
		return entry;
	}
		
	private static final class Entry {
		private final Word m_word;
		private final int m_simpleHash;
		private Entry m_next;
		
		Entry(CharArrayReference token, int hash, Entry next) {
			m_word = new Word(token.copy(true));
			m_next = next;
			m_simpleHash = hash;
		}
		
		Entry(Entry toCopy) {
			m_word = toCopy.m_word;
			m_simpleHash = toCopy.m_simpleHash;
		}
	}
		
	private class EntryIterator implements Iterator<CharArrayReference> {
		private int m_index = -1;
		private Entry m_entry;

		private CharArrayReference m_saved;

		public final boolean hasNext() {
			// hasNext fetches ahead into m_saved, and the following next() returns that saved
			// value; a null means the set is exhausted.
			return m_saved != null || (m_saved = next()) != null;
		}

		public final CharArrayReference next() {
			CharArrayReference next;

			if (m_saved != null) {
				next = m_saved;
				m_saved = null;
			}
			else {
				if (m_entry != null)
					m_entry = m_entry.m_next;
					
				// At the end of a chain, scans forward to the next non-empty bucket; with only
				// buckets 0 and 5 filled, the index moves from 1 through 5.
				if (m_entry == null) {
					// skip empty buckets
					while (++m_index < m_stopWords.length && m_stopWords[m_index] == null) {
					}
					if (m_index < m_stopWords.length) {
						m_entry = m_stopWords[m_index];
					}
				}

				next = m_entry != null ? m_entry.m_word.getBasis() : null;
			}

			return next;
		}

		public final void remove() {
		}
	}
}
