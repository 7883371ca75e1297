package com.drabenix.xquery.compile.fulltext.matchoptions;

import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;

/**
 * Represents a match option that specifies search without stop words.
 * This class is a singleton with flyweights.
 */
public class FTStopWordsOption extends FTMatchOptions.FTMatchOption {

  /** "Opposite" stop word definition */
  public static final FTStopWordsOption WITHOUT_STOP_WORDS =
          new FTStopWordsOption(StopWordsDefinition.WITHOUT_STOP_WORDS);

  /**
   * May be a shared definition such as StopWordsDefinition.WITHOUT_STOP_WORDS.
   */
  private final StopWordsDefinition m_stopWordsDefinition;

  /**
   * Constructor.
   * @param definition The stop words definition to use.
   */
  public FTStopWordsOption(StopWordsDefinition definition) {
    // Public, unlike the other flyweight options, so any definition can be wrapped.
    m_stopWordsDefinition = definition;
  }

  /**
   * {@inheritDoc}
   */
  public final void update(FTMatchOptions context) {
    context.setStopWords(m_stopWordsDefinition);
  }
}
