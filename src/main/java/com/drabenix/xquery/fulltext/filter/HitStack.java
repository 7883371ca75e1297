package com.drabenix.xquery.fulltext.filter;

import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.Chunk;
import com.drabenix.xquery.fulltext.quality.FTQualityAssessment;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.io.filter.Node;

/**
 * Maintains the necessary data structures to support tracking of hits in a
 * document. The structure is designed to optimize performance by minimizing the
 * number of object instantiations.
 */
public class HitStack
{
    /**
     * A tracked hit. Instances are recycled through the free list of the
     * enclosing stack.
     */
    public class Hit
        implements Chunk
    {
        /**
         * Used to compute hierarchic distance.
         */
        private Hit            m_parent;

        /**
         * The context node of this hit.
         */
        private Node           m_node;

        /**
         * The number of atomic hits associated with this node. A value of zero
         * indicates that this chunk has no hits.
         */
        private int            m_hitCount;

        /**
         * The number of words in invalidated descendants of this hit.
         */
        private int            m_invalidatedWordCount;

        /**
         * The number of references to this node.
         */
        private int            m_referenceCount;

        /**
         * The highest atom count recorded for this hit.
         */
        private int            m_atomCount;

        /**
         * Used to identify a unique hit.
         */
        private int            m_index;

        /**
         * The chunk this hit is assigned to; zero if none.
         */
        private int            m_chunkId;

        /**
         * Indicates completion of the expression.
         */
        private boolean        m_isComplete;

        /**
         * A counter maintained through updateComplexity().
         */
        private int            m_complexity;

        /**
         * The quality assessment of this hit when a quality model is in use.
         */
        private FTQualityAssessment m_quality;

        /**
         * Marks this hit as preserved.
         */
        private boolean        m_isPreserved;

        /**
         * The raw length of this match, including whitespace.
         */
        private int            m_length;

        /**
         * The leading whitespace within the node for this hit.
         */
        private int            m_leadingWhiteSpace;

        /**
         * The trailing whitespace within the node for the last atomic hit.
         */
        private int            m_trailingWhiteSpace;

        /**
         * The interior whitespace (all whitespace except for head and tail)
         */
        private int            m_interiorWhiteSpace;

        /**
         * The upper bound on {@link #getLength()} used to invalidate long
         * chunks. Zero indicates that there is no bound.
         */
        private int            m_strictUpperBound;

        /**
         * Indicates that this hit has been invalidated.
         */
        private boolean        m_isInvalidated;

        /**
         * Determines if this hit invalidates its ancestors.
         */
        private boolean        m_invalidateAncestor;

        /**
         * Determines if this hit invalidates its descendants.
         */
        private boolean        m_invalidateDescendant;

        /**
         * Set when the descendant invalidation also culls.
         */
        private boolean        m_cullDescendant;

        /**
         * Set when the ancestor invalidation also culls.
         */
        private boolean        m_cullAncestor;

        /**
         * Indicates that an invalidation of this hit originated here rather
         * than being propagated from a descendant.
         */
        private boolean        m_originator;

        /**
         * Indicates that this chunk is virtual.
         */
        private boolean        m_isVirtual;

        /**
         * The position given when this hit was set up.
         */
        private int            m_position;

        /**
         * The number of words collected on this chunk.
         */
        private int            m_numberOfWords;

        /**
         * Indicates that this chunk has been selected.
         */
        private boolean        m_wasSelected;

        /**
         * Indicates that this chunk has been pre-selected; its ancestors then
         * hold an extra reference.
         */
        private boolean        m_wasPreSelected;

        /**
         * The number of children of this chunk.
         */
        private int            m_childCount;

        /**
         * The number of children that themselves have a complex structure.
         */
        private int            m_countComplexChildren;

        /**
         * A cached value indicating whether or not the quality is distinct from
         * either the parent or any of the adjacent siblings.
         */
        private boolean        m_hasDistinctQuality;

        /**
         * Adds a reference to this hit.
         */
        public final Hit reference()
        {
            m_referenceCount++;
            return this;
        }

        /**
         * Releases a reference; once none remain, the hit is reset and returned
         * to the free list.
         */
        public final void release()
        {
            assert m_referenceCount > 0 : "Excessive release() called.";
            if (--m_referenceCount == 0)
            {
                // Keep the parent here because m_parent is cleared below but is still needed to
                // drop the pre-selection references.
                Hit parent = m_parent;
                m_parent = null;
                m_node = null;
                m_length = 0;
                m_leadingWhiteSpace = 0;
                m_trailingWhiteSpace = 0;
                m_atomCount = 0;
                m_chunkId = 0;
                m_isComplete = false;
                m_childCount = 0;
                m_strictUpperBound = 0;
                m_hasDistinctQuality = false;
                m_invalidatedWordCount = 0;
                m_isInvalidated = false;
                m_invalidateAncestor = false;
                m_invalidateDescendant = false;
                m_cullAncestor = false;
                m_cullDescendant = false;
                m_originator = false;
                m_isPreserved = false;
                m_free.push(this);
                if (m_wasPreSelected)
                {
                    // drop the references taken on the ancestors by
                    // markAsPreSelected()
                    Hit chunk = parent;
                    while (chunk != null)
                    {
                        // Read the next ancestor first: releasing this one may drop its count to
                        // zero, which clears its m_parent.
                        Hit next = chunk.m_parent;
                        chunk.release();
                        chunk = next;
                    }
                }
            }
        }

        /**
         * Indicates that this hit has not been invalidated.
         */
        public final boolean isValid()
        {
            return !m_isInvalidated;
        }

        /**
         * Indicates that this hit has been invalidated.
         */
        final boolean isInvalid()
        {
            return m_isInvalidated;
        }

        /**
         * Indicates that this hit was culled towards its ancestors or
         * descendants.
         */
        final boolean isGloballyInvalid()
        {
            return m_cullAncestor || m_cullDescendant;
        }

        /**
         * The length of this hit excluding leading, trailing and interior
         * whitespace.
         */
        public final int getLength()
        {
            return m_length
                - (m_leadingWhiteSpace + m_trailingWhiteSpace + m_interiorWhiteSpace);
        }

        /**
         * Used to record the length of a node as it closes.
         */
        final void updateLength(int length, int leadingWhiteSpace,
                int trailingWhiteSpace)
        {
            assert length >= 0 && leadingWhiteSpace >= 0
                && trailingWhiteSpace >= 0;
            m_length += length;
            m_leadingWhiteSpace += leadingWhiteSpace;
            // A length holding more than its leading and trailing whitespace means text followed
            // the earlier trailing whitespace, so that whitespace becomes interior. Example: length
            // 10, leading 1, trailing 2, then updateLength(5, 0, 1) gives length 15, interior 2,
            // trailing 1 and getLength() 15 - (1 + 1 + 2) = 11. Otherwise the given trailing count
            // replaces the earlier one.
            m_interiorWhiteSpace += (length > leadingWhiteSpace + trailingWhiteSpace
                    ? m_trailingWhiteSpace : 0);
            m_trailingWhiteSpace = trailingWhiteSpace;
            // The bound applies to the length without whitespace and is rechecked on every update.
            // Exceeding it invalidates and culls towards the ancestors, with this hit as the
            // originator.
            if (m_strictUpperBound > 0
                    && getLength() > m_strictUpperBound)
            {
                invalidate(true, false, true, false);
            }
            assert m_length >= 0;
            assert m_length - m_leadingWhiteSpace - m_trailingWhiteSpace >= 0;
        }

        public boolean isPreserved()
        {
            return m_isPreserved;
        }

        public void preserve()
        {
            m_isPreserved = true;
        }

        /**
         * Invalidates this hit unless it has been assigned to a chunk.
         * 
         * @param ancestor
         *            the hit invalidates its ancestors.
         * @param descendant
         *            the hit invalidates its descendants.
         * @param cull
         *            the invalidation also culls.
         * @param propagated
         *            the invalidation was propagated from another hit.
         */
        public final void invalidate(boolean ancestor, boolean descendant,
                boolean cull, boolean propagated)
        {
            // A hit assigned to a chunk ignores every invalidation, which is why setChunkId()
            // requires a still-valid hit.
            if (m_chunkId == 0)
            {
                m_isInvalidated = true;
                // Flags are only ever OR-ed in, so a later call can widen an invalidation but
                // never narrow it.
                m_invalidateAncestor |= ancestor;
                m_invalidateDescendant |= descendant;
                m_cullAncestor |= ancestor && cull;
                m_cullDescendant |= descendant && cull;
                // One direct call is enough to make this hit an originator, even if other calls
                // were propagated.
                m_originator |= !propagated;
                if (cull && m_node != null)
                {
                    // detach the context node from its successors
                    m_node.setNext(null);
                }
                if (m_parent != null)
                {
                    // Cull flags are only set together with the matching invalidate flag, so this
                    // test passes exactly when neither direction culls. The count is added again
                    // on every call that passes it.
                    if ((!m_invalidateAncestor || !m_cullAncestor)
                            && (!m_invalidateDescendant || !m_cullDescendant))
                    {
                        // hits that were not culled still count for the parent
                        m_parent.m_hitCount += m_hitCount;
                    }
                }
            }
        }

        /**
         * Transfers the hit count to the parent unless this hit invalidates its
         * ancestors.
         */
        public final void propagateHits()
        {
            // Unlike invalidate(), any ancestor invalidation blocks the transfer here, whether or
            // not it culls.
            if (m_parent != null && !m_invalidateAncestor)
            {
                m_parent.m_hitCount += m_hitCount;
            }
        }

        /**
         * Marks this hit as selected.
         */
        public final void markAsSelected()
        {
            m_wasSelected = true;
        }

        /**
         * Marks this hit as pre-selected and takes a reference on each of its
         * ancestors.
         */
        public final void markAsPreSelected()
        {
            // Each ancestor up to the root gains one reference. release() gives these back when
            // this hit's own count reaches zero.
            m_wasPreSelected = true;
            Hit hit = this.m_parent;
            while (hit != null)
            {
                ++hit.m_referenceCount;
                hit = hit.m_parent;
            }
        }

        /**
         * Indicates that this hit has been selected.
         */
        public final boolean wasSelected()
        {
            return m_wasSelected;
        }

        /**
         * Support for best match. This hit may be a best match.
         */
        public boolean isBestHit()
        {
            // The hit must carry valid hits, and its direct parent must not invalidate
            // descendants.
            boolean bestHit = isHit()
                && (m_parent == null || !m_parent.m_invalidateDescendant);
            Hit hit = m_parent;
            while (bestHit && hit != null)
            {
                // The walk goes up to the first ancestor whose quality is not qualified. Past that
                // ancestor nothing is checked, and only a descendant cull by that ancestor
                // disqualifies this hit.
                if (hit.m_quality != null && !hit.m_quality.isQualified())
                {
                    // an unqualified ancestor ends the search
                    bestHit = !hit.m_invalidateDescendant || !hit.m_cullDescendant;
                    break;
                }
                // a selected ancestor, or an ancestor hit with more atoms,
                // takes precedence
                bestHit = !hit.wasSelected()
                    && (!hit.isHit() || m_atomCount >= hit.m_atomCount);
                hit = hit.m_parent;
            }
            return bestHit;
        }

        /**
         * The number of atomic hits tracked with this chunk. This is the number
         * of distinct, atomic hits that were observed.
         */
        public final int getAtomCount()
        {
            return m_atomCount;
        }

        /**
         * The number of words collected on this chunk.
         */
        public final int getNumberOfWords()
        {
            return m_numberOfWords;
        }

        /**
         * The depth of this chunk relative to the root chunk.
         */
        public final int getAbsoluteDepth()
        {
            int absoluteDepth = 0;
            Hit chunk = m_parent;
            while (chunk != null)
            {
                ++absoluteDepth;
                chunk = chunk.m_parent;
            }
            return absoluteDepth;
        }

        /**
         * Check if this chunk is an ancestor of the argument chunk.
         * 
         * @param chunk
         *            a non-null Chunk
         * @return true if the argument chunk is a descendant of this, otherwise
         *         false
         */
        public final boolean isAncestorOf(Hit chunk)
        {
            assert chunk != null;
            boolean isAncestorOf = false;
            Hit iterator = chunk.m_parent;
            while (iterator != null)
            {
                if (iterator == this)
                {
                    isAncestorOf = true;
                    break;
                }
                else
                {
                    iterator = iterator.m_parent;
                }
            }
            return isAncestorOf;
        }

        /**
         * Get the index associated with this chunk.
         */
        public final int getIndex()
        {
            return m_index;
        }

        public final Hit getParent()
        {
            return m_parent;
        }

        public final Node getContext()
        {
            return m_node;
        }

        /**
         * The position given when this hit was set up.
         */
        public final int getPosition()
        {
            return m_position;
        }

        /**
         * The chunk this hit is assigned to; zero if none.
         */
        public final int getChunkId()
        {
            return m_chunkId;
        }

        /**
         * Assigns this hit to a chunk; assigned hits are no longer invalidated.
         */
        public final void setChunkId(int chunkId)
        {
            assert !m_isInvalidated;
            m_chunkId = chunkId;
        }

        /**
         * The number of words that were invalidated in descendants of this hit.
         */
        public final int getInvalidatedWordCount()
        {
            return m_invalidatedWordCount;
        }

        /**
         * Indicates whether the quality of this chunk is distinct.
         */
        public final boolean hasDistinctQuality()
        {
            return m_hasDistinctQuality;
        }

        /**
         * Impose an upper bound on the final length of the hit. Any chunks that
         * are greater than this length at any point of their processing are
         * invalidated.
         */
        public final void imposeStrictUpperBound(int strictUpperBound)
        {
            m_strictUpperBound = strictUpperBound;
        }

        /**
         * Sets this hit up for the given parent and context.
         */
        public final Hit update(FTQualityModel qualityModel, int index,
                Hit parent, Node node, boolean isVirtual, int position,
                boolean hasDistinctQuality)
        {
            assert parent != this;
            if (qualityModel != null)
            {
                FTQualityAssessment qualityAssessment = null;
                boolean isAtomic = false;
                if (parent != null)
                {
                    qualityAssessment = parent.m_quality;
                    // The new assessment is atomic when this hit's quality is distinct, or when
                    // the parent already has more than one complex child.
                    if (hasDistinctQuality || parent.m_countComplexChildren > 1)
                    {
                        isAtomic = true;
                    }
                }
                m_quality = qualityModel.newQualityAssessment(qualityAssessment,
                        isAtomic, m_quality);
            }
            assert m_parent == null || m_parent.m_index < m_index : "Since a parent must by definition appear before this hit, so too must its index.";
            // metadata about this chunk
            m_index = index;
            m_parent = parent;
            m_node = node;
            m_hitCount = 0;
            m_numberOfWords = 0;
            m_childCount = 0;
            m_countComplexChildren = 0;
            m_strictUpperBound = 0;
            m_isVirtual = isVirtual;
            m_position = position;
            m_wasSelected = false;
            m_wasPreSelected = false;
            m_hasDistinctQuality = hasDistinctQuality;
            m_invalidatedWordCount = 0;
            m_isPreserved = false;
            m_complexity = 0;
            // hit positional attributes
            m_interiorWhiteSpace = 0;
            m_leadingWhiteSpace = 0;
            m_trailingWhiteSpace = 0;
            // count this hit as a child of its parent
            if (parent != null)
            {
                // The parent's child count feeds the complexity test in updateParentQuality().
                ++parent.m_childCount;
            }
            return this;
        }

        /**
         * Propagates invalidation, quality, complexity and invalidated word
         * counts to the parent, if there is one.
         */
        public final void updateParentQuality()
        {
            if (m_parent != null)
            {
                if (m_invalidateAncestor)
                {
                    // Ancestor invalidation moves up one level per call and is marked as
                    // propagated, so the parent does not become an originator. The parent's own
                    // updateParentQuality() carries it further.
                    m_parent.invalidate(true, false, m_cullAncestor, true);
                }
                if (m_quality != null)
                {
                    assert m_parent.m_quality != null : "If we're tracking quality, "
                            + "it means ALL chunks are tracking quality.";
                    m_parent.m_quality.merge(m_quality, false, m_childCount,
                            m_countComplexChildren);
                }
                // A hit is a complex child of its parent when it has two or more children, or a
                // single child that is itself complex. One child with no complex children does not
                // count.
                if (m_childCount != 0
                        && (m_childCount != 1 || m_countComplexChildren != 0))
                {
                    m_parent.m_countComplexChildren++;
                }
                // If we are invalidated, we add the word count
                // of this hit to the parent.
                if (m_isInvalidated)
                {
                    m_parent.m_invalidatedWordCount += m_numberOfWords;
                }
                else
                {
                    m_parent.m_invalidatedWordCount += m_invalidatedWordCount;
                }
            }
        }

        /**
         * Indicates that this hit is valid and has at least one hit.
         */
        public final boolean isHit()
        {
            return !m_isInvalidated && m_hitCount > 0;
        }

        /**
         * Indicate that a hit was seen for this node.
         */
        public final void updateHitCount()
        {
            ++m_hitCount;
        }

        /**
         * Stores the difference between the given word count and the current
         * value, so that calling it at the start and at the end yields the
         * number of words in between.
         */
        public final void updateWordCount(int wordCount)
        {
            // This must be called once with the starting word count and once with the ending one,
            // after update() has zeroed the field. Example: 100 at the start stores 100, then 130
            // at the end stores 30.
            m_numberOfWords = wordCount - m_numberOfWords;
        }

        /**
         * Each time this method is called, the return value indicates if the
         * atom count was raised. If the given count does not exceed the current
         * one, false is returned. Otherwise, this method updates the count and
         * returns true.
         */
        public final boolean updateAtomCount(int atomCount)
        {
            boolean difference;
            // Only the highest count is kept, and equal or lower counts report no change.
            if (m_atomCount < atomCount)
            {
                m_atomCount = atomCount;
                difference = true;
            }
            else
            {
                difference = false;
            }
            return difference;
        }

        /**
         * Returns the complexity.
         */
        public final int getComplexity()
        {
            return m_complexity;
        }

        /**
         * Increments the complexity.
         */
        public final void updateComplexity()
        {
            ++m_complexity;
        }

        public final boolean isComplete()
        {
            return m_isComplete;
        }

        public final void markAsComplete()
        {
            m_isComplete = true;
        }

        public final void markAsVirtual()
        {
            m_isVirtual = true;
        }

        public final boolean isVirtual()
        {
            return m_isVirtual;
        }

        public final FTQualityAssessment getQualityAssessment()
        {
            return m_quality;
        }

        /**
         * Indicates that all of the length so far is leading whitespace.
         */
        final boolean trackLeadingWhitespace()
        {
            // This is also true when nothing has been recorded yet, since 0 - 0 == 0.
            return m_length - m_leadingWhiteSpace == 0;
        }

        final int getTrailingWhiteSpace()
        {
            return m_trailingWhiteSpace;
        }

        /**
         * Describes the index path and invalidation flags of this hit.
         */
        public String toString()
        {
            UnsyncStringBuffer value = new UnsyncStringBuffer();
            value.append('[').append(m_index);
            Hit ancestor = m_parent;
            while (ancestor != null)
            {
                value.append('/').append(ancestor.m_index);
                ancestor = ancestor.m_parent;
            }
            value.append(']');
            value.append(", invalidated = ");
            value.append(m_isInvalidated);
            value.append(", ancestor = ");
            value.append(m_invalidateAncestor);
            value.append(", descendant = ");
            value.append(m_invalidateDescendant);
            value.append(", cull = ");
            value.append(m_cullAncestor);
            value.append('|');
            value.append(m_cullDescendant);
            value.append(", originator = ");
            value.append(m_originator);
            return value.toString();
        }
    }

