/*
 * Maps element and text events to FTConsumer calls. Each p element emits a paragraph boundary at
 * the offset last recorded by identifyNode. Title text is gathered and sent as TITLE semantic
 * info, and all other text goes out as raw text. initialize must run first, because it resolves
 * both names and decides whether a location object exists. m_inTitle links storeElement to
 * storeText.
 */
package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.types.NodeId;
import com.drabenix.xml.types.UniqueId;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTConsumer;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.metadata.location.DirectStreamCharacterOffset;
import com.drabenix.xquery.semantic.Concepts;
import com.drabenix.xquery.semantic.SemanticModel;
import com.drabenix.xquery.streaming.parser.text.TextNodeId;

/**
 * Handles simple HTML based documents: "p" elements mark paragraph boundaries
 * and the text of "title" elements is reported as the title.
 */
public class EnhancedTextModel extends AbstractFullTextModel {

	/**
	 * Compared by identity, so it matches only the QName instance that the runtime's name table
	 * returns.
	 */
	private QName m_p;

	private QName m_title;

	/**
	 * Offset of the last identified text node, or 0 for any other node type.
	 */
	private int m_lastIndex;

	private DirectStreamCharacterOffset m_location;

	private UnsyncStringBuffer m_buffer;

	private boolean m_inTitle;

	public void identifyNode(UniqueId uniqueId) throws TLException {
		NodeId nodeId = uniqueId.getUniqueId();

		// Type id 3 denotes a text node id
		if (nodeId.getTypeId() == 3) {
			m_lastIndex = ((TextNodeId) nodeId).getOffset();
		} else {
			m_lastIndex = 0;
		}
	}

	public void storeElement(int id, CharArrayReference prefix,
			QName qName, int depthLevel, ElementAnnotation annotation,
			boolean isLeaf) throws TLException {
		// Any element start, even a child of title, ends title collection, so text after it goes
		// out as raw text.
		m_inTitle = false;
		if (qName == m_p) {
			if (m_location != null) {
				m_location.update(m_lastIndex);
			}
			// The location is passed only for a positive offset; at offset 0 the boundary carries
			// null.
			m_ftConsumer.markParagraphBoundary(true,
					m_lastIndex > 0 ? m_location : null);
		} else if (qName == m_title) {
			// Collection starts only if the consumer wants TITLE info; otherwise the title's text
			// is sent as raw text.
			m_inTitle = m_ftConsumer != null
					&& m_ftConsumer.isOfInterest(Concepts.TITLE);
		}
	}

	public void storeCData(int id, CharArrayReference text, int depth,
			boolean isFinal) throws TLException {
		storeText(id, text, depth, isFinal);
	}

	public void storeText(int id, CharArrayReference text, int depth,
			boolean isFinal) throws TLException {
		// Title text may arrive in several chunks. They are buffered until isFinal, reported
		// once, and then the buffer is cleared for reuse.
		if (m_inTitle) {
			if (isFinal) {
				m_inTitle = false;

				if (m_buffer == null) {
					m_buffer = new UnsyncStringBuffer();
				}

				m_buffer.append(text);
				m_ftConsumer.onSemanticInfo(Concepts.TITLE, m_buffer);

				m_buffer.clear();
			} else {
				if (m_buffer == null) {
					m_buffer = new UnsyncStringBuffer();
				}

				m_buffer.append(text);
			}
		} else {
			// Text outside a title, including CDATA routed through storeCData, is passed on as raw
			// text.
			m_ftConsumer.assign(text, FTQualityModel.Type.RAW_TEXT);
		}
	}

	public void endDocument() throws TLException {
		m_ftConsumer.markWordBoundary();
	}

	public boolean isCompatibleWith(Class<? extends SemanticModel> modelClass) {
		// Also matching MixedElementModel and MixedNodeModel lets CustomFullTextModel.recommend
		// switch to either without wrapping them in NestedFullTextModel.
		return super.isCompatibleWith(modelClass)
				|| modelClass == MixedElementModel.class
				|| modelClass == MixedNodeModel.class;
	}

	public void refresh() {
		// Do nothing
	}

	public boolean isMoreDataRequired() {
		return false;
	}

	public boolean hasLocationInfo() {
		return true;
	}

	public NodeLocation getLocationInfo() {
		// Null unless initialize found that the consumer desires location info, even though
		// hasLocationInfo answers true.
		return m_location;
	}

	public void initialize(QueryRuntime queryRuntime, FTConsumer consumer) {
		super.initialize(queryRuntime, consumer);
		QNameTable nameTable = queryRuntime.getNameTable();
		m_p = nameTable.get(null, "p");
		m_title = nameTable.get(null, "title");

		if (consumer.desiresLocationInfo()) {
			m_location = (DirectStreamCharacterOffset) NodeLocation
					.getInstance(DirectStreamCharacterOffset.ID);
		}
	}
}
