package com.drabenix.xquery.compile.fulltext.matchoptions;

import com.drabenix.error.TLException;
import com.drabenix.error.XQueryFullTextException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.XQueryOptions;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.compile.fulltext.FTRange;

/**
 * Represents a match option for specifying thesauri.
 */
public class FTThesaurusOption extends FTMatchOptions.FTMatchOption {
  /**
   * The location and relationship may be null, as with the no-argument constructor.
   */
  private final CharArrayReference m_location;
  private final CharArrayReference m_relationship;
  private final FTRange m_levels;
  /**
   * Next option in a singly linked list of thesauri. Null at the tail.
   */
  private FTThesaurusOption m_next;

  /**
   * Constructor.
   * <p> Creates an option without location, relationship or levels.
   * </p>
   */
  public FTThesaurusOption() {
    this(null, null, null);
  }

  public FTThesaurusOption(CharArrayReference thesaurus) {
    this(thesaurus, null, null);
  }

  public FTThesaurusOption(CharArrayReference thesaurus, CharArrayReference relationship) {
    this(thesaurus, relationship, null);
  }

  public FTThesaurusOption(CharArrayReference thesaurus, CharArrayReference relationship, FTRange levels) {
    m_location = thesaurus;
    m_relationship = relationship;
    m_levels = levels;
  }

  /**
   * The levels and the whole tail of the list are deep-copied, recursing through copy(). The
   * location and relationship references are shared.
   */
  protected FTThesaurusOption(FTThesaurusOption source) throws TLException {
    m_location = source.m_location;
    m_relationship = source.m_relationship;
    m_levels = source.m_levels != null ? source.m_levels.copy() : null;
    m_next = source.m_next != null ? source.m_next.copy() : null;
  }

  /**
   * {@inheritDoc}
   */
  public final void update(FTMatchOptions context) throws TLException {
    // Applying this option fails unless the EXPERIMENTAL option is set in the static context.
    if(StaticContext.getInstance().getOption(XQueryOptions.EXPERIMENTAL) == null) {
      throw XQueryFullTextException.ftFeatureNotSupported("ThesaurusOption");
    }
    // The head of the list is passed, so every chained thesaurus reaches the context.
    context.setThesaurus(this);
  }

  /**
   * Chains <code>this</code> thesaurus option to an other option.
   * <p><i>Thesauri are stored as a linked list; the given option is appended
   * at the end of the list.</i></p>
   * @param next Next thesaurus option to append to the list.
   * @return the updated instance (i.e. returns <code>this</code>).
   */
  public final FTThesaurusOption chain(FTThesaurusOption next) {
    // Walks to the current tail, so each append costs time linear in the list length. Passing an
    // option that is already in the list makes the list cyclic.
    FTThesaurusOption thesaurus = this;
    while(thesaurus.m_next != null) {
      thesaurus = thesaurus.m_next;
    }
    // Any options already chained after next come along with it.
    thesaurus.m_next = next;

    // return the head of the list.
    return this;
  }

  public final FTThesaurusOption copy() throws TLException {
    return new FTThesaurusOption(this);
  }

  public final FTRange getLevelsOfIndirection() {
    return m_levels;
  }

  public final FTThesaurusOption next() {
    return m_next;
  }
}
