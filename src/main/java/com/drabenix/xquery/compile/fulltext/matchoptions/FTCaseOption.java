package com.drabenix.xquery.compile.fulltext.matchoptions;

import com.drabenix.xquery.compile.fulltext.FTMatchOptions;

/**
 * Represents and defines different option values for case sensitivity.
 * This class is a singleton with flyweights.
 */
public final class FTCaseOption extends FTMatchOptions.FTMatchOption {

  /** Instance s.t. case sensitive */
  public static final FTCaseOption CASE_SENSITIVE = new FTCaseOption(FTMatchOptions.CASE_SENSITIVE);
  /** Instance s.t. case insensitive */
  public static final FTCaseOption CASE_INSENSITIVE = new FTCaseOption(FTMatchOptions.CASE_INSENSITIVE);
  /** Instance that matches index entries in lower case only */
  public static final FTCaseOption LOWER_CASE = new FTCaseOption(FTMatchOptions.LOWER_CASE);
  /** Instance that matches index entries in upper case only */
  public static final FTCaseOption UPPER_CASE = new FTCaseOption(FTMatchOptions.UPPER_CASE);

  /**
   * One of 1, 2, 4 or 8, each a single distinct bit. The value is passed to the context as a raw
   * int.
   */
  private final int m_case;

  /**
   * Private, so only the four shared instances exist.
   */
  private FTCaseOption(int option) {
    m_case = option;
  }

  /**
   * {@inheritDoc}
   */
  public final void update(FTMatchOptions context) {
    context.setCaseOption(m_case);
  }
}
