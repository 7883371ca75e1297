/*
 * Filters a streamed XML event sequence for full-text matching. Each store call is forwarded, with
 * its depth adjusted, to the current full-text model. While a match context is open, the call is
 * also turned into a Node by the node factory and appended to a linked chain by save. Open
 * contexts are kept on a HitStack; unwind(depth) closes those whose context node is at or below
 * the incoming depth, reports them to the OutputModel and releases or prunes their nodes. Virtual
 * elements and plain-text paragraphs add synthetic levels, tracked through a depth skew.
 * storeDocument or identify picks the full-text model before the document node exists, setComplete
 * ends the run, and subclasses write the chosen nodes through output.
 */
package com.drabenix.xquery.fulltext.filter;

import com.drabenix.error.TLException;
import com.drabenix.error.XQueryFullTextException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.IntMap;
import com.drabenix.util.IntStack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.DelegatingOutputSequence;
import com.drabenix.xml.io.InheritedPropertySet;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.Property;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.io.PropertySet;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.Namespaces;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTOperator;
import com.drabenix.xquery.fulltext.filter.algorithm.DefaultOutputModel;
import com.drabenix.xquery.fulltext.filter.algorithm.FTFilterAlgorithm;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.model.FullTextModel;
import com.drabenix.xquery.fulltext.model.FullTextModelFactory;
import com.drabenix.xquery.fulltext.model.ModelCache;
import com.drabenix.xquery.fulltext.model.NestedFullTextModel;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.fulltext.quality.FTQualityAssessment;
import com.drabenix.xquery.fulltext.quality.FTQualityClassification;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.io.InputSequenceProperties;
import com.drabenix.xquery.io.SplitOutputSequence;
import com.drabenix.xquery.io.filter.Attribute;
import com.drabenix.xquery.io.filter.Document;
import com.drabenix.xquery.io.filter.Element;
import com.drabenix.xquery.io.filter.Node;
import com.drabenix.xquery.io.filter.NodeFactory;
import com.drabenix.xquery.semantic.SemanticModel;
import com.drabenix.xquery.streaming.parser.text.TextModel;

/**
 * This represents a Full-Text filter.
 *
 */
