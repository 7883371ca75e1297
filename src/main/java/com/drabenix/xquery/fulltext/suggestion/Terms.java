package com.drabenix.xquery.fulltext.suggestion;

import com.drabenix.util.CharArraySequence;

/**
 * <p>
 * Representing a set of one more more terms constituting a search
 * query result from a full-text search operation. This is the general
 * result from a full-text search.
 * </p>
 */
public class Terms extends CharArraySequence
{
    /**
     * <p>
     * Constructs a new {@link Terms} from the given native string.
     * </p>
     * @param s The native string.
     */
    public Terms(String s)
    {
        // toCharArray hands the superclass a new array holding the string's characters. A null
        // string throws NullPointerException.
        super(s.toCharArray());
    }
    
}
