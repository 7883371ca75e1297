package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.xquery.QueryRuntime;

public class ElementParagraphsModelFactory extends FullTextModelFactory {

	private static final ElementParagraphsModelFactory INSTANCE = new ElementParagraphsModelFactory();

	private ElementParagraphsModelFactory() {
	}

	/**
	 * Each call returns a new, uninitialized ElementParagraphsModel. The caller must call
	 * initialize before use.
	 */
	protected FullTextModel generate(QueryRuntime queryRuntime) throws TLException {
		// TODO: Call the initialize(..) method of the model here and also
		// implement the identify(..), refresh(..) and other.. cut and paste
		// from FullTextFunctions
		return new ElementParagraphsModel();
	}

	public static ElementParagraphsModelFactory getInstance() {
		return INSTANCE;
	}
}
