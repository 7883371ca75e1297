/*
 * Builds exceptions for full-text query errors from a fixed table of error codes. A static block
 * maps each code to a LocaleMessages holding an en_us template with {n} placeholders. Each static
 * factory creates an exception for one code, passes FTDY0020 or null as the serverID, and packs
 * its string arguments into an Object array in placeholder order. getUnformatedMessage returns the
 * template for a locale with its placeholders still unfilled, and getArguments supplies the values
 * that match them; codes missing from the table fall back to fixed defaults.
 */
package com.drabenix.error;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XQueryFullTextException extends XqException {

	// error code map
	private static final Map<String, LocaleMessages> m_codeMap;
	// static initialization of codeMap
	static {
		// Only this static block writes the map; every later call only reads it.
		m_codeMap = new HashMap<String, LocaleMessages>();
		LocaleMessages m = null;

		// Each entry follows the same three steps: construct with the code and two true flags,
		// register it under that same code, then add the en_us text. The map key must match the
		// string the factory passes character for character (obtainLockFailed uses
		// xq-fulltext-0200), or lookups take the fallback branches in isInternationalizable,
		// isUserFacing and getUnformatedMessage.
		m = new LocaleMessages("xq-fulltext-00001", true, true);
		m_codeMap.put("xq-fulltext-00001", m);
		// {0} receives the language identifier and {1} the expression, matching the order in which
		// unknownLanguage adds x and y.
		m.addMessage("en_us",
				"The language identifier [{0}] to a full-text expression [{1}] was not a recognized language identifier.");

		m = new LocaleMessages("xq-fulltext-00002", true, true);
		m_codeMap.put("xq-fulltext-00002", m);
		m.addMessage(
				"en_us",
				"The language identifier [{0}] to a full-text expression [{1}] must be a string. The actual type was [{2}].");

		m = new LocaleMessages("xq-fulltext-00003", true, true);
		m_codeMap.put("xq-fulltext-00003", m);
		m.addMessage("en_us", "The XQuery full-text specification feature [{0}] is not supported.");

		m = new LocaleMessages("xq-fulltext-00004", true, true);
		m_codeMap.put("xq-fulltext-00004", m);
		m.addMessage("en_us", "Unmatched language options specified in a single expression.");

		m = new LocaleMessages("xq-fulltext-00500", true, true);
		m_codeMap.put("xq-fulltext-00500", m);
		// The FTDY0020: prefix is part of the message text itself, apart from the serverID that
		// wildcardMissingEscape passes; the doubled backslash in source is a single backslash in
		// the message.
		m.addMessage("en_us", "FTDY0020:Character [\\] must be followed by another character for wildcard match [{0}].");

		m = new LocaleMessages("xq-fulltext-00501", true, true);
		m_codeMap.put("xq-fulltext-00501", m);
		m.addMessage("en_us", "FTDY0020:Invalid quantifier [{0}] in [{1}].");

		m = new LocaleMessages("xq-fulltext-01000", true, true);
		m_codeMap.put("xq-fulltext-01000", m);
		m.addMessage("en_us", "FTExtensionOption [{0}] was not recognized.");

		m = new LocaleMessages("xq-fulltext-01001", true, true);
		m_codeMap.put("xq-fulltext-01001", m);
		m.addMessage("en_us",
				"Value [{0}] specified to tig:fuzzy match option is not valid. Legal values must be a decimal integer in the range [0,1].");

		m = new LocaleMessages("xq-fulltext-01002", true, true);
		m_codeMap.put("xq-fulltext-01002", m);
		m.addMessage("en_us", "Algorithm [{0}] unrecognized.");

		m = new LocaleMessages("xq-fulltext-0200", true, true);
		m_codeMap.put("xq-fulltext-0200", m);
		m.addMessage("en_us", "Failed to obtain a write lock.");

	}

	/**
	 * Filled by the factories or by setArguments; element n supplies placeholder {n} of the
	 * template.
	 */
	private Object[] m_arguments;

	private static final long serialVersionUID = 1710104756L;

	/**
	 * The language identifier to a full-text expression was not a recognized language identifier.
	 */
	public static XQueryFullTextException unknownLanguage(String x, String y) {
		XQueryFullTextException e = new XQueryFullTextException("xq-fulltext-00001", null);

		// Nothing is checked, so a null x or y is stored as a null element at its position.
		List<Object> l = new ArrayList<Object>();
		l.add(x);
		l.add(y);

		e.m_arguments = l.toArray();
		return e;
	}

	/**
	 * The language identifier to a full-text expression must be a string.
	 */
	public static XQueryFullTextException ftLanguageOperandInvalid(String x, String y, String z) {
		XQueryFullTextException e = new XQueryFullTextException("xq-fulltext-00002", null);

		List<Object> l = new ArrayList<Object>();
		l.add(x);
		l.add(y);
		l.add(z);

		e.m_arguments = l.toArray();
		return e;
	}

	/**
	 * The XQuery full-text specification feature is not supported.
	 */
	public static XQueryFullTextException ftFeatureNotSupported(String x) {
		XQueryFullTextException e = new XQueryFullTextException("xq-fulltext-00003", null);

		List<Object> l = new ArrayList<Object>();
		l.add(x);

		e.m_arguments = l.toArray();
		return e;
	}

	/**
	 * Unmatched language options specified in a single expression.
	 */
	public static XQueryFullTextException ftAmbiguousLanguageOptions() {
		XQueryFullTextException e = new XQueryFullTextException("xq-fulltext-00004", null);

		// An empty list gives a zero-length array, not null, so this exception reports zero
		// arguments for a template with no placeholders.
		List<Object> l = new ArrayList<Object>();

		e.m_arguments = l.toArray();
		return e;
	}

	/**
	 * FTDY0020:Character [\] must be followed by another character for wildcard match [{0}].
	 */
	public static XQueryFullTextException wildcardMissingEscape(String x) {
		// FTDY0020 goes in as the serverID here, while the factories for other codes pass null.
		XQueryFullTextException e = new XQueryFullTextException("xq-fulltext-00500", "FTDY0020");

		List<Object> l = new ArrayList<Object>();
		l.add(x);

		e.m_arguments = l.toArray();
		return e;
	}

	/**
	 * FTDY0020:Invalid quantifier [{0}] in [{1}].
	 */
	public static XQueryFullTextException wildcardBadQuantifier(String x, String y) {
		XQueryFullTextException e = new XQueryFullTextException("xq-fulltext-00501", "FTDY0020");

		List<Object> l = new ArrayList<Object>();
		l.add(x);
		l.add(y);

		e.m_arguments = l.toArray();
		return e;
	}

	/**
	 * FTExtensionOption [{0}] was not recognized.
	 */
	public static XQueryFullTextException unrecognizedFTExtensionOption(String x) {
		XQueryFullTextException e = new XQueryFullTextException("xq-fulltext-01000", null);

		List<Object> l = new ArrayList<Object>();
		l.add(x);

		e.m_arguments = l.toArray();
		return e;
	}

	/**
	 * Value [{0}] specified to tig:fuzzy match option is not valid. Legal values must be a decimal integer in the range
	 * [0,1].
	 */
	public static XQueryFullTextException invalidFuzzyValue(String x) {
		XQueryFullTextException e = new XQueryFullTextException("xq-fulltext-01001", null);

		List<Object> l = new ArrayList<Object>();
		l.add(x);

		e.m_arguments = l.toArray();
		return e;
	}

	/**
	 * Algorithm [{0}] unrecognized.
	 */
	public static XQueryFullTextException unrecognizedFilterAlgorithm(String x) {
		XQueryFullTextException e = new XQueryFullTextException("xq-fulltext-01002", null);

		List<Object> l = new ArrayList<Object>();
		l.add(x);

		e.m_arguments = l.toArray();
		return e;
	}

	/**
	 * Failed to obtain a write lock.
	 */
	public static XQueryFullTextException obtainLockFailed() {
		XQueryFullTextException e = new XQueryFullTextException("xq-fulltext-0200", null);

		List<Object> l = new ArrayList<Object>();

		e.m_arguments = l.toArray();
		return e;
	}

	public Object[] getArguments() {
		return m_arguments;
	}

	/**
	 * An unregistered code counts as internationalizable by default.
	 */
	public boolean isInternationalizable() {
		if (m_codeMap.get(m_errorCode) == null)
			return true;
		return m_codeMap.get(m_errorCode).isInternationalizable();
	}

	public boolean isUserFacing() {
		// The disabled check runs before the table lookup, so it overrides the per-code flag and
		// also the default of true for unknown codes.
		if (userFacingHasBeenDisabled())
			return false;
		if (m_codeMap.get(m_errorCode) == null)
			return true;
		return m_codeMap.get(m_errorCode).isUserFacing();
	}

	/**
	 * Return the unformatted message for the given locale (containing parameters in '{n}' form).
	 */
	public String getUnformatedMessage(String localeString) {
		// An unknown code yields a diagnostic string naming the code instead of null, so callers
		// always get text back.
		if (m_codeMap.get(m_errorCode) == null) {
			return "!!! No Message found for error code: " + m_errorCode + ". (tlerror.jar may be out of sync)";
		}
		return m_codeMap.get(m_errorCode).getMessage(localeString);
	}

	/**
	 * Stores the caller's array reference as given, replacing whatever a factory set.
	 */
	public void setArguments(Object[] args) {
		m_arguments = args;
	}

	/**
	 * Used directly, the constructors leave m_arguments null until setArguments is called; only
	 * the factories fill it.
	 */
	public XQueryFullTextException(String errorCode, String serverID) {
		super(errorCode, serverID);
	}

	public XQueryFullTextException(String errorCode, String serverID, Throwable cause) {
		super(errorCode, serverID, cause);
	}
}
