package com.drabenix.xquery.compile.fulltext.matchoptions;

import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;

/**
 * Represents a match option for handle language. This class is NOT a singleton.
 * One unique instance must exist for each option in the query.<br>
 * The specified language is stored as an expression, so it is possible to correctly
 * compute the whole <CODE>language-option</CODE> expression later on, especially at
 * inlining time.
 *
 * @see com.drabenix.xquery.compile.fulltext.FTMatchOptions
 */
public class FTLanguageOption extends FTMatchOptions.FTMatchOption {
  /**
   * Kept as an expression, not a value, so each option in the query needs its own instance.
   */
  private final Sequence m_language;

  /**
   * Constructor.
   * @param language The language or the XQuery expression which evaluates to the language.
   */
  public FTLanguageOption(Sequence language) {
    m_language = language;
  }

  /**
   * {@inheritDoc}
   */
  public final void update(FTMatchOptions context) {
    // The unevaluated expression is handed over, so it is computed later.
    context.setLanguage(m_language);
  }
}
