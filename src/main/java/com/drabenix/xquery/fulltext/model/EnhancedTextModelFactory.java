package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.xquery.QueryRuntime;

public class EnhancedTextModelFactory extends FullTextModelFactory {

	private static final EnhancedTextModelFactory INSTANCE = new EnhancedTextModelFactory();

	private EnhancedTextModelFactory() {
	}

	/**
	 * Each call returns a new, uninitialized EnhancedTextModel. The caller must call initialize
	 * before use.
	 */
	protected FullTextModel generate(QueryRuntime queryRuntime) throws TLException {
		// TODO: Call the initialize(..) method of the model here and also
		// implement the identify(..), refresh(..) and other.. cut and paste
		// from FullTextFunctions
		return new EnhancedTextModel();
	}

	public static EnhancedTextModelFactory getInstance() {
		return INSTANCE;
	}
}
