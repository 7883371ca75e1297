/*
 * An inclusive range of code points: inRange(65) and inRange(90) are both true for the range (65,
 * 90).
 */
package com.drabenix.xquery.fulltext.stopwords;

public class UnicodeRange {
	private final int m_start;
	private final int m_end;
	
	public UnicodeRange(int start, int end) {
		m_start = start;
		m_end = end;
	}
	
	public boolean inRange(int c) {
		return c >= m_start && c <= m_end;
	}
}
