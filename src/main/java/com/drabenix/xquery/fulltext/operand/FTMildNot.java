package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.error.XQueryFullTextException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Mild not: sought matches are returned only when they do not overlap an avoid match. Pending
 * sought tokens wait in m_outstanding, oldest first, until no avoid match is in progress.
 */
public class FTMildNot
    implements FTOperand {

    /**
     * Wanted results.
     */
    private FTOperand m_sought;

    /**
     * Negative results.
     */
    private FTOperand m_avoid;

    /**
     * First-in, first-out by position. Every queued token is locked and is unlocked through
     * release.
     */
    private final LinkedList<FTMatchToken> m_outstanding;
    /**
     * The most recent avoid token. It is used to discard queued sought tokens that it overlaps.
     */
    private FTMatchToken m_lastNegativeMatch;

    /**
     * Constructor.
     */
    public FTMildNot(final FTOperand sought, final FTOperand avoid) {
        m_sought = sought;
        m_avoid = avoid;
        m_outstanding = new LinkedList<FTMatchToken>();
    }

    @Override
    public void reset(final FTMatchSet mq, final FTHighlighter highlighter) {
        // reset operand tree.
        m_sought.reset(mq, highlighter);
        m_avoid.reset(mq, highlighter);

        // Queue and last negative match are cleared so that no token from an earlier pass carries
        // over.
        m_outstanding.clear();
        m_lastNegativeMatch = null;
    }

    /**
     * {@inheritDoc #matchWord(FTMatchSet, int, int, int, Word, int)}
     */
    @Override
    public final FTMatchToken matchWord(final FTMatchSet mq, final int paragraph,
            final int sentence, final int word, final Word value,
            final int refinement) {

        // The rules for mild not specify that an instance of mild not will
        // never match an instance of avoid. This operand maintains one or more
        // outstanding instances of sought. When the operand is ready to unload
        // them, it considers the most recent instance of 'avoid'.
        final FTMatchToken soughtToken =
            m_sought.matchWord(mq, paragraph, sentence, word, value, refinement);

        // Both sides are evaluated on every word, even when sought matched. This keeps the avoid
        // side's in-progress state current.
        final FTMatchToken negToken =
            m_avoid.matchWord(mq, paragraph, sentence, word, value, refinement);

        FTMatchToken bestToken = null;

        if (negToken == null) {
            // no negative match.
            if (!m_outstanding.isEmpty()) {
                // handle outstanding match.
                final FTMatchToken oldMT = m_outstanding.getFirst();

                // The oldest queued token is handed out only while avoid has no match in progress.
                // A pending avoid match could still turn out to overlap it.
                if (m_avoid.isMatchInProgress() == null) {
                    // no negative matches in progress => transfer from outstanding
                    // - get oldest 'wanted' result that is currently in progress to 'current'
                    bestToken = oldMT;
                    // The queue's lock is dropped before the token is returned, but the token is
                    // not given back to the match set: the caller still uses it.
                    bestToken.unlock();
                    m_outstanding.removeFirst();
                }

                if (soughtToken != null) {
                    // lock the new token and add it to outstanding
                    assert !mq.contains(soughtToken);
                    // Locked so the match set does not reuse the token while it waits in the
                    // queue.
                    soughtToken.lock();
                    m_outstanding.addLast(soughtToken);
                }

            } else {
                // outstanding list is empty
                if (soughtToken != null) {
                    // With no avoid match pending, a fresh sought token goes straight out without
                    // being queued.
                    if (m_avoid.isMatchInProgress() == null) {
                        // no negative matches in progress
                        bestToken = soughtToken;
                    } else {
                        assert !mq.contains(soughtToken);
                        soughtToken.lock();
                        m_outstanding.addLast(soughtToken);
                    }
                }
            }

        } else {
            // A negative match cancels queued sought tokens that overlap it. Any sought token
            // found on this same word is not kept.
            m_lastNegativeMatch = negToken;

            // must look for matches to destroy.
            if (!m_outstanding.isEmpty()) {
                // look for outstanding tokens to destroy.
                FTMatchToken oldMTN = m_outstanding.removeFirst();
                // The first non-overlapping token ends the scan. It is removed from the queue,
                // unlocked (not given back to the match set) and returned, and later queued tokens
                // that overlap are released and discarded.
                while ((oldMTN != null) && overlaps(oldMTN, negToken)) {
                    release(mq, oldMTN);
                    oldMTN =
                        m_outstanding.isEmpty() ? null : m_outstanding.removeFirst();
                }

                if (oldMTN != null) {
                    oldMTN.unlock();
                    final Iterator<FTMatchToken> mtIt = m_outstanding.iterator();
                    while (mtIt.hasNext()) {
                        final FTMatchToken mt = mtIt.next();
                        if (overlaps(mt, negToken)) {
                            release(mq, mt);
                            mtIt.remove();
                        }
                    }
                }

                bestToken = oldMTN;
            }
        }

        return bestToken;
    }

    @Override
    public final FTMatchToken subsequentMatch(final FTMatchSet mq) {
        // check there is something waiting to be returned.
        FTMatchToken bestMT = null;

        if (!m_outstanding.isEmpty()) {
            FTMatchToken oldMT = m_outstanding.getFirst();

            if (m_lastNegativeMatch != null) {
                // must destroy all outstanding tokens that overlap the last
                // negative match.
                while ((oldMT != null) && overlaps(oldMT, m_lastNegativeMatch)) {
                    release(mq, oldMT);
                    m_outstanding.removeFirst();
                    oldMT = m_outstanding.isEmpty() ? null : m_outstanding.getFirst();
                }

                if ((oldMT != null) && (m_avoid.isMatchInProgress() == null)) {
                    // No negative match is in progress, thus transfer.
                    bestMT = oldMT;
                    bestMT.unlock();
                    m_outstanding.removeFirst();
                }

            } else if (m_avoid.isMatchInProgress() == null) {
                // No negative match is in progress, thus transfer.
                bestMT = oldMT;
                bestMT.unlock();
                m_outstanding.removeFirst();
            }
        }

        return bestMT;
    }

    @Override
    public final FTMatchProgress isMatchInProgress() {
        // We return positive IMP, as long as we are trying to match the positive part.
        return m_sought.isMatchInProgress();
    }

    @Override
    public final void encode(final UnsyncStringBuffer out) {
        // encode each side & then add the mild not
        m_sought.encode(out);
        m_avoid.encode(out);
        FTOperandFactory.encodeFTMildNot(out);
    }

    public FTLanguage getLanguage() throws TLException {
        // Languages are compared by reference. Any difference is reported as ambiguous language
        // options.
        if (m_sought.getLanguage() != m_avoid.getLanguage()) {
            // Words bound to both sides of the operand are not in the same language.
            throw XQueryFullTextException.ftAmbiguousLanguageOptions();
        } else {
            return m_sought.getLanguage();
        }
    }

    @Override
    public FTOperand spellCheck(final FTSpellCheck sc) throws TLException {
        m_sought = m_sought.spellCheck(sc);
        m_avoid = m_avoid.spellCheck(sc);
        return this;
    }

    /**
     * {@inheritDoc #equals(FTOperand)}
     */
    @Override
    public final boolean equals(final FTOperand ftOp) {
        // The getClass test guarantees that both casts succeed.
        return (getClass() == ftOp.getClass()) &&
            (m_sought.equals(((FTMildNot) ftOp).m_sought)) &&
            (m_avoid.equals(((FTMildNot) ftOp).m_avoid));
    }

    /**
     * {@inheritDoc #bind(QueryRuntime, int, TypedValue, String)}
     */
    @Override
    public final boolean bind(final QueryRuntime runtime, final int vid, final TypedValue value,
            final String errContext) throws TLException {

        // ask the sought side first; the avoid side is only asked if that fails.
        if (!m_sought.bind(runtime, vid, value, errContext)) {
            // Binding succeeds if either side binds. The avoid side is asked only when sought
            // fails.
            return m_avoid.bind(runtime, vid, value, errContext);
        } else {
            // short-circuit other checking.
            return true;
        }
    }

    @Override
    public final void update() {
        m_sought.update();
        m_avoid.update();
    }

    @Override
    public final boolean checkNegativeMatches() {
        // Mild not always answers false here.
        return false;
    }

    @Override
    public void enterContext() {
        m_sought.enterContext();
        m_avoid.enterContext();
    }

    @Override
    public void eliminate(final FTMatchSet mq, final int refinement) {

        m_sought.eliminate(mq, refinement);
        m_avoid.eliminate(mq, refinement);

        if (!m_outstanding.isEmpty()) {
            // Need to eliminate tokens from the outstanding list which would otherwise not match.
            final Iterator<FTMatchToken> mtIt = m_outstanding.iterator();

            while (mtIt.hasNext()) {
                final FTMatchToken mt = mtIt.next();
                // A token inside the bound is released and dropped when refinement is 0. For any
                // other bound it is reduced rather than discarded.
                if (mt.isWithin(refinement)) {
                    // This token is in range.
                    if (refinement == 0) {
                        // Since this is an FTMildNot, the match will never
                        // recover from becoming negative.
                        release(mq, mt);
                        mtIt.remove();
                    } else {
                        // Special case, needs adjustment.
                        mt.reduce(refinement);
                    }
                }
            }
        }

        // eliminate currently outstanding negative match token
        if ((m_lastNegativeMatch != null) && m_lastNegativeMatch.isWithin(refinement)) {
            // negative so throw away
            release(mq, m_lastNegativeMatch);
            m_lastNegativeMatch = null;
        }
    }

    @Override
    public void fuzzify(final double mutationRate) {
        // Not yet implemented.
    }

    /**
     * This can never be flattened because we can't flatten AND NOT.
     * Hence, it is safe to return false.
     */
    @Override
    public boolean isIgnorable() {
        return false;
    }

    @Override
    public int getAtomCount() {
        // Atom counts and ids come from the sought side only. Atoms on the avoid side are never
        // counted.
        return m_sought.getAtomCount();
    }

    @Override
    public int getMatchingAtomCount(final int refinement) {
        return m_sought.getMatchingAtomCount(refinement);
    }

    /**
     * Flag indicating that a particular type of <code>FTOperand</code> can ever
     * match more than one atom.
     *
     * @return <code>true</code> if this operand can match more than one atom, <code>false</code> otherwise
     */
    @Override
    public boolean canMatchMultipleAtoms() {
        return m_sought.canMatchMultipleAtoms();
    }

    /**
     * Return the identifier of the atom corresponding to the <code>index</code>.
     * @param index the atom index (between 0 inclusive and {@link #getAtomCount()} exclusive).
     * @return the identifier of the atom corresponding to the <code>index</code>
     */
    @Override
    public int getAtomId(final int index) {
        return m_sought.getAtomId(index);
    }

    @Override
    public FTOperand expand(final QueryRuntime qc, final FTExpansion expansion, final boolean forceCopy)
    throws TLException {
        if (forceCopy) {
            // With forceCopy, a new operand is built from expanded copies of both sides. Otherwise
            // both sides are replaced in place and this is returned.
            return new FTMildNot(m_sought.expand(qc, expansion, true), m_avoid.expand(qc, expansion, true));
        } else {
            m_sought = m_sought.expand(qc, expansion, false);
            m_avoid = m_avoid.expand(qc, expansion, false);
            return this;
        }
    }

    @Override
    public boolean isDynamic() {
        return m_sought.isDynamic() || m_avoid.isDynamic();
    }

    @Override
    public void enhanceMatchOptions(final FTMatchOptions options) throws TLException {
        m_sought.enhanceMatchOptions(options);
        m_avoid.enhanceMatchOptions(options);
    }

    @Override
    public FTOperand realize(final QueryRuntime qc) throws TLException {
        m_sought = m_sought.realize(qc);
        m_avoid = m_avoid.realize(qc);
        return this;
    }

    @Override
    public FTOperand highlight() {
        m_sought = m_sought.highlight();
        m_avoid = m_avoid.highlight();
        return this;
    }

    @Override
    public void removeAtom(final int atomIndex) {
        m_sought.removeAtom(atomIndex);
        m_avoid.removeAtom(atomIndex);
    }

    @Override
    public void toLuceneQuery(final UnsyncStringBuffer out) {
        // Mild not has no Lucene form. Callers must not request one.
        throw new UnsupportedOperationException();
    }

    @Override
    public FTOperand map(final FTThesaurusMapping mapping) throws TLException {
        m_sought = m_sought.map(mapping);
        m_avoid = m_avoid.map(mapping);
        return this;
    }

    @Override
    public boolean isWithStemming() {
        return m_sought.isWithStemming() || m_avoid.isWithStemming();
    }

    @Override
    public boolean isWithWildcards() {
        return m_sought.isWithWildcards() || m_avoid.isWithWildcards();
    }

    /**
     * Release this match token.
     */
    private static void release(final FTMatchSet mq, final FTMatchToken mt) {
        // A token can hold several locks. It returns to the match set only after the last one is
        // released.
        mt.unlock();
        if (!mt.isLocked()) {
            mq.releaseToken(mt);
        }
    }

    /**
     * Does one token overlap another?
     */
    private static boolean overlaps(final FTMatchToken mt, final FTMatchToken comparison) {
        // The comparison spans its word position back across its phrase length. For example, word
        // 10 with length 3 spans 8..10, so any token at position 8 or later counts as overlapping,
        // including positions after 10.
        return mt.getWord() >= comparison.getWord() - comparison.getPhraseLength() + 1;

    }
}
