package com.drabenix.xquery.fulltext.model;

import com.drabenix.xquery.QueryRuntime;

/**
 * Factory for {@link MixedNodeModel mixed node} modeling.
 * 
 * @see MixedNodeModel
 */
public class MixedNodeModelFactory extends FullTextModelFactory {

    /**
     * Instance
     */
    private static final MixedNodeModelFactory INSTANCE =
        new MixedNodeModelFactory();

    /** 
     * Constructor
     */
    private MixedNodeModelFactory() {
        // PRIVATE
    }

    /**
     * Generates model instance
     * 
     * @param runtime               query runtime
     * @return                      model instance
     */
    protected FullTextModel generate(QueryRuntime runtime) {
        // create model
        MixedNodeModel model = new MixedNodeModel();

        // return model
        return model;
    } // generate(QueryRuntime):FullTextModel

    /**
     * Returns instance of this factory
     * 
     * @return instance
     */
    public static MixedNodeModelFactory getInstance() {
        // All callers share one factory. Each generate call still returns a new MixedNodeModel
        // with no paragraph set, so every model reads PARAGRAPH_BOUNDARIES itself in initialize.
        return INSTANCE;
    } // getInstance():MixedNodeModelFactory

} // class MixedNodeModelFactory
