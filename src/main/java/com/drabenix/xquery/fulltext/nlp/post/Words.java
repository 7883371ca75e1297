package com.drabenix.xquery.fulltext.nlp.post;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.dynamic.DynamicUtility;
import com.drabenix.xquery.fulltext.DelegatingWordIterator;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.io.StreamingTextIterator;
import com.drabenix.xquery.fulltext.model.CustomFullTextModel;
import com.drabenix.xquery.fulltext.model.FullTextModel;
import com.drabenix.xquery.fulltext.model.MixedNodeModel;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.semantic.SemanticConsumer;

/**
 * Iterates over all words of an input sequence, moving on to the next input
 * item whenever the current one has no more words.
 */
public class Words extends DelegatingWordIterator {
	
	private final InputSequence m_input;
	
	public Words(QueryRuntime runtime, 
			InputSequence input,
			SemanticConsumer consumer) {
		m_input = input;
		FullTextModel model = new CustomFullTextModel(new MixedNodeModel());
		final StreamingTextIterator it = 
			new StreamingTextIterator(model, m_input, consumer);
		target(it);
		model.initialize(runtime,it);
	}
	
	@Override
	public CharArrayReference next(final TextBreak theBreak) throws TLException {
		CharArrayReference result = super.next(theBreak);
		// super.next returns null once the current input item has no more words. Advancing m_input
		// lets the same iterator read the next item. The loop repeats because that item may also
		// have no words.
		while (result == null) {
			// No more words in current input; get next input, if any
			if (m_input.next()) {
				result = super.next(theBreak);
			}
			else {
				// A null result therefore means every input item is exhausted.
				break;
			}
		}
		return result;
	}

	@Override
	public void release() {
		// The input is ended first, and finally makes sure the delegate is still released if
		// ending the input throws.
		try {
			DynamicUtility.safeEnd(m_input);
		} finally {
			super.release();
		}
	}
		
}
