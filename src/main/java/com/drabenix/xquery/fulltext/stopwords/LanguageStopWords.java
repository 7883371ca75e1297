/*
 * Decides whether a word counts as a stop word by the Unicode script of its first character, not
 * by looking it up in a word list. Each instance holds groups of code point ranges and a
 * complement flag. Both contains overloads pass the characters to isInLanguageSets, which returns
 * true when the first code point falls in any range, and the opposite when the flag is set. The
 * only instances are the static constants built from shared range arrays, so copy, merge and
 * compile have no state to create or change.
 */
package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

import java.util.Iterator;

public class LanguageStopWords implements FTStopWords
{
	/**
	 * URIs naming the multi-script groups; each has a partner below that differs only by a "~"
	 * before the last segment.
	 */
	public final static String EUROPEAN_SET_URI = "xquery:fulltext:stopwords:languages:european";
	public final static String MIDDLE_EASTERN_SET_URI = "xquery:fulltext:stopwords:languages:middle-eastern";
	public final static String INDIC_SET_URI = "xquery:fulltext:stopwords:languages:indic";
	public final static String PHILIPPINE_SET_URI = "xquery:fulltext:stopwords:languages:philippine";
	public final static String SOUTH_EAST_ASIAN_SET_URI = "xquery:fulltext:stopwords:languages:southeast-asian";
	public final static String EAST_ASIAN_SET_URI = "xquery:fulltext:stopwords:languages:east-asian";
	public final static String ANCIENT_SCRIPTS_SET_URI = "xquery:fulltext:stopwords:languages:ancient-scripts";

	/**
	 * A "~" URI names the complement: words whose first character lies outside every range of the
	 * group.
	 */
	public final static String EUROPEAN_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~european";
	public final static String MIDDLE_EASTERN_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~middle-eastern";
	public final static String INDIC_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~indic";
	public final static String PHILIPPINE_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~philippine";
	public final static String SOUTH_EAST_ASIAN_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~southeast-asian";
	public final static String EAST_ASIAN_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~east-asian";
	public final static String ANCIENT_SCRIPTS_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~ancient-scripts";

	/**
	 * URIs for single scripts; each matches a constant instance of the same script name further
	 * down, and the "~" forms below match the complement instances.
	 */
	public final static String LATIN_SET_URI = "xquery:fulltext:stopwords:languages:latin";
	public final static String ARMENIAN_SET_URI = "xquery:fulltext:stopwords:languages:armenian";
	public final static String COPTIC_SET_URI = "xquery:fulltext:stopwords:languages:coptic";
	public final static String CYRILLIC_SET_URI = "xquery:fulltext:stopwords:languages:cyrillic";
	public final static String GREEK_SET_URI = "xquery:fulltext:stopwords:languages:greek";
	public final static String ARABIC_SET_URI ="xquery:fulltext:stopwords:languages:arabic";
	public final static String HEBREW_SET_URI = "xquery:fulltext:stopwords:languages:hebrew";

	public final static String LATIN_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~latin";
	public final static String ARMENIAN_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~armenian";
	public final static String COPTIC_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~coptic";
	public final static String CYRILLIC_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~cyrillic";
	public final static String GREEK_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~greek";
	public final static String ARABIC_SET_COMPLEMENT_URI ="xquery:fulltext:stopwords:languages:~arabic";
	public final static String HEBREW_SET_COMPLEMENT_URI = "xquery:fulltext:stopwords:languages:~hebrew";

	/**
	 * Outer array holds groups, inner arrays hold the ranges. These arrays are shared with other
	 * instances and the static groups, so changing an element here changes every set that uses it.
	 * The field is never reassigned after construction.
	 */
	private UnicodeRange[][] m_languageSpansArray;
	/**
	 * When true, isInLanguageSets flips its answer: a hit in any range gives false and no hit
	 * gives true.
	 */
	private final boolean m_isComplement;

	/**
	 * Private, so the static constants below are the only instances; plain and complement sets
	 * share range arrays and differ only in the flag.
	 */
	private LanguageStopWords(UnicodeRange[][] ranges, boolean isComplement)
	{
		m_languageSpansArray = ranges;
		m_isComplement = isComplement;
	}

	/**
	 * Each array below holds the bounds of one block, low then high, as passed to UnicodeRange;
	 * several groups reuse the same arrays.
	 */
	private static final UnicodeRange[] ARMENIAN_RANGES = 
		new UnicodeRange[] {new UnicodeRange(0x0530, 0x058F)};

