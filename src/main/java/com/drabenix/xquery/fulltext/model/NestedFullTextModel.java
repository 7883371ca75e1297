package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xquery.semantic.SemanticModel;

/**
 * Pushes various selects to the proper model for evaluation.
 */
public class NestedFullTextModel 
extends DelegatingFullTextModel {

    /**
     * Primary model for selection.
     */
    private final FullTextModel m_primary;
    
    /**
     * Depth that this model starts running the full text.
     */
    private int m_depth;
    
    /**
     * Is this the initial time this model has been run.
     */
    private boolean m_hasRootBeenSeen;
    
    /**
     * Is the nested full text running the subselection.
     */
    private boolean m_isNested;

    /**
     * Default constructor.
     * 
     * @param primary   primary model
     * @param nested    model used for nested search criteria
     * @param depth     depth beginning the nested search
     */
    public NestedFullTextModel(
        FullTextModel primary,
        FullTextModel nested,
        int depth) {
        // The nested model is the first delegate. Every store goes to it until check retargets to
        // the primary model.
        super(nested);
        m_primary = primary;
        // A node at or above this depth, after the root, ends the nested region.
        m_depth = depth;
        // This flag is cleared at most once and never set again here. The switch to the primary
        // model therefore lasts for the life of the instance.
        m_isNested = true;
    }

    /**
     * Is the model compatible with the specified class
     * 
     * @param modelClass    model class
     * @return              true if compatible, otherwise false.
     */
    public boolean isCompatibleWith(Class<? extends SemanticModel> modelClass) {
        // The answer comes from whichever model is the current delegate, so it can change once the
        // primary model becomes the target.
        return getFullTextModel().isCompatibleWith(modelClass);
    }

    /**
     * Stores a document
     * 
     * @param uri           uri
     * @throws TLException
     */
    public void storeDocument(CharArrayReference uri)
        throws TLException {
        // run checks
        check(-1);

        // delegate
        super.storeDocument(uri);
    }

    /**
     * Stores a document
     * 
     * @param uri           uri
     * @param properties    properties
     * @throws TLException
     */
    public void storeDocument(CharArrayReference uri, PropertyAccessor properties)
        throws TLException {
        // run checks
        check(-1);

        // delegate
        super.storeDocument(uri, properties);
    }

    /**
     * Stores a binary node
     * 
     * @param id                    id
     * @param uri                   uri
     * @param data                  data
     * @param offset                offset
     * @param length                length
     * @param depth                 depth
     * @param isFinal               is final
     * @throws TLException          
     */
    public void storeBinary(
        int id, 
        CharArrayReference uri,
        byte[] data,
        int offset,
        int length,
        int depth,
        boolean isFinal)
        throws TLException {
        // run checks
        check(depth);

        // delegate
        super.storeBinary(
            id, 
            uri, 
            data, 
            offset, 
            length, 
            depth, 
            isFinal);
    }

    /** 
     * Stores a text data
     * 
     * @param id                id
     * @param data              data
     * @param depth             depth
     * @param isFinal           is final
     * @throws TLException       
     */
    public void storeCData(int id, CharArrayReference data, 
        int depth, boolean isFinal)
        throws TLException {
        // run checks
        check(depth);

        // delegate
        super.storeCData(id, data, depth, isFinal);
    } // storeCData(int,CharArrayReference,int,boolean)

    /**
     * Stores a comment node
     * 
     * @param id              id
     * @param data            data
     * @param depth           depth
     * @param isFinal         is final
     * @throws TLException
     */
    public void storeComment(int id, CharArrayReference data, 
        int depth, boolean isFinal)
        throws TLException {
        // run checks
        check(depth);

        // delegate
        super.storeComment(id, data, depth, isFinal);
    } // storeComment(int,CharArrayReference,int,boolean)

    /**
     * Store element
     * 
     * @param id                id
     * @param prefix            prefix
     * @param qname             qualified name
     * @param depth             depth
     * @param type              type
     * @param isLeaf            is leaf
     * @throws TLException
     */
    public void storeElement(int id, CharArrayReference prefix, QName qname, 
        int depth, ElementAnnotation type, boolean isLeaf)
        throws TLException {
        // run checks
        check(depth);

        // delegate
        super.storeElement(id, prefix, qname, depth, type, isLeaf);
    } // storeElement(int,CharArrayReference,QName,int,ElementAnnotation,boolean)

    /** 
     * Store element
     * 
     * @param id                id
     * @param prefix            prefix
     * @param qname             qualified name
     * @param depth             depth
     * @param type              type
     * @param attributes        attributes
     * @param isLeaf            is leaf
     * @throws TLException
     */
    public void storeElement(int id, CharArrayReference prefix, QName qname, 
        int depth, ElementAnnotation type, Attributes attributes, boolean isLeaf)
        throws TLException {
        // run checks
        check(depth);

        // delegate
        super.storeElement(id, prefix, qname, depth, type, attributes, isLeaf);
    }

    /**
     * Store processing instruction
     * 
     * @param id                id
     * @param target            target
     * @param data              data
     * @param depth             depth
     * @param raw               raw
     * @param isFinal           is final
     * @throws TLException
     */
    public void storePI(int id, CharArrayReference target, CharArrayReference data, 
        int depth, CharArrayReference raw, boolean isFinal)
        throws TLException {
        // run checks
        check(depth);

        // delegate
        super.storePI(id, target, data, depth, raw, isFinal);
    }

    /**
     * Store text data
     * 
     * @param id                id
     * @param data              data
     * @param depth             depth
     * @param isFinal           is final
     * @throws TLException
     */
    public void storeText(int id, CharArrayReference data, int depth, boolean isFinal)
        throws TLException {
        // run checks
        check(depth);

        // delegate
        super.storeText(id, data, depth, isFinal);
    } // storeText(int,CharArrayReference,int,boolean)

    /**
     * Store whitespace data
     * 
     * @param id                id
     * @param data              data
     * @param depth             depth
     * @param isFinal           is final
     * @throws TLException
     */
    public void storeWhiteSpace(int id, CharArrayReference data, 
        int depth, boolean isFinal)
        throws TLException {
        // run checks
        check(depth);

        // delegate
        super.storeWhiteSpace(id, data, depth, isFinal);
    }


    /**
     * Teardown
     * 
     * @throws TLException
     */
    public void setComplete()
        throws TLException {
        // The finally block makes sure the delegate is completed even if completing the primary
        // model throws.
        try {
            // set complete
            if (m_primary != getOutputSequence()) {
                // The primary model is completed directly only when it is a different object from
                // getOutputSequence(). Otherwise completion is left to super.setComplete.
                m_primary.setComplete();
            }

        } finally {
            // delegate
            super.setComplete();
        }
    }

    /**
     * Get primary model
     * 
     * @return the primary model
     */
    public final FullTextModel getPrimaryModel() {
        return m_primary;
    }

    /**
     * Get depth
     * 
     * @return depth
     */
    public final int getDepth() {
        return m_depth;
    }

    /**
     * Checks to handle the change in depth
     * 
     * @param depth depth
     */
    private void check(int depth) {
        // The first node stored never switches the target, whatever its depth. It is the root of
        // the nested region. storeDocument passes -1, which would otherwise always be at or above
        // m_depth. After the root, the first node at depth <= m_depth retargets before its own
        // delegated store, so that node already goes to the primary model. Example with m_depth 2:
        // the root at depth 2 and its children at depth 3 go to the nested model, and the next
        // node at depth 2 goes to the primary model.
        if (!m_hasRootBeenSeen) {
            // root has been seen
            m_hasRootBeenSeen = true;

        } else if (m_isNested) {
            // check for level change

            // node depth too low
            if (depth <= m_depth) {
                // set the new target model
                target(m_primary);

                // clear nested state
                m_isNested = false;
            }
        }
    }
}
