package com.drabenix.xquery.fulltext.model;

import com.drabenix.xquery.QueryRuntime;

/**
 * Factory for {@link MixedElementModel mixed element} modeling.
 * 
 * @see MixedElementModel
 */
public class MixedElementModelFactory extends FullTextModelFactory {

    /**
     * Instance
     */
    private static final MixedElementModelFactory INSTANCE = new MixedElementModelFactory();

    /** 
     * Constructor
     */
    private MixedElementModelFactory() {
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
        MixedElementModel model = new MixedElementModel();

        // return model
        return model;
    }

    /**
     * Returns instance of this factory
     * 
     * @return instance
     */
    public static MixedElementModelFactory getInstance() {
        // The one shared factory, created when the class loads. The constructor is private, so
        // callers can only reach it through this method.
        return INSTANCE;
    }
}
