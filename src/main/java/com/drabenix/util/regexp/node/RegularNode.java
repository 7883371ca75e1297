package com.drabenix.util.regexp.node;

import java.util.function.IntPredicate;

import com.drabenix.util.regexp.CharacterMatcher;

/**
 * A node of a regular expression tree, repeated between a minimum and a
 * maximum number of times (once by default; {@link Integer#MAX_VALUE} is
 * unbounded).
 */
public abstract class RegularNode
{
   private int m_minimum = 1;
   private int m_maximum = 1;

   /**
    * @return the smallest number of repetitions
    */
   public int getMinimum()
   {
      return m_minimum;
   }

   /**
    * @return the largest number of repetitions, {@link Integer#MAX_VALUE} if unbounded
    */
   public int getMaximum()
   {
      return m_maximum;
   }

   /**
    * @param minimum the smallest number of repetitions
    */
   public void setMinimum( int minimum)
   {
      m_minimum = minimum;
   }

   /**
    * @param maximum the largest number of repetitions, {@link Integer#MAX_VALUE} if unbounded
    */
   public void setMaximum( int maximum)
   {
      m_maximum = maximum;
   }

   /**
    * @return the kind of node: 1 sequence, 2 character, 7 category
    */
   public abstract int getClassId();

   /**
    * Match this node with its repetitions at a position of the text,
    * backtracking from the most repetitions down to the fewest.
    *
    * @param matcher compares characters
    * @param text the text
    * @param pos where the match starts
    * @param next the rest of the expression, tried at each end position
    * @return true if this node and the rest match
    */
   public final boolean match( CharacterMatcher matcher, CharSequence text, int pos, IntPredicate next)
   {
      return repeat( matcher, text, pos, 0, next);
   }

   private boolean repeat( CharacterMatcher matcher, CharSequence text, int pos, int count, IntPredicate next)
   {
      // An empty occurrence makes no progress: the repetitions still missing can all be
      // empty, so the rest is tried at once; beyond the minimum it adds nothing.
      if( count < m_maximum
          && matchOnce( matcher, text, pos, end -> end == pos
             ? count < m_minimum && next.test( end)
             : repeat( matcher, text, end, count + 1, next)))
         return true;
      return count >= m_minimum && next.test( pos);
   }

   /**
    * Match a single occurrence of this node.
    *
    * @param matcher compares characters
    * @param text the text
    * @param pos where the occurrence starts
    * @param next tried at each end position of the occurrence
    * @return true if an occurrence is followed by a match of next
    */
   protected abstract boolean matchOnce( CharacterMatcher matcher, CharSequence text, int pos, IntPredicate next);
}
