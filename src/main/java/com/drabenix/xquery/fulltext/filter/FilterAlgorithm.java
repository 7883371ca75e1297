package com.drabenix.xquery.fulltext.filter;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSInteger;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * This contains a description of a filter in terms of its unique
 * reference and parameters. In the URL "scheme://foo?a=1&b=2" the
 * unique reference is "scheme://foo" and parameters are a=1,b=2
 * 
 * 
 */
public class FilterAlgorithm {

	/**
	 * This is the unique reference for the Algorithm
	 */
	private final CharArrayReference m_uri;
	/** This are the algorithm parameters */
	private final Map<CharSequence,CharArrayReference> m_parameters;

	/**
	 * Constructor
	 * 
	 * @param uri
	 */
	public FilterAlgorithm(CharArrayReference uri) {
		m_uri = uri;
		m_parameters = new HashMap<CharSequence,CharArrayReference>();
	}

	/**
	 * The high level API for generating an algorithm from a URL
	 * 
	 * @param uRL
	 * @return
	 * @throws MalformedURLException
	 */
	public static FilterAlgorithm parse(CharArrayReference uRL) throws MalformedURLException {

		final int lengthOfURL = uRL.length();
		int queryStartIndex = uRL.indexOf('?');
		// With no '?', the whole string becomes the uri and the loop never runs. A trailing '?'
		// gives no parameters.
		queryStartIndex = queryStartIndex < 0 ? lengthOfURL : queryStartIndex;
		final FilterAlgorithm algorithm = new FilterAlgorithm(queryStartIndex < lengthOfURL ? uRL.getSubSequence(0, queryStartIndex) : uRL);
		int nameEndIndex;
		for (int i = queryStartIndex + 1; i < lengthOfURL; i = nameEndIndex + 1) {
			nameEndIndex = uRL.indexOf('&', i);
			nameEndIndex = nameEndIndex < 0 ? lengthOfURL : nameEndIndex;
			int valueStartIndex = uRL.indexOf('=', i);
			// An '=' found after the current '&' belongs to a later pair, so it is clamped to this
			// pair's end.
			valueStartIndex = valueStartIndex < 0 ? nameEndIndex : valueStartIndex > nameEndIndex ? nameEndIndex : valueStartIndex;
			// An empty pair, as in "a=1&&b=2", throws MalformedURLException.
			if (nameEndIndex == i) {
				throw new MalformedURLException();
			}
			algorithm.add(uRL.getSubSequence(i, valueStartIndex), uRL.getSubSequence(Math.min(valueStartIndex + 1, nameEndIndex), nameEndIndex));
		}
		return algorithm;
	}

	/**
	 * Gets the uri
	 * 
	 * @return
	 */
	public final CharArrayReference getURI() {
		return m_uri;
	}

	/**
	 * Adds a parameter
	 * 
	 * @param name
	 * @param value
	 */
	public final void add(CharArrayReference name, CharArrayReference value) {

		// A duplicate name replaces the earlier value. Null values are allowed and are kept as
		// present.
		m_parameters.put(name, value);
	}

	/**
	 * Gets the named "int" parameter, or null if it is not present
	 * 
	 * @param name
	 * @return
	 */
	public final XSInteger getIntegerParam(CharSequence name) {
		// A new XSInteger is allocated on every call, so results are not shared between calls.
		return (XSInteger) getParam(name, new XSInteger());
	}

	/**
	 * Gets the named "boolean" parameter, or null if it is not present
	 * 
	 * @param name
	 * @return
	 */
	public final XSBoolean getBooleanParam(CharSequence name) {
		return (XSBoolean) getParam(name, new XSBoolean());
	}

	/**
	 * Gets the named parameter
	 * 
	 * @param name
	 * @return
	 */
	public CharArrayReference getParam(CharSequence name) {
		return m_parameters.get(name);
	}

    /**
     * Populates the supplied typed value with the named parameter, returning
     * null if the parameter is not present
     * 
     * @param name
     * @param populatedParam
     * @return
     */
	private TypedValue getParam(CharSequence name, TypedValue populatedParam) {
		TypedValue cnParam = null;
		// containsKey separates a name mapped to null, which returns an empty value, from an
		// absent name, which returns null.
		if (m_parameters.containsKey(name)) {
			cnParam = populatedParam;
			CharArrayReference value = m_parameters.get(name);
			if (value == null) {
				populatedParam.makeEmpty();
			} else {
				populatedParam.attach(value);
			}
		}
		return cnParam;
	}

	/**
	 * toString()
	 */
	public String toString() {

		UnsyncStringBuffer algoInfo = new UnsyncStringBuffer();

		if (m_uri != null) {

			algoInfo.append(m_uri);

			if (m_parameters.size() > 0) {
				algoInfo.append('?');
				// Parameters appear in HashMap iteration order, so the output need not match the
				// order they were parsed in.
				for (Map.Entry<CharSequence,CharArrayReference>e:m_parameters.entrySet()) {
					algoInfo.append(e.getKey()).append('=');
					algoInfo.append(e.getValue());
					algoInfo.append('&');
				}
				// Remove the last &
				algoInfo.deleteLastChar();
			}
		}

		return algoInfo.toString();
	}
	
}
