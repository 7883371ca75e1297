package com.drabenix.xquery.fulltext.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.io.filter.CachedStorageState;
import com.drabenix.xquery.io.filter.Node;
import com.drabenix.xquery.module.custom.RedirectOutputSequence;

/**
 * Filter which applies a full-text match to the incoming XML source stream
 * and redirects the resulting nodes to a target OutputSequence.
 * <p>
 * The filter state is refreshed whenever a new document URI is encountered.
 * </p>
 */
public class FTFilterOutputSequence extends FTFilter implements RedirectOutputSequence {

	/** singleton instance of ClassInfo object for code-gen */
	public static final ClassInfo CLASS = new ClassInfo(FTFilterOutputSequence.class);

	/** Prototype of static create method for dynamic dispatch using code-gen */
	public static final MethodInfo CREATE = new MethodInfo(CLASS, "create", new Class[] { QueryRuntime.class, FTOperand.class, FTLanguage.class }, FTFilterOutputSequence.class);

	/** the output sequence that we must direct our output to . */
	private OutputSequence m_outputSequence;

	/** nodes that have already been stored or included which need not be stored */
	private final CachedStorageState m_cachedStorageState;

	/** the depth in the output sequence at which we must start outputting nodes */
	private int m_depth;

	/** the depth of the context item in the node sources. */
	private int m_contextDepth;

	/** the document URI last seen, used to detect document boundaries */
	private CharArrayReference m_lastDocumentURI;

	/**
	 * Constructor
	 * 
	 * @param runtime
	 * @param operand
	 */
	public FTFilterOutputSequence(QueryRuntime runtime, FTOperand operand, FTLanguage language) throws TLException {
		this(runtime, operand, language, null);
	}

	/**
	 * Constructor for factory method use
	 * 
	 * @param runtime
	 * @param operand
	 */
	protected FTFilterOutputSequence(QueryRuntime runtime, FTOperand operand, FTLanguage language, FilterAlgorithm algorithm) throws TLException {
		super(runtime, operand, language, algorithm);
		m_cachedStorageState = new CachedStorageState(runtime);
		// Starting from NULL_REFERENCE, the first non-null URI that differs from it triggers a
		// refresh.
		m_lastDocumentURI = CharArrayReference.NULL_REFERENCE;
	}

	/**
	 * Stores the node into the target output sequence, relative to the depth
	 * of the current context node
	 */
	protected void output(Node node, int depth, boolean isContextNode) throws TLException {
		if (isContextNode) {
			m_contextDepth = node.getDepth();
		}

		// For example, with target depth 2, context depth 3 and node depth 4, the node is stored
		// at depth 3, and the context node is stored at depth 2.
		node.store(m_cachedStorageState, m_outputSequence, -m_contextDepth + m_depth + depth);
	}

	/**
	 * This tells this QueryProcessor where we must direct our output.
	 * 
	 * @param output
	 * @param depth
	 */
	public void target(OutputSequence output, int depth) throws TLException {
		m_outputSequence = output;
		m_depth = depth;
		// This is called only after the target and depth are set, so the bound arguments are
		// complete.
		onArgumentsBound();
	}

	@Override
	public void storeDocument(CharArrayReference documentURI, PropertyAccessor properties) throws TLException {

		// The check runs before super so the filter is refreshed before the new document's events
		// are handled.
		checkForRefresh(documentURI);
		super.storeDocument(documentURI, properties);
	}

	@Override
	public void identify(CharArrayReference documentURI, PropertyAccessor properties) throws TLException {
		checkForRefresh(documentURI);
		super.identify(documentURI, properties);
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
	public static FTFilterOutputSequence create(QueryRuntime queryRuntime, FTOperand fullTextOperand, FTLanguage language) throws TLException {
		return new FTFilterOutputSequence(queryRuntime, fullTextOperand, language);
	}

	/**
	 * Helper method to refresh the filter state after a document boundary is
	 * encountered.
	 */
	private void checkForRefresh(CharArrayReference documentURI) {

		boolean shouldRefresh = false;

		if (documentURI == null) {
			// A null URI refreshes only when a non-empty URI was last seen. Repeated null URIs
			// never refresh.
			if (m_lastDocumentURI.length() > 0) {
				m_lastDocumentURI = CharArrayReference.NULL_REFERENCE;
				shouldRefresh = true;
			}
		} else {
			if (!m_lastDocumentURI.equals(documentURI)) {
				shouldRefresh = true;
				// A copy is kept because it is compared against the next document URI.
				m_lastDocumentURI = documentURI.copy(true);
			}
		}
		if (shouldRefresh) {
			refresh();
		}
	}
}
