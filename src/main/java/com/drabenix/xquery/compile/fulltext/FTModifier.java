/*
 * Lets a full-text operator take a selection as its operand and return the resulting selection.
 */
package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;

public interface FTModifier {
	public FTSelectionExpression modify(FTSelectionExpression operand) throws TLException;
}
