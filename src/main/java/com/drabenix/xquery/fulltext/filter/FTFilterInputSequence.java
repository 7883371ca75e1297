package com.drabenix.xquery.fulltext.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.io.PropertyDefinition;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;
import com.drabenix.xml.types.XSQName;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.compile.types.Document;
import com.drabenix.xquery.compile.types.ItemType;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.InputUtility;
import com.drabenix.xquery.io.NodeIterator;
import com.drabenix.xquery.io.ProxiedIOSequence;
import com.drabenix.xquery.io.ProxySequence;
import com.drabenix.xquery.io.RawOutputSequence;
import com.drabenix.xquery.io.filter.CachedStorageState;
import com.drabenix.xquery.io.filter.Node;

import java.util.Iterator;

/** Filter which exposes the filtered nodes of the bound context item via the InputSequence interface.
 * All InputSequence calls are delegated to a proxied sequence that is fed by a pull mediator.
 *
 * Node counters are expected to arrive in a contiguous ascending order (see {@link #validateSequence(Node)}).
 */
public class FTFilterInputSequence extends FTFilter implements ProxySequence, com.drabenix.xquery.io.Iterable {

	/** singleton instance of ClassInfo object for code-gen */
	public static final ClassInfo CLASS = new ClassInfo(FTFilterInputSequence.class);

	/** Prototype of static create method for dynamic dispatch using code-gen */
	public static final MethodInfo CREATE = new MethodInfo(CLASS, "create", new Class[] { QueryRuntime.class, FTOperand.class, FTLanguage.class }, FTFilterInputSequence.class);

	/** Prototype of bind method for dynamic dispatch using code-gen */
	public static final MethodInfo BIND = new MethodInfo(CLASS, "bind", new Class[] { Item.class, boolean.class, boolean.class }, void.class);

	/**
	 * Every InputSequence call on this filter is forwarded to this sequence. It is filled on
	 * demand by m_ftFilterMediator.
	 */
	private final ProxiedIOSequence m_proxiedIOSequence;

	/** the mediator pulling nodes from the bound context item */
	private final FTFilterMediator m_ftFilterMediator = new FTFilterMediator(this);

	/** the depth of the current context node */
	private int m_contextDepth;

	/** the documentURI of the currently bound context Item */
	private CharArrayReference m_documentURI;

	/** the property accessor of the currently bound context Item */
	private PropertyAccessor m_propertyAccessor;

	/**
	 * The last node with a non-negative counter that validateSequence accepted. It stays null
	 * until the first such node arrives.
	 */
	private Node m_last;
	
	/** nodes that have already been stored or included which need not be stored */
	private final CachedStorageState m_cachedStorageState;

	/**
	 * Constructor
	 * 
	 * @param runtime
	 * @param operand
	 * @param language
	 */
	public FTFilterInputSequence(QueryRuntime runtime, FTOperand operand, FTLanguage language) throws TLException {
		super(runtime, operand, language);
		// Field initialisers run before this constructor body, so m_ftFilterMediator already
		// exists when it is handed to the proxied sequence.
		m_proxiedIOSequence = new ProxiedIOSequence(runtime,  m_ftFilterMediator, InputUtility.getVirtualDefinition(runtime),  2);
		m_cachedStorageState = new CachedStorageState(runtime);
	}

	/**
	 * Stores the node into the proxied sequence, relative to the depth of the
	 * current context node
	 */
	protected void output(Node node, int depth, boolean isContextNode) throws TLException {
		if (isContextNode) {
			// Later nodes are stored relative to this depth. For example, with the context node at
			// depth 3, a node passed with depth 5 is stored at depth 2, and the context node
			// itself is stored at depth 0.
			m_contextDepth = node.getDepth();
			// 9 is the document node type
			if(node.getNodeType() != 9){
				m_proxiedIOSequence.identify(m_documentURI,m_propertyAccessor);
			}
		}
		node.store(m_cachedStorageState, m_proxiedIOSequence, -m_contextDepth + depth );
	}

	@Override
	public boolean isAtomic() {
		return false;
	}

	@Override
	public void storeDocument(CharArrayReference uri, PropertyAccessor propertyAccessor) throws TLException {
		
		super.storeDocument(uri, propertyAccessor);
		// The URI is kept through copy(true) rather than as the caller's reference. A null URI
		// clears it.
		m_documentURI = uri != null ? uri.copy(true) : null;
		m_propertyAccessor = propertyAccessor;
	}
	
	@Override
	public void identify(CharArrayReference uri, PropertyAccessor propertyAccessor) throws TLException {
		super.identify(uri, propertyAccessor);
		m_documentURI = uri != null ? uri.copy(true) : null;
		m_propertyAccessor = propertyAccessor;
	}
	@Override
	public void setComplete() throws TLException {
		
		// The finally block ends the mediator even when super.setComplete throws, so it stops
		// servicing requests until the next bind.
		try {
			super.setComplete();
		} finally {
		
		m_ftFilterMediator.end();
		}
	}
	
	@Override
	public void getDocumentURI(XSString docURI) throws TLException {
		m_proxiedIOSequence.getDocumentURI(docURI);

	}

	@Override
	public void getNodeKind(XSString nodeKind) throws TLException {
		m_proxiedIOSequence.getNodeKind(nodeKind);

	}

