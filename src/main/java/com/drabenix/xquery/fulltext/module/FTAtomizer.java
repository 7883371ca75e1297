/*
 * Turns an XML item into full-text output. It receives the item's events as an OutputSequence and
 * passes them through super to the current full-text model, which model() installs as the delegate
 * and initializes with this object. The model reports text and boundaries back through the
 * FTConsumer methods, which build the result in m_buffer. flush writes that buffer to the
 * redirected destination, as text at m_depth when nested or in markup mode and otherwise as one
 * typed string. target(OutputSequence, int) must supply the destination before output is produced,
 * and setComplete ends each item by closing any highlight, flushing and resetting the per-item
 * flags. Elements annotated as highlights are either copied into the text as literal tags or
 * passed on as markup events with depths relative to the highlight element.
 */
package com.drabenix.xquery.fulltext.module;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.XMLEncoder;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.DelegatingOutputSequence;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTConsumer;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.model.FullTextModel;
import com.drabenix.xquery.fulltext.model.FullTextModelFactory;
import com.drabenix.xquery.fulltext.model.MixedElementModel;
import com.drabenix.xquery.fulltext.model.ModelCache;
import com.drabenix.xquery.fulltext.model.SimpleTextModel;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.io.InputSequenceProperties;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.module.builtin.CallState;
import com.drabenix.xquery.module.custom.RedirectOutputSequence;
import com.drabenix.xquery.semantic.LayoutConcepts;
import com.drabenix.xquery.semantic.SemanticInfo;
import com.drabenix.xquery.streaming.parser.text.TextModel;

class FTAtomizer extends DelegatingOutputSequence implements CallState, RedirectOutputSequence, FTConsumer
{
    private final QueryRuntime m_queryRuntime;
    private final String m_expression;
    /**
     * Reusable XSString that model(PropertyAccessor) reads the content type into, and that wraps
     * the buffer or an incoming typed value before storeTypedValue. It is reattached on each use
     * rather than allocated again.
     */
    private final XSString m_value;
    /**
     * Holds the atomized text, its separators and, when highlights are written as text, the
     * literal highlight tags until flush sends them on.
     */
    private final UnsyncStringBuffer m_buffer;
    /**
     * The model that receives events through super. It is replaced by model(...) and is otherwise
     * refreshed and reused when it is compatible with the kind of item at hand.
     */
    private FullTextModel m_fullTextModel;
    /**
     * Destination set by target(OutputSequence, int). flush, line breaks and typed values write to
     * it directly, so it must be set before any of them run.
     */
    private OutputSequence m_outputSequence;
    /**
     * When this is greater than zero the result is written as text at this depth, otherwise as a
     * typed value.
     */
    private int m_depth;
    /**
     * True while the buffer holds something flush must emit; while it is false, flush leaves the
     * buffer alone.
     */
    private boolean m_isValueOutstanding;
    /**
     * Set from storeDocument until endDocument or setComplete, so that top-level elements keep the
     * document's MixedElementModel instead of choosing their own.
     */
    private boolean m_isInDocumentNode;
    /**
     * Serves two paths. Inside a highlight it is true while an attribute value arrives in chunks,
     * so later chunks only append the encoded value. For top-level text, CDATA, comments and PIs,
     * once it is true the model is no longer re-chosen until setComplete clears it.
     */
    private boolean m_isStreaming;
    /**
     * Supplies the separators that boundaries insert. associate retargets it, and getLanguage
     * exposes it so its breaks can be overridden.
     */
    private CustomLanguage m_ftLanguage;
    private final ModelCache m_modelCache;
    /**
     * Separator most recently appended by insert. If the next assigned value starts with the same
     * string, that many characters are deleted from the buffer so the separator is not doubled.
     */
    private String m_lastSeparator;

    // Depth of the open highlight element, or -1 if none is open
    private int m_highlightAtDepth;
    /**
     * Prefix of the open highlight's start tag, kept so the matching end tag can be written.
     */
    private CharArrayReference m_highlightElementPrefix;
    /**
     * Name of the open highlight element. checkEndHighlight only closes a highlight while this is
     * non-null.
     */
    private QName m_highlightElementName;
    
    // Flag to indicate that the open highlight start tag still needs its closing '>'
    private boolean m_closeHighlightElement;

    /**
     * Reused to read the HIGHLIGHT property of each element annotation.
     */
    private XSBoolean m_xsBoolean;

    // A deferred separator to handle the case when a word boundary is encountered while a highlight is in progress.
    private String m_pendingSeparator;

