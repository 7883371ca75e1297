package com.drabenix.xquery.fulltext.filter.algorithm;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.filter.FTFilter;
import com.drabenix.xquery.fulltext.filter.HitStack;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps candidate hits in lists indexed by their atom count, from 0 up to m_maximum, and emits the
 * best of them. Level 0 holds chunks that failed a lower length or word bound.
 */
class BestMatch extends AllOutputModel
{
  /** An <tt>FTOperand</tt> instance for <tt>AndHit</tt>. */
  private final FTOperand m_ftOperand;

  /** The maximum number of ftselections to be returned */
  private final int m_threshold;

  /** Flag signaling the need for sorting of solutions. */
  private final boolean m_isRanked;

  /** The maximum length of a chunk. */
  private final int m_maxLength;

  /** The minimum length of a chunk. */
  private final int m_minLength;

  /** The maximum number of words in a chunk. */
  private final int m_maxWordCount;

  /** The minimum number of words in a chunk. */
  private final int m_minWordCount;

  /** Flag signaling whether a maximum bound is imposed. */
  private final boolean m_hasUpperBound;

  /** Flag signaling whether a minimum bound is imposed. */
  private final boolean m_hasLowerBound;

  /** Flag signaling whether a maximum word bound is imposed. */
  private final boolean m_hasUpperWordBound;

  /** Flag signaling whether a minimum word bound is imposed. */
  private final boolean m_hasLowerWordBound;

  /** Flag indicating that chunks are contexts. */
  private final boolean m_chunksAreContexts;

  /** Current maximum number of atoms for this <tt>FTOperand</tt> tree. */
  private int m_maximum;

  /** An integer specifying the minimum accepted match level. */
  private int m_acceptance;

  /** An array collecting match frequencies per match level. */
  private int[] m_hitCounts;

  /** A counter specifying the recursion level for hits. */
  private int m_refinement;

  /** A limit on the number of hits per level. */
  private int m_limit;

  /** Hits waiting to be returned. */
  private List<HitStack.Hit>[] m_queued;

  /** The current number of queued hits. */
  private int m_queuedCount;

  /** Number of hits output. */
  private int m_output;

  /** Flag signaling whether the current FTOperand is dynamic or not */
  private final boolean m_isOperandDynamic;

/**************************************************************************\
** The following is primary method for the current class.
\**************************************************************************/

  /**
   * Searches the specified { AndHits} node and returns the best matches.
   *
   * @param filter The owning filter.
   * @param ftOperand An <tt>FTOperand</tt> instance.
   * @param threshold A threshold specifying the maximum number of results to
   * return.
   * @param isRanked { true} if results should be ranked, { false}
   * otherwise.
   * @param minLength The minimum length of a potential match.
   * @param maxLength The maximum length of a potential match.
   * @param minWordCount The minimum number of words in a potential match.
   * @param maxWordCount The maximum number of words in a potential match.
   * @param limit The maximum number of solutions to explore per match level.
   * @param isAllVariant An indicator signaling whether the variant includes
   * all matches or not.
   * @param scheme The identifier for the scheme featured by all variants.
   * @param qualityModel The quality model instance evaluating the quality of
   * this morsel generation method.
   */
  BestMatch
    (FTFilter filter, FTOperand ftOperand, int threshold, boolean isRanked,
     int minLength, int maxLength, int minWordCount, int maxWordCount,
     int limit, boolean isAllVariant, CharArrayReference scheme,
     FTQualityModel qualityModel)
  {
    super (filter, qualityModel, isAllVariant, scheme);

    m_ftOperand = ftOperand;
    // The arrays below have m_maximum + 1 slots, so they can be indexed directly by atom count
    // from 0 to m_maximum.
    m_maximum = m_ftOperand.getAtomCount ();

    m_isOperandDynamic = m_ftOperand.isDynamic ();

    m_threshold = threshold;
    // Ranking and chunks-as-contexts apply only to variants that do not output all matches.
    m_isRanked = !isAllVariant && isRanked;

    m_maxLength = maxLength;
    m_minLength = minLength;
    m_limit = limit;
    m_maxWordCount = maxWordCount;
    m_minWordCount = minWordCount;
    m_chunksAreContexts = !isAllVariant;

    // A minimum of 0 or a maximum of Integer.MAX_VALUE means that bound is not imposed.
    m_hasLowerBound = m_minLength > 0;
    m_hasUpperBound = m_maxLength < Integer.MAX_VALUE;
    m_hasLowerWordBound = m_minWordCount > 0;
    m_hasUpperWordBound = m_maxWordCount < Integer.MAX_VALUE;

    m_hitCounts = new int [m_maximum + 1];
    m_queued = new List [m_maximum + 1];

    // The superclass fields are already set at this point, so reset also covers the all-variant
    // queue.
    reset ();
  }

/**************************************************************************\
** The implementation of the following methods overloads those in the parent
** class.
\**************************************************************************/

