/*
 * Keeps a static registry from scheme names to interpreters that turn a full-text query string
 * into an operand tree. Loading the class fills it from deployment properties under one prefix,
 * register adds more, and getInstance looks one up by name.
 */
package com.drabenix.xquery.fulltext.searchscheme;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.framework.deployment.ObjectDeploymentListener;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.operand.FTOperand;

import java.util.HashMap;
import java.util.Map;

public abstract class SearchSchemeInterpreter {
	/**
	 * Keyed by each scheme's getName(), so registering a second scheme with an equal name replaces
	 * the first.
	 */
	private static final Map<CharArrayReference,SearchSchemeInterpreter> REGISTERED = new HashMap<CharArrayReference, SearchSchemeInterpreter>();
	
	static {
		//pull ordinary interpreter(s) from properties
		XQueryEngine.getDeploymentProperties(new ObjectDeploymentListener() {

			@Override
			public String getPrefix() {
				return "fulltext.search.scheme.";
			}

			@Override
			public void onProperty(String key, Object val) {
				// Each value under the prefix must be a SearchSchemeInterpreter, or this cast
				// throws.
				SearchSchemeInterpreter.register((SearchSchemeInterpreter)val);
			}
		});
	}

	public static SearchSchemeInterpreter getInstance(final CharArrayReference name) {
		// Yields null when no scheme has this name.
		return REGISTERED.get(name);
	}
	
	public static void register(final SearchSchemeInterpreter scheme) {
		REGISTERED.put(scheme.getName(),scheme);
	}
	
	public abstract CharArrayReference getName();
	
	public abstract FTOperand interpret(final QueryRuntime runtime, final FTLanguage lang, final CharArrayReference query);
}
