package com.drabenix.xquery.compile.fulltext.matchoptions;

import com.drabenix.xquery.compile.fulltext.FTMatchOptions;

/**
 * Represents and defines different option values for wild cards handling.
 * This class is a singleton with flyweights.
 */
public class FTWildCardOption extends FTMatchOptions.FTMatchOption {

  /** Enable wild cards */
  public static final FTWildCardOption WITH_WILDCARDS = new FTWildCardOption(true);
  /** Disable wild cards */
  public static final FTWildCardOption WITHOUT_WILDCARDS = new FTWildCardOption(false);
  private final boolean m_withWildcards;

  /**
   * Private, so only the two shared instances exist.
   */
  private FTWildCardOption(boolean withWildcards) {
    m_withWildcards = withWildcards;
  }

  /**
   * {@inheritDoc}
   */
  public final void update(FTMatchOptions context) {
    if(m_withWildcards) {
      context.enableWildcards();
    } else {
      context.disableWildcards();
    }
  }
}