    // Whether highlights are passed on as markup rather than written into the text.
    private boolean m_areHighlightsIncludedAsMarkup;

    // Set when a highlight has received content or has just been closed, so
    // that a boundary may be inserted even though the buffer is empty.
    private boolean m_highlightWasJustClosed;

    /**
     * XHTML br name, stored as an empty element for each line break.
     */
    private final QName m_br;
    /**
     * Set by assign once a value containing a non-whitespace character arrives; cleared after a
     * text flush and by setComplete.
     */
    private boolean m_hasTextBeenWritten;
    private boolean m_includeLineBreaks;
    /**
     * Like m_hasTextBeenWritten, but cleared only by setComplete. Paragraph boundaries request a
     * line break only once it is set.
     */
    private boolean m_hasAnythingBeenWritten;
    /**
     * Blocks consecutive br elements until new non-whitespace text or a highlight start clears it.
     */
    private boolean m_lineBreakWritten;

    // Set once an element has been seen; bullets are only added then
    private boolean m_inElement;
    /**
     * A bullet character with one space on each side, appended for bullet list items.
     */
    private static final String BULLET = new StringBuffer().append(' ').append('\u2022').append(' ').toString();

    /**
     * Starts with a null sequence as delegate and English separators. The destination and the
     * model are supplied later through target and model.
     */
    FTAtomizer(QueryRuntime queryRuntime, String expression)
    {
        super(NullOutputSequence.getInstance());

        m_queryRuntime = queryRuntime;
        m_expression = expression;
        m_value = new XSString();
        m_buffer = new UnsyncStringBuffer();
        m_ftLanguage = new CustomLanguage(English.getInstance());
        m_modelCache = new ModelCache();
        m_xsBoolean = new XSBoolean();
        m_highlightAtDepth = -1;
        m_br = m_queryRuntime.getNameTable().get("http://www.w3.org/1999/xhtml", "br");
    }

    // FTConsumer methods
    public boolean isOfInterest(SemanticInfo semanticInfo)
    {
        // Bullet list items are always requested; line breaks only after includeLineBreaks(true).
        if (semanticInfo == LayoutConcepts.BULLET_LIST_ITEM)
            return true;

        if (m_includeLineBreaks && semanticInfo == LayoutConcepts.LINE_BREAK)
            return true;

        return false;
    }

    public void onSemanticInfo(SemanticInfo semanticInfo, Object value) throws TLException
    {
        if (semanticInfo == LayoutConcepts.LINE_BREAK)
        {
            // A br is stored only when line breaks are enabled, none has been stored since the
            // last content, and content is pending. The buffer is flushed first, with isComplete
            // false so the model is not refreshed.
            if (m_includeLineBreaks && !m_lineBreakWritten && hasContentBeenWritten())
            {
                flush(false);
                m_outputSequence.storeElement(-1, null, m_br, 0, null, true);
                m_lineBreakWritten = true;
            }
        }
        else if (semanticInfo == LayoutConcepts.BULLET_LIST_ITEM && m_inElement)
        {
            // Bullets are added only after some element has been seen. They go straight into the
            // buffer without marking a value as outstanding.
            m_buffer.append(BULLET);
        }
    }

    /**
     * This method and the next two return false, so the atomizer accepts no recommended model and
     * asks for neither quality metrics nor location info.
     */
    public boolean recommend(FullTextModelFactory modelFactory, int modeling) throws TLException
    {
        return false;
    }

    public boolean desiresQualityMetrics()
    {
        return false;
    }

    public boolean desiresLocationInfo()
    {
        return false;
    }

    public void markWordBoundary()
    {
        // A boundary is ignored while the buffer is empty and no highlight has had content or just
        // closed. Otherwise the value is marked outstanding and the separator is inserted, unless
        // the buffer already ends with it.
        if (checkBufferAcceptsBoundary())
        {
            m_isValueOutstanding = true;
            insert(m_ftLanguage.getWordSeparator());
        }
    }

    public void markSentenceBoundary()
    {
        if (checkBufferAcceptsBoundary())
        {
            m_isValueOutstanding = true;
            insert(m_ftLanguage.getSentenceSeparator());
        }
    }

    public void markParagraphBoundary(boolean isVirtual, NodeLocation nodeLocation) throws TLException
    {
        if (checkBufferAcceptsBoundary())
        {
            // After earlier non-whitespace content, a paragraph boundary also requests a line
            // break, which onSemanticInfo may still skip.
            if (m_hasAnythingBeenWritten)
                markLineBreak();

            m_isValueOutstanding = true;
            insert(m_ftLanguage.getParagraphSeparator());
        }
    }

