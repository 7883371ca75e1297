/*
 * Lists a second tag set with Brown's noun-flag scheme: only NN, NNS, NNP and NNPS are nouns.
 * Declaration order gives the ids that TreebankTagSet.valueOf(int) uses.
 */
package com.drabenix.xquery.fulltext.nlp.tagsets;

public enum Treebank implements Tag {
	CC,
	CD,
	DT,
	EX,
	FW,
	IN,
	JJ,
	JJR,
	JJS,
	LS,
	MD,
	NN(true),
	NNS(true),
	NNP(true),
	NNPS(true),
	PDT,
	POS,
	PRP,
	PRP$,
	RB,
	RBR,
	RBS,
	RP,
	SYM,
	TO,
	UH,
	VB,
	VBD,
	VBG,
	VBN,
	VBP,
	VBZ,
	WDT,
	WP,
	WP$,
	WRB,
	UNK;
	
	private final boolean m_isNoun;
	
	public boolean isNoun() {
		return m_isNoun;
	}
	
	public boolean isProperNoun() {
		return m_isNoun && name().startsWith("NNP");
	}
	
	public boolean isVerb() {
		return !m_isNoun && name().startsWith("VB");
	}
	
	private Treebank() {
		this(false);
	}
	
	private Treebank(boolean isNoun) {
		m_isNoun = isNoun;
	}
}