	@Override
	public void getNodeName(XSQName nodeName) throws TLException {
		m_proxiedIOSequence.getNodeName(nodeName);

	}

	@Override
	public ItemType getItemType() throws TLException {

		return m_proxiedIOSequence.getItemType();
	}

	@Override
	public int getDepth() {
		return m_proxiedIOSequence.getDepth();
	}

	@Override
	public void create(String doc, int sectionId, int priority, boolean partitioned) throws TLException {
		m_proxiedIOSequence.create(doc, sectionId, priority, partitioned);
	}

	@Override
	public void includeMetaNode(int axis, int visibility) throws TLException {
		m_proxiedIOSequence.includeMetaNode( axis,  visibility);
	}

	@Override
	public InputSequence load(String doc, int sectionId, int priority, boolean partitioned, boolean strip) throws TLException {
		return m_proxiedIOSequence.load( doc,  sectionId,  priority,  partitioned,  strip);
	}

	@Override
	public void start() throws TLException {
		m_proxiedIOSequence.start();

	}

	@Override
	public boolean hasNext() throws TLException {
		return m_proxiedIOSequence.hasNext();
	}

	@Override
	public boolean next() throws TLException {
		return m_proxiedIOSequence.next();
	}

	@Override
	public void storeAll(OutputSequence os, int depth) throws TLException {
		m_proxiedIOSequence.storeAll(os, depth);

	}

	@Override
	public void storeAsBinary(RawOutputSequence ros) throws TLException {
		m_proxiedIOSequence.storeAsBinary(ros);
	}

	@Override
	public void end() throws TLException {
		m_proxiedIOSequence.end();

	}

	@Override
	public void reset() throws TLException {
		m_proxiedIOSequence.reset();

	}

	@Override
	public TypedValue getTypedValue() throws TLException {

		return m_proxiedIOSequence.getTypedValue();
	}

	@Override
	public UniqueId getUniqueId() throws TLException {

		return m_proxiedIOSequence.getUniqueId();
	}

	@Override
	public boolean isEmpty() throws TLException {
		return m_proxiedIOSequence.isEmpty();
	}

	@Override
	public Iterator<PropertyDefinition> getProperties() {
		return m_proxiedIOSequence.getProperties();
	}

	@Override
	public void getProperty(TypedValue value, QName name) throws TLException {
		m_proxiedIOSequence.getProperty(value, name);

	}

	@Override
	public Object discover(QName interfaceName, QName className) {
		return m_proxiedIOSequence.discover(interfaceName, className);
	}

	@Override
	public void useIteration(boolean enable) throws TLException {
		m_proxiedIOSequence.useIteration(enable);

	}

	@Override
	public NodeIterator getIterator() {
		return m_proxiedIOSequence.getIterator();
	}

	/**
	 * The property accessor and the last accepted node are dropped here. m_documentURI keeps its last value until
	 * storeDocument or identify replaces it.
	 */
	public void refresh(){
		
		super.refresh();
		m_propertyAccessor = null;
		m_last = null;
	}
	/**
	 * Binds the filter to a sequence of context nodes. This starts an atomic
	 * process of context creation, filtering and node extraction.
	 * 
	 * @param binding
	 * @throws TLException
	 */
	public final void bind(Item binding, boolean isNewContext, boolean iterateBinding) throws TLException {

		// Cleared on every bind, so nodes from the previous binding never appear in the new one.
		m_proxiedIOSequence.clear();

		onArgumentsBound();
		
		// Filter state is reset only for a new context. Otherwise the mediator treats the bind as
		// already exhausted.
		if (isNewContext) {
			refresh();
			if(!binding.isAtomic()) {
				// If the source document is provided - a document-uri will be
				// set
				final InputSequence is = (InputSequence) binding;
				boolean documentUriSet = false;
				ItemType itemType = is.getItemType();
				// A null item type counts as "not a document", so the binding is identified with a
				// null URI.
				if (itemType != null) {
					documentUriSet = itemType.matches(Document.DOCUMENT_NODE, false);
				}
				if (!documentUriSet) {
					// The binding is passed as its own property accessor. Through this class's
					// override, the URI is set to null.
					identify(null, is);
				}
			}
		}

		m_ftFilterMediator.bind(binding, isNewContext, iterateBinding);
	}

	/**
	 * Static which act as a proxy for the object constructor
	 * 
	 * @param queryRuntime
	 * @param fullTextOperand
	 * @param language
	 * @return
	 * @throws TLException
	 */
	public static FTFilterInputSequence create(QueryRuntime queryRuntime, FTOperand fullTextOperand, FTLanguage language) throws TLException {
		return new FTFilterInputSequence(queryRuntime, fullTextOperand, language);
	}

	/**
	 * a tripwire for failing when ordering constraints of the input set are breached
	 * */
	protected boolean validateSequence(Node node){
		
		// A node is valid if no counted node has been seen yet, if its counter is negative
		// (uncounted), or if its counter is exactly one past the last. For example, after counter
		// 4, counter 5 passes but 4 or 6 fails. Nodes that fail and uncounted nodes never move
		// m_last.
		final boolean valid = m_last == null || node.getCounter() < 0 ||  m_last.getCounter()+1 == node.getCounter();
		if(valid){
			if(node.getCounter() >= 0){
				m_last =  node;
			}
		}
		return valid;
	}
}
