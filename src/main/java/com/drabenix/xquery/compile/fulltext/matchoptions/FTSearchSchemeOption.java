package com.drabenix.xquery.compile.fulltext.matchoptions;

import com.drabenix.error.TLException;
import com.drabenix.error.XQueryFullTextException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.searchscheme.SearchSchemeInterpreter;

/**
 * Represents a match option for plugging a custom search scheme
 * interpreter into the fulltext engine.
 */
public class FTSearchSchemeOption extends FTMatchOptions.FTMatchOption {

  public static final String NAME = "search-scheme";
  
  private final CharArrayReference m_name;

  /**
   * Constructor.
   * @param name The name of the search scheme to use.
   */
  public FTSearchSchemeOption(CharArrayReference name) {
    // The option keeps a copy of the name rather than the caller's reference.
    m_name = name.copy(true);
  }

  /**
   * {@inheritDoc}
   */
  public void update(FTMatchOptions context) throws TLException {
    // The scheme is looked up by name only when the option is applied.
    SearchSchemeInterpreter ssi = SearchSchemeInterpreter.getInstance(m_name);
    if(ssi == null) {
      // For an unknown name the error is reported and the context's search scheme is left
      // unchanged.
      StaticContext.getInstance().error(XQueryFullTextException.unrecognizedFTExtensionOption("option tig:search-scheme '"+ m_name +"'"));
    } else {
      context.setSearchScheme(ssi);
    }
  }

}
