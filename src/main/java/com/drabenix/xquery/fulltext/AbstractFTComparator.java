/*
 * Defines full-text comparators that decide whether characters and character ranges match under
 * one case option and one diacritics option. The abstract base stores an optional unique ID and an
 * FTCollator. On top of two abstract primitives, single-character equality and range equality, it
 * builds range equality over CharArrayReference, prefix, suffix and substring search, and word
 * normalization. Sixteen final nested subclasses, one for each pairing of four case options with
 * four diacritics options, implement those primitives by delegating to the collator method named
 * for that pairing. Each reports its pairing through getCaseOption and getDiacriticsOption.
 * forCustomComparison layers stemming and wildcard wrappers over a comparator when they are
 * requested.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharacterClasses;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.common.Trie;
import com.drabenix.xquery.fulltext.stemming.StemmingComparator;
import com.drabenix.xquery.fulltext.wildcard.WildcardComparator;

/**
 * Subclasses supply only the two equals primitives and the option getters. Every search helper
 * here funnels into the range equals, so a subclass's notion of equality applies uniformly to
 * startsWith, endsWith and contains.
 */
public abstract class AbstractFTComparator implements FTComparator
{
	
	/**
	 * Identifier supplied at construction; -1 when built through either constructor that takes no
	 * ID. It is not consulted by equals(FTComparator).
	 */
	private final int m_uniqueId;
	/**
	 * Shared with every nested subclass, each of which delegates its comparisons to it. It is null
	 * only when the no-argument constructor is used. isDynamic, getIdentifier, getLanguage,
	 * getStemmer, equals(FTComparator) and all subclass comparisons dereference it, so they
	 * require a comparator built with a collator.
	 */
	protected final FTCollator m_ftCollator;
	

	/**
	 * Creates a comparator without a collator and with no unique ID.
	 * 	
	 */
	protected AbstractFTComparator()
	{
		// -1 is the same sentinel the collator-only constructor passes, so getUniqueId returns -1
		// for any comparator built without an explicit ID.
		this(-1, null);
	}

	protected AbstractFTComparator(FTCollator ftCollator)
	{
		this(-1, ftCollator);
	}
	
	protected AbstractFTComparator(int uniqueId, FTCollator ftCollator)
	{
		this.m_uniqueId = uniqueId;
		this.m_ftCollator = ftCollator;
	}


	public final boolean isDynamic()
	{
		return m_ftCollator.isDynamic();
	}

	public final int getUniqueId()
	{
		return m_uniqueId;
	}

	public final String getIdentifier()
	{
		return m_ftCollator.getIdentifier();
	}

	/**
	 * Overloads rather than overrides Object.equals, so hash-based collections do not call it.
	 * Equality requires identical runtime classes and equal collators; the unique ID is ignored.
	 * For example, a lower-case and an upper-case comparator over the same collator are not equal.
	 */
	public final boolean equals(FTComparator that)
	{
		return this.getClass() == that.getClass() && m_ftCollator.equals(that.getCollator());
	}

	/**
	 * Compares the words' original basis text, not any cached normalized form, so the subclass's
	 * case and diacritics rules decide the outcome.
	 */
	public boolean equals(Word word1, Word word2)
	{
		return this.equals(word1.getBasis(), word2.getBasis());
	}

	public boolean equals(CharArrayReference ref1, CharArrayReference ref2)
	{
		return equals(ref1.getArray(), ref1.getOffset(), ref1.getLength(), ref2.getArray(), ref2.getOffset(), ref2.getLength());
	}

	/**
	 * After the length guard, only the first referenceLength characters of word are compared
	 * against the whole reference. For example, word "Tables" (6) and reference "tab" (3) compare
	 * word positions 0 to 2 with "tab", which is true under a case-insensitive comparator. The
	 * guard keeps the range from running past the word.
	 */
	public final boolean startsWith(CharArrayReference word, CharArrayReference reference)
	{
		final int wordLength = word.length(), referenceLength = reference.length();
		return wordLength >= referenceLength && equals(word.getArray(), word.getOffset(), referenceLength, reference.getArray(), reference.getOffset(), referenceLength);		
	}

	/**
	 * Aligns the reference with the word's tail: for word length 7 and reference length 3, the
	 * comparison starts at the word's offset plus 4. The length guard keeps that start from
	 * falling before the word.
	 */
	public final boolean endsWith(CharArrayReference word, CharArrayReference reference)
	{
		final int wordLength = word.length(), referenceLength = reference.length();
		return wordLength >= referenceLength && equals(word.getArray(), word.getOffset() + wordLength  - referenceLength, referenceLength, reference.getArray(), reference.getOffset(), referenceLength);		
	}