  /**
   * Resets the variant for the execution of a new instance.  This method
   * should be invoked prior to the initialization of the filter.
   */
  public void resetImpl ()
  {
    // Begins at -1 so the first beginCandidateMatchImpl brings it to level 0. An acceptance of 1
    // rejects hits with no matched atoms.
    m_refinement = -1;
    m_acceptance = 1;

    m_output = 0;

    Arrays.fill (m_hitCounts, 0);

    for (int i = 0; i < m_queued.length; i++)
    {
      if (m_queued[i] != null)
      {
        m_queued[i].clear ();
      }
    }
  }

  /**
   * Signals the start of an <tt>AndHits</tt> operator.
   *
   * @param parent A transaction object describing the parent node of the
   * subtree whose descendants contains the candidate matches.
   *
   * @throws TLException If an error occurs.
   */
  public void beginCandidateMatchImpl (HitStack.Hit parent) throws TLException
  {
    m_refinement++;

    HitStack.Hit grandparent = parent != null ? parent.getParent () : null;
    if (grandparent != null)
    {
      // The grandparent is checked in scope, so one that already breaks an upper bound is
      // invalidated early.
      check (grandparent, false);
    }

    // Signal parent transaction to impose restriction on descendants.
    if (parent != null && m_hasUpperBound)
    {
      parent.imposeStrictUpperBound (m_maxLength);
    }
  }

  /**
   * Signals the match of some leaf <tt>FTUnit</tt> operator.  This method
   * should be invoked as a result of the evaluation of an <tt>FTUnit</tt>
   * subtree.
   *
   * @param parent A transaction object describing the parent node of the
   * subtree whose descendants contains the candidate matches.
   * @param ordinal The ordinal of the operator which identifies it.
   *
   * @throws TLException If an error occurs.
   */
  public void match (HitStack.Hit parent, int ordinal) throws TLException
  {
    if (parent.isHit () && check (parent, false))
    {
      int atomCount = m_ftOperand.getMatchingAtomCount (m_refinement);

      // The count is pushed up the ancestor chain while updateAtomCount reports true. Each level
      // up uses the operand's count for that shallower refinement, until the full count m_maximum
      // is reached.
      if (parent.updateAtomCount (atomCount))
      {
        int level = m_refinement - 1;
        HitStack.Hit grandparent = parent.getParent ();

        if (atomCount < m_maximum)
        {
          atomCount = m_ftOperand.getMatchingAtomCount (level);
        }

        while (grandparent != null &&
               grandparent.updateAtomCount (atomCount))
        {
          level--;
          grandparent = grandparent.getParent ();

          if (atomCount < m_maximum)
          {
            atomCount = m_ftOperand.getMatchingAtomCount (level);
          }
        }
      }
    }
  }

