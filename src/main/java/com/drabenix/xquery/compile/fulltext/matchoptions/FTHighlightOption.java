/*
 * Maps the highlight option text to one of two shared instances. update then enables or disables
 * highlights on the FTMatchOptions.
 */
package com.drabenix.xquery.compile.fulltext.matchoptions;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.facets.simple.XSDBoolean;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.StaticException;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;

/**
 * Represents the "highlight" option of <code>full-text:match-options</code>.
 * This class is a Singleton.
 */
public class FTHighlightOption extends FTMatchOptions.FTMatchOption {

  public static final String NAME = "highlight";

  /**
   * Enable highlight hits tracing during query execution
   */
  public static final FTHighlightOption WITH_HIGHLIGHTS = new FTHighlightOption(true);

  /**
   * Disable highlight hits tracing during query execution
   */
  public static final FTHighlightOption WITHOUT_HIGHLIGHTS = new FTHighlightOption(false);

  /**
   * Selects which FTMatchOptions method update calls.
   */
  private final boolean m_isWithHighlights;

  private FTHighlightOption(boolean withHighlights) {
    m_isWithHighlights = withHighlights;
  }

  public final void update(FTMatchOptions context) {
    if(m_isWithHighlights) {
      context.enableHighlights();
    } else {
      context.disableHighlights();
    }
  }

  public static FTHighlightOption getInstance(QueryRuntime queryRuntime, CharArrayReference value) throws TLException {
    // The text is parsed as an XML Schema boolean. A null result means no accepted form was found,
    // so an error naming the option and the forms true, false, 1 and 0 is reported.
    Boolean ret = XSDBoolean.parse(value, false);
    if(ret == null) {
      queryRuntime.error(StaticException.invalidOptionValue(value.toString(), NAME, "true|false|1|0"));
      // Callers must handle a null result when the error call returns.
      return null;
    } else {
      // Always one of the two shared instances, so no new object is made per option.
      return ret.booleanValue() ? WITH_HIGHLIGHTS : WITHOUT_HIGHLIGHTS;
    }
  }
}
