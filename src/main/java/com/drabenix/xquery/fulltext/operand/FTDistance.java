package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTOperandFactory;

/**
 * Implements the actual logic behind the FTDistance FTTextFilterExpr. Supports
 * word, sentence and paragraph distances. Note that FTDistance expressions
 * where one or both bounds are bound by an XQuery Prolog var are also handled
 * by this class.
 */
public class FTDistance extends FTDecorator {

  public static final int WORD_DISTANCE = 0;

  public static final int SENTENCE_DISTANCE = 1;

  public static final int PARAGRAPH_DISTANCE = 2;

  /** Gap unit type */
  private final int m_type;

  /**
   * The minimum distance in gap units between the suboperand matches.
   */
  private int m_lower;

  /**
   * The maximum distance in gap units between the suboperand matches.
   */
  private int m_upper;

  /**
   * @param ftSelection Child FTSelection
   * @param type Gap unit type
   */
  public FTDistance(final FTOperand ftSelection, final int type) {
    super(ftSelection);
    assert (type == WORD_DISTANCE ||
            type == SENTENCE_DISTANCE ||
            type == PARAGRAPH_DISTANCE) : "FTDistance(): unrecognized type.";
    m_type = type;
  }

  /**
   * @param ftSelection Child FTSelection
   * @param type Gap unit type
   * @param lower Minimum distance in type units between child node matches
   * @param upper Maximum distance in type units between child node matches
   */
  public FTDistance(final FTOperand ftSelection,
      final int type,
      final int lower,
      final int upper) {
      this(ftSelection, type);
      m_lower = lower;
      m_upper = upper;
  }

  @Override
  public final boolean bind(
      QueryRuntime queryRuntime,
      int varIndex,
      TypedValue value,
      String errContext) throws TLException {
    boolean isHandled;
    // An unbound bound holds an encoded variable reference, -varIndex - 1. For example, a lower
    // bound of -4 is replaced by the integer value bound to variable 3. If both bounds name the
    // same variable, both are set by this call. The value must be an
    // XSInteger or the cast throws.
    if (-varIndex - 1 == m_lower) {
      isHandled = true;
      if (-varIndex - 1 == m_upper) {
        m_upper = ((XSInteger) value).getIntegerValue();
      }
      m_lower = ((XSInteger) value).getIntegerValue();
    } else if (-varIndex - 1 == m_upper) {
      isHandled = true;
      m_upper = ((XSInteger) value).getIntegerValue();
    } else {
      isHandled = super.bind(queryRuntime, varIndex, value, errContext);
    }

    return isHandled;
  }

  @Override
  public final void encode(UnsyncStringBuffer encoding) {
    super.encode(encoding);
    FTOperandFactory.encodeFTDistance(encoding, m_type, m_lower, m_upper);
  }

  @Override
  public final boolean equals(FTOperand ftOperand) {
    return super.equals(ftOperand) &&
           m_type == ((FTDistance) ftOperand).m_type &&
           m_upper == ((FTDistance) ftOperand).m_upper &&
           m_lower == ((FTDistance) ftOperand).m_lower;
  }

  /**
   * This method determines whether the matched tokens satisfy the distance
   * requirements of this FTSelection.
   * 
   * @param token The first of the matched tokens.
   */
  @Override
  protected final FTMatchToken implMatch(final FTMatchToken token) {
    FTMatchToken prev = token;
    while (prev != null) {
      // For each token, finds the smallest distance to any other token at the same or a later
      // word. A token with no such partner leaves MAX_VALUE and is not checked.
      int minimumDistance = Integer.MAX_VALUE;
      FTMatchToken next = token;
      while (next != null) {
        if (prev != next && prev.getWord() <= next.getWord()) {
          minimumDistance =
              Math.min(Math.abs(distance(prev, next)), minimumDistance);
        }
        next = next.next();
      }

      if (minimumDistance != Integer.MAX_VALUE) {
        // One pair outside [m_lower, m_upper] rejects the whole token chain. FTDecorator then asks
        // the child for its next match.
        if (minimumDistance < m_lower || minimumDistance > m_upper) {
          return null;
        }
      }

      prev = prev.next();
    }
    return token;
  }

  @Override
  protected FTDecorator newInstance(FTOperand ftSelection) {
     // Copies the current bounds as they stand, including any still-encoded variable references.
     return new FTDistance(ftSelection, m_type, m_lower, m_upper);
  }

  /**
   * Set distance bounds.
   * @param lower New lower bound
   * @param upper New upper bound
   */
  public final void setBounds(final int lower, final int upper) {
    m_lower = lower;
    m_upper = upper;
  }

  private int distance(final FTMatchToken token1, final FTMatchToken token2) {
    int distance = 0;
    switch (m_type) {
      case WORD_DISTANCE:
        // Gap counts words between the two matches. For example, token1 at word 5 and token2 at
        // word 9 with phrase length 2 gives 9 - 2 - 5 = 2.
        distance = token2.getWord() - token2.getPhraseLength() 
                   - token1.getWord();
        break;
      case SENTENCE_DISTANCE:
        // Adjacent sentences 3 and 4 give 0. The same sentence also gives 0. Paragraphs work the
        // same way.
        distance = Math.max(0, token2.getSentence() - token1.getSentence() - 1);
        break;
      case PARAGRAPH_DISTANCE:
        distance = Math.max(0, token2.getParagraph() - token1.getParagraph() - 1);
        break;
      default:
        assert false : "FTDistance::distance(): unknown unit type.";
        break;
    }
    return distance;
  }

}
