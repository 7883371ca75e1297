package com.drabenix.xquery.fulltext.model;

/**
 * No operation that only performs the semantics of an object request.
 */
public class NullFullTextModel
extends AbstractFullTextModel {

    /**
     * Instance.
     */
    private static final NullFullTextModel INSTANCE =
        new NullFullTextModel();

    /**
     * Private constructor
     */
    private NullFullTextModel() {
        // private constructor
    }

    // no storeMethods are necessary for the null model since it does not
    // implement any of the semantics.

    /**
     * {@inheritDoc}
     */
    public void refresh() {
        // nothing to refresh
    }

    /**
     * {@inheritDoc}
     */
    public boolean isMoreDataRequired() {
        // no more data is required
        return false;
    }

    /**
     * {@link #INSTANCE}
     */
    public static NullFullTextModel getInstance() {
        // This model is a shared singleton with no fields. So refresh has nothing to reset, and
        // isMoreDataRequired always reports false.
        return INSTANCE;
    }
}
