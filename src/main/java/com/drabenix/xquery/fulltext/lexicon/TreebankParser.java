/*
 * Reads one tab-separated word and tag per line and replays them to the listener as a single
 * document of tagged words and sentences. Tags are resolved through the TreebankTagSet singleton,
 * and words tagged UNK are dropped. setListener must be called before parse. parse sends
 * beginDocument, then the per-line events, then endDocument once the reader is closed.
 */
package com.drabenix.xquery.fulltext.lexicon;

import com.drabenix.error.TLException;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.nlp.TaggedFullTextListener;
import com.drabenix.xquery.fulltext.nlp.tagsets.Treebank;
import com.drabenix.xquery.fulltext.nlp.tagsets.TreebankTagSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class TreebankParser {

	private InputStream m_inputStream;

	private TaggedFullTextListener m_listener;

	public TreebankParser(InputStream inputStream) {
		m_inputStream = inputStream;
	}

	public void setListener(TaggedFullTextListener listener) {
		m_listener = listener;
	}

	public void parse() throws TLException {
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					m_inputStream);

			BufferedReader in = new BufferedReader(inputStreamReader);
			try {

			String line;

			m_listener.beginDocument(null, null, null);

			while ((line = in.readLine()) != null) {
				// An empty line separates sentences
				if (line.isEmpty()) {
					m_listener.notifyOfSentence();
					continue;
				}

				// StringTokenizer skips empty fields, so "dogs\t\tNNS" still yields word "dogs"
				// and tag "NNS"; any fields after the second are ignored.
				StringTokenizer tokenizer = new StringTokenizer(line, "\t");

				if (tokenizer.countTokens() < 2) {
					continue;
				}

				String wordString = tokenizer.nextToken();
				String tagString = tokenizer.nextToken();

				if (wordString != null) {
					Treebank tag = TreebankTagSet.getInstance()
							.valueOf(tagString);

					// Ignore words that have an unknown tag.
					if (tag != Treebank.UNK) {
						m_listener.notifyOfWord(0, tag, new Word(wordString));
					}
				}
			}

			} finally {
				inputStreamReader.close();
			}

			m_listener.endDocument();
		} catch (IOException e) {
			// An IOException is only printed, and endDocument is then not sent.
			e.printStackTrace();
		}
	}

}