	public final FTCollator getCollator()
	{
		return m_ftCollator;
	}
	
	public final FTLanguage getLanguage()
	{
		return m_ftCollator.getLanguage();
	}
	
	public FTStemmer getStemmer()
	{
		return m_ftCollator.getStemmer();
	}
	
	/**
	 * Lower-cases the word and strips its diacritics; a copy is made only when some character changes.
	 */
	public final void normalize(Word word)
	{
		// Computes the normalized form only once per Word; a later call finds it already set and
		// does nothing. The transform is the same lower-case-and-strip-diacritics pass for every
		// subclass, whatever case or diacritics option the comparator reports.
		if(word.getNormalized() == null)
		{
			final CharArrayReference basis = word.getBasis();			
			final char[] baseArray = basis.getArray();
			final int baseOffset = basis.getOffset();			
			final int length = basis.length();
			
			// offset is the first index not yet copied into array, and each changed character
			// flushes the unchanged run before it. For example, with basis "aBcD": at i=1, "a" is
			// copied, array[1] becomes 'b' and offset becomes 2. At i=3, "c" is copied, array[3]
			// becomes 'd' and offset becomes 4. The copy after the loop then moves 0 characters,
			// giving "abcd".
			int offset = 0;
			char[] array = null;
			
			for(int i = 0; i < length; i++)
			{				
				final char ch = basis.charAt(i);
				final char nch = CharacterClasses.toLowerCase(FTUtility.normalizeDiacritic(ch));
				
				if(ch == nch) 
					continue;
				
				// Allocated lazily on the first changed character, so an unchanged word costs no
				// allocation.
				if(array == null)
					array = new char[length];

				if(i - offset > 0) 
					System.arraycopy(baseArray, baseOffset + offset, array, offset, i - offset);
								
				offset = i + 1;				
				array[i] = nch;
			}
			
			final CharArrayReference normalized;
			
			// No character changed, so the normalized form is the basis reference itself, not a
			// copy.
			if(array == null)
				normalized = basis;
			else
			{
				// Copies the unchanged tail after the last changed character; this moves zero
				// characters when the last one changed.
				System.arraycopy(baseArray, baseOffset + offset, array, offset, length - offset);
				normalized = new CharArraySequence(array);
			}	

			word.setNormalized(normalized);			
		}
	}


	/**
	 * Each nested subclass returns the FTMatchOptions case constant that matches the collator
	 * methods it calls.
	 */
	public abstract int getCaseOption();

	public abstract int getDiacriticsOption();



