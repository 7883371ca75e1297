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
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.collation.DynamicCollator;
import com.drabenix.xquery.fulltext.io.StaticTextIterator;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.wildcard.WildcardAmendedLanguage;

import java.util.ArrayList;
import java.util.List;

/**
 * This class creates the insert-in-place operand node for a dynamic
 * FTAllWordsMatch SearchString node. The functional logic behind this node is
 * entirely monotonic, but is dependent on late-bound changes to members of the
 * FTWords AST tree.
 */
public class FTDynamicAllWords extends FTAnd {

  private final QueryRuntime m_queryRuntime;

  private final int m_atom;

  private final int m_bindIndex;

  private final List<FTOperand> m_workingList;

  private final FTComparator m_ftComparator;

  private final StaticTextIterator m_staticTextIterator;

  private final FTStopWords m_stopWords;

  private final boolean m_isDynamicComparator;

  /** Used when splitting the search string into words */
  private final TextBreak m_textBreak;

  private final boolean m_isWithHighlights;

  /**
   * @param atom The atom identifier
   * @param queryRuntime The query RuntimeContext
   * @param bindIndex The variable containing the search string
   * @param ftComparator The comparator for these search string
   * @param stopWords FTStopWords object for this search string
   */
  public FTDynamicAllWords(final int atom,
                           QueryRuntime queryRuntime,
                           final int bindIndex,
                           FTComparator ftComparator,
                           FTStopWords stopWords,
                           final boolean isWithHighlights) {
    super(0);
    m_queryRuntime = queryRuntime;
    m_atom = atom;
    m_bindIndex = bindIndex;
    m_workingList = new ArrayList<FTOperand>();
    m_ftComparator = ftComparator;
    // A single iterator is initialized once here and rebound to each new value in bind, rather
    // than created per value.
    m_staticTextIterator = new StaticTextIterator();
    m_stopWords = stopWords;
    m_isDynamicComparator = ftComparator.isDynamic();
    m_textBreak = new TextBreak();
    m_isWithHighlights = isWithHighlights;
    m_staticTextIterator.initialize(queryRuntime,
                                    TokenizerOptions.DEFAULT,
                                    m_ftComparator.getLanguage());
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
                  ((DynamicCollator) ftCollator).bind(varIndex, value,
                                                      errContext);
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
        // The TypedValue itself serves as the input reference.
        CharArrayReference input = value;
        if (m_ftComparator.isWithWildcards()) {
          input = WildcardAmendedLanguage.validate(m_queryRuntime, input);
        }
        // Rebinding replaces the iterator's text. The words of the previous value have already
        // been turned into operands.
        m_staticTextIterator.bind(input);
        CharArrayReference reference =
          m_staticTextIterator.next(m_textBreak);
        // Splits the value into words and makes one FTMatchWord per word, unlike the phrase per
        // value of FTDynamicAll.
        while (reference != null) {
          // With a static comparator, stop words are recompiled before every word.
          if (!m_isDynamicComparator) {
            m_stopWords.compile(queryRuntime, m_ftComparator);
          }
          FTOperand operand = new FTMatchWord(
            m_atom | (m_workingList.size() << 16),
            reference,
            m_ftComparator,
            m_stopWords);
          if (m_isWithHighlights) {
            operand = new FTHighlightedOperand(operand);
          } 
          m_workingList.add(operand);
          reference = m_staticTextIterator.next(m_textBreak);
        }
      }
      // Reported as handled even when the value is empty or yields no words.
      isHandled = true;
    }
    return isHandled;
  }

  @Override
  public void update() {
    // Moves the gathered word operands into m_operands and empties the list for the next round.
    resize(m_workingList.size());
    m_workingList.toArray(m_operands);
    m_workingList.clear();
  }

  @Override
  public void encode(UnsyncStringBuffer encoding) {
    FTOperandFactory.encodeDynamicOperand(encoding,
                                          m_bindIndex,
                                          FTAnyAllOption.ALL_WORDS,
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
