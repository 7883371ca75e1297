package com.drabenix.xquery.fulltext.thesaurus;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.FTComparator;

 /**
  * <p>
  * Describes an algorithmic thesaurus. Algorithmic thesauruses have an algorithmically
  * defined mapping.
  * </p>
  */
public interface FTAlgorithmicThesaurus extends FTThesaurus
{
    /**
     * <p>
     * Informs the caller if this thesaurus is unidirectional.
     * </p>
     * @return <code>true</code> if an entry in this thesaurus is represented
     * by only one form (i.e. A|B wouldn't map BOTH A to B and B to A.),
     * <code>false</code> otherwise.
     */
    boolean isUnidirectional();
    
    /**
     * <p>
     * Maps the given search term using the given mapping.
     * </p>
     * @param ftThesaurusMapping The mapping to use to map the given search term
     * (must not be null).
     * @param searchTerm The search term to try to map; The search term must be
      * stemmed (such as by a stemmed search) prior to calling.
     * @return The mapped term.
     */
    CharArrayReference map(
        FTThesaurusMapping ftThesaurusMapping,
        CharArrayReference searchTerm);
    
    /**
     * <p>
     * Gives the caller a comparator that takes this algorithmic thesaurus
     * into account.
     * </p>
     * @param comparator The comparator to base the new comparator from (usually not
     * null).
     * @return The new comparator or the original.
     */
    FTComparator getComparator(FTComparator comparator);
    
    /**
     * <p>
     * Indicates whether this thesaurus may be used with wildcards.
     * </p>
     * @return <code>true</code> if this thesaurus may be used with
     * wildcards, <code>false</code> otherwise.
     */
    boolean isCompatibleWithWildcards();
    
    /**
     * <p>
     * Indicates whether this thesaurus may be used with stemming.
     * </p>
     * @return <code>true</code> if this thesaurus may be used with
     * stemming, <code>false</code> otherwise.
     */
    boolean isCompatibleWithStemming();
}