    public void markVirtualParagraphBoundary(NodeLocation nodeLocation, QName elementName, boolean isVirtual) throws TLException
    {
        // Handled exactly as a real paragraph boundary; the element name and the flag are not
        // used.
        markParagraphBoundary(false, nodeLocation);
    }

    public void markLineBreak() throws TLException
    {
        onSemanticInfo(LayoutConcepts.LINE_BREAK, null);
    }

    public void assign(CharArrayReference value, FTQualityModel.Type type)
    {
        // Text inside a highlight in markup mode is ignored here, because storeText already
        // forwards it to the destination.
        if (!m_areHighlightsIncludedAsMarkup || m_highlightAtDepth < 0)
        {
            // The first value with a non-whitespace character marks content as written and allows
            // line breaks again.
            if (!m_hasTextBeenWritten)
            {
                for (int i = 0, length = value.length(); i < length; ++i)
                {
                    if (!CharacterClasses.isWhitespace(value.charAt(i)))
                    {
                        m_hasTextBeenWritten = true;
                        m_hasAnythingBeenWritten = true;
                        m_lineBreakWritten = false;
                        break;
                    }
                }
            }

            // The last separator is cleared whether or not it matched. For example, with a
            // one-character last separator and a value starting with that same character, one
            // character is removed from the end of the buffer before the value is appended.
            if (m_lastSeparator != null)
            {
                if (value.length() >= m_lastSeparator.length() && Strings.equalsSubsequence(value, 0, m_lastSeparator.length(), m_lastSeparator))
                    m_buffer.deleteLast(m_lastSeparator.length());

                m_lastSeparator = null;
            }

            m_isValueOutstanding = true;
            m_buffer.append(value);
        }
    }

    public int getWordCount()
    {
        // Word counting is not provided; callers get -1.
        return -1;
    }

    public void beginPlainText(TextModel textModel, QName elementQName)
    {

        // Nothing to do.
    }

    public void endPlainText()
    {
        // Nothing to do.
    }

    // RedirectOutputSequence
    public void target(OutputSequence outputSequence, int depth) throws TLException
    {
        // Besides setting where and at what depth output goes, this drops the last separator, so
        // the next value is not trimmed against a separator buffered before the retarget.
        m_outputSequence = outputSequence;
        m_depth = depth;
        m_lastSeparator = null;
    }

    // OutputSequence
    public void storeDocument(CharArrayReference baseURI) throws TLException
    {
        // Any open highlight is closed first. A compatible mixed-element model is then refreshed
        // and reused; otherwise model() flushes the buffer and installs a new one.
        checkEndHighlight(0, 0);
        m_isInDocumentNode = true;

        if (m_fullTextModel != null && m_fullTextModel.isCompatibleWith(MixedElementModel.class))
            m_fullTextModel.refresh();
        else
            model(new MixedElementModel());

        super.storeDocument(baseURI);
    }

    public void storeDocument(CharArrayReference baseURI, PropertyAccessor arguments) throws TLException
    {
        // Same steps as the single-argument form, with the arguments passed on to super.
        checkEndHighlight(0, 0);
        m_isInDocumentNode = true;

        if (m_fullTextModel != null && m_fullTextModel.isCompatibleWith(MixedElementModel.class))
            m_fullTextModel.refresh();
        else
            model(new MixedElementModel());

        super.storeDocument(baseURI, arguments);
    }

    public void endDocument() throws TLException
    {
        m_isInDocumentNode = false;
        super.endDocument();
    }

