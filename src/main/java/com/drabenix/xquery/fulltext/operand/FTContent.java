package com.drabenix.xquery.fulltext.operand;

import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTOperandFactory;

import java.util.Arrays;

/**
 * Ensures that a match is in the specified position.
 *
 */
public class FTContent extends FTDecorator {
  /**
   * Scope values. encode treats any value other than END or ENTIRE_CONTENT as START.
   */
  public static final int START = 0;
  public static final int END = 1;
  public static final int ENTIRE_CONTENT = 2;

  private final int m_matchType;
  /**
   * Used only for END and ENTIRE_CONTENT. It holds one lock on the latest match until implMatchEnd
   * decides.
   */
  private FTMatchToken m_lastMatchToken;

  //  --------------------  PUBLIC INTERFACE  --------------------
  /**
   * The scope passed is used to determine if matches must be at the content's
   * start, end, or entire content.
   * 
   * @param child the child operand to pass the match to.
   * @param scope the scope to provide.
   */
  public FTContent(FTOperand child, int scope) {
    super(child);
    assert scope==START||scope==END||scope==ENTIRE_CONTENT : "FTContent(): unrecognized match type.";
    m_matchType = scope;
  }
  
  /**
   * Encodes the content restraint.
   *
   * @param buff the destination buffer.
   */
  public final void encode(UnsyncStringBuffer buff) {
    super.encode(buff);
    switch(m_matchType) {
      case END: FTOperandFactory.encodeFTContentAtEnd(buff); break;
      case ENTIRE_CONTENT: FTOperandFactory.encodeFTContentEntireContent(buff); break;
      default: FTOperandFactory.encodeFTContentAtStart(buff); 
    }
  }

  /**
   * Indicates whether both the base class and the scope match up.
   *
   * @return whether the operands are equal.
   */
  public final boolean equals(FTOperand op) {
    return super.equals(op)&&((FTContent)op).m_matchType==m_matchType;
  }

  //  --------------------  DECORATOR IMPLEMENTATION  --------------------
  /**
   * @see com.drabenix.xquery.fulltext.operand.FTDecorator#newInstance(FTOperand)
   */
  protected FTDecorator newInstance(FTOperand child) {
    return new FTContent(child, m_matchType);
  }
  
  /**
   * Nothing really needed for this case: we can just keep or discard as
   * necessary and let the match highlighting implicitly work against us.
   *
   * @param token the token to analyze.
   * @return as is or <code>null</code>, depending upon the setting.
   */
  protected final FTMatchToken implMatch(FTMatchToken token) {
    // START is decided per token right away. END and ENTIRE_CONTENT can only be judged once the
    // content end is known, so they return null here and defer.
    switch(m_matchType) {
      case START: 
        // looking for either a start or none (after it hits the end ... done).
        return isStart(token)?token:null; 

      case END: 
      case ENTIRE_CONTENT:

        // since only the most recent matters for end or entire, we'll toss the others
        if(m_lastMatchToken!=null) m_lastMatchToken.unlock();
        m_lastMatchToken = token;
        m_lastMatchToken.lock();
        break;
    }
    return null;
  }

  /**
   * Determines if any highlighted atoms match the requirements from the
   * setting provided.  If no atoms met the qualification, <code>null</code> is
   * returned.
   * 
   * @param token the token passed in (not used here).
   * @param paragraph the paragraph index at the end (not used here).
   * @param sentence the sentence index at the end (not used here).
   * @param contentEnd the length of the search document (from 0 ...).
   * @return any applicable matched item or <code>null</code> if there is none.
   */
  protected FTMatchToken implMatchEnd(
    FTMatchToken token, 
    int paragraph, int sentence, int contentEnd
  ) {
    FTMatchToken rval = null;
    switch(m_matchType) {
      case END: 
      case ENTIRE_CONTENT:

        if(m_lastMatchToken!=null) {
          // The field is cleared whether or not it matched, so the next content starts with
          // nothing held.
          if(m_matchType==END?checkEnd(m_lastMatchToken, contentEnd):checkEntireContent(m_lastMatchToken, contentEnd))
            rval = m_lastMatchToken;
          m_lastMatchToken.unlock();
          m_lastMatchToken = null;
        }
        break;
    }
    return rval;
  }

  //  --------------------  PRIVATE IMPLEMENTATION  --------------------
  /**
   * If the word is its phrase length removed from its start-index, it starts at the
   * start.
   *
   * @param token the token to analyze.
   * @return whether this is a token to keep.
   */
  private static boolean isStart(FTMatchToken token) {
    boolean rval = false;
    FTMatchToken n = token;
    while(n!=null) {
      // Counts back over the phrase. A token at word 2 with phrase length 3 gives 2-3+1=0, so it
      // is at the start.
      if(n.getWord()-n.getPhraseLength()+1==0) {
        rval = true;
        break;
      } else n = n.next();
    }
    return rval;
  }

  /**
   * Returns true if at least one of the matches ends at the end.
   * 
   * @param token the item to check.
   * @param contentEnd the end of the document.
   * @return wheteher one has hit towards the end.
   */
  private static boolean checkEnd(FTMatchToken token, int contentEnd) {
    boolean rval = false;
    FTMatchToken n = token;
    while(!rval&&n!=null) {
      // A token at word 8 with phrase length 2 reaches 10, which satisfies contentEnd 10.
      rval = (n.getWord()+n.getPhraseLength())>=contentEnd;
      n = n.next();
    }
    return rval;
  }

  /**
   * Verifies that the tokens are all together (though they need not be in
   * order), starting at the beginning and reaching the end of the content.
   */
  private static boolean checkEntireContent(FTMatchToken token, int contentEnd) {
    assert token!=null;
    // The array is sized by count(), which must equal the number of tokens reached through next().
    FTMatchToken[] tokens = new FTMatchToken[token.count()];
    int index = -1;
    FTMatchToken n = token;
    while(n!=null) {
      ++index;
      tokens[index] = n;
      n = n.next();
    }

    // sort them by their natural order
    Arrays.sort(tokens);

    boolean rval = true;
    int last = 0;
    if (tokens.length==1){
    	rval = (token.getPhraseLength() - token.getWord()) == 1;
        last = token.getPhraseLength();
    } else for(int i=0; rval&&i<tokens.length; ++i) {
      FTMatchToken t = tokens[i];
      int c = t.getWord();
      rval = (c==last);
      last = c + t.getPhraseLength();
    }

    // and finally, they all made it to the end. 
    if(rval) rval = (last == contentEnd);
    return rval;
  }
}
