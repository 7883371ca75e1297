/*
 * A BasicTextInfo whose copy() returns a new TextBreak built from the current one.
 */
package com.drabenix.xquery.fulltext;

public class TextBreak extends BasicTextInfo {
    public TextBreak() {
    }

    protected TextBreak(TextBreak tb) {
        super(tb);
    }

    /**
     * @see BasicTextInfo#copy()
     */
    public TextBreak copy() {
        return new TextBreak(this);
    }
}
