package com.drabenix.xquery.fulltext.thesaurus;

import com.drabenix.util.CharArrayReference;

 /**
  * <p>
  * Represents a Thesaurus entry; A Thesaurus entry describes a FTThesaurus
  * which has Relationships between simple words, phrases, or nested
  * phrases.
  * </p>
  */
public interface FTThesaurus
{
    /**
     * Get's the target namespace uniquely identifying this thesaurus
     * instance.
     * @return The target namespace uniquely identifying this thesaurus instance.
     */
    CharArrayReference getTargetNamespace();
    
    /**
     * Indicates if this thesaurus is mapped algorithmically.
     * @return <code>true</code> if it is algorithimc, <code>false</code> if
     * table-based.
     */
    boolean isAlgorithmic();
}
