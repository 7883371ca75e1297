package com.drabenix.xquery.fulltext;

/**
 *  Enumeration of the Any All options
 */

public enum FTAnyAllOption {

	/**
	 * Any 
	 */
	ANY(0), 
	
	/**
	 * All
	 */
	ALL(1), 
	
    /**
     * Phrase
     */
     PHRASE(2),

    /**
     * Any Word
     */
    ANY_WORD(3), 
    
    /**
     * All words
     */
    ALL_WORDS(4),
    
    /**
     * Any/All option unspecified
     */
    UNSPECIFIED(5);
    
	/**
     * returns enum based on value
	 * @param anyAllOption
	 * @return UNSPECIFIED for null, the matching option, or null if
	 *     the value is not recognized
	 */
	public static FTAnyAllOption getInstance(String anyAllOption) {
		// Matching is exact and case-sensitive. Null gives UNSPECIFIED and an unrecognised string
		// gives null. Both "all word" and "all words" map to ALL_WORDS.
		FTAnyAllOption option = null;
		
		if(null == anyAllOption) {
			option = FTAnyAllOption.UNSPECIFIED;
		} else if (anyAllOption.equals("all")) {
			option = FTAnyAllOption.ALL;
		} else if (anyAllOption.equals("phrase")) {
			option = FTAnyAllOption.PHRASE;
		} else if (anyAllOption.equals("any word")) {
			option = FTAnyAllOption.ANY_WORD;
		} else if (anyAllOption.equals("all word") ||
				   anyAllOption.equals("all words")) {
			option = FTAnyAllOption.ALL_WORDS;
		} else if (anyAllOption.equals("any")) {
			option = FTAnyAllOption.ANY;
		}
		return option;
	}

	/**
	 * returns enum based on value
	 * @param anyAllValue
	 * @return the matching option, or null if the value is not recognized
	 */
	public static FTAnyAllOption getInstance(int anyAllValue) {
		// Inverse of getConstant. Any value outside 0 to 5 gives null.
		FTAnyAllOption option = null;
		
		switch(anyAllValue) {
		case 0:
			option = FTAnyAllOption.ANY;
			break;
		case 1:
			option = FTAnyAllOption.ALL;
			break;
		case 2:
			option = FTAnyAllOption.PHRASE;
			break;
		case 3:
			option = FTAnyAllOption.ANY_WORD;
			break;
		case 4:
			option = FTAnyAllOption.ALL_WORDS;
			break;
		case 5:
			option = FTAnyAllOption.UNSPECIFIED;
			break;
		}
		return option;
	}
	
	/**
	 * get constant representing the instance
	 */
	public final int getConstant() {
		return m_constant;
	}
	
	/**
	 * Each constant passed here must stay equal to its case in getInstance(int).
	 */
	private FTAnyAllOption(int constant)
	{
		m_constant = constant;
	}
	private final int m_constant;
}
