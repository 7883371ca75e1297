package com.drabenix.xquery.fulltext.model;

import com.drabenix.util.IntObjectMap;

/**
 * Temporarily cache the models used over nested fulltext selections.
 */
public final class ModelCache {

    /**
     * Mappings of cached model states.
     */
    private final IntObjectMap<FullTextModel> m_mappings;

    /**
     * Default constructor.
     */
    public ModelCache() {
        m_mappings = new IntObjectMap<FullTextModel>();
    }

    /**
     * Retrieve the model for the specified subtype id.
     *
     * @param subtypeId Subtype of the model.
     * @return full text model
     */
    public final FullTextModel get(int subtypeId) {
        // Models are keyed only by subtype id, so nested selections with the same subtype id get
        // the same cached model.
        return m_mappings.get(subtypeId);
    }

    /**
     * Save the model for the specified subtype id.
     *
     * @param subtypeId Subtype of the model.
     * @param model     Chain of full text models.
     */
    public final void put(int subtypeId, FullTextModel model) {
        // The value may be a chain of models rather than one model. It is stored under the subtype
        // id alone.
        m_mappings.put(subtypeId, model);
    }

} // class ModelCache
