package com.drabenix.xquery.compile.fulltext.matchoptions;

import com.drabenix.xquery.compile.fulltext.FTMatchOptions;

/**
 * Represents and defines different option values for stemming.
 * This class is a singleton with flyweights.
 */
public class FTStemOption extends FTMatchOptions.FTMatchOption {

  /** Enable stemming */
  public static final FTStemOption WITH_STEMMING = new FTStemOption(true);
  /** Disable stemming */
  public static final FTStemOption WITHOUT_STEMMING = new FTStemOption(false);
  
  private final boolean m_withStemming;

  /**
   * Private, so only the two shared instances exist.
   */
  private FTStemOption(boolean withStemming) {
    m_withStemming = withStemming;
  }

  /**
   * {@inheritDoc}
   */
  public final void update(FTMatchOptions context) {
    if(m_withStemming) {
      context.enableStemming();
    } else {
      context.disableStemming();
    }
  }
}
