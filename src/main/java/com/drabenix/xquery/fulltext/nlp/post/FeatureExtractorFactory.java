/*
 * Creates feature extractors for full-text indexing, supporting only one language.
 */
package com.drabenix.xquery.fulltext.nlp.post;

import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.index.IndexFullTextListener;
import com.drabenix.xquery.fulltext.language.English;

public class FeatureExtractorFactory {
  private FeatureExtractorFactory() {
  }

  @SuppressWarnings("unchecked")
  public static FeatureExtractor create(FTLanguage lang, IndexFullTextListener listener) {

    // Identity check against the English singleton; every other language, null included, gets
    // null, so callers must check the result.
    if (lang == English.getInstance())
      return new FeatureExtractor(lang, listener);

    return null;
  }
}
