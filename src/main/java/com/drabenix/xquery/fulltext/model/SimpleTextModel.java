package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.ConstructorInfo;
import com.drabenix.xquery.fulltext.FTConsumer;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;

/**
 * A simple text model that evaluates the plain text within a sequence of 
 * nodes and maintains the functionaly defined in the reference 
 * implementation prior to the realization of complex semantic models.
 */
public class SimpleTextModel
extends AbstractFullTextModel {

    /**
     * Current type of node being processed.
     * Valid values:
     *  <ul>
     *   <li> attribute (2) </li>
     *   <li> CDATA or text (3) </li>
     *   <li> comment (8) </li>
     *   <li> element (1) </li>
     *   <li> PI (7) </li>
     *   <li> typed value (16) </li>
     *   <li> -1 (unknown) </li>
     *  </ul>
     */
    private int m_currentNodeType;

    /**
     * Indicates if the model has seen all of the necessary data 
     * to complete full text processing.
     */
    private boolean m_isExhausted;

    /**
     * Class information
     */
    public static final ClassInfo CLASS = new ClassInfo(
        SimpleTextModel.class);

    /**
     * Constructor
     */
    public static final ConstructorInfo CONSTRUCTOR = new ConstructorInfo(CLASS);

    /**
     * Initializes the model with respect to a new query runtime.
     *
     * @param runtime     runtime context
     * @param iterator    text iterator
     */
    public void initialize(QueryRuntime runtime, FTConsumer iterator) {
        // initialize super
        super.initialize(runtime, iterator);

        // reset state
        refresh();
    } // initialize(QueryRuntime,FTConsumer):void

    /**
     * Resets current state of the model.  This method is invoked by the 
     * {@link #initialize(QueryRuntime,FTConsumer) initialize} method to 
     * ensure the model is ready for processing runtime data.  This 
     * method may also be invoked between each sequence during processing 
     * of a sequence.
     */
    public void refresh() {
        // reset state
        m_currentNodeType = -1;
        // After initialize or refresh, no node type is locked, and the first store call decides
        // the type. Attribute, comment, PI and typed value each lock to their own kind and ignore
        // every other kind. An element locks to 1, which still admits text and CDATA, and the
        // first of those moves the lock to 3. For example, element, text "a", CDATA "b" moves -1
        // to 1 to 3 to 3, and both strings are assigned. Attribute then text assigns only the
        // attribute value. Unlike MixedNodeModel, no word, sentence or paragraph boundary is ever
        // marked.
        m_isExhausted = false;
    } // refresh()

    /**
     * Indicates if this model requires more data.
     *
     * @return Returns true if this model requires more data, otherwise
     *         false.
     */
    public boolean isMoreDataRequired() {
        // This becomes false once a leaf node of the locked type is stored, or after any typed
        // value. storeElement never sets the flag, so a sequence of elements alone keeps asking
        // for data until a leaf text or CDATA node arrives, or until refresh.
        return !m_isExhausted;
    } // isMoreDataRequired():boolean

    /**
     * Store the attribute data into the model specifying the node's depth in
     * the sequence to identify paragraphs and sentences through markup tags.
     *
     * @param id the node id
     * @param prefix the namespace prefix
     * @param qname             the qualified name
     * @param data              the attribute data
     * @param depth             the nodes depth in the sequence
     * @param type              the type annotation
     * @param markup            the attribute value markup information
     * @param isFinal           is this the final piece of the value
     *
     * @throws TLException Thrown if error occurs.
     */
    public final void storeAttribute(
        int id,                 // ID
        CharArrayReference prefix, // namespace prefix
        QName qname,            // qualified Name
        CharArrayReference data,// attribute value
        int depth,              // node's depth
        TypeAnnotation type,    // type
        AttributeMarkup markup, // value markup
        boolean isFinal) 
        throws TLException {
        // check node types
        if (m_currentNodeType < 0 || 
            m_currentNodeType == 2) {
            // mark node type as locked
            m_currentNodeType = 2;

            // store exhausted flag
            m_isExhausted = isFinal;

            // assign data
            m_ftConsumer.assign(data, 
                FTQualityModel.Type.RAW_TEXT);
        }
    } // storeAttribute(int,CharArrayReference,QName,CharArrayReference,int,TypeAnnotation,AttributeMarkup,boolean)


    /**
     * Store CDATA node into the model.
     *
     * @param id    the node id
     * @param data  the text
     * @param depth the node's depth in the query sequence
     * @param isFinal      is this the final piece of the text
     *
     * @throws TLException Thrown if error occurs.
     */
    public final void storeCData(
        int id,                 // ID
        CharArrayReference data,// content
        int depth,              // node's depth
        boolean isFinal) 
        throws TLException {
        // check node types
        if ((m_currentNodeType < 0 || 
            m_currentNodeType == 1 || 
            m_currentNodeType == 3)) {
            // mark node type as locked
            m_currentNodeType = 3;

            // store exhausted flag
            m_isExhausted = isFinal;

            // assign data
            m_ftConsumer.assign(data,
                FTQualityModel.Type.RAW_TEXT);
        }
    } // storeCData(int,CharArrayReference,int,boolean)


    /**
     * Store comment node into the model.
     *
     * @param id    the node id
     * @param data  the comment text
     * @param depth the node's depth in the query sequence
     * @param isFinal      is this the final piece of the comment
     *
     * @throws TLException Thrown if error occurs.
     */
    public final void storeComment(
        int id, 
        CharArrayReference data, 
        int depth, 
        boolean isFinal) 
        throws TLException {
        // check node types
        if (m_currentNodeType < 0 || 
            m_currentNodeType == 8) {
            // mark node type as locked
            m_currentNodeType = 8;

            // store exhausted flag
            m_isExhausted = isFinal;

            // assign data
            m_ftConsumer.assign(data, 
                FTQualityModel.Type.RAW_TEXT);
        }
    } // storeComment(int,CharArrayReference,int,boolean)


    /**
     * Store element given the scope information of the element
     *
     * @param id                id
     * @param prefix            prefix
     * @param qname             qualified name
     * @param depth             depth
     * @param type              the element annotation
     * @param isLeaf            is this a leaf node in the query sequence
     */
    public final void storeElement(
        int id,
        CharArrayReference prefix,
        QName qname,
        int depth,
        ElementAnnotation type,
        boolean isLeaf) {

        // check node types
        if (m_currentNodeType < 0) {
            // An element only claims an unlocked model. Elements that come after text, or after
            // any other locked type, change nothing: they do not unlock the model, mark a boundary
            // or set the exhausted flag.
            m_currentNodeType = 1;
        }
    } // storeElement(int,CharArrayReference,QName,int,ElementAnnotation,boolean)

    /**
     * Store Processing instruction node into the model.
     *
     * @param id                id
     * @param target            the PI target
     * @param data              the PI data
     * @param depth             the nodes depth in the query sequence
     * @param raw               the raw text of the PI
     * @param isFinal           is this the final piece of the PI
     *
     * @throws TLException Thrown if error occurs.
     */
    public final void storePI(
        int id,                             // ID
        CharArrayReference target,          // the PI target
        CharArrayReference data,            // the PI data
        int depth,                          // the nodes depth
        CharArrayReference raw, boolean isFinal)
        throws TLException {

        // check node types
        if (m_currentNodeType < 0 || 
            m_currentNodeType == 7) {
            // mark node type as locked
            m_currentNodeType = 7;

            // store exhausted flag
            m_isExhausted = isFinal;

            // assign data
            m_ftConsumer.assign(data, FTQualityModel.Type.RAW_TEXT);
        }
    }

    /**
     * Store text node into the model.
     *
     * @param id    the node id
     * @param data  the text
     * @param depth the node's depth in the query sequence
     * @param isFinal      is this the final piece of the text
     *
     * @throws TLException Thrown if error occurs.
     */
    public final void storeText(
        int id, 
        CharArrayReference data, 
        int depth, 
        boolean isFinal) 
        throws TLException {
        // check node types
        if ((m_currentNodeType < 0 || 
            m_currentNodeType == 1 || 
            m_currentNodeType == 3)) {
            // mark node type as locked
            m_currentNodeType = 3;

            // store exhausted flag
            m_isExhausted = isFinal;

            // assign data
            m_ftConsumer.assign(data, 
                FTQualityModel.Type.RAW_TEXT);
        }
    } // storeText(int,CharArrayReference,int,boolean)


    /**
     * Store the typed value data into the model.
     *
     * @param value          the typed value
     *
     * @throws TLException Thrown if error occurs.
     */
    public final void storeTypedValue(TypedValue value)
        throws TLException {
        // check node type
        if (m_currentNodeType < 0 ||
            m_currentNodeType == 16) {
            // mark node type as locked
            m_currentNodeType = 16;

            // store exhausted flag
            m_isExhausted = true;

            // assign value
            m_ftConsumer.assign(value, 
                FTQualityModel.Type.RAW_TEXT);
        }
    } // storeTypedValue(TypedValue)


} // class SimpleTextModel
