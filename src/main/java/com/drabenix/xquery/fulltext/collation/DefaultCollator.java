/*
 * Provides a full-text collator tied to one FTLanguage, which supplies its stemmer and defines its
 * equality and hash code. Most of the class is a family of equality tests, each in an array-range
 * form and a single-char form, combining one case mode (sensitive, ignore, lower, upper) with one
 * diacritic mode (insensitive, sensitive, with, without). Each array form returns false at once
 * when the lengths differ, walks both ranges in step from their offsets, and stops at the first
 * mismatching pair, so two empty ranges are equal. In the lower and upper modes only the dst
 * character is case-converted; the src character is compared as given.
 */
package com.drabenix.xquery.fulltext.collation;

import static com.drabenix.util.CharacterClasses.toLowerCase;
import static com.drabenix.util.CharacterClasses.toUpperCase;

import com.drabenix.xquery.fulltext.FTCollator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTStemmer;
import com.drabenix.xquery.fulltext.FTUtility;

public class DefaultCollator implements FTCollator
{
	private final FTLanguage m_ftLanguage;

	public DefaultCollator(FTLanguage language)
	{
		// The check runs only when assertions are enabled; with them off a null language fails
		// later, when getStemmer, equals or hashCode dereferences it.
		assert language != null: "language is a required argument.";

		m_ftLanguage = language;
	}

	@Override public final boolean isDynamic()
	{
		return false;
	}
	@Override public String getIdentifier()
	{
		return null;
	}

	@Override public FTLanguage getLanguage()
	{
		return m_ftLanguage;
	}

	@Override public FTStemmer getStemmer()
	{
		return m_ftLanguage.getStemmer();
	}