  /**
   * Signals the end of an <tt>AndHit</tt>.  This method should be invoked
   * upon the end of an <tt>AndHits</tt> evaluation.
   *
   * @param parent A transaction object describing the parent node of the
   * subtree whose descendants contains the candidate matches.
   *
   * @throws TLException If an error occurs.
   */
  public void endCandidateMatchImpl (HitStack.Hit parent)
    throws TLException
  {
    //
    // Verify the length and word count bounds.  Reject the subtree when any
    // of the bounds is violated.
    //
    int atomCount;
    // The refinement level goes back to the parent's level before the end-of-scope check.
    --m_refinement;

    if (parent.isHit () && check (parent, true))
    {
      atomCount = parent.getAtomCount ();

      //
      // Filter anterior and progenitor chunks before impacting hit counts
      // or output.
      //
      if (!isAncestorOfExistingSelection (parent, atomCount))
      {
        // Once a level collects m_threshold hits, everything below it is invalidated and the
        // acceptance is raised to this level.
        if (++m_hitCounts[atomCount] >= m_threshold)
        {
          // Minimum hit count.  Flush everything deemed less relevant than
          // the current match and flush all matches at the current level of
          // relevance.
          invalidateEverythingLessSpecificThan (atomCount);

          // A hit matching every atom cannot be beaten. It and the other full matches are emitted
          // at once, and their ancestors are invalidated so that no enclosing chunk is emitted as
          // well.
          if (atomCount == m_maximum)
          {
            invalidateAll (parent.getParent ());

            // Flush all matches at current level of relevance.
            flushAllContentAt (atomCount);

            m_output++;

            outputAll (parent, m_chunksAreContexts);
            parent.markAsSelected ();

            return;
          }

          queue (atomCount, parent);
          return;
        }
      }

      queue (atomCount, parent);
    }
  }

