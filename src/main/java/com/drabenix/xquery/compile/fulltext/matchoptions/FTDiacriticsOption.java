package com.drabenix.xquery.compile.fulltext.matchoptions;

import com.drabenix.xquery.compile.fulltext.FTMatchOptions;

/**
 * Represents different options for handling diacritics in the matching.
 * This class is a singleton with flyweights.
 */
public final class FTDiacriticsOption extends FTMatchOptions.FTMatchOption {

  /** Instance s.t. with diacritics */
  public static final FTDiacriticsOption WITH_DIACRITICS = new FTDiacriticsOption(FTMatchOptions.WITH_DIACRITICS);
  /** Instance s.t. without diacritics */
  public static final FTDiacriticsOption WITHOUT_DIACRITICS = new FTDiacriticsOption(FTMatchOptions.WITHOUT_DIACRITICS);
  /** Instance s.t. diacritics / language insensitive */
  public static final FTDiacriticsOption DIACRITICS_INSENSITIVE = new FTDiacriticsOption(FTMatchOptions.DIACRITICS_INSENSITIVE);
  /** Instance s.t. diacritics / language sensitive */
  public static final FTDiacriticsOption DIACRITICS_SENSITIVE = new FTDiacriticsOption(FTMatchOptions.DIACRITICS_SENSITIVE);

  /**
   * One of 16, 32, 64 or 128. These are single bits that do not overlap the case option values 1
   * to 8.
   */
  private final int m_diacritics;

  /**
   * Private, so only the four shared instances exist.
   */
  private FTDiacriticsOption(int option) {
    m_diacritics = option;
  }

  /**
   * {@inheritDoc}
   */
  public final void update(FTMatchOptions context) {
    context.setDiacriticsOption(m_diacritics);
  }
}