	private static final UnicodeRange[] ARMENIAN_LIGATURES_RANGES = 
		new UnicodeRange[] {new UnicodeRange(0xFB13, 0xFB17)};

	private static final UnicodeRange[] COPTIC_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x2C80, 0x2CFF)};

	/**
	 * Same bounds as GREEK_RANGES, so a character in the Greek block counts as both Coptic and
	 * Greek. A word starting with 0x03B1 is contained in COPTIC and in GREEK, and in neither
	 * complement.
	 */
	private static final UnicodeRange[] COPTIC_IN_GREEK_BLOCK_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0370, 0x03FF)};

	private static final UnicodeRange[] CYRILLIC_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0400, 0x04FF)};

	private static final UnicodeRange[] CYRILLIC_SUPPLEMENTARY_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0500, 0x0513)};

	private static final UnicodeRange[] GEORGIAN_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x10A0, 0x10FF)};

	private static final UnicodeRange[] GEORGIAN_SUPPLEMENT_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x2D00, 0x2D2F)};

	private static final UnicodeRange[] GREEK_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0370, 0x03FF)};

	private static final UnicodeRange[] GREEK_EXTENDED =
		new UnicodeRange[] {new UnicodeRange(0x1F00, 0x1FFF)};

	/**
	 * Three spans, not the whole 0x00-0x7F block: digits 0x30-0x39, capitals 0x41-0x5A and small
	 * letters 0x61-0x7A. Space and punctuation are left out, so a word starting with '-' (0x2D) is
	 * not in LATIN but is in LATIN_COMPLEMENT.
	 */
	private static final UnicodeRange[] BASIC_LATIN_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0030, 0x0039), new UnicodeRange(0x0041, 0x005A), new UnicodeRange(0x0061, 0x007A)};
	
	private static final UnicodeRange[] LATIN_1_SUPPLEMENT_RANGES = 
		new UnicodeRange[] {new UnicodeRange(0x00C0, 0x00FF)};

	private static final UnicodeRange[] LATIN_EXTENDED_A_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0100, 0x017F)};

	private static final UnicodeRange[] LATIN_EXTENDED_B_RANGES = 
		new UnicodeRange[] {new UnicodeRange(0x0180, 0x024F)};

	private static final UnicodeRange[] LATIN_EXTENDED_C_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x2C60, 0x2C7F)};

	private static final UnicodeRange[] LATIN_EXTENDED_D_RANGES =
		new UnicodeRange[] {new UnicodeRange(0xA720, 0xA721)};

	private static final UnicodeRange[] LATIN_EXTENDED_ADDITIONAL_RANGES = 
		new UnicodeRange[] {new UnicodeRange(0x1E00, 0x1EFF)};

	private static final UnicodeRange[] LATIN_LIGATURES_RANGES =
		new UnicodeRange[] {new UnicodeRange(0xFB00, 0xFB06)};

	private static final UnicodeRange[] LATIN_HALFWIDTH_FULLWIDTH_RANGES =
		new UnicodeRange[] {new UnicodeRange(0xFF41, 0xFF5E)};

	private static final UnicodeRange[] LATIN_SMALL_FORM_VARIANTS_RANGES =
		new UnicodeRange[] {new UnicodeRange(0xFE50, 0xFE6F)};

	private static final UnicodeRange[] ARABIC_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0600, 0x06FF)};

	private static final UnicodeRange[] ARABIC_SUPPLEMENT_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0750, 0x077F)};

	private static final UnicodeRange[] ARABIC_PRESENTATION_FORMS_A_RANGES =
		new UnicodeRange[] {new UnicodeRange(0xFB50, 0xFDFF)};

	private static final UnicodeRange[] ARABIC_PRESENTATION_FORMS_B_RANGES =
		new UnicodeRange[] {new UnicodeRange(0xFE70, 0xFEFF)};

	private static final UnicodeRange[] HEBREW_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0590, 0x05FF)};

	private static final UnicodeRange[] HEBREW_PRESENTATION_FORMS_RANGES =
		new UnicodeRange[] {new UnicodeRange(0xFB1D, 0xFB4F)};

	private static final UnicodeRange[] BENGALI_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0980, 0x09FF)};

	private static final UnicodeRange[] TAMIL_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0B80, 0x0BFF)};

	private static final UnicodeRange[] TELUGU_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0C00, 0x0C7F)};

	private static final UnicodeRange[] TAGALOG_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x1700, 0x171F)};

	private static final UnicodeRange[] THAI_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x0E00, 0x0E7F)};

	private static final UnicodeRange[] UNIFIED_CJK_IDEOGRAPHS_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x4E00, 0x9FBF)};

	private static final UnicodeRange[] CJK_IDEOGRAPHS_EXTENSIONS_A_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x3400, 0x4DBF)};

	/**
	 * This range and the compatibility supplement and Gothic ranges lie above 0xFFFF. They can
	 * only match because the first code point is read as a full code point; a single char never
	 * exceeds 0xFFFF.
	 */
	private static final UnicodeRange[] CJK_IDEOGRAPHS_EXTENSIONS_B_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x20000, 0x2A6DF)};

	private static final UnicodeRange[] CJK_COMPATIBILITY_IDEOGRAPHS_RANGES =
		new UnicodeRange[] {new UnicodeRange(0xF900, 0xFAFF)};

	private static final UnicodeRange[] CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x2F800, 0x2FA1F)};

	private static final UnicodeRange[] KANBUN_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x3190, 0x319F)};

	private static final UnicodeRange[] CJK_RADICAL_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x2E80, 0x2EFF)};

	private static final UnicodeRange[] KANGXI_RADICAL_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x2F00, 0x2FDF)};

	private static final UnicodeRange[] CJK_STROKES_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x31C0, 0x31EF)};

	private static final UnicodeRange[] IDEOGRAPHIC_DESCRIPTION_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x2FF0, 0x2FFF)};

	/**
	 * These bounds lie inside HANGUL_COMPATIBLITY_JAMO_RANGES (0x3100-0x318F). Both are in the
	 * east Asian group, so a character there matches whichever comes first, with the same result.
	 */
	private static final UnicodeRange[] BOPOMOFO_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x3100, 0x312F)};

	private static final UnicodeRange[] BOPOMOFO_EXTENDED_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x31A0, 0x31BF)};

	private static final UnicodeRange[] HIRAGANA_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x3040, 0x309F)};

	private static final UnicodeRange[] KATAKANA_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x30A0, 0x30FF)};

	private static final UnicodeRange[] KATAKANA_PHONETIC_EXTENSION_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x31F0, 0x31FF)};

	private static final UnicodeRange[] KATAKANA_HALFWIDTH_FULLWIDTH_RANGES =
		new UnicodeRange[] {new UnicodeRange(0xFF65, 0xFF9F)};

	private static final UnicodeRange[] HANGUL_RANGES =
		new UnicodeRange[] {new UnicodeRange(0xAC00, 0xD7AF)};

	private static final UnicodeRange[] HANGUL_JAMO_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x1100, 0x11FF)};

	private static final UnicodeRange[] HANGUL_COMPATIBLITY_JAMO_RANGES =
		new UnicodeRange[] {new UnicodeRange(0x3100, 0x318F)};

	private static final UnicodeRange[] HALFWIDTH_JAMO_RANGES =
		new UnicodeRange[] {new UnicodeRange(0xFFA0, 0xFFDC)};

	private static final UnicodeRange[] GOTHIC = 
		new UnicodeRange[] {new UnicodeRange(0x10330, 0x1034F)};

	/**
	 * Combines the Armenian, Coptic, Cyrillic, Georgian, Greek and Latin arrays. Georgian has no
	 * single-script instance of its own. The Greek block appears twice, through the Coptic and
	 * Greek arrays, which only adds one redundant check before a match.
	 */
	private static final UnicodeRange[][] EUROPEAN_ALPHABETS_RANGES =
		new UnicodeRange[][] 
		{
			ARMENIAN_RANGES,
			ARMENIAN_LIGATURES_RANGES,
			COPTIC_RANGES,
			COPTIC_IN_GREEK_BLOCK_RANGES,
			CYRILLIC_RANGES,
			CYRILLIC_SUPPLEMENTARY_RANGES,
			GEORGIAN_RANGES,
			GEORGIAN_SUPPLEMENT_RANGES,
			GREEK_RANGES,
			GREEK_EXTENDED,
			BASIC_LATIN_RANGES,
			LATIN_1_SUPPLEMENT_RANGES,
			LATIN_EXTENDED_A_RANGES,
			LATIN_EXTENDED_B_RANGES,
			LATIN_EXTENDED_C_RANGES,
			LATIN_EXTENDED_D_RANGES,
			LATIN_EXTENDED_ADDITIONAL_RANGES,
			LATIN_LIGATURES_RANGES,
			LATIN_HALFWIDTH_FULLWIDTH_RANGES,
			LATIN_SMALL_FORM_VARIANTS_RANGES
		};
		
	/**
	 * Per-script groups reuse the same inner arrays as the regional groups, so editing a block's
	 * bounds changes both the script set and its region.
	 */
	private static final UnicodeRange[][] ARMENIAN_ALL_RANGES =
		new UnicodeRange[][] 
		{
			ARMENIAN_RANGES,
			ARMENIAN_LIGATURES_RANGES
		};

	private static final UnicodeRange[][] COPTIC_ALL_RANGES =
		new UnicodeRange[][] 
		{
			COPTIC_RANGES,
			COPTIC_IN_GREEK_BLOCK_RANGES
		};

	private static final UnicodeRange[][] CYRILLIC_ALL_RANGES =
		new UnicodeRange[][] 
		{
			CYRILLIC_RANGES,
			CYRILLIC_SUPPLEMENTARY_RANGES
		};

	private static final UnicodeRange[][] GREEK_ALL_RANGES =
		new UnicodeRange[][] 
		{
			GREEK_RANGES,
			GREEK_EXTENDED
		};

	private static final UnicodeRange[][] LATIN_ALL_RANGES =
		new UnicodeRange[][] 
		{
			BASIC_LATIN_RANGES,
			LATIN_1_SUPPLEMENT_RANGES,
			LATIN_EXTENDED_A_RANGES,
			LATIN_EXTENDED_B_RANGES,
			LATIN_EXTENDED_C_RANGES,
			LATIN_EXTENDED_D_RANGES,
			LATIN_EXTENDED_ADDITIONAL_RANGES,
			LATIN_LIGATURES_RANGES,
			LATIN_HALFWIDTH_FULLWIDTH_RANGES,
			LATIN_SMALL_FORM_VARIANTS_RANGES
		};

	/**
	 * Union of the Arabic and Hebrew arrays listed separately below, so MIDDLE_EASTERN_SCRIPTS
	 * contains exactly what ARABIC or HEBREW contains.
	 */
	private static final UnicodeRange[][] MIDDLE_EASTERN_SCRIPTS_RANGES =
		new UnicodeRange[][] 
		{
			ARABIC_RANGES,
			ARABIC_SUPPLEMENT_RANGES,
			ARABIC_PRESENTATION_FORMS_A_RANGES,
			ARABIC_PRESENTATION_FORMS_B_RANGES,
			HEBREW_RANGES,
			HEBREW_PRESENTATION_FORMS_RANGES
		};

	private static final UnicodeRange[][] ARABIC_ALL_RANGES =
		new UnicodeRange[][] 
		{
			ARABIC_RANGES,
			ARABIC_SUPPLEMENT_RANGES,
			ARABIC_PRESENTATION_FORMS_A_RANGES,
			ARABIC_PRESENTATION_FORMS_B_RANGES
		};

	private static final UnicodeRange[][] HEBREW_ALL_RANGES =
		new UnicodeRange[][] 
		{
			HEBREW_RANGES,
			HEBREW_PRESENTATION_FORMS_RANGES
		};

	/**
	 * Only three Indic blocks are listed; a word starting in any other Indic block is outside this
	 * set and inside its complement.
	 */
	private static final UnicodeRange[][] INDIC_SCRIPTS_RANGES =
		new UnicodeRange[][] 
		{
			BENGALI_RANGES,
			TAMIL_RANGES,
			TELUGU_RANGES
		};

	private static final UnicodeRange[][] PHILIPPINE_SCRIPTS_RANGES =
		new UnicodeRange[][] 
		{
			TAGALOG_RANGES
		};

	private static final UnicodeRange[][] SOUTHEAST_ASIAN_RANGES =
		new UnicodeRange[][] 
		{
			THAI_RANGES
		};

	private static final UnicodeRange[][] EAST_ASIAN_SCRIPTS_RANGES =
		new UnicodeRange[][] 
		{
			UNIFIED_CJK_IDEOGRAPHS_RANGES,
			CJK_IDEOGRAPHS_EXTENSIONS_A_RANGES,
			CJK_IDEOGRAPHS_EXTENSIONS_B_RANGES,
			CJK_COMPATIBILITY_IDEOGRAPHS_RANGES,
			CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT_RANGES,
			KANBUN_RANGES,
			CJK_RADICAL_RANGES,
			KANGXI_RADICAL_RANGES,
			CJK_STROKES_RANGES,
			IDEOGRAPHIC_DESCRIPTION_RANGES,
			BOPOMOFO_RANGES,
			BOPOMOFO_EXTENDED_RANGES,
			HIRAGANA_RANGES,
			KATAKANA_RANGES,
			KATAKANA_PHONETIC_EXTENSION_RANGES,
			KATAKANA_HALFWIDTH_FULLWIDTH_RANGES,
			HANGUL_RANGES,
			HANGUL_JAMO_RANGES,
			HANGUL_COMPATIBLITY_JAMO_RANGES,
			HALFWIDTH_JAMO_RANGES
		};

	private static final UnicodeRange[][] OTHER_ANCIENT_SCRIPTS_RANGES =
		new UnicodeRange[][] 
		{
			GOTHIC
		};

	/**
	 * Static fields initialise in textual order, so these instances must stay below the range
	 * arrays they reference; moving one above would hand the constructor a null array.
	 */
	public static final LanguageStopWords EUROPEAN_ALPHABETS = 
		new LanguageStopWords(EUROPEAN_ALPHABETS_RANGES, false);

	public static final LanguageStopWords MIDDLE_EASTERN_SCRIPTS =
		new LanguageStopWords(MIDDLE_EASTERN_SCRIPTS_RANGES, false);

	public static final LanguageStopWords INDIC_SCRIPTS =
		new LanguageStopWords(INDIC_SCRIPTS_RANGES, false);

	public static final LanguageStopWords PHILIPPINE_SCRIPTS =
		new LanguageStopWords(PHILIPPINE_SCRIPTS_RANGES, false);

	public static final LanguageStopWords SOUTHEAST_ASIAN =
		new LanguageStopWords(SOUTHEAST_ASIAN_RANGES, false);

	public static final LanguageStopWords EAST_ASIAN =
		new LanguageStopWords(EAST_ASIAN_SCRIPTS_RANGES, false);

	public static final LanguageStopWords OTHER_ANCIENT_SCRIPTS =
		new LanguageStopWords(OTHER_ANCIENT_SCRIPTS_RANGES, false);

	/**
	 * Complement instances reuse the plain groups unchanged, and only the flag passed to the
	 * constructor differs.
	 */
	public static final LanguageStopWords EUROPEAN_ALPHABETS_COMPLEMENT =
		new LanguageStopWords(EUROPEAN_ALPHABETS_RANGES, true);

	public static final LanguageStopWords MIDDLE_EASTERN_SCRIPTS_COMPLEMENT =
		new LanguageStopWords(MIDDLE_EASTERN_SCRIPTS_RANGES, true);

	public static final LanguageStopWords INDIC_SCRIPTS_COMPLEMENT =
		new LanguageStopWords(INDIC_SCRIPTS_RANGES, true);

	public static final LanguageStopWords PHILIPPINE_SCRIPTS_COMPLEMENT =
		new LanguageStopWords(PHILIPPINE_SCRIPTS_RANGES, true);

	public static final LanguageStopWords SOUTHEAST_ASIAN_COMPLEMENT =
		new LanguageStopWords(SOUTHEAST_ASIAN_RANGES, true);

	public static final LanguageStopWords EAST_ASIAN_COMPLEMENT =
		new LanguageStopWords(EAST_ASIAN_SCRIPTS_RANGES, true);

	public static final LanguageStopWords OTHER_ANCIENT_SCRIPTS_COMPLEMENT =
		new LanguageStopWords(OTHER_ANCIENT_SCRIPTS_RANGES, true);

	/**
	 * Single-script sets; COPTIC and GREEK overlap on the Greek block, as noted at the Coptic
	 * range.
	 */
	public static final LanguageStopWords ARMENIAN =
		new LanguageStopWords(ARMENIAN_ALL_RANGES, false);

	public static final LanguageStopWords COPTIC =
		new LanguageStopWords(COPTIC_ALL_RANGES, false);

	public static final LanguageStopWords CYRILLIC =
		new LanguageStopWords(CYRILLIC_ALL_RANGES, false);

	public static final LanguageStopWords GREEK =
		new LanguageStopWords(GREEK_ALL_RANGES, false);

	public static final LanguageStopWords LATIN = 
		new LanguageStopWords(LATIN_ALL_RANGES, false);

	public static final LanguageStopWords ARABIC =
		new LanguageStopWords(ARABIC_ALL_RANGES, false);

	public static final LanguageStopWords HEBREW =
		new LanguageStopWords(HEBREW_ALL_RANGES, false);

	public static final LanguageStopWords ARMENIAN_COMPLEMENT =
		new LanguageStopWords(ARMENIAN_ALL_RANGES, true);

	public static final LanguageStopWords COPTIC_COMPLEMENT =
		new LanguageStopWords(COPTIC_ALL_RANGES, true);

	public static final LanguageStopWords CYRILLIC_COMPLEMENT =
		new LanguageStopWords(CYRILLIC_ALL_RANGES, true);

	public static final LanguageStopWords GREEK_COMPLEMENT =
		new LanguageStopWords(GREEK_ALL_RANGES, true);

	public static final LanguageStopWords LATIN_COMPLEMENT = 
		new LanguageStopWords(LATIN_ALL_RANGES, true);

	public static final LanguageStopWords ARABIC_COMPLEMENT =
		new LanguageStopWords(ARABIC_ALL_RANGES, true);

	public static final LanguageStopWords HEBREW_COMPLEMENT =
		new LanguageStopWords(HEBREW_ALL_RANGES, true);

	/**
	 * Prints, in order, true, false, false, true. The 'h' of "hello" is 0x68, inside 0x61-0x7A, so
	 * LATIN matches and its complement does not. No East Asian range holds 0x68, so EAST_ASIAN
	 * misses and its complement matches. The comparator argument is null, which neither contains
	 * overload reads.
	 */
	public static void main(String[] args)
	{
		System.out.println(LATIN.contains(null, new CharString("hello")));
		System.out.println(LATIN_COMPLEMENT.contains(null, new CharString("hello")));
		System.out.println(EAST_ASIAN.contains(null, new CharString("hello")));
		System.out.println(EAST_ASIAN_COMPLEMENT.contains(null, new CharString("hello")));
	}

	/**
	 * The answer depends only on the word's first code point and fixed ranges, with nothing that
	 * varies between evaluations.
	 */
	public boolean isDynamic()
	{
		return false;
	}
	
	/**
	 * Tests the characters from getBasis; the comparator is ignored, so its settings cannot change
	 * the outcome.
	 */
	public boolean contains(FTComparator ftmc, Word word)
	{	
		return isInLanguageSets(word.getBasis());
	}

	/**
	 * Same test on a raw character reference; the word must be non-empty, as asserted in
	 * isInLanguageSets.
	 */
	public boolean contains(FTComparator ftmc, CharArrayReference word)
	{
		return isInLanguageSets(word);
	}

	/**
	 * Returns the argument as is and ignores destructive and the comparator, so the result of a
	 * merge carries none of this set's script test.
	 */
	public FTStopWords merge(FTStopWords stop, FTComparator ftmc, boolean destructive)
	{
		return stop;
	}

	/**
	 * The set is defined by code point ranges, so there is no finite list of words to iterate; any
	 * call throws.
	 */
	public Iterator words()
	{
		throw new UnsupportedOperationException("merge() not supported.");
	}

	/**
	 * Returns the same shared instance; the object has no state that changes after construction,
	 * so no separate copy is made.
	 */
	public FTStopWords copy()
	{
		return this;
	}

	/**
	 * Nothing to prepare: the ranges are fixed at class initialisation and the comparator plays no
	 * part in matching.
	 */
	public void compile(QueryRuntime runtime, FTComparator ftmc) throws TLException  {}

	// Only the first character of the word decides which script it belongs to.
	private boolean isInLanguageSets(CharArrayReference word)
	{
		// The assertions only run when enabled. Without them, a null or empty word reaches
		// codePointAt, which needs a character at index 0.
		assert word != null;
		assert word.length() > 0;
		// The full code point is tested, joining a leading surrogate pair.
		int c = Character.codePointAt(word, 0);
		// Scans groups in order and stops at the first hit. Order cannot change the answer,
		// because every hit returns the same value; it only affects how many ranges are checked.
		for (int i = 0; i < m_languageSpansArray.length; ++i)
		{
			UnicodeRange[] current = m_languageSpansArray[i];
			for (int j = 0; j < current.length; ++j)
			{
				if (current[j].inRange(c))
				{
					// First hit settles it: with the flag false, 'h' under LATIN returns true;
					// with the flag true, as in LATIN_COMPLEMENT, the same word returns false.
					return ! m_isComplement;
				}
			}
		}
		// Reached only when no range matched. For example, '-' (0x2D) under LATIN gives false and
		// under LATIN_COMPLEMENT gives true.
		return m_isComplement;
	}
}
