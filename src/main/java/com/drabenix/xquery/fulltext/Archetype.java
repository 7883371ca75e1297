package com.drabenix.xquery.fulltext;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;

/**
   This class defines the archetype constants used in identifying
   special text archetypes such as 99%, 99.9, .001 and 3-4 etc.  Each
   constant is a single bit so that several archetypes can be combined
   into one archetype mask.
**/
public final class Archetype
{

	/**
	   This constant is used to indicate that any archetype value is
	   acceptable.  This value is defined as -1.
	**/
	public static final int ANY_ARCHETYPE = -1;
	
	/**
	   This constant identifies the percentage archetype.
	**/
	public static final int PERCENTAGE = 1;
	
	/**
	   This constant identifies the integer archetype.
	**/
	public static final int INTEGER = 1 << 1;
	
	/**
	   This constant identifies the decimal archetype.
	**/
	public static final int DECIMAL = 1 << 2;

	/**
	   This constant identifies the decimal/scientific archetype.
	**/
	public static final int DECIMAL_SCIENTIFIC = 1 << 3;
	
	/**
	   This constant identifies the decimal/formatted archetype.
	**/
	public static final int DECIMAL_FORMATTED = 1 << 4;
	
	/**
	   This constant identifies the section-header archetype.
	**/
	public static final int SECTION_HEADER = 1 << 5;
	
	/**
	   This constant identifies the URL archetype.
	**/
	public static final int URL = 1 << 6;
	
	/**
	   This constant identifies the acronym archetype.
	**/
	public static final int ACRONYM = 1 << 7;

	/**
	   This constant identifies the hyphenated archetype.
	**/
	public static final int HYPHENATED = 1 << 8;
	
	/**
	   This constant identifies the date-time archetype.
	**/
	public static final int DATE_TIME = 1 << 9;
	
	/**
	   This constant identifies the date archetype.
	**/
	public static final int DATE = 1 << 10;
	
	/**
	   This constant identifies the time archetype.
	**/
	public static final int TIME = 1 << 11;
	
	/**
	   This constant identifies the hex-integer archetype.
	**/
	public static final int HEX_INTEGER = 1 << 12;
	
	/**
	   This constant identifies the contraction archetype.
	**/
	public static final int CONTRACTION = 1 << 13;

	/**
	   This constant identifies the possessive archetype.
	**/
	public static final int POSSESSIVE = 1 << 14;
	
	/**
	   This constant identifies the professional-term archetype.
	**/
	public static final int PROFESSIONAL_TERM = 1 << 15;
	
	/**
	   This constant identifies the ideographic archetype.
	**/
	public static final int IDEOGRAPHIC = 1 << 16;

	/**
	   This constant identifies the ordinal archetype.
	**/
	public static final int ORDINAL = 1 << 17;

	/**
	 * Returns the labels of the set archetype bits, separated by single spaces, in constant order.
	 * For example, PERCENTAGE | DECIMAL (mask 5) gives "percentage decimal". A mask of 0 gives
	 * NULL_REFERENCE rather than an empty buffer. ANY_ARCHETYPE (-1) sets every bit, so it yields
	 * every label listed below.
	 */
	public static CharArrayReference describe(int archetypeMask)
	{
		CharArrayReference describing;
		if (archetypeMask != 0) {
			UnsyncStringBuffer buffer;
			
			// A new buffer is built on each call, so the returned reference is never shared
			// between calls.
			buffer = new UnsyncStringBuffer();
			describe(buffer, archetypeMask, PERCENTAGE, "percentage");
			describe(buffer, archetypeMask, INTEGER, "integer");
			describe(buffer, archetypeMask, DECIMAL, "decimal");
			describe(buffer, archetypeMask, DECIMAL_SCIENTIFIC, "decimal/scientific");
			describe(buffer, archetypeMask, DECIMAL_FORMATTED, "decimal/formatted");
			describe(buffer, archetypeMask, SECTION_HEADER, "section-header");
			describe(buffer, archetypeMask, URL, "url");
			describe(buffer, archetypeMask, ACRONYM, "acronym");
			describe(buffer, archetypeMask, HYPHENATED, "hyphenated");
			describe(buffer, archetypeMask, DATE_TIME, "date-time");
			describe(buffer, archetypeMask, DATE, "date");
			describe(buffer, archetypeMask, TIME, "time");
			describe(buffer, archetypeMask, HEX_INTEGER, "hex-integer");
			describe(buffer, archetypeMask, CONTRACTION, "contraction");
			describe(buffer, archetypeMask, POSSESSIVE, "possessive");
			describe(buffer, archetypeMask, PROFESSIONAL_TERM, "professional-term");
			describe(buffer, archetypeMask, IDEOGRAPHIC, "ideographic");
			describe(buffer, archetypeMask, ORDINAL, "ordinal");
			describing = buffer;
		} else
			describing = CharArrayReference.NULL_REFERENCE;
		return describing;
	}

	/**
	 * Appends the label only when every bit of archetypeConstant is set in the mask. A space is
	 * added only after an earlier label, so the result has no leading or trailing space.
	 */
	private static void describe(UnsyncStringBuffer toDescribeIn, int archetypeMask, int archetypeConstant, String archetypeLabel)
	{
		if ((archetypeMask & archetypeConstant) == archetypeConstant) {
			if (toDescribeIn.length() > 0)
				toDescribeIn.append(' ');
			toDescribeIn.append(archetypeLabel);
		}
	}
	
	/**
	 * Only holds constants and static helpers, so it is never instantiated.
	 */
	private Archetype()
	{}
}
