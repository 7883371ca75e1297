package com.drabenix.xquery.fulltext.model;

import com.drabenix.xquery.QueryRuntime;

public class CompoundModelFactory extends FullTextModelFactory {

	private static final CompoundModelFactory INSTANCE = new CompoundModelFactory();

	private CompoundModelFactory() {
	}

	/**
	 * Each call returns a new, uninitialized model. The caller must call initialize before use.
	 */
	protected FullTextModel generate(QueryRuntime queryRuntime) {
		// TODO: Call the initialize(..) method of the model here and also
		// implement the identify(..), refresh(..) and other.. cut and paste
		// from FullTextFunctions
		return new CompoundModel();
	}

	public static CompoundModelFactory getInstance() {
		return INSTANCE;
	}
}
