package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTConsumer;
import com.drabenix.xquery.io.InputSequenceProperties;

/**
 * Switches to a fresh model for each top-level "document-entry" element, chosen by that entry's
 * original content type.
 */
class CompoundModel extends DelegatingFullTextModel {

	private QueryRuntime m_queryRuntime;

	private FTConsumer m_ftConsumer = null;

	private XSString m_currentEntryContentType = new XSString();

	private QName m_documentEntryName;

	CompoundModel() {
		super(NullFullTextModel.getInstance());
	}

	public void initialize(QueryRuntime queryRuntime, FTConsumer consumer) {
		super.initialize(queryRuntime, consumer);

		QNameTable nameTable = queryRuntime.getNameTable();
		m_documentEntryName = nameTable.getName(null, "document-entry");

		if (m_queryRuntime != queryRuntime) {
			m_queryRuntime = queryRuntime;
		}

		if (m_ftConsumer != consumer) {
			m_ftConsumer = consumer;
		}
	}

	public void storeElement(int id, CharArrayReference prefix,
			QName qName, int depthLevel, ElementAnnotation annotation,
			boolean isLeaf) throws TLException {

		// A depth 1 document-entry, matched by name table identity, starts a new target. Every
		// other element goes to the current target.
		if (depthLevel == 1 && (qName == m_documentEntryName)) {
			retrieveNextEntryContentType(annotation);
			targetNextEntry();
		} else {
			super.storeElement(id, prefix, qName, depthLevel, annotation, isLeaf);
		}
	}

	/**
	 * An empty or unregistered content type falls back to MixedNodeModel. The entry starts a paragraph, and the
	 * model is initialized with the stored runtime and consumer before it becomes the target.
	 */
	private void targetNextEntry() throws TLException {
		m_ftConsumer.markParagraphBoundary(false, null);
		// TODO: Don't directly generate a MixedNodeModel. Use the factory
		// instead.
		FullTextModelFactory factory = m_currentEntryContentType.isEmpty() ? null
				: FullTextModelFactory.getInstance(m_queryRuntime,
						m_currentEntryContentType);
		FullTextModel model = factory == null ? new MixedNodeModel()
				: factory.generate(m_queryRuntime);

		model.initialize(m_queryRuntime, m_ftConsumer);
		target(model);
	}

	private void retrieveNextEntryContentType(ElementAnnotation documentEntry)
			throws TLException {
		if (documentEntry != null) {
			documentEntry
					.getProperty(m_currentEntryContentType,
							InputSequenceProperties.ORIGINAL_CONTENT_TYPE);
		} else {
			// A missing annotation clears the type, so the entry gets MixedNodeModel rather than
			// the previous entry's type.
			m_currentEntryContentType.makeEmpty();
		}
	}
}