    public void storeAttribute(int eventIndex, CharArrayReference namespacePrefix, QName attributeName, CharArrayReference value, int depth, TypeAnnotation annotation, AttributeMarkup attributeMarkup, boolean isFinal) throws TLException
    {
        // At depth 0 the attribute itself is being atomized. Its value is buffered and flushed
        // when isFinal is set, and is not passed to the model, which would assign it
        // again.
        if (depth == 0)
        {
            // A top-level attribute lies outside any highlight, so an open one is closed first.
            // The attribute's value is only buffered, and it is flushed as a complete value once
            // its final chunk arrives.
            checkEndHighlight(depth, 0);
            m_isValueOutstanding = true;
            m_buffer.append(value);
            if (isFinal)
                flush(true);
            return;
        }
        else if (m_highlightAtDepth >= 0)
        {
            if (m_areHighlightsIncludedAsMarkup)
            {
                // Depths are made relative to the highlight element. For example, with a highlight
                // at depth 2, an attribute at depth 3 is stored at depth 1.
                m_outputSequence.storeAttribute(eventIndex, namespacePrefix, attributeName, value, depth - m_highlightAtDepth, annotation, attributeMarkup, isFinal);
            }
            else
            {
                if (m_isStreaming)
                {
                    // A continuation chunk appends only the encoded value. The first chunk also
                    // writes a space, the optional prefix, the local name, '=' and the opening
                    // quote, and the final chunk adds the closing quote.
                    XMLEncoder.encodeDoubleQuote(m_buffer, value);
                }
                else
                {
                    m_buffer.append(' ');
                    if (namespacePrefix != null)
                    {
                        m_buffer.append(namespacePrefix);
                        m_buffer.append(':');
                    }
                    m_buffer.append(attributeName.getLocalName());
                    m_buffer.append('=');
                    m_buffer.append('"');
                    XMLEncoder.encodeDoubleQuote(m_buffer, value);
                }

                if (isFinal)
                {
                    m_buffer.append('"');
                }
            }

            // A chunk with isFinal false means more chunks of this value follow.
            m_isStreaming = !isFinal;
        }

        // Every attribute below the top level, highlighted or not, also reaches the model.
        super.storeAttribute(eventIndex, namespacePrefix, attributeName, value, depth, annotation, attributeMarkup, isFinal);
    }

    public void storeCData(int eventIndex, CharArrayReference cdata, int depth, boolean isFinal) throws TLException
    {
        // Passing the content length lets non-empty content inside a highlight allow a later
        // boundary.
        checkEndHighlight(depth, cdata.length());
        // A top-level CDATA, comment, PI or text item switches to a SimpleTextModel, reusing the
        // current one when it is compatible.
        if (depth == 0 && !m_isStreaming)
        {
            m_isStreaming = isFinal;
            if (m_fullTextModel != null && m_fullTextModel.isCompatibleWith(SimpleTextModel.class))
                m_fullTextModel.refresh();
            else
                model(new SimpleTextModel());
        }

        super.storeCData(eventIndex, cdata, depth, isFinal);
    }

    public void storeComment(int eventIndex, CharArrayReference comment, int depth, boolean isFinal) throws TLException
    {
        checkEndHighlight(depth, 0);
        if (depth == 0 && !m_isStreaming)
        {
            m_isStreaming = isFinal;
            if (m_fullTextModel != null && m_fullTextModel.isCompatibleWith(SimpleTextModel.class))
                m_fullTextModel.refresh();
            else
                model(new SimpleTextModel());
        }

        super.storeComment(eventIndex, comment, depth, isFinal);
    }

    public void storeElement(int eventIndex, CharArrayReference namespacePrefix, QName elementName, int depth, ElementAnnotation annotation, boolean isEmpty) throws TLException
    {
        // Any element, at any depth, enables bullets from now on.
        m_inElement = true;
        checkEndHighlight(depth, 0);

        // A top-level element outside a document node gets a mixed content model, unless a model
        // other than the text model left by an earlier text item is in place.
        // Under a document node the model need not be reset, because a
        // MixedElementModel was already set up for the document node.
        if (depth == 0 && !m_isInDocumentNode)
        {
            // A missing model, or the SimpleTextModel left by an earlier top-level text item, is
            // replaced; any other model is refreshed.
            if (m_fullTextModel == null || m_fullTextModel.isCompatibleWith(SimpleTextModel.class))
                model(new MixedElementModel());
            else
                m_fullTextModel.refresh();
        }

        // Reset before the annotation is checked, so the value stays -1 unless this element is a
        // highlight.
        m_highlightAtDepth = -1;
        if (annotation != null)
        {
            // Is it a highlight marker?
            annotation.getProperty(m_xsBoolean, FTHighlighter.HIGHLIGHT);
            if (m_xsBoolean.getBooleanValue())
            {
                m_lineBreakWritten = false;
                m_highlightAtDepth = depth;
                m_highlightElementName = elementName;

                // In markup mode the buffer is flushed and the highlight element is stored at
                // relative depth 0. It does not go to the model.
                if (m_areHighlightsIncludedAsMarkup)
                {
                    flush(false);
                    m_outputSequence.storeElement(eventIndex, namespacePrefix, elementName, depth - m_highlightAtDepth, annotation, isEmpty);
                    return;
                }
                else
                {
                    // Track the open highlight and its namespace prefix so that
                    // the close tag can be output.  The start of the tag is written
                    // now; its closing '>' follows with the next event.
                    m_highlightElementPrefix = (namespacePrefix != null) ? namespacePrefix.copy(true) : null;
                    m_closeHighlightElement = true;
                    m_buffer.append('<');
                    if (namespacePrefix != null)
                    {
                        m_buffer.append(namespacePrefix);
                        m_buffer.append(':');
                    }
                    m_buffer.append(elementName.getLocalName());
                }
            }
        }

        super.storeElement(eventIndex, namespacePrefix, elementName, depth, annotation, isEmpty);
    }

