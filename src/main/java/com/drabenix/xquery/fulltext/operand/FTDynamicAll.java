package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTAnyAllOption;
import com.drabenix.xquery.fulltext.FTCollator;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.collation.DynamicCollator;
import com.drabenix.xquery.fulltext.io.CachedWordIterator;
import com.drabenix.xquery.fulltext.io.StaticTextIterator;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.wildcard.WildcardAmendedLanguage;

import java.util.ArrayList;
import java.util.List;

/**
 * This class creates the insert-in-place operand node for a dynamic FTAllMatch
 * SearchString node. The functional logic behind this node is entirely
 * monotonic, but is dependent on late-bound changes to members of the FTWords
 * AST tree.
 */
public class FTDynamicAll extends FTAnd {

  private final int m_atom;

  private final QueryRuntime m_queryRuntime;

  private final int m_bindIndex;

  private final List<FTOperand> m_workingList;

  private final FTComparator m_ftComparator;

  private final FTStopWords m_stopWords;

  private final boolean m_isDynamicComparator;

  private final boolean m_isWithHighlights;

  /**
   * @param atom Atom identifier
   * @param queryRuntime The query runtime environment
   * @param bindIndex The variable to bind to the text
   * @param ftComparator The comparator for this FTWords
   * @param stopWords FTStopWords object for this FTWords
   */
  public FTDynamicAll(final int atom,
                      QueryRuntime queryRuntime,
                      final int bindIndex,
                      FTComparator ftComparator,
                      FTStopWords stopWords,
                      final boolean isWithHighlights) {
    // Starts with no operands. m_operands is only filled by update after the bind calls.
    super(0);
    m_atom = atom;
    m_queryRuntime = queryRuntime;
    m_bindIndex = bindIndex;
    m_workingList = new ArrayList<FTOperand>();
    m_ftComparator = ftComparator;
    m_stopWords = stopWords;
    m_isDynamicComparator = ftComparator.isDynamic();
    m_isWithHighlights = isWithHighlights;
  }

  @Override
  public boolean bind(QueryRuntime queryRuntime,
                      int varIndex,
                      TypedValue value,
                      String errContext) throws TLException {
    boolean isHandled = false;
    if (m_isDynamicComparator) {
      FTCollator ftCollator = m_ftComparator.getCollator();
      // The collator gets the binding first. isHandled may still become true below if this is also
      // the search-string variable.
      isHandled = ftCollator.isDynamic() &&
                  ((DynamicCollator) ftCollator).bind(varIndex, value, errContext);
      // If our FTComparator object is dynamic, it is also possible that our
      // FTStopWords object will have changed now that one (or more) of the
      // importances has changed. Thus we need to recompile it when the
      // collator changes.
      if (m_stopWords.isDynamic()) {
      	// Stop words depend on the collator, so they are recompiled after each bind on a dynamic
      	// comparator.
      	m_stopWords.compile(queryRuntime, m_ftComparator);
      }
    }
    if (varIndex == m_bindIndex) {
      if (!value.isEmpty()) {
        CharArrayReference input = value.copyValue(true);
        if (m_ftComparator.isWithWildcards()) {
          input = WildcardAmendedLanguage.validate(m_queryRuntime, input);
        }
        final StaticTextIterator iterator = new StaticTextIterator(input);
        final WordIterator wordIterator = new CachedWordIterator(iterator);
        wordIterator.initialize(m_queryRuntime,
                                TokenizerOptions.DEFAULT,
                                m_ftComparator.getLanguage());
        // With a static comparator, stop words are compiled here instead, once per non-empty bound
        // value.
        if (!m_isDynamicComparator) {
          m_stopWords.compile(queryRuntime, m_ftComparator);
        }
        // The low 16 bits carry m_atom and the value's position goes above them. For example,
        // m_atom 5 and the third value (index 2) give 5 | 0x20000 = 131077. m_atom must stay below
        // 65536 for the ids to remain distinct.
        FTOperand operand = new FTMatchPhraseDynamic(
          m_atom | (m_workingList.size() << 16),
          wordIterator,
          m_ftComparator);
        if (m_isWithHighlights) {
          operand = new FTHighlightedOperand(operand);
        }
        // One phrase operand per non-empty value. An empty value adds nothing, but the variable
        // still counts as handled.
        m_workingList.add(operand);
      }
      isHandled = true;
    }
    return isHandled;
  }

  @Override
  public void update() {
    // Moves the values gathered since the last update into m_operands and empties the list, so the
    // next round of binds starts from nothing.
    resize(m_workingList.size());
    m_workingList.toArray(m_operands);
    m_workingList.clear();
  }

  @Override
  public void encode(final UnsyncStringBuffer encoding) {
    // Only the variable, mode, comparator id and highlight flag are encoded. The bound text is
    // not, so the encoding is the same whatever value is bound.
    FTOperandFactory.encodeDynamicOperand(encoding,
                                          m_bindIndex,
                                          FTAnyAllOption.ALL,
                                          null,
                                          m_ftComparator.getUniqueId(),
                                          -1,
                                          m_isWithHighlights);
  }

  @Override
  public boolean isDynamic() {
    return true;
  }

}