public abstract class FTFilter extends DelegatingOutputSequence
    implements FTOperator, TextModel.TextListener {
	/**
	 * Type annotations for the synthetic attributes written by outputVirtualAttributes: the
	 * position attribute is a positive integer and the is-virtual attribute is a boolean.
	 */
	private static final TypeAnnotation POSITIVE_INTEGER =
			new TypeAnnotation(BasicTypes.XS_POSITIVE_INTEGER);
	private static final TypeAnnotation BOOLEAN =
			new TypeAnnotation(BasicTypes.XS_BOOLEAN);
	
	/**
	 * Strategy chosen in getOutputModel that decides which hits are emitted. It receives begin,
	 * end and match callbacks for candidate hits, and reaches back into the owning filter to route
	 * nodes, write output and query the context stack.
	 */
	public abstract static class OutputModel {
		private final FTFilter m_ftFilter;
		private final FTQualityModel m_ftQualityModel;
		
		protected OutputModel(final FTFilter ftFilter, final FTQualityModel ftQualityModel) {
			m_ftFilter = ftFilter;
			m_ftQualityModel = ftQualityModel;
		}
		protected final QueryRuntime getQueryRuntime() { return m_ftFilter.m_queryRuntime; }
		/**
		 * Emits the hit's context node, its synthetic position or virtual attributes, and the
		 * nodes that follow it in the chain and belong under it.
		 */
		protected void outputAll(final HitStack.Hit hit, boolean annotateVirtual) throws TLException {
			m_ftFilter.route(hit, annotateVirtual);
		}
		/**
		 * Emits the node and the following nodes deeper than it, with every output depth shifted
		 * by depth.
		 */
		protected void outputAll(final Node node, int depth, boolean annotateVirtual) throws TLException {
			m_ftFilter.route(node, depth, annotateVirtual);
		}
		protected final void output(final Node node, int depth, boolean isContextNode) throws TLException {
			m_ftFilter.output(node, depth, isContextNode);
		}
		protected final void output(final NodeFactory nodeFactory, int depth, boolean isContextNode) throws TLException {
			m_ftFilter.output(nodeFactory, depth, isContextNode);
		}
		/**
		 * Answered by the filter's context stack for the given refinement level.
		 */
		protected final boolean isMostSpecific(final int level) {
			return m_ftFilter.m_contextStack.isMostSpecific(level);
		}
		protected final boolean hasOutstandingHits() {
			return !m_ftFilter.m_contextStack.isEmpty();
		}			
		protected final int getCurrentRefinement() {
			return m_ftFilter.m_contextStack.getRefinement();
		}
		public final FTQualityModel getQualityModel() { return m_ftQualityModel; }			
		public abstract void beginCandidateMatch(final HitStack.Hit hit) throws TLException;
		public abstract void endCandidateMatch(final HitStack.Hit hit) throws TLException;
		public abstract void match(final HitStack.Hit hit, int level) throws TLException;
		/**
		 * Cuts the removed hit's subtree out of its parent's node chain. It walks from the
		 * parent's context node to the node just before the removed hit's context. From there it
		 * releases the following nodes that are deeper than the context and links the predecessor
		 * to the first node at or above that depth. Example: in the chain P(d1) -> A(d2) -> B(d3)
		 * -> C(d2), removing A releases B and links P to C. Nothing happens when the hit has no
		 * parent or its node is not found.
		 */
		protected final void eliminateHit(final HitStack.Hit hitToBeRemoved) {
			final HitStack.Hit parent = hitToBeRemoved.getParent();
			if (parent != null) {
			
				final Node node = hitToBeRemoved.getContext();
				for (Node current = parent.getContext(); current != null; ) {
					final Node next = current.next();
					if (next == node) {
						int depth = node.getDepth();
						Node last = node.next();
						// Stops at the first node that is no longer inside the removed context, or
						// at the end of the chain.
						while (last != null && depth < last.getDepth()) {
							last.release();
							last = last.next();
						}
						current.setNext(last);
						// When the cut reaches the end of the chain, the predecessor becomes the
						// tail, so the next save appends after it.
						if (last == null) m_ftFilter.m_last = current;
						break;
					} else {
						current = next;
					}
				}
			}
		}
		/**
		 * Hook run from onArgumentsBound; the default does nothing.
		 */
		protected void onBindArguments() {}					
		public abstract void node(NodeFactory nodeFactory) throws TLException;
		public abstract void end() throws TLException;
		public abstract void reset();
		/**
		 * Read once by the constructor into m_includeNonChunkNodes. When true, nodes that arrive
		 * outside any match context are still passed to node().
		 */
		public abstract boolean includeNonChunkNodes();
	}

	// Fields

	private final QueryRuntime m_queryRuntime;
	/**
	 * Shared by every FullTextModelFactory.generate call this filter makes.
	 */
	private final ModelCache m_modelCache;
	private final FTOperand m_ftOperand;
	/**
	 * Scratch holder reused to read content-type properties in storeElement, model and
	 * modelNestedDataModel.
	 */
	private final XSString m_xsString;
	/**
	 * Scratch holder for the position attribute value written by outputVirtualAttributes.
	 */
	private final XSInteger m_xsInteger;
	private final FullTextModel m_defaultFullTextModel;
	/**
	 * True when the constructor received no language; update may then switch the language to the
	 * operand's.
	 */
	private final boolean m_isLanguageDynamic;
	private FTLanguage m_ftLanguage;
	/**
	 * Not final because update replaces it when the dynamic language changes.
	 */
	private FTFilterConsumer m_ftFilterConsumer;
	private final FullTextNodeFactory m_nodeFactory;	
	/**
	 * Open hit contexts, innermost on top; a non-empty stack means nodes are being collected for a
	 * candidate match.
	 */
	private final HitStack m_contextStack;
	private Document m_document;
	/**
	 * Set when the document node's output is deferred; unwind emits it before anything else and
	 * clears the flag.
	 */
	private boolean m_isDocumentInWait;
	/**
	 * Sequence number given to each node passed to the node factory; storeDocument resets it to 1.
	 */
	private int m_counter;
	private ElementAnnotation m_elementAnnotation;
	/**
	 * Tail of the linked chain of saved nodes; save appends after it, and highlight, prune and
	 * eliminateHit may move it.
	 */
	private Node m_last;
	/**
	 * Set by beginMatch; the next saved element, comment, whitespace, PI or paragraph becomes a
	 * hit context and clears it.
	 */
	private boolean m_isContext;
	/**
	 * While true, incoming nodes are recorded into the chain; unwind and abandonMatch clear it.
	 */
	private boolean m_isSaving;
	/**
	 * Checked by save: while true, a context request does not push a new hit. abandonMatch resets
	 * it.
	 */
	private boolean m_hasMatched;
	/**
	 * Innermost open hit, or null when none is open; isTextIncluded and highlights depend on it.
	 */
	private HitStack.Hit m_hit;
	private final boolean m_includeNonChunkNodes;
	/**
	 * Id of the node being received. It advances only on a final fragment, so a node split over
	 * several calls keeps one id.
	 */
	private int m_nodeId;
	/**
	 * Per element-name counters that supply hit positions through getPositionOf; refresh clears
	 * them.
	 */
	private final IntMap m_chunkPosition;
	private boolean m_hasDistinctQuality;
	/**
	 * Annotation given to elements that arrive without one, carrying the current inherited
	 * property set.
	 */
	private final ElementAnnotation m_inheritedAnnotation;
	private InheritedPropertySet m_inheritedPropertySet;
	private TextModel m_textModel;
	private QName m_textParaName;
	private boolean m_isInPlainText;
	/**
	 * Depth of the synthetic paragraph element while in plain-text mode.
	 */
	private int m_paraDepth;
	/**
	 * Depth of text inside the plain-text paragraph; skew moves it when text or CDATA arrives
	 * deeper.
	 */
	private int m_textDepth;
	/**
	 * Whether a paragraph element has been written in the current plain-text run; storeElement
	 * writes one if not.
	 */
	private boolean m_wasPlainTextParaWritten;
	private final FilterAlgorithm m_filterAlgorithm;
	/**
	 * Depth, after skew, used for the node being saved; unwind sets it to the incoming depth.
	 */
	private int m_virtualDepth;
	/**
	 * Number of virtual element levels currently inserted; skew adds it to incoming depths.
	 */
	private int m_skew;
	/**
	 * Depth of the innermost virtual element; unwindVirtualSkew sets it to -1 when no virtual
	 * level remains.
	 */
	private int m_virtualSkewDepth;
	/**
	 * Outer virtual skew depths, pushed when a second or deeper virtual level is opened.
	 */
	private IntStack m_skewDepths;
	/**
	 * Name of the filler elements that pad levels between a synthetic element and the content
	 * below it.
	 */
	private QName m_gap;
	private boolean m_isVirtualHit;
	private OutputModel m_outputModel;
	private QName m_isVirtualName;
	private QName m_positionName;
	private QName m_id;
	/**
	 * Created on first use to write a complex unique id as text for the id attribute.
	 */
	private UnsyncStringBuffer m_idBuffer;
	private HighlightManager m_highlightManager;
	private final SemanticModel m_semanticModel;
	
	public FTFilter(final QueryRuntime queryRuntime, final FTOperand ftOperand, 
			final FTLanguage ftLanguage) throws TLException {
		this(queryRuntime, ftOperand, ftLanguage, null);
	}
	
	/**
	 * The order matters: the output model comes first because its quality model decides whether a
	 * semantic model exists and feeds the consumer. The consumer must exist before the default
	 * model is generated and initialized. The language is the explicit one, else the operand's,
	 * else English.
	 */
	protected FTFilter(final QueryRuntime queryRuntime, final FTOperand ftOperand, 
			final FTLanguage ftLanguage,
			final FilterAlgorithm filterAlgorithm) throws TLException {
		// Starts with a null sink; the default full-text model becomes the target a few steps
		// later.
		super(NullOutputSequence.getInstance());
		
		m_queryRuntime = queryRuntime;
		m_ftOperand = ftOperand;
		m_filterAlgorithm = filterAlgorithm;
		m_modelCache = new ModelCache();
		m_xsString = new XSString();
		m_xsInteger = new XSInteger();
		m_chunkPosition = new IntMap();
		m_outputModel = getOutputModel(m_queryRuntime);
		m_includeNonChunkNodes = m_outputModel.includeNonChunkNodes();
		final FTQualityModel qualityModel = m_outputModel.getQualityModel();
		m_semanticModel = (qualityModel != null && qualityModel.usesCustomSemanticModel()) ?
				qualityModel.newSemanticModel() : null;
		m_isLanguageDynamic = (ftLanguage == null);
		if (ftLanguage != null) {
			m_ftLanguage = ftLanguage;
		} else {
			if (m_ftOperand.getLanguage() != null) {
				m_ftLanguage = m_ftOperand.getLanguage();
			} else {
				m_ftLanguage = English.getInstance();
			}			
		}
		m_ftFilterConsumer = newFTFilterConsumer(m_ftOperand, m_ftLanguage, m_outputModel);				
		m_defaultFullTextModel = FullTextModelFactory.getDefault(m_queryRuntime).generate(
				m_queryRuntime, m_ftFilterConsumer, m_modelCache);
		m_nodeFactory = new FullTextNodeFactory(true);
		m_contextStack = new HitStack();
		m_highlightManager = new HighlightManager(m_queryRuntime, m_ftFilterConsumer, m_nodeFactory);
		m_inheritedAnnotation = new ElementAnnotation();
		m_inheritedPropertySet = new InheritedPropertySet();
		target(m_defaultFullTextModel);				
		m_defaultFullTextModel.initialize(m_queryRuntime, m_ftFilterConsumer);
		resolveVirtualNames(m_queryRuntime);
	}
		
	/**
	 * Property events are ignored by this filter.
	 */
	public void property(final String name, final TypedValue typedValue) throws TLException {
	}	
	
	/**
	 * TextModel callback in plain-text mode. It stores and saves the text at the current text
	 * depth, reapplies highlights to the tail, and advances the node id only on the final
	 * fragment.
	 */
	public boolean text(final CharArrayReference characters, boolean isFinal) throws TLException {
		super.storeText(m_nodeId, characters, m_textDepth, isFinal);
		m_nodeFactory.saveText(m_document, m_nodeId, ++m_counter, characters, m_elementAnnotation, 
								m_textDepth, isFinal);
		m_highlightManager.applyHighlights(m_last);		
		save(false, false);
		if(isFinal) m_nodeId++;
        return true;
	}

    /**
     * TextModel callback that opens a synthetic paragraph. It closes contexts at or below the
     * paragraph depth, saves the paragraph as a virtual node, and makes it a hit context if a
     * match is pending. Gap elements then fill the levels between the paragraph and the text
     * depth. Example: paragraph depth 3 and text depth 6 give count 2, so gaps are saved at depths
     * 4 and 5.
     */
    public boolean paragraph(final int width, final int margin) throws TLException {
        unwind(m_paraDepth);
        super.storeElement(m_nodeId, null, m_textParaName, m_paraDepth, null, false);        
        m_nodeFactory.saveElement(m_document, m_nodeId, ++m_counter, null, m_textParaName, 
        		m_paraDepth, null, false);
        save(m_isContext, true);
        for(int num = 1, count = m_textDepth - m_paraDepth - 1; num <= count; ++num) {
	        m_nodeFactory.saveElement(m_document, ++m_nodeId, ++m_counter, null, m_gap, 
	        		m_paraDepth + num, null, false);
	        save(false, true);
        }
        m_isContext = false;
        m_wasPlainTextParaWritten = true;
        m_nodeId++;
        return true;
    }
    
	public void bind(final QueryRuntime queryRuntime, final int frame, 
			final TypedValue typedValue, final String contextId) throws TLException {
		m_ftOperand.bind(queryRuntime, frame, typedValue, contextId);
	}
		
	/**
	 * Refreshes the operand and consumer. With a dynamic language, a new consumer is built when
	 * the operand reports a non-null language that is not compatible with the current one.
	 */
	public void update() throws TLException {
		m_ftOperand.update();
		m_ftFilterConsumer.update();
		if (m_isLanguageDynamic) {
			final FTLanguage newLanguage = m_ftOperand.getLanguage();
			if (newLanguage != null && !newLanguage.isCompatibleWith(m_ftLanguage)) {
				m_ftLanguage = newLanguage;
				m_ftFilterConsumer = newFTFilterConsumer(m_ftOperand, m_ftLanguage, m_outputModel);								
			}
		}
	}
	
	// OutputSequence implementation
	
	public void storeDocument(final CharArrayReference systemId,
								final PropertyAccessor properties) throws TLException {		
		// Depth -1 is below every node depth, so every context left open is closed before the new
		// document starts.
		unwind(-1);
		m_nodeId = 1;
		// Runs before m_document is set, because model does nothing once a document exists.
		model(properties);
		m_nodeFactory.saveDocument(m_nodeId, m_counter = 1, systemId);
		m_document = (Document) m_nodeFactory.generate();
		super.storeDocument(systemId, properties);		
		// If a match is being saved, the document node joins the chain and may become the hit
		// context; otherwise its output waits for the first unwind.
		if (m_isSaving) {
			save(m_isContext, false);
			m_isContext = false;
		} else if (m_includeNonChunkNodes) {
			m_isDocumentInWait = true;
		}
		++m_nodeId;
	}
	
	public void storeXMLDeclaration(int position,
					 				 CharArrayReference version,
					 				 CharArrayReference encoding,
					 				 CharArrayReference standalone,
					 				 CharArrayReference xmlDecl) throws TLException {				
		// The declaration is only attached to a document node that is kept for output.
		if (m_document != null && m_includeNonChunkNodes) {
			m_document.setXMLDeclaration(version, encoding, standalone, xmlDecl);
		}
	}
	
	public void storeDocTypeDeclaration(int position,
										CharArrayReference name,
								 		CharArrayReference externalId,
								 		CharArrayReference content,
								 		DocTypeMarkup docTypeMarkup,
								 		boolean isFinal) throws TLException {
		if (m_document != null && m_includeNonChunkNodes) {
			m_document.setDocTypeDeclaration(name, externalId, content, docTypeMarkup);
		}
	}
	
	/**
	 * Releases the document node first, then closes every open context with depth -1.
	 */
	public void endDocument() throws TLException {
		if (m_document != null) {
			m_document.release();
			m_document = null;
		}
		unwind(-1);	
	}
	
	public void identify(final CharArrayReference systemId, final PropertyAccessor properties)
		throws TLException {
		super.identify(systemId, properties);
		// Picks the full-text model from the identified sequence's properties, while no document
		// is set.
		model(properties);				
	}
	
	/**
	 * Stages the unique id in the node factory for the next node it generates.
	 */
	public void identifyNode(final UniqueId uniqueId) throws TLException {
		m_nodeFactory.save(uniqueId.getUniqueId());
	}
	
	public void storeNamespace(int position, CharArrayReference prefix,
			final CharArrayReference targetURI, int depth,
			final AttributeMarkup nsMarkup, boolean isFinal)
			throws TLException {
		// Namespaces belong to the current element, so the skew passes false and does not close
		// virtual levels, and no unwind happens here.
		depth = skew(depth, false, 13);
		super.storeNamespace(m_nodeId, prefix, targetURI, depth, nsMarkup, isFinal);		
		if (m_isSaving) {	
			m_nodeFactory.saveNamespace(m_document, m_nodeId, ++m_counter,
										prefix, targetURI, depth, isFinal);			
			save(false, false);			
		} else if (m_includeNonChunkNodes) {
			m_nodeFactory.saveNamespace(m_document, m_nodeId, ++m_counter,
										prefix, targetURI, depth, isFinal);
			// Outside a match, the node goes straight to the output model instead of the chain.
			m_outputModel.node(m_nodeFactory);
		}
		if(isFinal) m_nodeId++;
	}
	
	public void storeAttribute(int position, CharArrayReference prefix,
				final QName name, final CharArrayReference value, int depth,
				final TypeAnnotation valueAnnotation,
				final AttributeMarkup attributeMarkup, boolean isFinal)
			throws TLException {		
		// Like namespaces, attributes belong to the current element, so there is no unwind and no
		// virtual-level closing.
		depth = skew(depth, false, 2);
		super.storeAttribute(m_nodeId, prefix, name, value, depth, valueAnnotation,
								attributeMarkup, isFinal);		
		if (m_isSaving) {
			m_nodeFactory.saveAttribute(m_document, m_nodeId, ++m_counter, prefix,
					name, value, depth, valueAnnotation, isFinal);
			save(false, false);
		} else if(m_includeNonChunkNodes) {
			m_nodeFactory.saveAttribute(m_document, m_nodeId, ++m_counter, prefix,
					name, value, depth, valueAnnotation, isFinal);
			m_outputModel.node(m_nodeFactory);			
		}
		if(isFinal) m_nodeId++;
	}

	/**
	 * In plain-text mode the characters go to the text model, which calls back text and paragraph;
	 * otherwise the CDATA is handled like text.
	 */
	public void storeCData(int position,
					 final CharArrayReference characters,
					 int depth, boolean isFinal) throws TLException {
		depth = skew(depth, true, 4);
		if(m_isInPlainText) {
			m_virtualDepth = depth; 
			m_textModel.process(this, characters, false);
		} else {
			unwind(depth);
			super.storeCData(m_nodeId, characters, m_virtualDepth, isFinal);					
			if (m_isSaving) {
				m_nodeFactory.saveText(m_document, m_nodeId, ++m_counter, characters,
										m_elementAnnotation, m_virtualDepth, isFinal);
				m_highlightManager.applyHighlights(m_last);						
				save(false, false);
			} else {
				if (m_includeNonChunkNodes) {
					m_nodeFactory.saveText(m_document, m_nodeId, ++m_counter, characters,
										   m_elementAnnotation, m_virtualDepth, isFinal);
					m_outputModel.node(m_nodeFactory);
				}
				// Highlights gathered for text outside a match are discarded.
				m_highlightManager.clear();
			}
		}
		if(isFinal) m_nodeId++;
	}

	public void storeComment(int position,
							 final CharArrayReference characters, int depth,
							 boolean isFinal) throws TLException {
		// A comment can become a hit context when a match is pending, so m_isContext is passed to
		// save and then cleared.
		depth = skew(depth, true, 8);		
		unwind(depth);
		super.storeComment(m_nodeId, characters, m_virtualDepth, isFinal);		
		if (m_isSaving) {
			m_nodeFactory.saveComment(m_document, m_nodeId, ++m_counter, characters,
										m_virtualDepth, isFinal);
			save(m_isContext, false);
			m_isContext = false;
		} else if(m_includeNonChunkNodes) {
			m_nodeFactory.saveComment(m_document, m_nodeId, ++m_counter, characters,
										m_virtualDepth, isFinal);
			m_outputModel.node(m_nodeFactory);
		}
		if(isFinal) m_nodeId++;
	}

	public void storeWhiteSpace(
			int position, 
			final CharArrayReference characters, int depth, boolean isFinal)
			throws TLException {
		depth = skew(depth, true, 19);
		unwind(depth);
		super.storeWhiteSpace(m_nodeId, characters, m_virtualDepth, isFinal);
		if (m_isSaving) {
			m_nodeFactory.saveWhiteSpace(m_document, m_nodeId, ++m_counter, characters,
										m_virtualDepth, isFinal);
			save(m_isContext, false);
			m_isContext = false;
		} else if(m_includeNonChunkNodes) {
			m_nodeFactory.saveWhiteSpace(m_document, m_nodeId, ++m_counter, characters,
											m_virtualDepth, isFinal);
			m_outputModel.node(m_nodeFactory);
		}
		if(isFinal) m_nodeId++;
	}

	/**
	 * A negative position marks a synthetic element from introduceVirtualElement, whose depth is
	 * already final. Such an element is saved as virtual.
	 */
	public void storeElement(int position, final CharArrayReference prefix,
			final QName name, final int originalDepth,
			final ElementAnnotation annotation, boolean isLeaf) throws TLException {
		int depth = originalDepth;
		if (position >= 0) depth = skew(depth, true, 1);
		unwind(depth);

		// Input Model Nesting
		m_inheritedPropertySet = m_inheritedPropertySet.check(depth);
		ElementAnnotation useAnnotation = annotation;
		if (useAnnotation != null) {		
			final PropertySet propertySet = useAnnotation.getPropertySet();
			// When the element's properties augment the inherited set and carry an original
			// content type, a nested full-text model may start at this depth.
			if (propertySet != null && m_inheritedPropertySet.isAugmentedBy(propertySet)) {
				m_xsString.makeEmpty();
				propertySet.getProperty(m_xsString, InputSequenceProperties.ORIGINAL_CONTENT_TYPE);			
				if (!m_xsString.isEmpty()) {
					modelNestedDataModel(propertySet, depth);
				}
				m_inheritedPropertySet = m_inheritedPropertySet.push(propertySet, depth);
				m_inheritedAnnotation.setPropertySet(m_inheritedPropertySet);
			}
			useAnnotation.setPropertySet(m_inheritedPropertySet);
		} else {
			useAnnotation = m_inheritedAnnotation;
		}

		super.storeElement(m_nodeId, prefix, name, m_virtualDepth, useAnnotation, isLeaf);
		
		// An element arriving while a virtual hit context is pending: unwind to the
		// virtual skew depth and recompute the depth of this element.
		if (m_isVirtualHit && m_isContext && m_virtualSkewDepth > 0) {
			assert m_isSaving : "If m_isContext, then m_isSaving.";
			unwind(m_virtualSkewDepth);
			m_virtualDepth = skew(originalDepth, true, 1);
			m_isSaving = true;
		}

		if (m_isSaving) {
			m_nodeFactory.saveElement(m_document, m_nodeId, ++m_counter, prefix, name, 
					m_virtualDepth, useAnnotation, isLeaf);
			save(m_isContext, position < 0);
			m_isContext = false;
		} else if(m_includeNonChunkNodes) {
			m_nodeFactory.saveElement(m_document, m_nodeId, ++m_counter, prefix, name, 
					m_virtualDepth, useAnnotation, isLeaf);
			m_outputModel.node(m_nodeFactory);
		}
		// The first element inside a plain-text run gets a paragraph written beneath it.
		if (m_isInPlainText && !m_wasPlainTextParaWritten) paragraph(0,0);
		m_elementAnnotation = useAnnotation;
		// A leaf has no children, so the current depth is taken back one level after it.
		if (isLeaf) m_virtualDepth--;
		m_nodeId++;
	}
	
	public void storePI(int position, final CharArrayReference target,
			final CharArrayReference data, int depth, final CharArrayReference raw, boolean isFinal)
			throws TLException {
		// Unlike the other store methods, the PI is not forwarded to the delegate sequence.
		depth = skew(depth, true, 7);		
		unwind(depth);
		if (m_isSaving) {
			m_nodeFactory.saveProcessingInstruction(m_document, m_nodeId, ++m_counter, 
					target, data, m_virtualDepth, isFinal);
			save(m_isContext, false);
			m_isContext = false;
		} else if(m_includeNonChunkNodes) {
			m_nodeFactory.saveProcessingInstruction(m_document, m_nodeId, ++m_counter, 
					target, data, m_virtualDepth, isFinal);
			m_outputModel.node(m_nodeFactory);
		}
		if(isFinal) m_nodeId++;
	}

	public void storeText(int position,
						  final CharArrayReference characters, int depth,
						  boolean isFinal) throws TLException {
		depth = skew(depth, true, 3);
		if(m_isInPlainText) {
			m_virtualDepth = depth; 
			m_textModel.process(this, characters, false);
			// Text still accumulated after processing is marked as belonging to the previous node.
			if (m_ftFilterConsumer.hasAccumulatedText()) {
				m_ftFilterConsumer.markAccumulatedIsFromPreviousNode();
			}
		} else {
			unwind(depth);
			super.storeText(m_nodeId, characters, m_virtualDepth, isFinal);			
			if (m_isSaving) {
				m_nodeFactory.saveText(m_document, m_nodeId, ++m_counter, characters,
										m_elementAnnotation, m_virtualDepth, isFinal);
				m_highlightManager.applyHighlights(m_last);				
				save(false, false);
			} else {
				if(m_includeNonChunkNodes) {
					m_nodeFactory.saveText(m_document, m_nodeId, ++m_counter, characters,
										   m_elementAnnotation, m_virtualDepth, isFinal);
					m_outputModel.node(m_nodeFactory);
				}
				m_highlightManager.clear();
			}
		}
		if(isFinal) m_nodeId++;
	}
	
	/**
	 * The nested finally blocks run the output model end, its reset and the delegate's completion
	 * even if an earlier step throws. The skew state is then cleared for the next sequence.
	 */
	public void setComplete() throws TLException {		
		try {
			try {
				endDocument();
			} finally {
				m_outputModel.end();
				m_outputModel.reset();
			}
		} finally {
			try {
				super.setComplete();
			} finally {
				m_virtualSkewDepth = m_skew = 0;
			}
		}
	}	
		
	//	-----------------------------------------------------------------------
	// Effects: Stores the typed value as a text node within a new
	//	context and ends the output model.
	//-----------------------------------------------------------------------
	public void storeTypedValue(TypedValue theTypedValue) throws TLException {		
		// The value is framed as its own hit: first an empty text node is saved as the context,
		// then the value is saved as text inside it. The value is then given to the consumer,
		// highlighted, and closed with a full unwind before the output model ends.
		unwind(-1);
		m_ftFilterConsumer.markParagraphBoundary(true, null);
		assert (m_isSaving);
		m_nodeFactory.saveText(null, 0, 0, CharArrayReference.NULL_REFERENCE, null, 0, false);
		save(true, false);		
		m_nodeFactory.saveText(null, 0, 0, theTypedValue, null, 0, true);
		m_ftFilterConsumer.assign(theTypedValue, FTQualityModel.Type.RAW_TEXT, true);		
		m_highlightManager.applyHighlights(m_last);
		m_highlightManager.clear();
		save(false, false);
		m_isContext = false;
		unwind(-1);
		m_outputModel.end();
		m_outputModel.reset();
	}

	/**
	 * Generates the model the factory recommends. If the current model, which is the secondary
	 * side of the split when a semantic model exists, cannot handle the new model's class, both
	 * are wrapped in a NestedFullTextModel at depth and that becomes the target. It returns true
	 * in every path.
	 */
	public boolean recommend(final FullTextModelFactory modelFactory, final int depth) 
			throws TLException {
		final FullTextModel nextFullTextModel = modelFactory.generate(m_queryRuntime, 
				m_ftFilterConsumer, m_modelCache);
		assert getOutputSequence() != null && getOutputSequence() != NullOutputSequence.getInstance();
		final FullTextModel currentFullTextModel = m_semanticModel != null ?
				(FullTextModel) ((SplitOutputSequence) getOutputSequence()).getSecondary() :
					(FullTextModel) getOutputSequence();
		if (!currentFullTextModel.isCompatibleWith(nextFullTextModel.getClass())) {
			final NestedFullTextModel nestedFullTextModel = 
				new NestedFullTextModel(currentFullTextModel, nextFullTextModel, depth);
			if (m_semanticModel != null) {
				((SplitOutputSequence) getOutputSequence()).target(null, nestedFullTextModel); 
			} else {
				target(nestedFullTextModel);
			}			
			if (nextFullTextModel.hasQualityInformation()) {
				m_ftFilterConsumer.usesQualityMetrics(true);
				nextFullTextModel.usingQualityInformation();
			}
		}
		return true;
	}
		
	/**
	 * Acts only while no document is set. The CUSTOM property is preferred over the original
	 * content type, and an unknown type keeps the default model. With a semantic model, a split
	 * sequence feeds both models.
	 */
	public final void model(final PropertyAccessor properties) throws TLException {
		if (m_document == null) {		
			properties.getProperty(m_xsString, FullTextModel.CUSTOM);
			if (m_xsString.isEmpty()) {
				properties.getProperty(m_xsString, InputSequenceProperties.ORIGINAL_CONTENT_TYPE);
			}
			FullTextModel fullTextModel = m_defaultFullTextModel;
			if (!m_xsString.isEmpty()) {
				final FullTextModelFactory modelFactory = FullTextModelFactory.getInstance(m_queryRuntime, m_xsString);
				if (modelFactory != null) {
					fullTextModel = modelFactory.generate(m_queryRuntime, m_ftFilterConsumer, m_modelCache);
				} 
			}
			OutputSequence newOutputSequence = fullTextModel;
			if (m_semanticModel != null) {
				m_semanticModel.initialize(m_queryRuntime, m_ftFilterConsumer);
				newOutputSequence = new SplitOutputSequence(m_semanticModel, fullTextModel);
			}
			target(newOutputSequence);
			if (fullTextModel.hasQualityInformation()) {
				m_ftFilterConsumer.usesQualityMetrics(true);
				fullTextModel.usingQualityInformation();
			}
		}
	}
	
	/**
	 * Handles a nested region whose properties name a different content type. If the current model
	 * is a nested model opened at this same depth, the new model is compared with its primary
	 * model. A sibling region at the same depth therefore replaces the nested model instead of
	 * stacking on it.
	 */
	final void modelNestedDataModel(final PropertyAccessor properties, final int depth)
		throws TLException {
		assert getOutputSequence() != null && getOutputSequence() != NullOutputSequence.getInstance();
		final FullTextModel currentFullTextModel = m_semanticModel != null ?
				(FullTextModel) ((SplitOutputSequence) getOutputSequence()).getSecondary() :
				(FullTextModel) getOutputSequence();
		properties.getProperty(m_xsString, FullTextModel.CUSTOM);
		if (m_xsString.isEmpty()) {	
			properties.getProperty(m_xsString, InputSequenceProperties.ORIGINAL_CONTENT_TYPE);
		}		
		FullTextModel fullTextModel = m_defaultFullTextModel;
		if (!m_xsString.isEmpty()) {
			final FullTextModelFactory modelFactory = FullTextModelFactory.getInstance(m_queryRuntime,
					m_xsString);
			if (modelFactory != null) {
				fullTextModel = modelFactory.generate(m_queryRuntime, m_ftFilterConsumer, m_modelCache);
			}
		}
		FullTextModel differentiatingFullTextModel = currentFullTextModel;
		if (currentFullTextModel.getClass() == NestedFullTextModel.class) {
			final NestedFullTextModel nestedFullTextModel = (NestedFullTextModel) currentFullTextModel;
			if (nestedFullTextModel.getDepth() == depth) {
				differentiatingFullTextModel = nestedFullTextModel.getPrimaryModel();
			}
		}
		if (!differentiatingFullTextModel.isCompatibleWith(fullTextModel.getClass())) {
			final NestedFullTextModel newFullTextModel = 
				new NestedFullTextModel(differentiatingFullTextModel, fullTextModel, depth);
			if (m_semanticModel != null) {
				((SplitOutputSequence) getOutputSequence()).target(null, newFullTextModel); 
			} else {
				target(newFullTextModel);
			}
			if (fullTextModel.hasQualityInformation()) {
				m_ftFilterConsumer.usesQualityMetrics(true);
				fullTextModel.usingQualityInformation();
			}
		}
	}
			
	//	-----------------------------------------------------------------------
	// Requires: null
	// Effects: Restores the default full-text model and clears the
	//	document and the chunk positions.
	//-----------------------------------------------------------------------
	public void refresh() {
		target(m_defaultFullTextModel);
		m_document = null;
		m_chunkPosition.clear();
	}
	
	/**
	 * Inserts a synthetic element, padded with gap elements, above the content being received. A
	 * negative depth means the current virtual depth. A depth below the innermost virtual level is
	 * shifted by the skew, and any other depth is taken as it is. Example: old virtual depth 5 and
	 * depth 2 give count 2, so gaps are stored at depths 3 and 4. When the element adds a level,
	 * the skew grows and the previous skew depth is pushed if virtual levels nest.
	 */
	void introduceVirtualElement(final QName name, int depth) throws TLException {		
		boolean previouslySkewed = depth >= m_virtualDepth;
		final int previousVirtualSkewDepth = m_virtualSkewDepth;
		if (depth < 0) {
			depth = m_virtualDepth;
			previouslySkewed = true;
		} else if (depth > m_virtualSkewDepth) {
			depth += m_skew; 
		} else {			
			previouslySkewed = false;
		}
		boolean hasAncestorAlreadyIntroducedVirtualElement = false;
		if (m_hit != null) {
			hasAncestorAlreadyIntroducedVirtualElement = m_hit.isVirtual();
			// The hit being collected is marked virtual, so route emits is-virtual instead of a
			// position for it.
			m_hit.markAsVirtual();
		}
		final int oldVirtualDepth = m_virtualDepth;
		storeElement(-1, null, name, depth, null, false);
		int gapDepth = depth;
		int count = depth != oldVirtualDepth ? (oldVirtualDepth - depth - 1) : 0;
		while (count > 0) {
			storeElement(-1, Namespaces.TIG_PREFIX, m_gap, ++gapDepth, null, false);
			count--;
		}
		m_virtualDepth = oldVirtualDepth;
		if (previouslySkewed || previousVirtualSkewDepth > m_virtualSkewDepth) {
			m_skew++;
			if (m_skew > 1) {
				if (m_skewDepths == null) m_skewDepths = new IntStack();
				m_skewDepths.push(m_virtualSkewDepth);
			}
			m_virtualSkewDepth = depth;
			// When an ancestor hit already added a virtual level, the current depth is not pushed
			// down again.
			if (!hasAncestorAlreadyIntroducedVirtualElement) {
				m_virtualDepth++;
			}
		}
		m_isContext = false;
	}
	
	/**
	 * The paragraph sits one level and its text two levels below the current virtual depth; for
	 * example, virtual depth 2 gives paragraph 3 and text 4.
	 */
	void beginPlainText(final TextModel textModel, final QName textParaName) {
		m_textModel = textModel;
		m_textParaName = textParaName;		
		m_isInPlainText = true;
		m_paraDepth = m_virtualDepth + 1;
		m_textDepth = m_virtualDepth + 2;
		m_textModel.begin();
	}
	
	void endPlainText() throws TLException {
		// A final call with an empty reference flushes the text still held by the text model.
		m_textModel.process(this, CharArrayReference.NULL_REFERENCE, true);
		m_isInPlainText = false;
		m_textModel = null;
		m_wasPlainTextParaWritten = false;
	}
	
	/**
	 * When the highlight manager returns a node, that node becomes the chain tail so later saves
	 * append after it.
	 */
	void highlight(int type, int identifier, int startPosition, int endPosition, 
				int length, boolean isSpanning) {
		final Node last = m_highlightManager.highlight(m_hit, type, identifier, startPosition,
				endPosition, length, isSpanning);
		if (last != null) m_last = last;
	}
	
	void highlightPrevious(int type, int identifier, int startPosition, int endPosition, 
			int length, boolean isSpanning) {
		final Node last = m_highlightManager.highlightPrevious(m_hit, type, identifier, startPosition,
				endPosition, length, isSpanning);
		if (last != null) m_last = last;		
	}
	
	void abandonHighlight(final int currentRefinement) {
		m_highlightManager.abandonHighlight(currentRefinement);
	}
	
	/** {@inheritDoc} */
	protected final void onArgumentsBound() {
		m_outputModel.onBindArguments();
	}
	
	protected final FTOperand getOperand() {
		return m_ftOperand;
	}
	
	protected final FilterAlgorithm getFilterAlgorithm() {
		return m_filterAlgorithm;
	}
	
	/**
	 * Called when a hit is globally invalid. If the enclosing hit is still valid, the tail is
	 * reset to the node its context returns for the invalid hit's context; otherwise no tail
	 * remains.
	 */
	private void prune(final HitStack.Hit topMatch,
					   final HitStack.Hit bottomMatch) {
		assert bottomMatch != null && bottomMatch.getContext() != null;
		if (topMatch != null && !topMatch.isGloballyInvalid()) {
			m_last = topMatch.getContext().last(bottomMatch.getContext());
		} else {
			m_last = null;
		}
	}
	
	/**
	 * Overridable factory called from the constructor and from update after a language change.
	 */
	protected FTFilterConsumer newFTFilterConsumer(final FTOperand ftOperand, 
			final FTLanguage ftLanguage, final OutputModel outputModel) throws TLException {
		return new FTFilterConsumer(this, ftOperand, ftLanguage, outputModel.getQualityModel());
	}

	/**
	 * Depth of the innermost open context node, or -1 when no context is open.
	 */
	protected final int getDepthOfLastContext() {
		return m_contextStack.isEmpty() ? -1 : m_contextStack.peek().getContext().getDepth();
	}
	
	/**
	 * Called from the constructor before m_outputModel is assigned. The runtime option names the
	 * filter algorithm, and an unknown name raises an error. Without the option, a
	 * DefaultOutputModel with no quality model is used.
	 */
	protected OutputModel getOutputModel(final QueryRuntime queryRuntime) throws TLException {
		CharArrayReference filterAlgorithmCanonicalName = 
			queryRuntime.getOption(FTFilterAlgorithm.FILTER_ALGORITHM);
		if (filterAlgorithmCanonicalName != null) {
			final FTFilterAlgorithm filterAlgorithm = 
				FTFilterAlgorithm.getInstance(filterAlgorithmCanonicalName);
			if (filterAlgorithm != null) {				
				return filterAlgorithm.newInstance(queryRuntime, this, m_ftOperand,
						filterAlgorithmCanonicalName);				
			} else {
				throw XQueryFullTextException.unrecognizedFilterAlgorithm(
						filterAlgorithmCanonicalName.toString());
			}
		} else {				
			return new DefaultOutputModel(this, null);
		}
	}
	
	/**
	 * Text counts toward a match only while a hit is open.
	 */
	boolean isTextIncluded() {
		return m_hit != null;
	}
	
	void updateHitLength(int numberOfStopWords, int lengthOfCurrentSentence, 
								int lengthOfCurrentParagraph) {
		if (m_hit != null) {
			m_hit.updateLength(numberOfStopWords, lengthOfCurrentSentence, lengthOfCurrentParagraph);
		}
	}
	
	/**
	 * The next saved context-capable node becomes a new hit context.
	 */
	void beginMatch(boolean hasDistinctQuality) {
		m_isContext = true;
		m_isSaving = true;
		m_hasDistinctQuality = hasDistinctQuality;
	}

	/**
	 * Drops the innermost candidate hit. It is popped, invalidated, reported to the output model
	 * and released. If no hit remains, the whole chain from its context onward is released and
	 * saving stops; otherwise the parent becomes the current hit. The consumer is then told the
	 * new current hit, which may be null.
	 */
	void abandonMatch() throws TLException {
		m_isSaving = false;
		m_hasMatched = false;		
		final HitStack.Hit hit = m_contextStack.pop();
		Node node = hit.getContext();
		hit.invalidate(false, false, false, false);
		m_outputModel.endCandidateMatch(hit);
		hit.release();
		if (m_contextStack.isEmpty()) {
			Node lastNode = node.next();
			while(node != null) {
				node.release();
				node = lastNode;
				lastNode = node != null ? node.next(): null;
			}
			m_last = null;
			m_hit = null;
			m_isVirtualHit = false;
		} else {
			m_hit = m_contextStack.peek();
			m_isVirtualHit = m_hit.isVirtual();
		}
		m_ftFilterConsumer.exitContext(m_hit);
	}
	
	/**
	 * Counts a hit for the context at the given refinement level and passes it to the output
	 * model.
	 */
	void fullMatch(final int currentRefinement) throws TLException {		
		final HitStack.Hit hit = m_contextStack.peek(currentRefinement);
		hit.updateHitCount();	
		m_outputModel.match(hit, currentRefinement);
	}
	
	protected void route(final HitStack.Hit hit, boolean annotateVirtual)
		throws TLException {
		/*
			The first node in the sequence represents the hit context,
			and is always output (even if it was already output).
		*/		
		final Node hitContext = hit.getContext();
		final int hitContextDepth = hitContext.getDepth();
		boolean previousComplete = hitContext.isComplete();
		output(hitContext, 0, annotateVirtual);
		// node type 1 is an element
		if (hitContext.getNodeType() == 1) {
			// The synthetic attributes go one level below an element context, as its attributes.
			outputVirtualAttributes(hit, hitContextDepth + 1);
		}
		/*
		 	From the next context, we output the nodes while depth is greater than the original.
		 */
		for(Node next = hitContext.next(); next != null; next = next.next()) {
			// A node is also included when the previous node is incomplete, because it continues
			// that node at the same depth. Example: an element at depth 2 followed by text at
			// depth 3 and an element at depth 2 stops at the second element.
			if(!previousComplete || next.getDepth() > hitContextDepth) {
				previousComplete = next.isComplete();
				output(next, 0, false);
			} else
				break;
		}
	}
	
	/**
	 * Writes the synthetic attributes of a hit context. A virtual hit gets is-virtual with the
	 * value true, and any other hit gets its position. An id attribute follows when the context
	 * uses a complex id. Each property of the quality classification is then written as an
	 * attribute typed from its value's type id.
	 */
	private void outputVirtualAttributes(final HitStack.Hit hit, int depth) throws TLException {
		final QName qName;
		final CharArrayReference value;
		final TypeAnnotation typeAnnotation;
		if (hit.isVirtual()) {
			qName = m_isVirtualName;
			value = XSBoolean.TRUE;
			typeAnnotation = BOOLEAN;
		} else {
			m_xsInteger.attachInteger(hit.getPosition());
			qName = m_positionName;
			value = m_xsInteger;
			typeAnnotation = POSITIVE_INTEGER;
		}
		output(new Attribute(m_document, null, -1, -1, 
				Namespaces.TIG_PREFIX, qName, value, depth, typeAnnotation, 
				true), 0, false);
		final Node hitContext = hit.getContext();
		if (hitContext.usesComplexId()) {
			if (m_idBuffer == null) {
				m_id = m_queryRuntime.getNameTable().get("http://www.rainingdata.com/TigerLogic/namespaces/tig", "id");
				m_idBuffer = new UnsyncStringBuffer(11);
			}
			hitContext.getUniqueId(null).getUniqueId().writeExternal(m_idBuffer);
			output(new Attribute(m_document, null, -1, -1, Namespaces.TIG_PREFIX, m_id, 
					m_idBuffer, depth, (TypeAnnotation) null, true),	
					  0, false);	
			// Cleared so the buffer can be reused for the next hit's id.
			m_idBuffer.clear();
		}
		final FTQualityAssessment qualityAssessment = hit.getQualityAssessment();
		if (qualityAssessment != null) {
			final FTQualityClassification qualityClassification = qualityAssessment.getClassification();
			if (qualityClassification != null) {
				final QNameTable nameTable = m_queryRuntime.getNameTable();
				for (final Property property: qualityClassification.getProperties()) {
					final TypedValue propertyValue = property.getTypedValue();
					output(new Attribute(m_document, null, -1, -1, 
							Namespaces.TIG_PREFIX, nameTable.add(property.getName()), 
							propertyValue, depth, 
							BasicTypes.getInstance().get(propertyValue.getTypeId()), 
							  true),
						   0, false
					);
				}				
			}
		}
	}

	/**
	 * Unlike the hit route, this writes no synthetic attributes and stops at the first node not
	 * deeper than the start node.
	 */
	private void route(final Node startWithNode, int additionalDepth, boolean annotateVirtual)
			throws TLException {
		int startWithNodeDepth = startWithNode.getDepth();
		output(startWithNode, additionalDepth, annotateVirtual);
		for (Node next = startWithNode.next(); next != null; next = next.next()) {
			if (next.getDepth() > startWithNodeDepth) {
				output(next, additionalDepth, false);
			} else {
				break;
			}
		}		
	}
	
	/**
	 * Closes open contexts whose context node is at or below depth, innermost first. Each one
	 * marks a chunk boundary and is reported to the consumer and output model. An invalid one is
	 * pruned, and virtual levels under it are closed. Example: contexts at depths 1 and 3 with
	 * depth 2 close only the depth-3 context. Depth -1 closes every open context. The incoming
	 * depth then becomes the virtual depth.
	 */
	protected void unwind(int depth) throws TLException {
		// The deferred document node is written first, so it comes before any node emitted by this
		// unwind.
		if (m_isDocumentInWait) {
			m_isDocumentInWait = false;
			m_outputModel.output(m_document, 0, false);	
		}
		if (m_ftFilterConsumer.hasAccumulatedText()) {
			m_ftFilterConsumer.markAccumulatedIsFromPreviousNode();
		}				
		if(!m_contextStack.isEmpty()) {
			HitStack.Hit hit = m_contextStack.peek();
			Node node = hit.getContext();
			while(!m_contextStack.isEmpty()) {
				assert node != null : "By definition, if the stack is non-empty, peek is non-null.";
				if (depth > node.getDepth()) break;
				m_ftFilterConsumer.markChunkBoundary();
				m_contextStack.pop();
				// In plain-text mode, an unfinished tail node is finished, because its context is
				// closing.
				if (m_isInPlainText && m_last != null && !m_last.isComplete()) {
					m_last.setIsComplete(true);
				}
				m_ftFilterConsumer.exitContext(m_contextStack.peek());
				m_outputModel.endCandidateMatch(hit);	
				if (hit.isGloballyInvalid()) {
					prune(m_contextStack.peek(), hit);
				}
				hit.release();
				hit = m_contextStack.peek();
				if (m_isVirtualHit) unwindVirtualSkew(node.getDepth());				
				if (hit != null) {
					if(hit.isGloballyInvalid()) {
						// Prunes against the hit below the new top of the stack.
						prune(m_contextStack.peek(1), hit);
					}
					node = hit.getContext();					
					m_isVirtualHit = hit.isVirtual();
				} else {
					node = null;
					m_isVirtualHit = false;
				}
			}
			m_hit = hit;
			// When no context remains, the chain is released and collecting stops; when the top
			// hit and the stack are both invalid, collecting also stops.
			if (m_contextStack.isEmpty()) {
				while (node != null) {
					node.release();
					node = node.next();
				}
				m_isSaving = false;
				m_last = null;
				m_isVirtualHit = false;
			} else if (hit != null && hit.isInvalid() && m_contextStack.isInvalid()) {
					m_isSaving = false;
					m_last = null;
			}
		}
		m_virtualDepth = depth;
	}
	
	/**
	 * Takes the node staged in the factory and appends it to the chain. A context request with no
	 * match recorded instead pushes a new hit, with position -1 for virtual nodes, and notifies
	 * the output model and consumer. Outside a context, nothing is generated while the current hit
	 * is globally invalid, and null is returned.
	 */
	protected Node save(final boolean isContext, final boolean isVirtual) throws TLException {
		Node result;
		if (isContext && !m_hasMatched) {
			result = m_nodeFactory.generate();
			m_hit = m_contextStack.push(
			    m_outputModel.getQualityModel(), result, isVirtual, 
			    isVirtual ? -1 : getPositionOf(result), m_hasDistinctQuality).reference();
			m_isVirtualHit = isVirtual;
			m_outputModel.beginCandidateMatch(m_hit);
			m_ftFilterConsumer.enterContext(m_hit);
		} else {
			if (m_hit != null && m_hit.isGloballyInvalid()) {
				return null;
			}			
			result = m_nodeFactory.generate();			
		}
		if (m_hit != null) {
			m_hit.updateComplexity();
		}
		if (m_last != null) {
			// In plain-text mode, the tail is finished when the new node differs from it in type
			// or depth; a same-type node at the same depth continues it.
			if (m_isInPlainText && !m_last.isComplete()) {
				m_last.setIsComplete(m_last.getNodeType() != result.getNodeType() ||
									 m_last.getDepth() != result.getDepth());
			}
			assert isConsistent(m_last, result);
			m_last.setNext(result);
			m_last = result;
		} else {
			m_last = result;
		}
		return result;		
	}
	
	/**
	 * Writes one node with its depth shifted by additionalDepth; isContextNode marks a hit
	 * context.
	 */
	protected abstract void output(final Node node, int additionalDepth, boolean isContextNode) throws TLException;
	
	protected void output(final NodeFactory nodeFactory, int depth, boolean isContextNode)
			throws TLException {
		output(nodeFactory.generate(), depth, isContextNode);
	}

	protected final QueryRuntime getQueryRuntime() {
		return m_queryRuntime;
	}

	protected final boolean isMatching() {
		return !m_contextStack.isEmpty();
	}

	/**
	 * Assertion helper for the chain. An attribute or namespace must sit at the depth of a
	 * preceding attribute or namespace, or one below another node; other nodes may go at most one
	 * level deeper. A break is accepted when the previous node is the context of an ancestor hit.
	 */
	private boolean isConsistent(final Node previous, final Node current) {
		boolean returnValue = true;
		switch (current.getNodeType()) {
			// attribute and namespace nodes
			case 2:
			case 13: {
				final int nodeType = previous.getNodeType();
				if (nodeType == 2 || nodeType == 13) {
					returnValue = previous.getDepth() == current.getDepth();
				} else {
					returnValue = previous.getDepth() + 1 == current.getDepth();
				}
			}
				break;
			default:
				returnValue = !(previous.getDepth() < current.getDepth() && previous.getDepth() + 1 != current
						.getDepth());
		}
		if (!returnValue && m_hit != null) {
			for (HitStack.Hit hit = m_hit.getParent(); hit != null; hit = hit.getParent()) {
				if (hit.getContext() == previous) {
					return true;
				}
			}
			returnValue = false;
		}
		return returnValue;
	}
	
	/**
	 * Maps an incoming depth to the output depth. When the position is known and the depth is
	 * above the innermost virtual level, those virtual levels close first. In plain text, nodes
	 * deep enough move one level down under the paragraph, and text or CDATA resets the text
	 * depth. Example: skew 1, paragraph depth 4 and text at depth 3 give text depth 5 and a
	 * returned depth of 5.
	 */
	private int skew(int depth, boolean isContextKnown, int typeOfNode) {
		if (isContextKnown && depth < m_virtualSkewDepth) {			
			unwindVirtualSkew(depth);
		} else if (m_isInPlainText && depth >= m_paraDepth - m_skew) {
			// text (3) and CDATA (4) nodes move the text depth
			if (typeOfNode == 3 || typeOfNode == 4) {
				m_textDepth = depth + m_skew + 1;
				assert m_textDepth > m_paraDepth;
			}
			depth++;				
		}
		return depth + m_skew;
	}
	
	/**
	 * Looks up the synthetic attribute and gap names in the runtime's name table once, at
	 * construction.
	 */
	private void resolveVirtualNames(final QueryRuntime queryRuntime) {
		final QNameTable nameTable = queryRuntime.getNameTable();
		m_isVirtualName = nameTable.get("http://www.rainingdata.com/TigerLogic/namespaces/tig", "is-virtual");
		m_positionName = nameTable.get("http://www.rainingdata.com/TigerLogic/namespaces/tig", "position");
		m_gap = nameTable.get("http://www.rainingdata.com/TigerLogic/namespaces/tig", "gap");
	}
	
	/**
	 * Gives elements a counter per element name through IntMap.increment, so successive contexts
	 * with one name get successive positions; other node types get -1.
	 */
	protected int getPositionOf(final Node result) {
		int position = -1;
		// node type 1 is an element
		if(result.getNodeType() == 1) {
			position = m_chunkPosition.increment(((Element) result).getQName().getUniqueId());
		}
		return position;
	}
		
	/**
	 * Closes virtual levels while depth is at or above the innermost one. Each step lowers the
	 * skew and restores the previous skew depth, or -1 when none remains. Example: skew 2, saved
	 * depth 2 and current skew depth 5 with depth 3 give skew 1 and skew depth 2, and then the
	 * loop stops.
	 */
	private void unwindVirtualSkew(final int depth) {
		while (depth <= m_virtualSkewDepth) {
			m_skew--;
			if (m_skew > 0) {
				m_virtualSkewDepth = m_skewDepths.pop();
			} else {
				m_virtualSkewDepth = -1;
			}
		}
	}

}
