/*
 * Tracks nested candidate matches for the default filter and outputs each completed hit that is
 * most specific and within the configured chunk length range. beginCandidateMatchImpl and
 * endCandidateMatchImpl come in pairs: the first raises the nesting depth and caps the node's
 * length, and the second lowers it and either outputs or invalidates the node. match records the
 * highest refinement reported between them, and that value is clamped back as candidates close.
 */
package com.drabenix.xquery.fulltext.filter.algorithm;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.filter.FTFilter;
import com.drabenix.xquery.fulltext.filter.HitStack;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;

/**
 * Output model used by the default filter algorithm.
 */
public class DefaultOutputModel extends AllOutputModel
{
    /**
     * Holds the negation of the constructor argument; the superclass gets the argument unchanged,
     * while this field is what outputAll receives.
     */
    private final boolean m_chunksAreContexts;

    /**
     * Depth of candidate matches begun but not yet ended; areNodesInWait reports true while it is
     * positive.
     */
    private int m_nesting;

    /**
     * Highest refinement passed to match; reset to 0, lowered by one when a most-specific hit
     * fails the length check, and set to -1 after a candidate without a parent closes.
     */
    private int m_refinement;

    private final int m_minLength;
    private final int m_maxLength;

    /**
     * A bound is checked only when it was set: a minimum of 0 or a maximum of Integer.MAX_VALUE
     * disables the matching check.
     */
    private final boolean m_hasLowerBound;
    private final boolean m_hasUpperBound;

    public DefaultOutputModel(FTFilter filter, FTQualityModel qualityModel)
    {
        this(filter, qualityModel, false, 0, Integer.MAX_VALUE, null);
    }

    public DefaultOutputModel(FTFilter filter, FTQualityModel qualityModel, boolean chunksAreContexts, int minChunkLength, int maxChunkLength, CharArrayReference scheme)
    {
        super(filter, qualityModel, chunksAreContexts, scheme);

        m_maxLength = maxChunkLength;
        m_minLength = minChunkLength;

        m_chunksAreContexts = !chunksAreContexts;

        m_hasLowerBound = minChunkLength > 0;
        m_hasUpperBound = maxChunkLength < Integer.MAX_VALUE;
    }

    @Override
    public void resetImpl()
    {
        m_refinement = 0;
    }

    @Override
    public void beginCandidateMatchImpl(HitStack.Hit node)
        throws TLException
    {
        ++m_nesting;

        if (node != null && m_hasUpperBound)
        {
            // The maximum is imposed as a strict bound, in line with check, which rejects a length
            // equal to m_maxLength.
            node.imposeStrictUpperBound(m_maxLength);
        }
    }

    @Override
    public void match(HitStack.Hit node, int refinement) throws TLException
    {
        if (refinement > m_refinement)
        {
            m_refinement = refinement;
        }
    }

    @Override
    public void endCandidateMatchImpl(HitStack.Hit node) throws TLException
    {
        // node must be non-null here, unlike in beginCandidateMatchImpl.
        node.markAsComplete();

        HitStack.Hit parent = node.getParent();

        if (node.isValid())
        {
            boolean invalidate = true;

            if (node.isHit())
            {
                if (isMostSpecific(m_refinement))
                {
                    if (check(node, true))
                    {
                        invalidate = false;
                        outputAll(node, m_chunksAreContexts);
                    }
                    else
                    {
                        --m_refinement;
                    }
                }
            }

            // A candidate that was not output is invalidated, except one without a parent.
            if (invalidate && parent != null)
            {
                node.invalidate(false, false, false, false);
            }
        }

        if (parent != null)
        {
            // After an inner candidate, the refinement cannot stay above the current one; after a
            // candidate without a parent, it becomes -1.
            m_refinement = Math.min(m_refinement, getCurrentRefinement());
        }
        else
        {
            m_refinement = -1;
        }

        --m_nesting;
    }

    @Override
    public void endImpl()
        throws TLException
    {
        // The end node itself is not of interest!
    }

    @Override
    public boolean areNodesInWait()
    {
        return m_nesting > 0;
    }

    /**
     * Returns false when node's length breaks a bound. A length below m_minLength fails only for a
     * node with a parent and only when invalidate is true, e.g. minimum 3 and length 2. A length
     * of m_maxLength or more always fails, e.g. maximum 10 and length 10, and also invalidates
     * node itself.
     */
    private boolean check(HitStack.Hit node, boolean invalidate) throws TLException
    {
        boolean matched = true;

        int length = node.getLength();

        if (m_hasLowerBound && length < m_minLength && node.getParent() != null)
        {
            // Note that in matched mode lower bound checking is deferred
            // until the closing tag has been met.  Therefore invalidate
            // should be true in this case.

            if (invalidate)
            {
                matched = false;
                invalidate(node);
            }
        }
        else if (m_hasUpperBound && length >= m_maxLength)
        {
            // Note that in matched mode upper bound checking is immediate!
            //
            // Hence, the only index corresponding to a potential matching
            // node is that under which the very first token is reported.

            matched = false;

            node.invalidate(true, false, false, false);
            invalidate(node);
        }

        return matched;
    }
}
