/*
 * Interns classifications by name. getInstance returns the object already stored under a name, or
 * creates and stores one, so equal names give the same instance. Properties passed for a name that
 * already exists are ignored.
 */
package com.drabenix.xquery.fulltext.quality;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xml.io.Property;

import java.util.HashMap;
import java.util.Map;

public final class FTQualityClassification
{
	private final CharArrayReference m_name;
	private final Property[] m_properties;

	private static final Map<String, FTQualityClassification> CLASSIFICATIONS = new HashMap<String, FTQualityClassification>();
	
	private FTQualityClassification(String name, Property[] properties) {
		m_name = new CharString(name);
		// A null properties array becomes an empty one, so getProperties never returns null.
		m_properties = properties != null ? properties : new Property[]{};
	}
	
	/**
	 * Synchronized because the shared map is a plain HashMap.
	 */
	public static synchronized FTQualityClassification getInstance(String name, Property[] properties) {
		FTQualityClassification classification = CLASSIFICATIONS.get(name);
		if (classification == null) {
			classification = new FTQualityClassification(name, properties);
			CLASSIFICATIONS.put(name, classification);
		}
		return classification;
	}
	
	public final CharArrayReference getName() {
		return m_name;
	}
	
	public Property[] getProperties() {
		return m_properties;
	}
}
