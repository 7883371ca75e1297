/*
 * Hands out comparator numbers and tracks them on a stack across nested scopes: addNewComparator
 * allocates the next number, keepExistingComparator pushes the current top again, and revertScope
 * pops one level; -1 means none is available. For example, add gives 0, keep gives 0, add gives 1,
 * then revert leaves 0 current.
 */
package com.drabenix.xquery.compile.fulltext;

import com.drabenix.util.IntStack;

final class ComparatorSet {
	private int m_comparatorCount;
	private final IntStack m_comparatorStack;

	ComparatorSet() {
		m_comparatorCount = -1;
		m_comparatorStack = new IntStack();
	}

	public final int addNewComparator() {
		++m_comparatorCount;
		m_comparatorStack.push(m_comparatorCount);
		return m_comparatorCount;
	}

	public final int keepExistingComparator() {
		if (m_comparatorStack.isEmpty())
			return -1;
		int c = m_comparatorStack.peek();
		m_comparatorStack.push(c);
		return c;
	}

	public final int getCurrentComparator() {
		if (m_comparatorStack.isEmpty())
			return -1;
		return m_comparatorStack.peek();
	}

	public final void revertScope() {
		if (m_comparatorStack.isEmpty() == false) {
			m_comparatorStack.pop();
		}
	}
}
