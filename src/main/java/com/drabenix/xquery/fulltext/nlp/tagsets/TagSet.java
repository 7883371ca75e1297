/*
 * Base for tag sets, each holding a default tag and mapping tags from integer ids and names. A
 * static registry is filled once, at class initialization, from deployment properties under the
 * prefix "fulltext.tagset.", and each value is cast to a tag set. getInstance looks a set up by
 * name and gives null when none is registered.
 */
package com.drabenix.xquery.fulltext.nlp.tagsets;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.framework.deployment.SingletonDeploymentListener;

import java.util.HashMap;
import java.util.Map;

public abstract class TagSet<T extends Enum & Tag> {
	private final T m_defaultTag;
	private static final Map<CharArrayReference, TagSet<?>> BY_NAME = new HashMap<CharArrayReference, TagSet<?>>();
	
	static {
		XQueryEngine.getDeploymentProperties(new SingletonDeploymentListener() {
			@Override
			public String getPrefix() {
				return "fulltext.tagset.";
			}
			
			@Override
			protected void onProperty(String property, Object value) {
				BY_NAME.put(new CharString(property), (TagSet<?>)value);
			}
		});
	}
	
	protected TagSet(T defaultTag) {
		m_defaultTag = defaultTag;
	}
	
	public static TagSet<?> getInstance(CharArrayReference name) {
		return BY_NAME.get(name);
	}
	
	public abstract String getName();
	public final T getDefaultTag() {
		return m_defaultTag;
	}
	public abstract T valueOf(int id);
	public abstract T valueOf(String strId);
	public abstract int size();
}
