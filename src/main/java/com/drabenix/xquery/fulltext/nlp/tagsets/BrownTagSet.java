/*
 * Exposes Brown as a lazily created TagSet singleton with NN as its default tag; lookups by name
 * fall back to UNK instead of throwing.
 */
package com.drabenix.xquery.fulltext.nlp.tagsets;

public class BrownTagSet extends TagSet<Brown> {
	private final Brown[] m_values = Brown.values();
	private static BrownTagSet INSTANCE;
	
	private BrownTagSet() {
		super(Brown.NN);
	}
	
	@Override
	public String getName() {
		return "brown";
	}
	
	@Override
	public Brown valueOf(int id) {
		// Ids follow enum order: 0 gives ABL, while -1 or size() gives null.
		return id >= 0 && id < m_values.length ? m_values[id] : null;
	}
	
	@Override
	public Brown valueOf(String strId) {
		try {
			return (Brown.valueOf(strId));
		} catch (IllegalArgumentException e) {
			return Brown.UNK;
		} 
	}
	
	/**
	 * Like valueOf(String), but an unknown name is first printed with outchar, tab-separated, to
	 * standard output.
	 */
	public Brown valueOf(String strId, String outchar) {
		try {
			return (Brown.valueOf(strId));
		} catch (IllegalArgumentException e) {
			System.out.println(strId + "\t" + outchar);
			return Brown.UNK;
		} 
	}
	
	@Override
	public int size() {
		return m_values.length;
	}
	
	public static BrownTagSet getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BrownTagSet();
		}
		return INSTANCE;
	}
}