  /**
   * Signals the end of the event stream.  This method should be invoked upon
   * the end of the stream of events supplied by prior access methods.
   *
   * @throws TLException If an error occurs.
   */
  public void endImpl () throws TLException
  {
    // Process all waiting hits and return best matches.
    if (m_acceptance <= m_maximum)
    {
      HitStack.Hit next = null;
      List nextHits;

      if (!m_isRanked)
      {
        // Find the level where output of results should begin.
        int atomCount = m_maximum;
        int output = 0;

        while (atomCount >= m_acceptance && withinThreshold (output))
        {
          nextHits = m_queued[atomCount];
          if (nextHits != null)
          {
            Iterator iter = nextHits.iterator ();
            while (iter.hasNext ())
            {
              next = (HitStack.Hit)iter.next ();
              if (next.isBestHit ())
              {
                output++;
                invalidateAll (next.getParent ());
              }
            }
          }

          atomCount--;
        }

        // The first pass above stops one level past the lowest level needed to reach the
        // threshold. For example, with threshold 2 and maximum 3, one best hit at level 3 and two
        // at level 2 give an outputThreshold of 2.
        int outputThreshold = atomCount + 1;

        if (!m_chunksAreContexts)
        {
          // Invalidate all match-less output chunks.
          for (int i = 0; i < atomCount; i++)
          {
            nextHits = m_queued[i];

            if (nextHits != null)
            {
              Iterator iter = nextHits.iterator ();
              while (iter.hasNext ())
              {
                invalidate ((HitStack.Hit)iter.next (), false);
              }
            }
          }
        }

        // Sort the relevance within clusters and output relevant
        // solutions.
        Arrays.fill (m_hitCounts, 0);

        atomCount = m_maximum;

        // Merges the levels at or above outputThreshold by always emitting the queued best hit
        // with the smallest getIndex. After each hit is emitted, the search restarts from the top
        // level.
        while (atomCount >= outputThreshold)
        {
          HitStack.Hit search = null;
          int minimumOrdinal = Integer.MAX_VALUE;
          int bestAtomCount = -1;
          while (atomCount >= outputThreshold)
          {
            nextHits = m_queued[atomCount];
            if (nextHits != null)
            {
              int position = m_hitCounts[atomCount];
              if (position < nextHits.size ())
              {
                HitStack.Hit nextMatch =
                  (HitStack.Hit)nextHits.get (position);
                if (nextMatch.isBestHit ())
                {
                  int nextOrdinal = nextMatch.getIndex ();
                  if (minimumOrdinal > nextOrdinal)
                  {
                    search = nextMatch;
                    minimumOrdinal = nextOrdinal;
                    bestAtomCount = atomCount;
                  }
                }
                else
                {
                  // Dismiss transaction and revisit the same level.
                  m_queuedCount--;
                  nextMatch.release ();

                  m_hitCounts[atomCount]++;
                  // Cancels the decrement below, so the same level is read again at its next
                  // position.
                  atomCount++;
                }
              }
            }

            atomCount--;
          }

          if (search == null)
          {
            // Terminate.
            break;
          }

          assert bestAtomCount >= 0 && bestAtomCount < m_hitCounts.length;

          m_hitCounts[bestAtomCount]++;

          // Interject annotation in stream.
          outputAll (search, m_chunksAreContexts);

          m_output++;
          search.markAsSelected ();

          m_queuedCount--;
          search.release ();

          // Top level transaction returned.  Begin new level ...
          atomCount = m_maximum;
        }
      }
      else
      {
        // Ranked output goes level by level from the most atoms downward, and stops at the end of
        // a level once the threshold is reached. Every visited hit is released.
        for (int atomCount = m_maximum;
             atomCount >= m_acceptance && withinThreshold (m_output);
             atomCount--)
        {
          nextHits = m_queued[atomCount];
          if (nextHits != null)
          {
            Iterator iter = nextHits.iterator ();
            while (iter.hasNext ())
            {
              next = (HitStack.Hit)iter.next ();
              if (next.isBestHit ())
              {
                outputAll (next, m_chunksAreContexts);
                m_output++;
                next.markAsSelected ();

                invalidateAll (next.getParent ());
              }

              m_queuedCount--;
              next.release ();
            }
          }
        }
      }

      //
      // Return the smallest chunks containing hits when nothing else was
      // output.
      //
      outputSmallChunks ();
    }
  }

  /**
   * Checks whether any nodes are waiting to be returned.
   *
   * @return { true} if there are nodes waiting to be returned as a result of
   * requests for the next node in the sequence, { false} otherwise.
   */
  public boolean areNodesInWait ()
  {
    return m_queuedCount > 0;
  }

  /**
   * Signals the invalidation of a transaction.
   *
   * @param parent A transaction object describing the operator's parent.
   * @param includeDescendants { true} to invalidate descendants too,
   * { false} otherwise.
   *
   * @throws TLException If an error occurs.
   */
  protected void invalidate (HitStack.Hit parent, boolean includeDescendants)
    throws TLException
  {
    // Propagate invalidation state.
    parent.invalidate (includeDescendants, false, false, false);

    // Marking the transaction complete lets the superclass check treat it as ready for output.
    parent.markAsComplete ();

    super.invalidate (parent);
  }

  /**
   * Rebinds the dynamic arguments of the <tt>FTOperand</tt> argument.
   */
  protected void onBindArguments ()
  {
    // Readjust capacity of data structures based on the current maximum
    // number of atoms for this dynamic search.
    if (m_isOperandDynamic)
    {
      int previousMaximum = m_queued != null ? m_queued.length : 0;
      m_maximum = m_ftOperand.getAtomCount ();

      // The arrays only grow, never shrink. Replacing them drops any hits queued in the old
      // arrays.
      if (previousMaximum < m_maximum + 1)
      {
        m_queued = new List[m_maximum + 1];
        m_hitCounts = new int[m_maximum + 1];
      }
    }
  }

/**************************************************************************\
** The following are internal helper procedures.
\**************************************************************************/