    public void storePI(int eventIndex, CharArrayReference target, CharArrayReference data, int depth, CharArrayReference raw, boolean isFinal) throws TLException
    {
        checkEndHighlight(depth, 0);
        if (depth == 0 && !m_isStreaming)
        {
            m_isStreaming = isFinal;
            if (m_fullTextModel != null && m_fullTextModel.isCompatibleWith(SimpleTextModel.class))
                m_fullTextModel.refresh();
            else
                model(new SimpleTextModel());
        }

        super.storePI(eventIndex, target, data, depth, raw, isFinal);
    }

    public void storeText(int eventIndex, CharArrayReference text, int depth, boolean isFinal) throws TLException
    {
        checkEndHighlight(depth, text.length());
        if (depth == 0 && !m_isStreaming)
        {
            m_isStreaming = isFinal;
            if (m_fullTextModel != null && m_fullTextModel.isCompatibleWith(SimpleTextModel.class))
                m_fullTextModel.refresh();
            else
                model(new SimpleTextModel());
        }

        // Text is copied to the destination only in markup mode and only below an open highlight.
        // For example, with a highlight at depth 1, text at depth 2 reaches the model at depth 1
        // and the destination at depth 1.
        boolean encode = m_areHighlightsIncludedAsMarkup && (m_highlightAtDepth >= 0) && (m_highlightAtDepth < depth);

        // Pass along depth-1 so that we don't create an extra level.
        super.storeText(eventIndex, text, encode ? depth - 1 : depth, isFinal);

        // Text inside a highlight also goes to the target relative to the highlight element
        if (encode)
            m_outputSequence.storeText(eventIndex, text, depth - m_highlightAtDepth, isFinal);
    }

    public void storeTypedValue(TypedValue value) throws TLException
    {
        // A typed value bypasses the model and the buffer. It is written as text at m_depth when
        // that depth is positive, otherwise as a typed value wrapped in m_value.
        checkEndHighlight(0, value.length());
        if (m_depth > 0)
        {
            m_outputSequence.storeText(0, value, m_depth, false);
        }
        else
        {
            m_value.attach(value);
            m_outputSequence.storeTypedValue(m_value);
        }
    }

    public void setComplete() throws TLException
    {
        // The remaining buffer is emitted as the final value. The flags are reset in finally, so
        // the next item starts from the initial state even if writing throws.
        try
        {
            checkEndHighlight(0, 0);
            flush(true);
        }
        finally
        {
            m_hasAnythingBeenWritten = false;
            m_hasTextBeenWritten = false;
            m_highlightElementName = null;
            m_highlightElementPrefix = null;
            m_closeHighlightElement = false;
            m_isStreaming = false;
            m_isValueOutstanding = false;
            m_isInDocumentNode = false;
            m_highlightWasJustClosed = false;
            m_lineBreakWritten = false;
        }
    }

//  CallState
    public final QueryRuntime getQueryRuntime()
    {
        return m_queryRuntime;
    }

    public final String getExpression()
    {
        return m_expression;
    }

    public final void release()
    {
        // Nothing to do.
    }

    // FTAtomizer
    public final void includeLineBreaks(boolean includeLineBreaks)
    {
        m_includeLineBreaks = includeLineBreaks;
    }

    public final CustomLanguage getLanguage()
    {
        return m_ftLanguage;
    }

    public final void associate(FTLanguage ftLanguage)
    {
        // Replaces the language's separators with those of ftLanguage, so earlier setBreaks
        // overrides are lost.
        m_ftLanguage.target(ftLanguage);
    }

    public final void model(PropertyAccessor arguments) throws TLException
    {
        // The model is dropped first. If the content type is empty or no factory exists it stays
        // null, and later top-level events choose a model themselves.
        m_fullTextModel = null;

        arguments.getProperty(m_value, InputSequenceProperties.ORIGINAL_CONTENT_TYPE);
        if (!m_value.isEmpty())
        {
            FullTextModelFactory modelFactory = FullTextModelFactory.getInstance(m_queryRuntime, m_value, false);
            if (modelFactory != null)
                model(modelFactory.generate(m_queryRuntime, this, m_modelCache));
        }
    }

