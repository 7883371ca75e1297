package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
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
 * A FT Model capable of managing data which consists of XML fragments with 
 * various types of nodes at the root as well as plain strings.  The model 
 * correctly identified the boudnary locations for words with respect to 
 * attribute, comment, CDATA, element, PI, and text nodes.
 * <p>
 * This model will be selected for a sequence type which admits a root level
 *  which permits these node types: document, attribute, comment, element, PI, 
 * and text.
 */
public class MixedNodeModel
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
     * Level in the tree where the current element was first identified.
     */
    private int m_elementDepth;

    /**
     * Level in the tree where the next content was identified.
     */
    private int m_contentDepth;

    /**
     * State that records if this is a mixed content model.
     */
    private boolean m_isMixedContent;

    /**
     * Set of elements that specify a paragraph scope.
     */
    private BitVector m_paraElements;

    /**
     * Class information
     */
    public static final ClassInfo CLASS = new ClassInfo(MixedNodeModel.class);

    /**
     * Default constructor information.
     */
    public static final ConstructorInfo CONSTRUCTOR = new ConstructorInfo(CLASS);

    /**
     * Default constructor.
     */
    public MixedNodeModel() {
        // A null paragraph set makes initialize build one from the runtime's PARAGRAPH_BOUNDARIES
        // option.
        this(null);
    } // <init>()

    /**
     * Default constructor.
     *
     * @param paraElements Set of elements that specify paragraph scope.
     */
    public MixedNodeModel(BitVector paraElements) {
        // A non-null set here means initialize skips the runtime option. A set built from the
        // option stays non-null, so later initialize calls keep it and do not parse the option
        // again.
        m_paraElements = paraElements;
    } // <init>(BitVector)

    /**
     * Initializes the model with respect to a new query runtime.
     *
     * @param runtime    runtime context
     * @param ftConsumer downstream consumer for full text property processing
     *                   visits
     */
    public void initialize(QueryRuntime runtime, FTConsumer ftConsumer) {
        // initialize super
        super.initialize(runtime, ftConsumer);

        // reset state
        refresh();

        // process paragraph boundaries
        if (m_paraElements == null) {
            // The option is a whitespace-separated list of names, each with an optional leading
            // {uri}. For example "{urn:x}p div" yields two entries.
            CharArrayReference paraBoundaries =
                runtime.getOption(MixedElementModel.PARAGRAPH_BOUNDARIES);

            // With no option, m_paraElements stays null and storeElement never marks a paragraph
            // boundary.
            if (paraBoundaries != null) {
                // parse paragraph boundary list
                m_paraElements = new BitVector();
                // Names are interned in the runtime's table, so the same name always gets the same
                // unique id. storeElement depends on that id when it tests the set.
                QNameTable nameTable = runtime.getNameTable();

                // start and end of the current name
                int i, end;
                int len = paraBoundaries.length();

                for (i = 0; i < len; i++) {
                    char ch = paraBoundaries.charAt(i);
                    // Leading and separating whitespace is skipped one character at a time.
                    if (CharacterClasses.isWhitespace(ch)) {
                        // ignore whitespace
                        continue;
                    }

                    // parse uri
                    CharArrayReference uri = null;
                    if (ch == '{') {
                        // find end of uri
                        end = i;
                        while (++end < len) {
                            ch = paraBoundaries.charAt(end);
                            if (ch == '}') {
                                break;
                            }
                        }
                        uri = paraBoundaries.getSubSequence(i + 1, end);
                        i = end + 1;
                        paraBoundaries.charAt(i);
                    }

                    // parse name
                    end = i;
                    // The name runs from i up to, but not including, the next whitespace or the
                    // end of the string.
                    while (++end < len) {
                        ch = paraBoundaries.charAt(end);
                        if (CharacterClasses.isWhitespace(ch)) {
                            break;
                        }
                    }

                    // intern tag name
                    QName tag =
                        nameTable.get(
                            uri,
                            paraBoundaries.getSubSequence(i, end));

                    // The set is indexed by the interned name's unique id. storeElement tests
                    // qname.getUniqueId() against this same bit.
                    m_paraElements.set(tag.getUniqueId());

                    // setup for next
                    i = end;
                }
            }
        }
    } // initialize(QueryRuntime,FTConsumer)

    /**
     * Resets current state of the model.  This method is invoked by the 
     * {@link #initialize(QueryRuntime,FTConsumer) initialize} method to 
     * ensure the model is ready for processing runtime data.  This 
     * method may also be invoked between each sequence during processing 
     * of a sequence.
     */
    public void refresh() {
        // reset state
        m_elementDepth = Integer.MAX_VALUE;
        // MAX_VALUE means no depth has been seen yet. So the first text node always passes the
        // depth <= m_elementDepth test, and the first element always takes the depth <
        // m_contentDepth branch.
        m_contentDepth = Integer.MAX_VALUE;
        m_isMixedContent = false;
        // -1 leaves the type unlocked, and the first store call of any kind locks it. After that,
        // nodes of other kinds are ignored. The one exception is element mode (1), which still
        // accepts text and CDATA as content.
        m_currentNodeType = -1;
        m_isExhausted = false;
    } // refresh()

    /**
     * Indicates if this model requires more data.
     *
     * @return Returns true if this model requires more data, otherwise
     *         false.
     */
    public boolean isMoreDataRequired() {
        // This becomes false once a leaf of the locked type, or a typed value, has been stored.
        // Element mode never sets the flag, so element content keeps asking for data until
        // refresh.
        return !m_isExhausted;
    } // isMoreDataRequired():boolean

    /**
     * Store the attribute data into the model specifying the node's depth in
     * the sequence to identify paragraphs and sentences through markup tags.
     *
     * @param id               the node id
     * @param prefix           the namespace prefix
     * @param qname            the qualified name
     * @param data             the attribute data
     * @param depth            the nodes depth in the sequence
     * @param type             the type annotation
     * @param markup           the attribute value markup information
     * @param isFinal          is this the final piece of the value
     *
     * @throws TLException if an exception occurs
     */
    public final void storeAttribute(
        int id,
        CharArrayReference prefix,
        QName qname,
        CharArrayReference data,
        int depth,
        TypeAnnotation type,
        AttributeMarkup markup,
        boolean isFinal)
        throws TLException {
        // check node types
        if (m_currentNodeType < 0 || m_currentNodeType == 2) {
            // mark node type as locked
            m_currentNodeType = 2;

            // store exhausted flag
            m_isExhausted = isFinal;

            // assign data
            m_ftConsumer.assign(data, FTQualityModel.Type.RAW_TEXT);
        }
    } // storeAttribute(int,CharArrayReference,QName,CharArrayReference,
      //                int,TypeAnnotation,AttributeMarkup,boolean)

    /**
     * Store CDATA node into the model.
     *
     * @param id        the node id
     * @param data      the text
     * @param depth     the node's depth in the query sequence
     * @param isFinal   is this the final piece of the text
     *
     * @throws TLException an exception occurred during processing
     */
    public final void storeCData(
        int id, 
        CharArrayReference data, 
        int depth, 
        boolean isFinal)
        throws TLException {
        // check node types
        if (m_currentNodeType < 0 || m_currentNodeType == 3) {
            // mark node type as locked
            m_currentNodeType = 3;

            // store exhausted flag
            m_isExhausted = isFinal;

            // assign data
            m_ftConsumer.assign(data, FTQualityModel.Type.RAW_TEXT);

        } else if (m_currentNodeType == 1) {
            // mixed content handler
            m_contentDepth = depth;
            // Text at or above the current element's level closes the pending word, so it is not
            // joined to the word before it. The recorded depth lets storeElement spot mixed
            // content.
            if (depth <= m_elementDepth) {
                // end of word handler
                m_ftConsumer.markWordBoundary();
            }

            // assign text
            m_ftConsumer.assign(data, FTQualityModel.Type.RAW_TEXT);
        }
    } // storeCData(int,CharArrayReference,int,boolean)

    /**
     * Store comment node into the model.
     *
     * @param id        the node id
     * @param data      the comment text
     * @param depth     the node's depth in the query sequence
     * @param isFinal   is this the final piece of the comment
     *
     * @throws TLException an exception occurred during processing
     */
    public final void storeComment(
        int id, 
        CharArrayReference data, 
        int depth, 
        boolean isFinal)
        throws TLException {
        // check node types
        if (m_currentNodeType < 0 || m_currentNodeType == 8) {
            // mark node type as locked
            m_currentNodeType = 8;

            // store exhausted flag
            m_isExhausted = isFinal;

            // assign data
            m_ftConsumer.assign(data, FTQualityModel.Type.RAW_TEXT);
        }
    } // storeComment(int,CharArrayReference,int,boolean)

    /**
     * Store element given the scope information of the element
     *
     * @param id        the node id
     * @param prefix    the namespace prefix
     * @param qname     the elements qualified name
     * @param depth     the nodes depth in the query sequence
     * @param type      the element annotation
     * @param isLeaf    is this a leaf node in the query sequence
     *
     * @throws TLException an exception occurred during processing
     */
    public final void storeElement(
        int id,
        CharArrayReference prefix,
        QName qname,
        int depth,
        ElementAnnotation type,
        boolean isLeaf)
        throws TLException {
        // check node types
        if (m_currentNodeType < 0 || m_currentNodeType == 1) {
            // mark node type as locked
            m_currentNodeType = 1;

            // check for paragraphs
            if (m_paraElements != null && m_paraElements.test(qname.getUniqueId())) {
                // paragraph boundary
                m_ftConsumer.markParagraphBoundary(false, null);

                // store element depth
                // reset mixed content flag
                m_isMixedContent = false;
                // A paragraph element ends any mixed run. Its depth becomes the level that later
                // text is compared against.
                m_elementDepth = depth;
            } else if (m_isMixedContent) {
                // mixed content is assumed
                if (depth <= m_elementDepth) {
                    // end of the mixed content element
                    m_elementDepth = depth;
                    // reset mixed content flag
                    m_isMixedContent = false;
                    // An element at or above the mixed parent's level ends the inline run, and the
                    // pending word is flushed before new content starts.
                    m_ftConsumer.markWordBoundary();
                }

            } else if (depth == m_contentDepth) {
                // mixed content handler
                // distingush mixed content models from element only models by 
                // looking for elements at same level
                m_elementDepth = depth - 1;
                // An element at the same depth as the text before it means mixed content, and the
                // parent sits one level up. For example, text at depth 3 and then <b> at depth 3
                // gives m_elementDepth 2. Deeper text then joins the current word, and an element
                // at depth 2 or above ends the run.
                m_isMixedContent = true;

            } else if (depth < m_contentDepth) {
                // sentence handler
                // element only model
                m_elementDepth = depth;
                // Setting the content depth one level above the element means a sibling at the
                // same depth with no text between does not mark a second boundary. Example: for
                // <p>x</p><p>y</p> at depth 2, the first p sets m_contentDepth to 1. The text x at
                // depth 3 sets it to 3. The second p at depth 2 is below 3, so it marks a sentence
                // boundary.
                m_contentDepth = depth - 1;

                m_ftConsumer.markSentenceBoundary();
            }

        } 

    } // storeElement(int,CharArrayReference,QName,int,ElementAnnotation,boolean)

    /**
     * Store Processing instruction node into the model.
     *
     * @param id           the node id
     * @param target       the PI target
     * @param data         the PI data
     * @param depth        the nodes depth in the query sequence
     * @param raw          the raw text of the PI
     * @param isFinal      is this the final piece of the PI
     *
     * @throws TLException an exception occurred during processing
     */
    public final void storePI(
        int id,
        CharArrayReference target,
        CharArrayReference data,
        int depth,
        CharArrayReference raw,
        boolean isFinal)
        throws TLException {

        // check node types
        if (m_currentNodeType < 0 || m_currentNodeType == 7) {
            // mark node type as locked
            m_currentNodeType = 7;

            // store exhausted flag
            m_isExhausted = isFinal;

            // assign data
            m_ftConsumer.assign(data, FTQualityModel.Type.RAW_TEXT);
        }

    } // storePI(int,CharArrayReference,CharArrayReference,int,CharArrayReference,
      //        boolean)

    /**
     * Store text node into the model.
     *
     * @param id        the node id
     * @param data      the text
     * @param depth     the node's depth in the query sequence
     * @param isFinal   is this the final piece of the text
     *
     * @throws TLException an exception occurred during processing
     */
    public final void storeText(
        int id, 
        CharArrayReference data, 
        int depth, 
        boolean isFinal)
        throws TLException {
        // check node types
        if (m_currentNodeType < 0 || m_currentNodeType == 3) {
            // mark node type as locked
            m_currentNodeType = 3;

            // store exhausted flag
            m_isExhausted = isFinal;

            // assign data
            m_ftConsumer.assign(data, FTQualityModel.Type.RAW_TEXT);

        } else if (m_currentNodeType == 1) {

            // mixed content handler
            m_contentDepth = depth;
            // This follows the same element-mode rule as storeCData: it records the content depth
            // and breaks the word when the text is at or above the current element's level.
            if (depth <= m_elementDepth) {
                // end of word handler
                m_ftConsumer.markWordBoundary();
            }

            // assign text
            m_ftConsumer.assign(data, FTQualityModel.Type.RAW_TEXT);
        }

    } // storeText(int,CharArrayReference,int,boolean)

    /**
     * Store the typed value data into the model.
     *
     * @param value          the typed value
     *
     * @throws TLException if an exception occurs
     */
    public final void storeTypedValue(TypedValue value)
        throws TLException {
        // check node type
        if (m_currentNodeType < 0 || m_currentNodeType == 16) {
            // mark node type as locked
            m_currentNodeType = 16;

            // store exhausted flag
            m_isExhausted = true;

            // assign value
            m_ftConsumer.assign(
                value,
                FTQualityModel.Type.RAW_TEXT);
        }
    } // storeTypedValue(TypedValue)

    /**
     * Sets complete state.
     *
     * @throws TLException Thrown if error occurs.
     */
    public final void setComplete() throws TLException {
        // process pending word
        m_ftConsumer.markWordBoundary();
    } // setComplete()

} // class MixedNodeModel