	/**
	 * The hits of the contexts that are currently open. A hit stays here from push() until pop().
	 */
	private final Stack<Hit> m_working;
    /**
     * The list of unused Hit instances.
     */
    private final Stack<Hit> m_free;
	/**
	 * This is never reset, so indexes stay unique for the life of the stack and a hit pushed later
	 * always gets a higher index.
	 */
	private int m_indexCounter;
    
    HitStack()
    {
        m_working = new Stack<Hit>();
    	m_free = new Stack<Hit>();
        m_indexCounter = 0;
    }	
    
    /**
     * Get the depth of the enclosing contexts for the invariant evaluator.
     * @see #peek(int)
     */
    final int getRefinement()
    {
    	return m_working.size();
    }

    /**
     * Indicate if the current depth of the evaluator is 0.
     */
    final boolean isEmpty()
    {
    	return m_working.isEmpty();
    }

    /**
     * Indicates whether there is more than one context on the stack.
     */
    final boolean hasOuterContext()
    {
    	return m_working.getSize() > 1;
    }

    /**
     * Construct a new Hit on the working stack of enclosing contexts for the
     * invariant evaluator.
     */
    final Hit push(FTQualityModel qualityModel, Node node, boolean isVirtual, int position, boolean hasDistinctQuality)
    {
        Hit ref;
        // Reuse a released hit when one is available. update() below resets the per-use state.
        if (m_free.isEmpty())
        {
        	// we have to create the reference
            ref = new Hit();
        }
        else
        {
        	// recycle the reference
            ref = m_free.pop();
        }
        m_working.push(ref);
        // update the reference
        ref.update(qualityModel, ++m_indexCounter, m_working.peek(1), node, isVirtual, position, hasDistinctQuality);
        return ref;
    }

