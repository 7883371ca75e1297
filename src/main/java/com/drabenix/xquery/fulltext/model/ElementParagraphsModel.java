/*
 * Variant of MixedElementModel that passes storeElement straight to the parent and answers every
 * isParagraph check with true, so the parent's paragraph handling applies to each element.
 */
package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;

public class ElementParagraphsModel extends MixedElementModel {

	public ElementParagraphsModel() {
	}

	public void storeElement(int id, CharArrayReference prefix,
			QName qName, int depthLevel, ElementAnnotation annotation,
			boolean isLeaf) throws TLException {

		super.storeElement(id, prefix, qName, depthLevel, annotation,
				isLeaf);
	}

	// Every element is treated as a paragraph
	protected boolean isParagraph(QName qName) {
		return true;
	}

}
