/*
 * Parses the fuzzy option text once at construction and stores a factor, which update writes into
 * the FTMatchOptions. A number in the range 0 to 1 is stored as is. The WONG_ALGORITHM name
 * becomes positive infinity, and any other text reports an error.
 */
package com.drabenix.xquery.compile.fulltext.matchoptions;

import com.drabenix.error.TLException;
import com.drabenix.error.XQueryFullTextException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.XSDouble;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;

public class FTFuzzyOption extends FTMatchOptions.FTMatchOption {

  public static final String NAME = "fuzzy";
  public static final String WONG_ALGORITHM = "wong";

  private final double m_fuzzy;

  public FTFuzzyOption(QueryRuntime queryRuntime, CharArrayReference algorithm) throws TLException {

    XSDouble xsDouble = new XSDouble(algorithm);
    // Accepted only as a valid double with no exponent within 0 to 1: "0.8" stores 0.8, while
    // "1.5" or "8E-1" fall through to the name check.
    if(!xsDouble.validate() || xsDouble.hasExponent() || xsDouble.getDoubleValue() < 0 || xsDouble.getDoubleValue() > 1) {
      if(algorithm.equals(WONG_ALGORITHM)) {
        m_fuzzy = Double.POSITIVE_INFINITY;
      } else {
        queryRuntime.error(XQueryFullTextException.invalidFuzzyValue(algorithm.toString()));
        // Keeps the final field assigned on every path when the error call returns.
        m_fuzzy = Double.NaN;
      }
    } else {
      m_fuzzy = xsDouble.getDoubleValue();
    }
  }

  public void update(FTMatchOptions options) throws TLException {
    options.setFuzzyFactor(m_fuzzy);
  }
}
