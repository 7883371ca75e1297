package com.drabenix.xquery.fulltext;

/**
 * Shared listener whose behaviour comes entirely from AbstractFullTextListener. The private
 * constructor keeps it a singleton.
 */
public class NullFTListener extends AbstractFullTextListener {
    //
    // Private Static Data Member(s)
    //

    private static final NullFTListener INSTANCE = new NullFTListener();

    //
    // Constructor(s)
    //

    /**
     * Constructor.
     */
    private NullFTListener() {
    }

    //
    // Static Method(s)
    //

    /**
     * Returns the shared instance.
     */
    public static NullFTListener getInstance() {
        return INSTANCE;
    }
}
