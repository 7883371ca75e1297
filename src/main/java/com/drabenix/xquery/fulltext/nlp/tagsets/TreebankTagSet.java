/*
 * Wraps Treebank as a lazily created TagSet singleton with NN as default. Ids outside 0 to
 * size()-1 give null, and unknown names give UNK rather than an exception.
 */
package com.drabenix.xquery.fulltext.nlp.tagsets;

public class TreebankTagSet extends TagSet<Treebank> {
	private final Treebank[] m_values = Treebank.values();
	private static TreebankTagSet INSTANCE;
	
	private TreebankTagSet() {
		super(Treebank.NN);
	}
	
	@Override
	public String getName() {
		return "treebank";
	}
	
	@Override
	public Treebank valueOf(int id) {
		return id >= 0 && id < m_values.length ? m_values[id] : null;
	}
	
	@Override
	public Treebank valueOf(String strId) {
		try {
			return (Treebank.valueOf(strId));
		} catch (IllegalArgumentException e) {
			return Treebank.UNK;
		} 
	}
	
	/**
	 * Variant that first writes the unrecognized name and outchar, separated by a tab, to standard
	 * output.
	 */
	public Treebank valueOf(String strId, String outchar) {
		try {
			return (Treebank.valueOf(strId));
		} catch (IllegalArgumentException e) {
			System.out.println(strId + "\t" + outchar);
			return Treebank.UNK;
		}
	}
	
	@Override
	public int size() {
		return m_values.length;
	}
	
	public static TreebankTagSet getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TreebankTagSet();
		}
		return INSTANCE;
	}
}
