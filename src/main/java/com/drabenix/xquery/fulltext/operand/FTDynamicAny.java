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
 * This class creates the insert-in-place operand node for a dynamic FTAnyMatch
 * SearchString node. The functional logic behind this node is entirely
 * monotonic, but is dependent on late-bound changes to members of the FTWords
 * AST tree.
 */

public class FTDynamicAny extends FTOr {

  private final int m_atom;

  private final QueryRuntime m_queryRuntime;

  private final int m_bindIndex;

  private final List<FTOperand> m_workingList;

  private final FTComparator m_ftComparator;

  private final FTStopWords m_stopWords;

  private final boolean m_isDynamicComparator;

  private final boolean m_isWithHighlights;;
  
  /**
   * @param atom The first atom identifer that will be used for this FTOr
   * @param queryRuntime The current query RuntimeContext
   * @param bindIndex The index of the variable that will populate this FTOr
   * @param ftComparator The comparator for this FTWords
   * @param stopWords FTStopWords object for this FTWords
   */
  public FTDynamicAny(final int atom,
                      QueryRuntime queryRuntime,
                      final int bindIndex,
                      FTComparator ftComparator,
                      FTStopWords stopWords,
                      final boolean isWithHighlights) {
    // Starts with no alternatives. m_operands is only filled by update after the bind calls.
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
    // The collator gets the binding first. isHandled may still become true below if this is also
    // the search-string variable.
    if (m_isDynamicComparator) {
      FTCollator ftCollator = m_ftComparator.getCollator();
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
        // Same atom layout as FTDynamicAll: m_atom in the low 16 bits, the value's position above.
        // Unlike FTDynamicAll, the stop words go to the phrase operand.
        FTOperand operand = new FTMatchPhraseDynamic(
          m_atom | (m_workingList.size() << 16),
          wordIterator,
          m_ftComparator,
          m_stopWords);
        if (m_isWithHighlights) {
          operand = new FTHighlightedOperand(operand);
        }
        // One alternative per non-empty value. An empty value adds nothing, but the variable still
        // counts as handled.
        m_workingList.add(operand);
      }
      isHandled = true;
    }
    return isHandled;
  }
  
  @Override
  public void encode(final UnsyncStringBuffer encoding) {
    // The bound text is not encoded, so the encoding is the same whatever value is bound.
    FTOperandFactory.encodeDynamicOperand(encoding,
                                          m_bindIndex,
                                          FTAnyAllOption.ANY,
                                          null,
                                          m_ftComparator.getUniqueId(),
                                          -1,
                                          m_isWithHighlights);
  }

  @Override
  public void update() {
    // The array is replaced only when the count changes, otherwise it is overwritten in place.
    // With no values bound it becomes empty.
    if (m_operands.length != m_workingList.size()) {
      m_operands = new FTOperand[m_workingList.size()];
    }
    m_workingList.toArray(m_operands);
    m_workingList.clear();
  }

  @Override
  public boolean isDynamic() {
    return true;
  }

}
