/*
 * Lists tag constants in a fixed order, each with a noun flag set by its constructor. The
 * proper-noun and verb checks combine that flag with a name prefix. Declaration order supplies the
 * ids used by BrownTagSet.valueOf(int).
 */
package com.drabenix.xquery.fulltext.nlp.tagsets;

public enum Brown implements Tag {
	ABL,
	ABN,
	ABX,
	AP,
	AT,
	BE,
	BED,
	BEDZ,
	BEG,
	BEN,
	BER,
	BEZ,
	CC,
	CD(true),
	CS,
	DO,
	DID,
	DOES,
	DT,
	DTI,
	DTS,
	DTX,
	EX,
	FW(true),
	HL,
	HV,
	HVD,
	HVG,
	HVN,
	HVZ,
	IN,
	JJ,
	JJR,
	JJS,
	JJT,
	MD,
	NC,
	NN(true),
	NN$(true),
	NNS(true),
	NNS$(true),
	NP(true),
	NP$(true),
	NPS(true),
	NPS$(true),
	NR(true),
	NRS(true),
	OD(true),
	PN,
	PN$,
	PP$,
	PP$$,
	PPL,
	PPLS,
	PPO,
	PPS,
	PPSS,
	QL,
	QLP,
	RB,
	RBR,
	RBT,
	RN,
	RP,
	TL,
	TO,
	UH,
	VB,
	VBD,
	VBG,
	VBZ,
	WDT,
	WP$,
	WPO,
	WPS,
	WQL,
	WRB,
	DOD,
	DOZ,
	PPg,
	NNg,
	VBN,
	NEG,
	NPg,
	NNSg,
	BEM,
	NRg,
	NPSg,
	WPg,
	DTg,
	PPgg,
	APg,
	RBg,
	CDg,
	PNg,
	JJg,
	UNK;
	
	private final boolean m_isNoun;
	
	public boolean isNoun() {
		return m_isNoun;
	}
	
	public boolean isProperNoun() {
		// NPg and NPSg keep the default false flag, so only NP, NP$, NPS and NPS$ count as proper
		// nouns.
		return m_isNoun && name().startsWith("NP");
	}
	
	public boolean isVerb() {
		return !m_isNoun && name().startsWith("VB");
	}
	
	private Brown() {
		this(false);
	}
	
	private Brown(boolean isNoun) {
		m_isNoun = isNoun;
	}
}