	/**
	 * Range equality primitive behind equals(CharArrayReference, CharArrayReference), startsWith,
	 * endsWith and the tail check in contains. Each nested subclass delegates it to one collator
	 * method.
	 */
	public abstract boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength);
	
	/**
	 * Single-character primitive that contains uses to test a candidate lead character before the
	 * costlier range comparison.
	 */
	public abstract boolean equals(char left, char right);

	
	
	/**
	 * Returns this unchanged when neither flag is set. Stemming is applied first, so when both are
	 * requested the wildcard comparator is outermost and wraps the stemming one.
	 */
	public FTComparator forCustomComparison(boolean withStemming, boolean withWildcards)
	{
		FTComparator ftComparator = this;
		if(withStemming) ftComparator = new StemmingComparator(ftComparator);
		if(withWildcards) ftComparator = new WildcardComparator(ftComparator);
		return ftComparator;
	}


	/**
	 * A plain comparator reports neither feature; none of the subclasses in this file override
	 * these getters, so they return false for all of them.
	 */
	public boolean isWithWildcards()
	{
		return false;
	}

	public boolean isWithStemming()
	{
		return false;
	}
	
	
	
	/**
	 * Finds the first position at or after offset, counted from the word's start, where reference
	 * occurs. It returns that position as an absolute index into the word's backing array, or -1.
	 * For example, take a word at array offset 10 with length 8, a reference of length 3 and
	 * offset 0: the last start tried is 10+8-3=15, and a match at the word's third character
	 * returns 12, not 2.
	 */
	public final int contains(CharArrayReference word, CharArrayReference reference, int offset)
	{
		final int wordLength = word.length(), referenceLength = reference.length();
		if (wordLength - offset < referenceLength) return -1;
		
		final char[] wordArray = word.getArray();
		final char[] referenceArray = reference.getArray();
		
		final int wordOffset = word.getOffset();				
		final int referenceOffset = reference.getOffset();

		final int match = wordOffset + wordLength - referenceLength;
		
		// The reference's first character is read unconditionally, so the reference is expected to
		// hold at least one character. Testing it first with the single-character equals filters
		// most positions cheaply.
		final char referenceLead = referenceArray[referenceOffset];		
		final int referenceTail = referenceLength - 1,
		referenceTailOffset = referenceOffset + 1;

		for (int idx = wordOffset + offset; idx <= match; idx++)
			if (equals(wordArray[idx], referenceLead) && equals(wordArray, idx + 1, referenceTail, referenceArray, referenceTailOffset, referenceTail))
				return idx;
			
		
		return -1;		
	}

	
	
	
	
	/**
	 * Runs the trie over the word's basis text from the given state and reports whether the result
	 * matches; the normalized form is not used here.
	 */
	public boolean matches(Trie trie, Word word, Trie.State state)
	{
		return trie.match(word.getBasis(), state).matches();
	}
	
	
	




	/**
	 * Pairs UPPER_CASE with WITHOUT_DIACRITICS and leaves both comparisons entirely to the
	 * collator. Its normalize(char) returns its input, so it adds no mapping of its own.
	 */
	public static final class UpperCaseFTComparatorWithoutDiacritics extends AbstractFTComparator
	{

		public UpperCaseFTComparatorWithoutDiacritics(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		public UpperCaseFTComparatorWithoutDiacritics(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}
		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsUpperCaseWithoutDiacritics(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsUpperCaseWithoutDiacritics(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.UPPER_CASE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.WITHOUT_DIACRITICS;
		}
		
		public char normalize(char ch)
		{
			return ch;
		}
	}


	/**
	 * Same structure as the upper-case variant, but bound to the collator's lower-case,
	 * without-diacritics methods; normalize(char) again adds no mapping of its own.
	 */
	public static final class LowerCaseFTComparatorWithoutDiacritics extends AbstractFTComparator
	{

		public LowerCaseFTComparatorWithoutDiacritics(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		public LowerCaseFTComparatorWithoutDiacritics(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}
		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsLowerCaseWithoutDiacritics(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsLowerCaseWithoutDiacritics(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.LOWER_CASE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.WITHOUT_DIACRITICS;
		}
		
		public char normalize(char ch)
		{
			return ch;
		}
	}



	/**
	 * Case-insensitive comparison without diacritics, delegating to
	 * equalsIgnoreCaseWithoutDiacritics. Its normalize(char) returns its input, whereas the other
	 * three case-insensitive variants lower-case.
	 */
	public static final class CaseInsensitiveFTComparatorWithoutDiacritics extends AbstractFTComparator
	{

		public CaseInsensitiveFTComparatorWithoutDiacritics(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		public CaseInsensitiveFTComparatorWithoutDiacritics(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}
		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsIgnoreCaseWithoutDiacritics(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsIgnoreCaseWithoutDiacritics(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.CASE_INSENSITIVE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.WITHOUT_DIACRITICS;
		}
		
		public char normalize(char ch)
		{
			return ch;
		}
	}


	/**
	 * Case-sensitive, without diacritics: every comparison goes through the collator's
	 * equalsWithoutDiacritics methods, and normalize(char) is the identity.
	 */
	public static final class CaseSensitiveFTComparatorWithoutDiacritics extends AbstractFTComparator
	{		

		public CaseSensitiveFTComparatorWithoutDiacritics(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		
		public CaseSensitiveFTComparatorWithoutDiacritics(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}

	
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsWithoutDiacritics(left, right);
		}

		
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsWithoutDiacritics(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		
		public final int getCaseOption()
		{	
			return FTMatchOptions.CASE_SENSITIVE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.WITHOUT_DIACRITICS;
		}

		public char normalize(char ch)
		{
			return ch;
		}
		
	}



	/**
	 * Upper-case option with WITH_DIACRITICS; the collator's equalsUpperCaseWithDiacritics methods
	 * decide both single characters and ranges.
	 */
	public static final class UpperCaseFTComparatorWithDiacritics extends AbstractFTComparator
	{
	
		public UpperCaseFTComparatorWithDiacritics(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		public UpperCaseFTComparatorWithDiacritics(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}
		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsUpperCaseWithDiacritics(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsUpperCaseWithDiacritics(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.UPPER_CASE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.WITH_DIACRITICS;
		}
		
		public char normalize(char ch)
		{
			return ch;
		}
	}
	
	
	/**
	 * Lower-case option with WITH_DIACRITICS, delegating to equalsLowerCaseWithDiacritics;
	 * normalize(char) is the identity.
	 */
	public static final class LowerCaseFTComparatorWithDiacritics extends AbstractFTComparator
	{

		public LowerCaseFTComparatorWithDiacritics(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		public LowerCaseFTComparatorWithDiacritics(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}
		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsLowerCaseWithDiacritics(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsLowerCaseWithDiacritics(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.LOWER_CASE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.WITH_DIACRITICS;
		}
	
		public char normalize(char ch)
		{
			return ch;
		}
	}
	

	/**
	 * Case-insensitive with WITH_DIACRITICS, delegating to equalsIgnoreCaseWithDiacritics.
	 */
	public static final class CaseInsensitiveFTComparatorWithDiacritics extends AbstractFTComparator
	{

		public CaseInsensitiveFTComparatorWithDiacritics(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		public CaseInsensitiveFTComparatorWithDiacritics(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}
		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsIgnoreCaseWithDiacritics(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsIgnoreCaseWithDiacritics(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.CASE_INSENSITIVE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.WITH_DIACRITICS;
		}

		public char normalize(char ch)
		{
			// Lower-cases only; diacritics are left in place, in line with the WITH_DIACRITICS
			// option this class reports.
			return CharacterClasses.toLowerCase(ch);
		}
	}


	/**
	 * Case-sensitive with WITH_DIACRITICS; comparisons use the collator's equalsWithDiacritics,
	 * and normalize(char) returns its input.
	 */
	public static final class CaseSensitiveFTComparatorWithDiacritics extends AbstractFTComparator
	{		

		public CaseSensitiveFTComparatorWithDiacritics(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		
		public CaseSensitiveFTComparatorWithDiacritics(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}


		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsWithDiacritics(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsWithDiacritics(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		

		public final int getCaseOption()
		{
			return FTMatchOptions.CASE_SENSITIVE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.WITH_DIACRITICS;
		}
	
		public char normalize(char ch)
		{
			return ch;
		}
	}






	/**
	 * UPPER_CASE with DIACRITICS_SENSITIVE, routed to equalsUpperCaseDiacriticsSensitive;
	 * normalize(char) is the identity.
	 */
	public static final class UpperCaseFTComparatorDiacriticsSensitive extends AbstractFTComparator
	{

		public UpperCaseFTComparatorDiacriticsSensitive(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		public UpperCaseFTComparatorDiacriticsSensitive(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}
		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsUpperCaseDiacriticsSensitive(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsUpperCaseDiacriticsSensitive(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.UPPER_CASE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.DIACRITICS_SENSITIVE;
		}
		
		public char normalize(char ch)
		{
			return ch;
		}
	}
	
	
	
	/**
	 * LOWER_CASE with DIACRITICS_SENSITIVE, routed to equalsLowerCaseDiacriticsSensitive.
	 */
	public static final class LowerCaseFTComparatorDiacriticsSensitive extends AbstractFTComparator
	{

		public LowerCaseFTComparatorDiacriticsSensitive(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		
		public LowerCaseFTComparatorDiacriticsSensitive(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}
		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsLowerCaseDiacriticsSensitive(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsLowerCaseDiacriticsSensitive(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.LOWER_CASE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.DIACRITICS_SENSITIVE;
		}

		public char normalize(char ch)
		{
			return ch;
		}
	}
	



	/**
	 * CASE_INSENSITIVE with DIACRITICS_SENSITIVE, routed to equalsIgnoreCaseDiacriticsSensitive.
	 */
	public static final class CaseInsensitiveFTComparatorDiacriticsSensitive extends AbstractFTComparator
	{

		public CaseInsensitiveFTComparatorDiacriticsSensitive(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		public CaseInsensitiveFTComparatorDiacriticsSensitive(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}
		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsIgnoreCaseDiacriticsSensitive(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsIgnoreCaseDiacriticsSensitive(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.CASE_INSENSITIVE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.DIACRITICS_SENSITIVE;
		}

		public char normalize(char ch)
		{
			// Folds case only and keeps diacritics, in line with the DIACRITICS_SENSITIVE option
			// reported above.
			return CharacterClasses.toLowerCase(ch);
		}
	}

	
	
	
	
	
	/**
	 * Case-sensitive with DIACRITICS_SENSITIVE via equalsDiacriticsSensitive; normalize(char)
	 * returns its input.
	 */
	public static final class CaseSensitiveFTComparatorDiacriticsSensitive extends AbstractFTComparator
	{		
		
		public CaseSensitiveFTComparatorDiacriticsSensitive(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		
		public CaseSensitiveFTComparatorDiacriticsSensitive(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}


		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsDiacriticsSensitive(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsDiacriticsSensitive(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		
		public final int getCaseOption()
		{
			return FTMatchOptions.CASE_SENSITIVE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.DIACRITICS_SENSITIVE;
		}
	
		public char normalize(char ch)
		{
			return ch;
		}
	}	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * UPPER_CASE with DIACRITICS_INSENSITIVE; comparisons use
	 * equalsUpperCaseDiacriticsInsensitive.
	 */
	public static final class UpperCaseFTComparatorDiacriticsInsensitive extends AbstractFTComparator
	{

		public UpperCaseFTComparatorDiacriticsInsensitive(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		public UpperCaseFTComparatorDiacriticsInsensitive(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}
		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsUpperCaseDiacriticsInsensitive(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsUpperCaseDiacriticsInsensitive(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.UPPER_CASE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.DIACRITICS_INSENSITIVE;
		}
		
		public char normalize(char ch)
		{
			// Strips the diacritic without changing case. The lower-case and case-sensitive
			// diacritics-insensitive variants use the same mapping.
			return FTUtility.normalizeDiacritic(ch);
		}
	}
	
	

	
	/**
	 * LOWER_CASE with DIACRITICS_INSENSITIVE; comparisons use
	 * equalsLowerCaseDiacriticsInsensitive.
	 */
	public static final class LowerCaseFTComparatorDiacriticsInsensitive extends AbstractFTComparator
	{

		public LowerCaseFTComparatorDiacriticsInsensitive(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		
		public LowerCaseFTComparatorDiacriticsInsensitive(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}
		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsLowerCaseDiacriticsInsensitive(left, right);
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsLowerCaseDiacriticsInsensitive(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.LOWER_CASE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.DIACRITICS_INSENSITIVE;
		}

		public char normalize(char ch)
		{
			return FTUtility.normalizeDiacritic(ch);
		}
	}
	
	
	/**
	 * CASE_INSENSITIVE with DIACRITICS_INSENSITIVE; comparisons use
	 * equalsIgnoreCaseDiacriticsInsensitive.
	 */
	public static final class CaseInsensitiveFTComparatorDiacriticsInsensitive extends AbstractFTComparator
	{

		public CaseInsensitiveFTComparatorDiacriticsInsensitive(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		
		public CaseInsensitiveFTComparatorDiacriticsInsensitive(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}
		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsIgnoreCaseDiacriticsInsensitive(left, right);		
		}
				
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsIgnoreCaseDiacriticsInsensitive(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.CASE_INSENSITIVE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.DIACRITICS_INSENSITIVE;
		}

		public char normalize(char ch)
		{
			// Strips the diacritic first and lower-cases the result, the same per-character
			// mapping the base normalize(Word) applies.
			return CharacterClasses.toLowerCase(FTUtility.normalizeDiacritic(ch));
		}
	}
	


	/**
	 * CASE_SENSITIVE with DIACRITICS_INSENSITIVE; comparisons use equalsDiacriticsInsensitive, and
	 * normalize(char) strips diacritics only.
	 */
	public static final class CaseSensitiveFTComparatorDiacriticsInsensitive extends AbstractFTComparator
	{		


		public CaseSensitiveFTComparatorDiacriticsInsensitive(FTCollator ftCollator)
		{
			super(ftCollator);
		}
		
		
		public CaseSensitiveFTComparatorDiacriticsInsensitive(int uniqueId, FTCollator ftCollator)
		{
			super(uniqueId, ftCollator);
		}

		
		public boolean equals(char left, char right)
		{
			return m_ftCollator.equalsDiacriticsInsensitive(left, right);
		}
		
		public boolean equals(char left[], int leftOffset, int leftLength, char right[], int rightOffset, int rightLength)
		{
			return m_ftCollator.equalsDiacriticsInsensitive(left, leftOffset, leftLength, right, rightOffset, rightLength);
		}
		
		public final int getCaseOption()
		{
			return FTMatchOptions.CASE_SENSITIVE;
		}

		public final int getDiacriticsOption()
		{
			return FTMatchOptions.DIACRITICS_INSENSITIVE;
		}

		public char normalize(char ch)
		{
			return FTUtility.normalizeDiacritic(ch);
		}
	}
	










	
	
}