  /**
   * Checks whether the transaction satisfies the match level and the
   * length and word count bounds.
   *
   * @param parent A transaction object describing the operator's parent.
   * @param isReset { true} for end-of-scope events, { false} for in-scope
   * checks.
   *
   * @return { true} if the transaction is valid and no constraints are
   * violated, { false} otherwise.
   *
   * @throws TLException If an error occurs.
   */
  private boolean check (HitStack.Hit parent, boolean isReset)
    throws TLException
  {
    boolean isValid = true;
    int atomCount = parent.getAtomCount ();
    int wordCount = parent.getNumberOfWords ();

    // Below the acceptance level a transaction is kept while still in scope. At the end of its
    // scope it is invalidated and rejected.
    if (atomCount < m_acceptance)
    {
      if (isReset)
      {
        invalidate (parent, false);
      }

      // Reject the transaction at the end of its scope only.
      return !isReset;
    }

    int length = parent.getLength ();

    //
    // Determine whether any lower bound is violated.
    //
    if ((m_hasLowerBound && length < m_minLength) ||
        (m_hasLowerWordBound && wordCount < m_minWordCount))
    {
      // A chunk that is too short is kept at level 0 as a fallback for outputSmallChunks, and its
      // hits are propagated to the enclosing transaction.
      if (isReset)
      {
        // Queue the hit as a small chunk before moving up the ladder.
        queue (0, parent);
        parent.propagateHits ();

        isValid = false;
      }
    }
    else if ((m_hasUpperBound && length >= m_maxLength) ||
        (m_hasUpperWordBound && wordCount >= m_maxWordCount))
    {
      // Reject the transaction when length was violated.
      isValid = false;
      invalidate (parent, true);
    }

    return isValid;
  }

  /**
   * Invalidates all transactions less relevant than the specified level.
   *
   * @param acceptance An integer specifying the new minimum match level.
   *
   * @throws TLException If an error occurs.
   */
  private void invalidateEverythingLessSpecificThan (int acceptance)
    throws TLException
  {
    List hits;

    if (m_acceptance < acceptance)
    {
      // Invalidate all transactions at misses and hits less relevant than
      // the current match.
      for (int i = m_acceptance; i < acceptance; i++)
      {
        hits = m_queued[i];
        if (hits != null)
        {
          Iterator iter = hits.iterator ();
          while (iter.hasNext ())
          {
            HitStack.Hit hit = (HitStack.Hit)iter.next ();
            m_queuedCount--;
            invalidate (hit, false);
            hit.release ();
          }

          hits.clear ();
          m_queued[i] = null;
        }
      }
    }

    m_acceptance = acceptance;
  }

  /**
   * Flushes the existing content at the specified level of relevance.
   *
   * @param atomCount An integer specifying the maximum match level.
   *
   * @throws TLException If an error occurs.
   */
  private void flushAllContentAt (int atomCount) throws TLException
  {
    List hits = m_queued[atomCount];
    if (hits != null)
    {
      Iterator iter = hits.iterator ();
      HitStack.Hit context;

      // Invalidate all ancestors of best hits.
      while (iter.hasNext ())
      {
        context = (HitStack.Hit)iter.next ();
        invalidateAll (context.getParent ());
      }

      // Flush all matches at current level of relevance.
      iter = hits.iterator ();
      while (iter.hasNext ())
      {
        context = (HitStack.Hit)iter.next ();
        if (context.isValid ())
        {
          outputAll (context, m_chunksAreContexts);
          m_output++;
          context.markAsSelected ();
        }

        m_queuedCount--;
        context.release ();
      }

      hits.clear ();
      m_queued[atomCount] = null;
    }
  }

