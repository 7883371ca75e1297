package com.drabenix.xquery.semantic;

/**
 * This class defines semantic concepts for various kinds of document layouts
 * common for business documents.
 */
public class LayoutConcepts {
    /**
     * This is kept apart from the full-text namespace, so layout concepts have their own identity
     * even if a local name matches one there.
     */
    public static final String NAMESPACE_URI = "http://www.tigerlogic.com/semantic/concepts/layout/";
    
    /** 
     * A newline should be forced at this location
     */
    public static final SemanticInfo LINE_BREAK =
     	SemanticInfo.getInstance(NAMESPACE_URI, "line-break", "A formatting tag which constitutes an explicit line break.", null);

    /**
     * An individual item in a bullet list.
     * 
     * @todo This should probably contain ParagraphInfo and/or BulletInfo.
     * Arguably, bullet lists might even need their own containers.
     */
    public static final SemanticInfo BULLET_LIST_ITEM = 
     	SemanticInfo.getInstance(NAMESPACE_URI, "bullet-list-item", "An individual item in a bullet list.", null);
    
}
