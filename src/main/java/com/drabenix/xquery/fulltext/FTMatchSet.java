package com.drabenix.xquery.fulltext;

import com.drabenix.util.Stack;

/**
 * The FTMatchSet class provides an object encapsulating
 * FTMatchTokens for all classes requiring tokens. Methods are provided to
 * obtain and refurbish tokens.
 */
public final class FTMatchSet
{
  /**
   * Number of searches since reset(); zero means initial usage, which decides EMPTY versus FALSE
   * on empty input.
   */
  private int m_usageCount;
  /**
   * Pool of released tokens for reuse; not thread-safe.
   */
  private final Stack<FTMatchToken> m_stack = new Stack<FTMatchToken>();

  //////////////
  // Method: newToken()
  // Return: FTMatchToken - a new FTMatchToken object
  // Description: Returns a cleaned up match token.
  //////////////
  public final FTMatchToken newToken()
  {
    FTMatchToken token;
    // The pool grows on demand, and tokens are kept for reuse rather than dropped.
    if (m_stack.isEmpty()) {
      token = new FTMatchToken();
    }
    else {
      token = m_stack.pop();
    }

    assert !token.isLocked(): "FTMatchSet::newToken(): new token should not be locked.";

    return token;
  }

  //////////////
  // Method: releaseToken()
  // Arguments: match token to release
  // Return: void
  // Description: Pushes the provided match token onto the top of the token stack.
  // NOTE: This method is not multi-thread safe.
  //////////////
  public final void releaseToken(FTMatchToken ftMatchToken)
  {
    assert ftMatchToken != null: "FTMatchSet::releaseToken(): ftMatchToken is null.";
    assert !ftMatchToken.isLocked():
           "FTMatchSet::releaseToken(): release all locks before releasing to set.";
    // A linear scan of the pool. Releasing a token twice would let newToken() hand out the same
    // token to two users.
    assert !contains(ftMatchToken): "FTMatchSet::releaseToken(): token already released.";

    // Release the FTMatchToken from its previous matched word, if any exists.
    ftMatchToken.release();

    // Push the released token back on the stack.
    m_stack.push(ftMatchToken);
  }

  public final void bumpUsageCount()
  {
    m_usageCount++;
  }

  public final boolean isInitialUsage()
  {
    return m_usageCount < 1;
  }

  public final void reset()
  {
    m_usageCount = 0;
  }

  public final boolean contains(FTMatchToken token)
  {
    int size = m_stack.getSize();
    boolean found = false;

    for (int i = 0; !found && i < size; ++i) {
      found = (m_stack.peek(i) == token);
    }

    return found;
  }
}
