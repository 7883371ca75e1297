package com.drabenix.xquery.fulltext.operand;

/**
 * FTMatchProgress is used to indicate whether a part of the expression is being matched.
 * <br><br>
 * In some positions no information is returned. This indicates that no processing is
 * being done.
 *
 */
public final class FTMatchProgress {
    /**
     * Use this instance to indicate that a match is starting.
     */
    public static final FTMatchProgress INITIAL = new FTMatchProgress(true);

    /**
     * Use this instance to indicate that progress is already in process, and a match
     * is just part of that process.
     */
    public static final FTMatchProgress SUBSEQUENT = new FTMatchProgress(false);

    /**
     * Only the two constants exist, because the constructor is private. Callers can therefore
     * compare instances by reference.
     */
    private final boolean m_isInitialMatch;

    private FTMatchProgress(boolean isInitialMatch) {
        m_isInitialMatch = isInitialMatch;
    }

    public final boolean isInitialMatch() {
        return m_isInitialMatch;
    }

    /**
     * Retrieve the appropriate instance.
     */
    public static FTMatchProgress getInstance(boolean isInitialMatch) {
        return isInitialMatch ? INITIAL : SUBSEQUENT;
    }

    /**
     * Merge two instances, either of which may be null.
     */
    public static FTMatchProgress merge(FTMatchProgress mp1, FTMatchProgress mp2) {
        // A null argument carries no information, so the other argument wins. Both null yields
        // null.
        FTMatchProgress returnedMP;
        if (mp1 == null) {
            returnedMP = mp2;
        } else if (mp2 == null) {
            returnedMP = mp1;
        } else {
            // The result is initial if either input is initial. It is subsequent only when both
            // are subsequent.
            boolean isInitialMatch = mp1.m_isInitialMatch || mp2.m_isInitialMatch;
            returnedMP = FTMatchProgress.getInstance(isInitialMatch);
        }

        return returnedMP;
    }
}
