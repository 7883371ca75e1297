package com.drabenix.xquery.fulltext;

import com.drabenix.util.CharArrayReference;

public interface FTStemmer {
    //
    // Public Method(s)
    //

    /**
     * Returns <i>stemmed</i> value for the given expression/criteria.
     */
    CharArrayReference stem(FTComparator mode, CharArrayReference expr);

    /**
     * Stems <tt>word</tt> using comparison mode <tt>mode</tt>.
     */
    void stem(FTComparator mode, Word word);
}
