/*
 * Shared state for the semantic property checks: the sentence handler under test, whether it lies
 * within the word limit, and the running rank. assign stores a handler, recomputes the bound and
 * zeroes the rank, and subclasses build m_ranked from the weight constants inside isCandidate.
 */
package com.drabenix.xquery.fulltext.nlp.semantic;

/**
 * Offers some abstract implementation.
 */
public abstract class AbstractSemanticProperty implements SemanticProperty {

    protected WordTagPairHandler m_wordTagPairs;

    protected boolean m_isInbound;

    protected final int m_maxAllow;

    protected float m_ranked;

    protected static final float HIGH_VALUE = 1f;

    protected static final float AVG_VALUE = .5f;

    protected static final float LOW_VALUE = .25f;

    AbstractSemanticProperty(final WordTagPairHandler wordTagPairs) {
        this(wordTagPairs, 32767);
    }

    AbstractSemanticProperty(final WordTagPairHandler wordTagPairs, final int maxAllow) {
        // m_maxAllow must be set before assign, because boundaryCheck reads it.
        m_maxAllow = maxAllow;
        assign(wordTagPairs);
    }

    public abstract boolean isCandidate();

	public float ranked() {
        return m_ranked;
    }

    public void assign(final WordTagPairHandler wordTagPairs) {
        m_wordTagPairs = wordTagPairs;
        m_isInbound = boundaryCheck();
        m_ranked = 0;
    }

    private boolean boundaryCheck() {
        // Requires a handler with at least one sentence and at most m_maxAllow words summed over
        // all sentences.
        return m_wordTagPairs != null && !m_wordTagPairs.isEmpty() && m_wordTagPairs.size() <= m_maxAllow;
    }

}
