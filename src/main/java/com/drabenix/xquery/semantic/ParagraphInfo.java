package com.drabenix.xquery.semantic;

import com.drabenix.util.xml.QName;
import com.drabenix.xquery.metadata.NodeLocation;

/**
 * This is the value bundled with the FullTextConcepts.PARAGRAPH_BOUNDARY
 * concept in a semantic map.
 * 
 * It can either reference a real node, or it can reference a specific attribute.
 */
public class ParagraphInfo {
    /**
     * The normal NodeLocation, if this is a real node.
     */
    private NodeLocation m_nodeLocation;
    /**
     * Set only by updateNonVirtual. updateVirtual leaves it at the value from the last non-virtual
     * update.
     */
    private boolean m_hasDistinctQuality;
    
    /**
     * Set to true if the m_nodeLocation needs to be used in-place
     * of a normal paragraph node. For example, an attribute
     * may act as the paragraph, but not be invoked
     * under the normal syntax.
     */
    private boolean m_isVirtual;
    
    /**
     * If m_isVirtual, then this is the name of the virtual node
     */
    private QName m_name;
    
    /**
     * If m_isVirtual, then this could be set to true indicating
     * if the name applies to an actual ParagraphChunk or not ...
     * if it does not apply, then getting the value of the virtual
     * node should create a new ParagraphChunk and note this in
     * the data model.
     */
    private boolean m_isForExistingChunk;
    
    /**
     * Obtain the node location for the paragraph that should
     * participate within this chain.
     */
    public final NodeLocation getNodeLocation() {
        // Null until one of the update methods has been called.
        return m_nodeLocation;
    }
    
    /**
     * If so, then the node location may be considered
     * as a legitimate "starting point" for a MAP.
     * <p/>
     * @return True if the paragraph at this location is
     * expected to have a distinct quality such that
     * a difference in its value will break up hits.
     */
    public final boolean hasDistinctQuality() {
        return m_hasDistinctQuality;
    }
    
    /**
     * If this is true, then this is a "fake" paragraph where
     * its name is known, but not its instance. Though the
     * node location is a real node, use of this location
     * should not be interpreted as a real ParagraphChunk
     * to participate in a collapsing MAP, etc.
     */
    public final boolean isVirtual() {
        return m_isVirtual;
    }
    
    /**
     * Only applicable if isVirtual() ... this is the assumed
     * name of the "virtual" paragraph 
     */
    public final QName getVirtualName() {
        return m_name;
    }
    
    /**
     * Only applicable if isVirtual() ... this should be set if the
     * m_name can be used to actually obtain a real paragraph instance.
     */
    public final boolean isForExistingChunk() {
        return m_isForExistingChunk;
    }
    
    /**
     * Update just the value associated with which paragraph has
     * been seen most recently.
     */
    public final void updateNonVirtual(NodeLocation nodeLocation, 
            boolean hasDistinctQuality) 
    {
        // The object is mutable and is overwritten in place as each paragraph is seen.
        m_nodeLocation = nodeLocation;
        m_hasDistinctQuality = hasDistinctQuality;
        // m_name and m_isForExistingChunk keep their values from any earlier virtual update. Their
        // getters are only meaningful while isVirtual() is true.
        m_isVirtual = false;
    }
    
    /**
     * Mark this as a virtual paragraph with the given location and name.
     */
    public final void updateVirtual(NodeLocation nodeLocation, QName name, boolean isForExistingChunk) {
        // All three virtual fields are always written together, so nothing from an earlier virtual
        // update is left behind.
        m_isVirtual = true;
        m_nodeLocation = nodeLocation;
        m_name = name;
        m_isForExistingChunk = isForExistingChunk;
    }
    
}
