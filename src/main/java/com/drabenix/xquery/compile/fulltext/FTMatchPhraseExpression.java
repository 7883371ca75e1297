/*
 * Compiles a full-text words selection (a list of string operands plus an any/all option) into the
 * encoded full-text operand form. simplify() flattens each operand sequence into one list node per
 * item and checks that the items are strings or untyped. During translation there are two paths.
 * If every operand is static and the language is fixed, the words are extracted at compile time
 * and encoded as word, phrase or search-scheme matches, combined by FTOr or FTAnd. Otherwise the
 * operands are translated into the execution plan and referenced through a FullTextOperand.
 * Translation also records whether nothing was encoded, which isEmptyOperand() then reports.
 */
package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.compile.LiteralExpression;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.error.TypeException;
import com.drabenix.xquery.fulltext.Archetype;
import com.drabenix.xquery.fulltext.FTAnyAllOption;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.FTUtility;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.fulltext.operand.FTOr;
import com.drabenix.xquery.fulltext.searchscheme.SearchSchemeInterpreter;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.FullTextOperand;
import com.drabenix.xquery.plan.physical.Provider;
import com.drabenix.xquery.plan.physical.sequence.SequenceBegin;
import com.drabenix.xquery.plan.physical.sequence.SequenceEnd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FTMatchPhraseExpression extends FTSelectionExpression {
	public static final int CLASS_ID = getUniqueClassId();
	
	private final FTAnyAllOption m_anyAllOption;
	
	/**
	 * Null until implTranslateOperands runs; it is set FALSE at the start of that method and TRUE
	 * only when a static encoding yields zero operands. The copy constructor does not copy it, so
	 * a copy reads as not empty until it is translated.
	 */
	private Boolean m_isEmptyPhrase;
	
	public FTMatchPhraseExpression(XQueryExpression lexical, String anyAll, Sequence operand) {
		super(lexical, operand);
		m_anyAllOption = interpretAnyAllOption(anyAll);
	}

	public FTMatchPhraseExpression(XQueryExpression lexical, Sequence operand) {
		this(lexical, null, operand);
	}
	
	public FTMatchPhraseExpression(FTMatchPhraseExpression selection) throws TLException {
		super(selection);
		m_anyAllOption = selection.m_anyAllOption;
	}	
	
	public final int getClassId() {
		return CLASS_ID;
	}
	
	//
	// Simplification.
	//	
	
	public Sequence simplify() throws TLException {
		// Walks the operand list and keeps in lastSimplified the node before the cursor, so that a
		// split node can be relinked. Each operand is simplified in place, multi-item results are
		// spliced in as one node per item, and every result is type-checked before the inherited
		// simplification runs.
		Operand lastSimplified = null;
		Operand operand = m_headOperand;
		
		while (operand != null) {
			Sequence simplified = operand.m_sequence.simplify();
			operand.m_sequence = simplified;
			int count = simplified.getCount();
			
			// A sequence such as ("a", "b", "c") becomes three nodes, each holding one item,
			// linked where the original node was; the original node drops out, and the last new
			// node takes over its m_next.
			if (count > 1) {
				Operand parsedHeadOperand = new Operand(simplified.itemAt(0));
				Operand parsedTailOperand = parsedHeadOperand;
				for (int itemIndex = 1; itemIndex < count; itemIndex++) {
					parsedTailOperand.m_next = new Operand(simplified.itemAt(itemIndex));
					parsedTailOperand = parsedTailOperand.m_next;
				}
				parsedTailOperand.m_next = operand.m_next;
				if (operand == m_headOperand) {
					m_headOperand = parsedHeadOperand;
				}
				else {
					assert lastSimplified != null : "FTMatchPhraseExpression::simplify(): if we're not at the head, where are we?";
					lastSimplified.m_next = parsedHeadOperand;
				}
				// When the tail was split, the tail pointer moves to the new tail. The cursor moves
				// to the new tail, so it becomes the predecessor for the next step.
				if (operand == m_tailOperand) {
					m_tailOperand = parsedTailOperand;
				}
				operand = parsedTailOperand;
			}

			// The check below runs on the whole simplified sequence, even after a split, once
			// callFnData() has been applied to it. Any type other than xs:string* or untyped is
			// reported as a words-not-string type error through the static context.
			simplified.callFnData();
			SequenceType simplifiedType = simplified.getSequenceType();
			if (!simplifiedType.matches(ImmutableSequenceType.STRING_STAR) && !simplifiedType.isUntyped()) {
				StaticContext staticContext = StaticContext.getInstance();
				staticContext.error(TypeException.ftWordsNotString(simplified.getLexicalValue().toString(), 
						getContainsLexical().toString(), simplifiedType.toString()));
			}
			
			lastSimplified = operand;
			operand = operand.m_next;
		}
		
		return super.simplify();
	}
		
	//
	// Copying.
	//
	
	public final Sequence copy() throws TLException {
		return new FTMatchPhraseExpression(this);
	}
	
	//
	// Implementation.
	//
	
	protected boolean isEmptyOperand() {
		// Reads false both before translation, while the field is null, and when translation
		// encoded at least one operand.
		return m_isEmptyPhrase != null && m_isEmptyPhrase.booleanValue();
	}
		
	protected final boolean implHasDynamicOperands() {
		// A single non-static operand is enough to send translation into the dynamic branch.
		return !allOperandsAreStatic();
	}
	
	public final void implTranslateOperands(UnsyncStringBuffer encoder, List<FullTextOperand> dynamicOperands, 
			List<StopWordsDefinition> passedStopWordsDefinitions, int stopWordsDefinitionRegistryIndex,
			ComparatorSet comparators, ExecutionPlan executionPlan, Provider currentContext) throws TLException {		
		// Reset on each translation so that a result from an earlier run does not persist; only
		// the static branches below set it to TRUE.
		m_isEmptyPhrase = Boolean.FALSE;
		
		int comparatorRegistryIndex = comparators.getCurrentComparator();
		
		// Compile-time encoding needs literal operands and a fixed language, because word
		// extraction uses the comparator's language. Anything else takes the dynamic branch.
		if (allOperandsAreStatic() && !hasDynamicLanguage()) {
			switch (m_anyAllOption) {			
				// ANY and ALL leave the switch and encode each operand as its own phrase below.
				case ANY: 
				case ALL:
					break;
				
				// Each word of every operand becomes its own match. With one match there is
				// nothing to combine, and with none the phrase is marked empty. For example, if
				// the operands yield two words, ALL_WORDS encodes two word matches followed by
				// FTAnd of 2.
				case ANY_WORD:
				case ALL_WORDS: {
					int operandCount = encodePhrasesAsIndividualWords(encoder, comparatorRegistryIndex, stopWordsDefinitionRegistryIndex);
					if (operandCount > 1) {
						if (m_anyAllOption == FTAnyAllOption.ANY_WORD) {
							FTOperandFactory.encodeFTOr(encoder, operandCount);
						}
						else {
							FTOperandFactory.encodeFTAnd(encoder, operandCount);
						}
					}
					else if (operandCount == 0) {
						m_isEmptyPhrase = Boolean.TRUE;
					}
					return;
				}
				
				// The words of all operands are joined into a single phrase match, so no combining
				// operator is written.
				case PHRASE: {
					encodeAllAsPhrase(encoder, comparatorRegistryIndex, stopWordsDefinitionRegistryIndex);
					return;
				}
				
				// Any other option uses the search scheme: each operand's literal value is
				// interpreted as English text, and several results are joined under one FTOr.
				// Without a scheme, the break leads to the per-operand phrases below, which are
				// combined with FTOr because the option is not ALL.
				default: {
					SearchSchemeInterpreter searchScheme = getSearchScheme();
					if (searchScheme == null) break; // no search scheme: encode as phrases.
					StaticContext staticContext = StaticContext.getInstance();
					
					FTOperand resultOperand = null;
					List<FTOperand> manyOperands = null;
					
					Operand operandSlot = m_headOperand;
					while (operandSlot != null) {
						TypedValue value = ((LiteralExpression) operandSlot.m_sequence).getValue();					
						FTOperand newOperand = searchScheme.interpret(staticContext, English.getInstance(), value);
						
						if (resultOperand == null) {
							resultOperand = newOperand;
						}
						else {
							// The list is created only at the second operand and seeded with the
							// first result, so a single operand is encoded without an FTOr
							// wrapper.
							if (manyOperands == null) {
								manyOperands = new ArrayList<FTOperand>();
								manyOperands.add(resultOperand);
							}
							manyOperands.add(newOperand);
						}
						operandSlot = operandSlot.m_next;
					}
					
					if (manyOperands != null) {
						resultOperand = new FTOr(manyOperands.toArray(new FTOperand[manyOperands.size()]));
					}
						
					assert resultOperand != null;
					resultOperand.encode(encoder);
					
					if (isWithHighlights()) FTOperandFactory.encodeHighlightModifier(encoder);
					return;
				}
			}
			
			// One encoded match is written per list node, and the matches are joined with FTAnd
			// for ALL and FTOr otherwise. For example, three operands with ANY emit three matches
			// followed by FTOr of 3.
			int operandCount = encodePhrases(encoder, passedStopWordsDefinitions, stopWordsDefinitionRegistryIndex, comparatorRegistryIndex);
			if (operandCount > 1) {
				if (m_anyAllOption != FTAnyAllOption.ALL) {
					FTOperandFactory.encodeFTOr(encoder, operandCount);
				}
				else {
					FTOperandFactory.encodeFTAnd(encoder, operandCount);
				}
			}
			else if (operandCount == 0) {
				m_isEmptyPhrase = Boolean.TRUE;
			}
		}
		else {			
			// Dynamic branch: a single operand is translated directly. Several operands are
			// collected between a SequenceBegin and its SequenceEnd in the plan, and the end node
			// becomes the provider of the combined values.
			Provider operandProvider;
			if (m_headOperand.m_next == null) {
				operandProvider = m_headOperand.m_sequence.translate(executionPlan, currentContext);
			}
			else {
				assert executionPlan != null : "SequenceExpression::translateSequence(): executionPlan is null.";
				
				SequenceBegin begin = new SequenceBegin(getLexicalValue(), getSequenceType());
				Operand operandSlot = m_headOperand;
				executionPlan.add(begin); 
				while (operandSlot != null) {
					executionPlan.add(begin.add(operandSlot.m_sequence.translate(executionPlan, currentContext)));
					operandSlot = operandSlot.m_next;
				}
				SequenceEnd end = begin.getEnd();
				executionPlan.add(end);
				operandProvider = end;
			}

			// The index is the list size taken before the add below, so it equals the operand's
			// position in dynamicOperands. encodeDynamicOperand writes that index into the
			// encoding together with the option, the scheme name (or null), the comparator index,
			// the stop-word index and the highlight flag.
			FullTextOperand physicalOperand = new FullTextOperand(dynamicOperands.size(), operandProvider); 
			SearchSchemeInterpreter searchScheme = getSearchScheme();
			
			dynamicOperands.add(physicalOperand);
			executionPlan.add(physicalOperand);		
			FTOperandFactory.encodeDynamicOperand(encoder, physicalOperand.getIndex(), m_anyAllOption, 
					searchScheme != null ? searchScheme.getName() : null, comparatorRegistryIndex, stopWordsDefinitionRegistryIndex, 
					isWithHighlights());
		}
	}
	
	protected boolean translateOperandsDirectly() {
		return false;
	}

	/**
	 * Encodes each operand as one match and returns how many were written. The count includes
	 * operands whose words were all stop words and operands that yielded no words at all.
	 */
	private int encodePhrases(UnsyncStringBuffer encoder, List<StopWordsDefinition> passedStopWordsDefinitions, 
			int stopWordsDefinitionRegistryIndex, int comparatorRegistryIndex) throws TLException {
		int operandCount = 0;
		
		StaticContext staticContext = StaticContext.getInstance();
		
		Operand operand = m_headOperand;
		while (operand != null) {
			Word[] words = FTUtility.extractWords(staticContext, ((LiteralExpression) operand.m_sequence).getValue(),
					getComparator().getLanguage(), isWithWildcards(), true);
			
			// Constant stop-word definition set?
			FTStopWords stopWords = getStopWords();
			
			// A stop-word set fixed on the expression takes precedence. Otherwise a registry index
			// of zero or more selects a passed definition, which is compiled again for every
			// operand; a negative index means no stop words.
			if (stopWords == null) {
				// Is there a dynamic stop-word definition set that we ought to check?
				if (stopWordsDefinitionRegistryIndex >= 0) {
					StopWordsDefinition stopWordsDefinition = passedStopWordsDefinitions.get(stopWordsDefinitionRegistryIndex);
					stopWords = stopWordsDefinition.compile(staticContext, getComparator());
				}
			}
			
			if (stopWords != null) {
				FTComparator comparator = getComparator();
				for (int wordIndex = 0; wordIndex < words.length; wordIndex++) {
					// Each word is normalized by the comparator before the lookup. Stop words are
					// replaced by null rather than removed, so the array keeps its length and word
					// order.
					comparator.normalize(words[wordIndex]);
					if (stopWords.contains(comparator, words[wordIndex])) words[wordIndex] = null;
				}
			}
			
			// A single word is encoded as a word match; zero words, or two or more, go to a phrase
			// match.
			if (words.length != 1) {
				FTOperandFactory.encodePhraseMatch(encoder, words, comparatorRegistryIndex, stopWordsDefinitionRegistryIndex);
			}
			else {
				FTOperandFactory.encodeWordMatch(encoder, words[0], comparatorRegistryIndex, stopWordsDefinitionRegistryIndex);
			}
			if (isWithHighlights()) FTOperandFactory.encodeHighlightModifier(encoder);
			
			operandCount++;
			operand = operand.m_next;		
		}
		
		return operandCount;
	}
	
	/**
	 * Gathers the words of every operand into one list and encodes them as a single phrase. Unlike
	 * encodePhrases, it checks only the expression's own stop-word set, tests the raw word bases
	 * without normalizing them, and reads the wildcard flag from the comparator.
	 */
	private void encodeAllAsPhrase(UnsyncStringBuffer encoder, int comparatorRegistryIndex, int stopWordsDefinitionRegistryIndex) throws TLException {
		List<Word> words = new ArrayList<Word>();
		
		StaticContext staticContext = StaticContext.getInstance();
		
		Operand operand = m_headOperand;
		while (operand != null) {
			FTUtility.extractWords(staticContext, words, ((LiteralExpression) operand.m_sequence).getValue(),
					getComparator().getLanguage(), getComparator().isWithWildcards(), true);
			operand = operand.m_next;
		}
		
		CharArrayReference[] compiledWords = new CharArrayReference[words.size()];
		for (int wordIndex = 0; wordIndex < compiledWords.length; wordIndex++) {
			compiledWords[wordIndex] = words.get(wordIndex).getBasis();
		}
		
		FTStopWords stopWords = getStopWords();
		if (stopWords != null) {
			FTComparator comparator = getComparator();
			// One Word is reused and re-pointed at each basis through assume(), rather than
			// allocating a new Word for each entry.
			Word word = new Word();
			for (int wordIndex = 0; wordIndex < compiledWords.length; wordIndex++) {
				word.assume(compiledWords[wordIndex]);
				if (stopWords.contains(comparator, word)) compiledWords[wordIndex] = null;
			}
		}
		
		FTOperandFactory.encodePhraseMatch(encoder, compiledWords, comparatorRegistryIndex, stopWordsDefinitionRegistryIndex);	
		if (isWithHighlights()) FTOperandFactory.encodeHighlightModifier(encoder);		 
	}

	/**
	 * Encodes every word of every operand as its own match and returns the total. Stop words still
	 * count, encoded with a null basis, so zero is returned only when no operand produced any
	 * word.
	 */
	private int encodePhrasesAsIndividualWords(UnsyncStringBuffer encoder, int comparatorRegistryIndex, int stopWordsDefinitionRegistryIndex) 
			throws TLException {
		int operandCount = 0;
		
		StaticContext staticContext = StaticContext.getInstance();
		
		List<Word> words = new ArrayList<Word>();
		FTStopWords stopWords;
		FTComparator comparator;
		
		Operand operand = m_headOperand;
		while (operand != null) {
			Sequence operandSequence = operand.m_sequence;
			// Empty operand sequences are skipped, so an operand that simplified to nothing
			// contributes no words.
			if (operandSequence.getCount() > 0) {
				FTUtility.extractWords(staticContext, words, ((LiteralExpression) operandSequence).getValue(),
						getComparator().getLanguage(), getComparator().isWithWildcards(), false);
			}
			
			stopWords = getStopWords();
			
			if (stopWords != null) {
				comparator = getComparator();
				int wordCount = words.size();
				for (int wordIndex = 0; wordIndex < wordCount; wordIndex++) {
					if (stopWords.contains(comparator, words.get(wordIndex))) words.set(wordIndex, null);
				}
			}
			
			// Now, it's time to add each word into the encoder as part of an FTAnd or FTOr.
			Iterator<Word> wordIterator = words.iterator();
			while (wordIterator.hasNext()) {
				Word word = wordIterator.next();
				// stop words were replaced by null above
				CharArrayReference basis = word != null ? word.getBasis() : null;

				// A hyphen after the first character turns the word into a phrase of its expanded
				// parts, unless the word is a URL.
				if (basis != null && basis.indexOf('-') > 0 && !word.isOfArchetype(Archetype.URL)) {
					// For example, "e-mail" has its hyphen at index 1 and becomes a phrase, while
					// "-mail" (hyphen at index 0) stays a single word match. The basis null check
					// above also keeps word from being dereferenced for stop words.
					FTOperandFactory.encodePhraseMatch(encoder, 
							FTUtility.expandHyphenated(getComparator().getLanguage(), basis), comparatorRegistryIndex, stopWordsDefinitionRegistryIndex);
				}
				else {
					FTOperandFactory.encodeWordMatch(encoder, basis, comparatorRegistryIndex, stopWordsDefinitionRegistryIndex);
				}
				if (isWithHighlights()) FTOperandFactory.encodeHighlightModifier(encoder);		
				operandCount++;
			}
			
			operand = operand.m_next;
			// Cleared after each operand so that the list holds only the current operand's words
			// while stop words are checked and encoded.
			words.clear();
		}
		
		return operandCount;
	}
	
	public static FTAnyAllOption interpretAnyAllOption(String source) {
		return FTAnyAllOption.getInstance(source);
	}
	
	/**
	 * Stops at the first non-static operand; an empty operand list counts as all static.
	 */
	private boolean allOperandsAreStatic() {
		boolean allOperandsAreStatic = true;
		Operand operand = m_headOperand;
		
		while (allOperandsAreStatic && operand != null) {
			allOperandsAreStatic = operand.m_sequence.isStatic();
			operand = operand.m_next;
		}
		
		return allOperandsAreStatic;
	}
}