  /**
   * Appends the specified transaction to the queue dedicated to this level
   * of relevance.
   *
   * @param key An integer identifying a set of queued hits.
   * @param value A transaction object.
   */
  private void queue (int key, HitStack.Hit value)
  {
    value.markAsPreSelected ();

    if (m_queued[key] == null)
    {
      m_queued[key] = new ArrayList ();
    }

    // A level contains only one instance of the same hit.  Several
    // instances of the same hit may be queued in several levels.
    assert m_queued[key].isEmpty () ||
      m_queued[key].get (m_queued[key].size () - 1) != value :
      "Avoid redundant hits." ;

    // m_limit caps each level. A hit beyond the cap is still marked preselected but is neither
    // referenced nor counted.
    if (m_queued[key].size () < m_limit)
    {
      m_queued[key].add (value.reference ());
      m_queuedCount++;
    }
  }

  /**
   * Invalidates the specified hit and all of its ancestors.
   *
   * @param ancestor The transaction at which invalidation should start.
   *
   * @throws TLException If an error occurs.
   */
  private void invalidateAll (HitStack.Hit ancestor) throws TLException
  {
    while (ancestor != null)
    {
      invalidate (ancestor, false);
      ancestor = ancestor.getParent ();
    }
  }

  /**
   * Verifies whether the number of hits so far is smaller than the
   * specified threshold.
   *
   * @param output An integer specifying the number of outputs so far.
   *
   * @return { true} if the count is smaller than the threshold, { false}
   * otherwise.
   */
  private boolean withinThreshold (int output)
  {
    // A negative threshold means no limit. With threshold 3, an output of 2 passes and an output
    // of 3 does not.
    return m_threshold < 0 || output < m_threshold;
  }

  /**
   * Checks whether the specified transaction is an ancestor of an existing
   * selection.
   *
   * @param candidate The input transaction.
   * @param level An integer specifying the level at which to check.
   *
   * @return { true} if the transaction is an ancestor, { false} otherwise.
   */
  private boolean isAncestorOfExistingSelection
    (HitStack.Hit candidate, int level)
  {
    boolean hasAncestor = false;
    int levelCount = m_queued.length;
    int size;
    List hits;

    for (int i = level; i < levelCount; i++)
    {
      hits = m_queued[i];

      if (hits != null)
      {
        size = hits.size ();

        for (int j = 0; j < size; j++)
        {
          if (candidate.isAncestorOf ((HitStack.Hit)hits.get (j)))
          {
            hasAncestor = true;
            break;
          }
        }

        if (hasAncestor)
        {
          break;
        }
      }
    }

    return hasAncestor;
  }

  /**
   * Outputs topmost chunks when no higher level score is achievable.
   */
  private void outputSmallChunks () throws TLException
  {
    List hits;

    if (m_output == 0 && (hits = m_queued[0]) != null)
    {
      // Sort all remaining hits and output the most relevant chunks.
      Collections.sort
        (hits,
         new Comparator<HitStack.Hit> ()
         {
           public int compare (HitStack.Hit first, HitStack.Hit second)
           {
             // Sort by descending atom count.
             int atomCount1 = first.getAtomCount ();
             int atomCount2 = second.getAtomCount ();

             if (atomCount1 < atomCount2)
             {
               return 1;
             }

             if (atomCount1 > atomCount2)
             {
               return -1;
             }

             return 0;
           }

         });

      int previous = -1;

      Iterator iter = hits.iterator ();
      HitStack.Hit next;

      while (iter.hasNext ())
      {
        next = (HitStack.Hit)iter.next ();

        if (next.isBestHit ())
        {
          int atomCount = next.getAtomCount ();

          // The threshold is checked only when the atom count changes, so all ties at one count
          // are emitted. With threshold 1 and counts 2, 2, 1, both hits with count 2 are emitted.
          if (atomCount != previous)
          {
            if (! withinThreshold (m_output))
            {
              return;
            }

            previous = atomCount;
          }

          outputAll (next, m_chunksAreContexts);
          m_output++;
          next.markAsSelected ();

          invalidateAll (next.getParent ());
        }

        m_queuedCount--;
        next.release ();
      }
    }
  }
}