    /**
     * Get the enclosing match context for the invariant evaluator.
     */
    final Hit peek()
    {
    	return m_working.peek();
    }

    /**
     * Get the enclosing match context for the invariant evaluator at the
     * specified level.
     * @param index
     *            (int) the level
     */
    final Hit peek(int index)
    {
    	return m_working.peek(m_working.size() - index - 1);
    }

    /**
     * Removes the top context of the stack and adds its length to the
     * enclosing context, if there is one.
     */
    final Hit pop()
    {
        // current hit
    	Hit hit = m_working.pop();
        // the parent hit of the popped one
    	if (!m_working.isEmpty())
        {
        	Hit parent = m_working.peek();
        	
        	// If we have any hits within the Hit chunk.
    		boolean parentHasLength = parent.getLength() > 0;
    		boolean hitHasLength = hit.getLength() > 0;
        
        	// now compute the absolute number of leading/trailing whitespaces
    		int leading = 0;
    		int trailing = parent.m_trailingWhiteSpace;
    		// The child's whitespace is folded into the parent's in one of three ways. If only the
    		// parent has text so far, the child's leading whitespace extends the parent's trailing
    		// run. If both have text, the child's trailing run replaces the parent's. If the
    		// parent has no text yet, the child supplies both leading and trailing. Example for
    		// the last case: a child of length 5 with leading 2 and trailing 1, popped onto an
    		// empty parent, leaves the parent with length 5, leading 2, trailing 1 and getLength()
    		// 2.
    		if (parentHasLength)
    		{
    			if (hitHasLength)
    			{
    				// both have length, only account for
    				// the trailing whitespace on last child
    				trailing = hit.m_trailingWhiteSpace;
    			}
    			else
    			{
    				trailing += hit.m_leadingWhiteSpace;
    			}
    		}
    		else
    		{
    			// the child provides the leading whitespace
    			leading = hit.m_leadingWhiteSpace;
    			trailing = hit.m_trailingWhiteSpace;
    		}
    		parent.updateLength(hit.m_length, leading, trailing);
        }
        // return the popped hit
    	return hit;
    }

    /**
     * Are we at the most specific node?
     */
    final boolean isMostSpecific(int refinement)
    {
    	boolean mostSpecific;
    	int depth = m_working.size();
    	// This is true only when the working depth equals the given refinement exactly.
    	if (depth == refinement)
    	{
    		mostSpecific = true;
    	}
    	else
    	{
    		mostSpecific = false;
    	}
    	return mostSpecific;
    }

    /**
     * Determines if all hits on the stack are invalidated.
     */
    final boolean isInvalid()
    {
    	boolean invalid = true;
    	// The scan stops at the first valid hit. An empty stack counts as invalid.
    	for (int level = 0, levels = m_working.size(); invalid && level
    			< levels; ++level)
    	{
    		invalid = peek(level).isInvalid();
    	}
    	return invalid;
    }
}