    public final FTAtomizer includeHighlightsAsMarkup()
    {
        // Markup mode is not reset by setComplete and stays on for every later item; this is
        // returned for chaining.
        m_areHighlightsIncludedAsMarkup = true;
        return this;
    }

//  Utilities
    private void model(FullTextModel fullTextModel) throws TLException
    {
        // Flushing before the swap sends pending text out under the previous model. The new model
        // then becomes the delegate and is initialized and refreshed with this object.
        flush(true);

        m_fullTextModel = fullTextModel;

        target(m_fullTextModel);
        m_fullTextModel.initialize(m_queryRuntime, this);
        m_fullTextModel.refresh();
    }

    private void flush(boolean isComplete) throws TLException
    {
        // With a value outstanding, the buffer goes out as text at m_depth when nested or in
        // markup mode, or as one typed string only when isComplete is true. The buffer is cleared
        // either way. A complete flush also refreshes the model.
        if (m_isValueOutstanding)
        {
            m_isValueOutstanding = false;
            if (m_depth > 0 || m_areHighlightsIncludedAsMarkup)
            {
                m_outputSequence.storeText(0, m_buffer, m_depth, true);
                m_hasTextBeenWritten = false;
            }
            else if (isComplete)
            {
                m_value.attach(m_buffer);
                m_outputSequence.storeTypedValue(m_value);
            }
            m_buffer.clear();
        }

        if (isComplete && m_fullTextModel != null)
            m_fullTextModel.refresh();
    }

    private void insert(String separator)
    {
        int bufferLength = m_buffer.length();
        int separatorLength = separator.length();
        // The separator is skipped when the buffer already ends with it; for example, with the
        // buffer "end." and a separator ".", nothing is added. While a highlight is open, only the
        // most recently deferred separator is kept.
        if (bufferLength < separatorLength || !Strings.equalsSubsequence(m_buffer, bufferLength - separatorLength, bufferLength, separator))
        {
            if (m_highlightAtDepth >= 0)
            {
                // The highlight is still open, so the separator waits until it is closed.
                m_pendingSeparator = separator;
                return;
            }
            m_lastSeparator = separator;
            m_buffer.append(separator);
        }
    }

    private void checkEndHighlight(int depth, int length)
    {
        // Complete a pending highlight start tag with its closing ">".
        if (m_closeHighlightElement)
        {
            m_buffer.append('>');
            m_closeHighlightElement = false;
        }

        // Non-empty content inside an open highlight lets a later boundary be inserted even when
        // the buffer is empty.
        m_highlightWasJustClosed |= (m_highlightAtDepth >= 0 && length > 0);

        // For example, with a highlight opened at depth 1, an event at depth 2 leaves it open,
        // while an event at depth 1 or 0 closes it.
        if (depth <= m_highlightAtDepth && m_highlightElementName != null)
        {
            // The highlight has just ended.
            if (!m_areHighlightsIncludedAsMarkup)
            {
                m_buffer.append('<');
                m_buffer.append('/');
                if (m_highlightElementPrefix != null)
                {
                    m_buffer.append(m_highlightElementPrefix);
                    m_buffer.append(':');
                }
                m_buffer.append(m_highlightElementName.getLocalName());
                m_buffer.append('>');
            }

            // Clear highlighting state artifacts.
            m_highlightElementName = null;
            m_highlightElementPrefix = null;
            m_highlightAtDepth = -1;

            // If a boundary was attempted while the highlight
            // was still open, add it now.
            if (m_pendingSeparator != null)
            {
                insert(m_pendingSeparator);
                m_pendingSeparator = null;
            }
            else
            {
                // No boundary was attempted while the highlight was open, so
                // allow a later boundary even if the buffer is empty.
                m_highlightWasJustClosed = true;
            }
        }
    }

    private boolean checkBufferAcceptsBoundary()
    {
        // A boundary needs something before it: buffered text, or a highlight that has had content
        // or has just closed.
        return m_buffer.length() > 0 || m_highlightWasJustClosed;
    }

    private boolean hasContentBeenWritten()
    {
        // Pending non-whitespace text not yet flushed, or a highlight that has had content or has
        // just closed, counts as content for a line break.
        return (m_hasTextBeenWritten && m_isValueOutstanding) || m_highlightWasJustClosed;
    }
}
