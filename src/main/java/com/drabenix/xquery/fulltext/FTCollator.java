package com.drabenix.xquery.fulltext;

/**
	Interface used to defined character- and string-equivalence for
	comparison of words and phrases within a document.  This includes
	comparisons performed with regard to full-text options which may
	or may not be included in the full-text match options, such as case
	sensitivity.
	
	<p/>A collator provides the actual implementation of the character
	and string equivalence using the equals methods provided in this
	interface.  These methods do not relate to equality of specific
	objects but rather equivalence of characters or strings.  The
	interface provides overloaded method signatures for character arrays
	and single characters.
**/
public interface FTCollator
{
	/**
	   This method determines if this object is dynamic.  The object
	   is considered dynamic if its value may vary at run-time depending
	   on other processing that may be occurring.
	   @return
	   		true if this object is dynamic, false otherwise.  In otherwords,
	   		a false result indicates this object has a fixed value during
	   		the processing of a query while a true result indicates that
	   		this object may be referencing a different instance over during
	   		the processing of a query.
	**/
	public boolean isDynamic();
	
	/**
	   	This method provides the identifier for this object.
	   	
	   	<p/>The implementor must take care to ensure the return value of this
	   	method is never one used by other implementations.
	**/
	public String getIdentifier();
	
	/**
	 * The language and stemmer tied to this collator.
	 */
	public FTLanguage getLanguage();
	
	public FTStemmer getStemmer();
	
	/**
	 * Array overloads compare the length1 characters starting at offset1 in text1 with the length2
	 * characters starting at offset2 in text2. They test equivalence under the named options, not
	 * object equality. Each diacritics group offers four case modes: plain, IgnoreCase, LowerCase
	 * and UpperCase.
	 */
	public boolean equalsDiacriticsInsensitive(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	public boolean equalsIgnoreCaseDiacriticsInsensitive(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	public boolean equalsLowerCaseDiacriticsInsensitive(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	public boolean equalsUpperCaseDiacriticsInsensitive(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	
	/**
	 * Diacritics-sensitive group, with the same four case modes and the same range arguments as
	 * the insensitive group above.
	 */
	public boolean equalsDiacriticsSensitive(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	public boolean equalsIgnoreCaseDiacriticsSensitive(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	public boolean equalsLowerCaseDiacriticsSensitive(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	public boolean equalsUpperCaseDiacriticsSensitive(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	
	/**
	 * WithDiacritics group, with the same four case modes and range arguments.
	 */
	public boolean equalsWithDiacritics(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	public boolean equalsIgnoreCaseWithDiacritics(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	public boolean equalsLowerCaseWithDiacritics(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	public boolean equalsUpperCaseWithDiacritics(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	
	/**
	 * WithoutDiacritics group, with the same four case modes and range arguments.
	 */
	public boolean equalsWithoutDiacritics(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	public boolean equalsIgnoreCaseWithoutDiacritics(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	public boolean equalsLowerCaseWithoutDiacritics(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	public boolean equalsUpperCaseWithoutDiacritics(char[] text1, int offset1, int length1, char[] text2, int offset2, int length2);
	

	
	
	/**
	 * Single-character overloads mirror the array overloads name for name. An implementation
	 * should keep each pair consistent, so that comparing one character and comparing a
	 * one-character range agree.
	 */
	public boolean equalsDiacriticsInsensitive(char c1, char c2);
	public boolean equalsIgnoreCaseDiacriticsInsensitive(char c1, char c2);
	public boolean equalsLowerCaseDiacriticsInsensitive(char c1, char c2);
	public boolean equalsUpperCaseDiacriticsInsensitive(char c1, char c2);
	
	public boolean equalsDiacriticsSensitive(char c1, char c2);
	public boolean equalsIgnoreCaseDiacriticsSensitive(char c1, char c2);
	public boolean equalsLowerCaseDiacriticsSensitive(char c1, char c2);
	public boolean equalsUpperCaseDiacriticsSensitive(char c1, char c2);
	
	public boolean equalsWithDiacritics(char c1, char c2);
	public boolean equalsIgnoreCaseWithDiacritics(char c1, char c2);
	public boolean equalsLowerCaseWithDiacritics(char c1, char c2);
	public boolean equalsUpperCaseWithDiacritics(char c1, char c2);
	
	public boolean equalsWithoutDiacritics(char c1, char c2);
	public boolean equalsIgnoreCaseWithoutDiacritics(char c1, char c2);
	public boolean equalsLowerCaseWithoutDiacritics(char c1, char c2);
	public boolean equalsUpperCaseWithoutDiacritics(char c1, char c2);
	
}
