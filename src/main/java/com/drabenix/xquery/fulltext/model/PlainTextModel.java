package com.drabenix.xquery.fulltext.model;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.io.BaseTextIterator;

/**
 * A plain text model whose store methods take no action. The model holds a
 * reference to the last node, which is released on refresh.
 */
public class PlainTextModel extends AbstractFullTextModel {

    /**
     * The last node stored into the model.
     */
    private CharArrayReference m_last;

    /**
     * Initializes the model with respect to a new query runtime.
     * 
     * @param runtime       runtime context
     * @param iterator      text iterator
     */
    public final void initialize(QueryRuntime runtime, BaseTextIterator iterator) {
        // no action
    }

    /**
     * Reset the model to a clean state. The invocation of this method will
     * perform release the character array reference maintained from the latest 
     * node.
     */
    public final void refresh() {
        // release the current char array
        if (m_last != null) {
            // The held reference is given back here. Calling refresh with nothing stored does
            // nothing.
            m_last.release();
            // Clearing the field keeps a second refresh from releasing the same reference twice.
            m_last = null;
        }
    }

    /**
     * Indicates if more data is required.
     *
     * @return true if more data is required otherwise false.
     */
    public final boolean isMoreDataRequired() {
        // This always returns true. Its store methods record nothing, so callers keep feeding the
        // whole sequence.
        return true;
    }

    /**
     * Store text data into the model.
     *
     * @param id    data node id
     * @param data  data node string
     * @param depth tree depth in query results
     * @param exhausted exhausted flag
     */
    public final void storeText(int id, CharArrayReference data, int depth, boolean exhausted) {
        // no action
    }

    /**
     * Store CDATA into the full text model.
     *
     * @param id    data node id
     * @param data  CDATA string
     * @param depth tree depth in query results
     * @param exhausted exhausted flag
     */
    public final void storeCData(int id, CharArrayReference data, int depth, boolean exhausted) {
        // no action
    }


    // no attributes are indexed by default

    // no storeDocument is necessary for this model

} // class PlainTextModel
