package com.drabenix.xquery.fulltext;

import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;

/**
 * Names of optional full-text features, kept in a private name table.
 */
public final class FullTextFeatures {
    //
    // Public Static Data Member(s)
    //

    public static final QName STEMMING;

    //
    // Private Static Data Member(s)
    //

    private static final QNameTable NAME_TABLE;

    //
    // Constructor(s)
    //

    /**
     * Constructor.
     */
    private FullTextFeatures() {
    }

    //
    // Static Initializer
    //

    static {
        NAME_TABLE = new QNameTable();

        // Looked up with a null namespace and the local name "stemming".
        STEMMING = NAME_TABLE.get(null, "stemming");
    }
}