	/**
	 * A pair matches when the chars are identical or when FTUtility.normalizeDiacritic gives the
	 * same result for both; case is never folded.
	 */
	public final boolean equalsDiacriticsInsensitive(char[] src, int srcOffset, int srcLength, char[] dst, int dstOffset,
			int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char ch0 = src[i];
				final char ch1 = dst[j];

				if (ch0 == ch1)
					continue;

				if (FTUtility.normalizeDiacritic(ch0) != FTUtility.normalizeDiacritic(ch1))
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsIgnoreCaseDiacriticsInsensitive(char[] src, int srcOffset, int srcLength, char[] dst,
			int dstOffset, int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				char ch0 = src[i];
				char ch1 = dst[j];

				if (ch0 == ch1)
					continue;

				// Lower-casing happens before diacritic normalization, so the final test compares
				// the normalized lower-case forms.
				ch0 = toLowerCase(ch0);
				ch1 = toLowerCase(ch1);

				if (ch0 == ch1)
					continue;

				if (FTUtility.normalizeDiacritic(ch0) != FTUtility.normalizeDiacritic(ch1))
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsLowerCaseDiacriticsInsensitive(char[] src, int srcOffset, int srcLength, char[] dst,
			int dstOffset, int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char ch0 = src[i];
				final char ch1 = dst[j];

				// src is expected in lower case already: it is matched against lower-cased dst,
				// then its normalized form against the lower-cased normalized dst.
				if (ch0 == toLowerCase(ch1))
					continue;

				//Further evaluate by diacritic insensitive and alphabet insensitive definitions.
				if (FTUtility.normalizeDiacritic(ch0) != toLowerCase(FTUtility.normalizeDiacritic(ch1)))
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsUpperCaseDiacriticsInsensitive(char[] src, int srcOffset, int srcLength, char[] dst,
			int dstOffset, int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char ch0 = src[i];
				// dst is upper-cased once up front and both tests use that value; the normalized
				// result is not upper-cased again.
				final char ch1 = toUpperCase(dst[j]);

				if (ch0 == ch1)
					continue;

				//Further evaluate by diacritic insensitive and alphabet insensitive definitions.
				if (FTUtility.normalizeDiacritic(ch0) != FTUtility.normalizeDiacritic(ch1))
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsDiacriticsSensitive(char[] src, int srcOffset, int srcLength, char[] dst, int dstOffset,
			int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char ch0 = src[i];
				final char ch1 = dst[j];

				if (ch0 != ch1)
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsIgnoreCaseDiacriticsSensitive(char[] src, int srcOffset, int srcLength, char[] dst,
			int dstOffset, int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char ch0 = src[i];
				final char ch1 = dst[j];

				if (ch0 == ch1)
					continue;

				// Both chars are lower-cased only when they differ, since identical chars already
				// match.
				if (toLowerCase(ch0) != toLowerCase(ch1))
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsLowerCaseDiacriticsSensitive(char[] src, int srcOffset, int srcLength, char[] dst,
			int dstOffset, int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char ch0 = src[i];
				final char ch1 = dst[j];

				// No folding is applied to src, so an upper-case src char never matches here.
				if (ch0 != toLowerCase(ch1))
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsUpperCaseDiacriticsSensitive(char[] src, int srcOffset, int srcLength, char[] dst,
			int dstOffset, int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char ch0 = src[i];
				final char ch1 = toUpperCase(dst[j]);

				if (ch0 != ch1)
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsWithDiacritics(char[] src, int srcOffset, int srcLength, char[] dst, int dstOffset,
			int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char normch0 = FTUtility.normalizeDiacritic(src[i]);
				final char normch1 = FTUtility.normalizeDiacritic(dst[j]);

				//Either the normalized characters don't match up...
				//Also include the diacritic sensitivity check with this next statement.
				if (normch0 != normch1 || normch0 != src[i])
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsIgnoreCaseWithDiacritics(char[] src, int srcOffset, int srcLength, char[] dst,
			int dstOffset, int dstLength)
	{
		//Same as the case and diacritics insensitive comparison.
		return equalsIgnoreCaseDiacriticsInsensitive(src, srcOffset, srcLength, dst, dstOffset, dstLength);
	}

	public final boolean equalsLowerCaseWithDiacritics(char[] src, int srcOffset, int srcLength, char[] dst,
			int dstOffset, int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char ch0 = src[i];
				final char ch1 = dst[j];

				final char normch0 = FTUtility.normalizeDiacritic(ch0);
				// dst is only lower-cased, not normalized, so a pair matches when src equals
				// lower-cased dst and src is unchanged by normalizeDiacritic.
				final char normch1 = toLowerCase(toLowerCase(ch1));

				//Either the normalized characters don't match up...
				//Also include the diacritic sensitivity check with this next statement.
				if (normch0 != normch1 || normch0 != ch0)
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsUpperCaseWithDiacritics(char[] src, int srcOffset, int srcLength, char[] dst,
			int dstOffset, int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char ch0 = src[i];
				final char ch1 = dst[j];

				final char normch0 = FTUtility.normalizeDiacritic(ch0);
				// dst is only upper-cased, not normalized, so a pair matches when src equals
				// upper-cased dst and src is unchanged by normalizeDiacritic.
				final char normch1 = toUpperCase(toUpperCase(ch1));

				//Either the normalized characters don't match up...
				//Also include the diacritic sensitivity check with this next statement.
				if (normch0 != normch1 || normch0 != ch0)
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsWithoutDiacritics(char[] src, int srcOffset, int srcLength, char[] dst, int dstOffset,
			int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char ch0 = src[i];
				final char ch1 = dst[j];

				// After ch0 == ch1 holds, the second test requires the shared char to be unchanged
				// by normalizeDiacritic.
				if (ch0 != ch1 || ch0 != FTUtility.normalizeDiacritic(ch1))
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsIgnoreCaseWithoutDiacritics(char[] src, int srcOffset, int srcLength, char[] dst,
			int dstOffset, int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				char ch0 = src[i];
				char ch1 = dst[j];

				char lowch1 = toLowerCase(ch1);

				ch0 = toLowerCase(ch0);

				// Both chars are compared in lower case, and the lower-cased dst must also be
				// unchanged by normalizeDiacritic.
				if (!(ch0 == lowch1 && ch0 == FTUtility.normalizeDiacritic(lowch1)))
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsLowerCaseWithoutDiacritics(char[] src, int srcOffset, int srcLength, char[] dst,
			int dstOffset, int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char ch0 = src[i];
				final char ch1 = toLowerCase(dst[j]);

				// A pair matches only when src equals lower-cased dst and that char is unchanged
				// by normalizeDiacritic.
				if (ch0 != ch1 || ch0 != FTUtility.normalizeDiacritic(ch1))
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsUpperCaseWithoutDiacritics(char[] src, int srcOffset, int srcLength, char[] dst,
			int dstOffset, int dstLength)
	{
		boolean isEqual = srcLength == dstLength;

		if (isEqual)
			for (int i = srcOffset, e = i + srcLength, j = dstOffset; i < e; ++i, ++j)
			{
				final char ch0 = src[i];
				final char ch1 = toUpperCase(dst[j]);

				// A pair matches only when src equals upper-cased dst and that char is unchanged
				// by normalizeDiacritic.
				if (ch0 != ch1 || ch0 != FTUtility.normalizeDiacritic(ch1))
				{
					isEqual = false;

					break;
				}
			}

		return isEqual;
	}

	public final boolean equalsDiacriticsInsensitive(char ch0, char ch1)
	{
		// The single-char forms from here on apply the same per-pair test as the array form of the
		// same name, with no length check.
		return ch0 == ch1 || FTUtility.normalizeDiacritic(ch0) == FTUtility.normalizeDiacritic(ch1);
	}

	public final boolean equalsIgnoreCaseDiacriticsInsensitive(char ch0, char ch1)
	{
		// The last alternative normalizes before lower-casing, the reverse of the array form,
		// which lower-cases before normalizing.
		return ch0 == ch1 || toLowerCase(ch0) == toLowerCase(ch1)
				|| toLowerCase(FTUtility.normalizeDiacritic(ch0)) == toLowerCase(FTUtility.normalizeDiacritic(ch1));
	}

	public final boolean equalsLowerCaseDiacriticsInsensitive(char ch0, char ch1)
	{
		return ch0 == toLowerCase(ch1)
				|| FTUtility.normalizeDiacritic(ch0) == toLowerCase(FTUtility.normalizeDiacritic(ch1));
	}

	public final boolean equalsUpperCaseDiacriticsInsensitive(char ch0, char ch1)
	{
		return ch0 == toUpperCase(ch1)
				|| FTUtility.normalizeDiacritic(ch0) == FTUtility.normalizeDiacritic(
						toUpperCase(ch1));
	}

	public final boolean equalsDiacriticsSensitive(char ch0, char ch1)
	{
		return ch0 == ch1;
	}

	public final boolean equalsIgnoreCaseDiacriticsSensitive(char ch0, char ch1)
	{
		return ch0 == ch1 || toLowerCase(ch0) == toLowerCase(ch1);
	}

	public final boolean equalsLowerCaseDiacriticsSensitive(char ch0, char ch1)
	{
		return ch0 == toLowerCase(ch1);
	}

	public final boolean equalsUpperCaseDiacriticsSensitive(char ch0, char ch1)
	{
		return ch0 == toUpperCase(ch1);
	}

	public final boolean equalsWithDiacritics(char ch0, char ch1)
	{
		final char normch0 = FTUtility.normalizeDiacritic(ch0);
		final char normch1 = FTUtility.normalizeDiacritic(ch1);

		//Either the normalized characters don't match up...
		//Also include the diacritic sensitivity check with this next statement.
		return normch0 == normch1 && normch0 == ch0;
	}

	public final boolean equalsIgnoreCaseWithDiacritics(char ch0, char ch1)
	{
		//Same as the case and diacritics insensitive comparison.
		return equalsIgnoreCaseDiacriticsInsensitive(ch0, ch1);
	}

	public final boolean equalsLowerCaseWithDiacritics(char ch0, char ch1)
	{
		final char normch0 = FTUtility.normalizeDiacritic(ch0);
		final char normch1 = toLowerCase(toLowerCase(ch1));

		//Either the normalized characters don't match up...
		//Also include the diacritic sensitivity check with this next statement.
		return normch0 == normch1 && normch0 == ch0;
	}

	public final boolean equalsUpperCaseWithDiacritics(char ch0, char ch1)
	{
		final char normch0 = FTUtility.normalizeDiacritic(ch0);
		final char normch1 = toUpperCase(toUpperCase(ch1));

		//Either the normalized characters don't match up...
		//Also include the diacritic sensitivity check with this next statement.
		return normch0 == normch1 && normch0 == ch0;
	}

	public final boolean equalsWithoutDiacritics(char ch0, char ch1)
	{
		return ch0 == ch1 && ch0 == FTUtility.normalizeDiacritic(ch1);
	}

	public final boolean equalsIgnoreCaseWithoutDiacritics(char ch0, char ch1)
	{
		// Both tests use lower-cased chars; normalizeDiacritic is applied to the lower-cased
		// ch1.
		ch0 = toLowerCase(ch0);

		return ch0 == toLowerCase(ch1) && ch0 == FTUtility.normalizeDiacritic(toLowerCase(ch1));
	}

	public final boolean equalsLowerCaseWithoutDiacritics(char ch0, char ch1)
	{
		ch1 = toLowerCase(ch1);

		return ch0 == ch1 && ch0 == FTUtility.normalizeDiacritic(ch1);
	}

	public final boolean equalsUpperCaseWithoutDiacritics(char ch0, char ch1)
	{
		ch1 = toUpperCase(ch1);

		return ch0 == ch1 && ch0 == FTUtility.normalizeDiacritic(ch1);
	}

	@Override public boolean equals(Object o)
	{
		// Two collators are equal when their languages are equal, which matches hashCode
		// delegating to the language.
		return o instanceof DefaultCollator && m_ftLanguage.equals(((DefaultCollator) o).m_ftLanguage);
	}

	@Override public int hashCode()
	{
		return m_ftLanguage.hashCode();
	}
}
