package com.drabenix.xquery.fulltext.collation;

import com.drabenix.error.TLException;
import com.drabenix.error.XQueryFullTextException;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTCollator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTStemmer;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.language.FTLanguages;

/**
 * <p>An {@link FTCollator} implementation used when and if language is
 * flagged as a dynamic argument.</p>
 */
public class DynamicCollator
implements FTCollator
{
  /**
   * Use to grab language arguments.
   */
  private final QueryRuntime m_queryRuntime;

  /**
   * Location of the language operand on the stack.
   */
  private int m_dynamicOperandIndex;

  /**
   * The actual {@link FTCollator} implementation based on the dynamic language setting.
   * This is a facade for the other operations.
   */
  private FTCollator m_delegate;

  /**
   * Creates a new dynamic {@link FTCollator} with the specified
   * runtime context and location of the language argument to
   * retrieve. 
   *
   * @param queryRuntime The execution context to interrogate.
   * @param dynamicOperandIndex The operand index for the argument.
   */
  public DynamicCollator(QueryRuntime queryRuntime, int dynamicOperandIndex)
  {
    // The runtime is kept so that bind can report an unknown language through it.
    m_queryRuntime = queryRuntime;
    m_dynamicOperandIndex = dynamicOperandIndex;
    // Until the first matching bind, every call is served by the English collator, so this
    // collator is usable before any language value has been seen.
    m_delegate = English.getInstance().getCollator();
  }

  // implements FTCollator
  
  /**
   * @return true.
   * @see FTCollator#isDynamic
   */
  public final boolean isDynamic()
  {
    // Always true, whatever delegate is bound, so callers can tell that this collator must be
    // rebound through bind when the language operand changes.
    return true;
  }

  /**
   * @see FTCollator#getIdentifier
   */
  public final String getIdentifier()
  {
    // The identifier, language and stemmer come from the delegate bound at the time of the call.
    // They can differ after the next successful bind, so a value taken before a bind may not match
    // comparisons made after it.
    return m_delegate.getIdentifier();
  }

  /**
   * @see FTCollator#getLanguage
   */
  public final FTLanguage getLanguage()
  {
    return m_delegate.getLanguage();
  }

  /**
   * @see FTCollator#getStemmer
   */
  public final FTStemmer getStemmer()
  {
    return m_delegate.getStemmer();
  }

  /**
   * @see FTCollator#equalsDiacriticsInsensitive
   */
  public final boolean equalsDiacriticsInsensitive(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    // Every comparison forwards to the current delegate. Results between two binds follow the
    // language set by the last one, and a bind changes the results for every caller sharing this
    // instance.
    return m_delegate.equalsDiacriticsInsensitive(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsIgnoreCaseDiacriticsInsensitive
   */
  public final boolean equalsIgnoreCaseDiacriticsInsensitive(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsIgnoreCaseDiacriticsInsensitive(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsLowerCaseDiacriticsInsensitive
   */
  public final boolean equalsLowerCaseDiacriticsInsensitive(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsLowerCaseDiacriticsInsensitive(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsUpperCaseDiacriticsInsensitive
   */
  public final boolean equalsUpperCaseDiacriticsInsensitive(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsUpperCaseDiacriticsInsensitive(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsDiacriticsSensitive
   */
  public final boolean equalsDiacriticsSensitive(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsDiacriticsSensitive(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsIgnoreCaseDiacriticsSensitive
   */
  public final boolean equalsIgnoreCaseDiacriticsSensitive(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsIgnoreCaseDiacriticsSensitive(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsLowerCaseDiacriticsSensitive
   */
  public final boolean equalsLowerCaseDiacriticsSensitive(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsLowerCaseDiacriticsSensitive(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsUpperCaseDiacriticsSensitive
   */
  public final boolean equalsUpperCaseDiacriticsSensitive(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsUpperCaseDiacriticsSensitive(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsWithDiacritics
   */
  public final boolean equalsWithDiacritics(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsWithDiacritics(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsIgnoreCaseWithDiacritics
   */
  public final boolean equalsIgnoreCaseWithDiacritics(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsIgnoreCaseWithDiacritics(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsLowerCaseWithDiacritics
   */
  public final boolean equalsLowerCaseWithDiacritics(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsLowerCaseWithDiacritics(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsUpperCaseWithDiacritics
   */
  public final boolean equalsUpperCaseWithDiacritics(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsUpperCaseWithDiacritics(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsWithoutDiacritics
   */
  public final boolean equalsWithoutDiacritics(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsWithoutDiacritics(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsIgnoreCaseWithoutDiacritics
   */
  public final boolean equalsIgnoreCaseWithoutDiacritics(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsIgnoreCaseWithoutDiacritics(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsLowerCaseWithoutDiacritics
   */
  public final boolean equalsLowerCaseWithoutDiacritics(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsLowerCaseWithoutDiacritics(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsUpperCaseWithoutDiacritics
   */
  public final boolean equalsUpperCaseWithoutDiacritics(char[] chars1, int start1, int length1, char[] chars2, int start2, int length2)
  {
    return m_delegate.equalsUpperCaseWithoutDiacritics(chars1, start1, length1, chars2, start2, length2);
  }

  /**
   * @see FTCollator#equalsDiacriticsInsensitive
   */
  public final boolean equalsDiacriticsInsensitive(char ch1, char ch2)
  {
    // The single-character forms forward the same way as the array forms, so both always agree on
    // the bound language.
    return m_delegate.equalsDiacriticsInsensitive(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsIgnoreCaseDiacriticsInsensitive
   */
  public final boolean equalsIgnoreCaseDiacriticsInsensitive(char ch1, char ch2)
  {
    return m_delegate.equalsIgnoreCaseDiacriticsInsensitive(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsLowerCaseDiacriticsInsensitive
   */
  public final boolean equalsLowerCaseDiacriticsInsensitive(char ch1, char ch2)
  {
    return m_delegate.equalsLowerCaseDiacriticsInsensitive(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsUpperCaseDiacriticsInsensitive
   */
  public final boolean equalsUpperCaseDiacriticsInsensitive(char ch1, char ch2)
  {
    return m_delegate.equalsUpperCaseDiacriticsInsensitive(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsDiacriticsSensitive
   */
  public final boolean equalsDiacriticsSensitive(char ch1, char ch2)
  {
    return m_delegate.equalsDiacriticsSensitive(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsIgnoreCaseDiacriticsSensitive
   */
  public final boolean equalsIgnoreCaseDiacriticsSensitive(char ch1, char ch2)
  {
    return m_delegate.equalsIgnoreCaseDiacriticsSensitive(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsLowerCaseDiacriticsSensitive
   */
  public final boolean equalsLowerCaseDiacriticsSensitive(char ch1, char ch2)
  {
    return m_delegate.equalsLowerCaseDiacriticsSensitive(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsUpperCaseDiacriticsSensitive
   */
  public final boolean equalsUpperCaseDiacriticsSensitive(char ch1, char ch2)
  {
    return m_delegate.equalsUpperCaseDiacriticsSensitive(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsWithDiacritics
   */
  public final boolean equalsWithDiacritics(char ch1, char ch2)
  {
    return m_delegate.equalsWithDiacritics(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsIgnoreCaseWithDiacritics
   */
  public final boolean equalsIgnoreCaseWithDiacritics(char ch1, char ch2)
  {
    return m_delegate.equalsIgnoreCaseWithDiacritics(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsLowerCaseWithDiacritics
   */
  public final boolean equalsLowerCaseWithDiacritics(char ch1, char ch2)
  {
    return m_delegate.equalsLowerCaseWithDiacritics(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsUpperCaseWithDiacritics
   */
  public final boolean equalsUpperCaseWithDiacritics(char ch1, char ch2)
  {
    return m_delegate.equalsUpperCaseWithDiacritics(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsWithoutDiacritics
   */
  public final boolean equalsWithoutDiacritics(char ch1, char ch2)
  {
    return m_delegate.equalsWithoutDiacritics(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsIgnoreCaseWithoutDiacritics
   */
  public final boolean equalsIgnoreCaseWithoutDiacritics(char ch1, char ch2)
  {
    return m_delegate.equalsIgnoreCaseWithoutDiacritics(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsLowerCaseWithoutDiacritics
   */
  public final boolean equalsLowerCaseWithoutDiacritics(char ch1, char ch2)
  {
    return m_delegate.equalsLowerCaseWithoutDiacritics(ch1, ch2);
  }

  /**
   * @see FTCollator#equalsUpperCaseWithoutDiacritics
   */
  public final boolean equalsUpperCaseWithoutDiacritics(char ch1, char ch2)
  {
    return m_delegate.equalsUpperCaseWithoutDiacritics(ch1, ch2);
  }

  /**
   * <p>The purpose of the call is to determine if the values at this particular operand offset represent dynamic arguments
   * and then to try and bind the collator for this particular dynamic change point. An empty value or an unknown
   * language falls back to English; an unknown language is also reported as an error.</p>
   *
   * @param commandIndex The operand index where binding occurs.
   * @param data The language value to resolve.
   * @param logPrefix The operator or function prefix. Used for error reporting.
   *
   * @return boolean True if the index matched the dynamic operand and the collator was rebound, otherwise false.
   * @throws TLException Propagated from language resolution or error reporting.
   */
  public final boolean bind(int commandIndex, TypedValue data, String logPrefix)
  throws TLException
  {
    // Only the configured operand index rebinds. Any other index leaves the delegate untouched and
    // returns false, so callers can pass every operand through here.
    boolean didChange = m_dynamicOperandIndex == commandIndex;

    if (didChange)
    {
      // An empty language value resets to English rather than keeping the language bound by the
      // previous call.
      if (data.isEmpty())
      {
        m_delegate = English.getInstance().getCollator();
      }
      else
      {
        // A null result from the lookup marks the value as an unknown language.
        m_delegate = FTLanguages.getCollator(data);

        if (m_delegate == null)
        {
          // The error names the value's text and the caller's prefix.
          m_queryRuntime.error(XQueryFullTextException.unknownLanguage(data.toString(), logPrefix)); 
          // If reporting returns rather than throwing, English is bound, so the delegate is never
          // left null and the forwarding methods keep working.
          m_delegate = English.getInstance().getCollator();
        }
      }
    }

    // True whenever the index matched, including when an empty or unknown value fell back to
    // English.
    return didChange;
  }
}
