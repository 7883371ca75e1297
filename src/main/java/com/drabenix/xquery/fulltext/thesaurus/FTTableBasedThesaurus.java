package com.drabenix.xquery.fulltext.thesaurus;

import com.drabenix.error.TLException;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.common.Trie;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Describes a table based thesaurus.
 * </p>
 */
public interface FTTableBasedThesaurus extends FTThesaurus 
{
    /**
     * <p>
     * Get's the count of terms in the largest term mapped to this thesaurus.
     * </p>
     * @return The maximum number of terms that may be used when trying to find
     * a mapping.
     */
    int getLargestOriginalTermCount();
    
    /**
     * <p>
     * Returns all of the original terms within this thesaurus.
     * </p>
     * @return The iterator of the original terms.
     */
    Iterator<WordIterator> getOriginatingTerms();
    
    /**
     * <p>
     * Indicates whether or not the given word expands to some larger set of
     * terms. This is a hint to indicate whether or not a call to {@link
     * #resolve(com.drabenix.xquery.fulltext.Word, FTThesaurusMapping,
     * FTComparator)} will really doing anything.
     * </p>
     * @param term The word to resolve (usually a search word).
     * @param mapping The mapping to use.
     * @param comparator The comparator to use.
     * @return <code>true</code> if a call to this method to resolve will result
     * in something to map/expand.
     * @throws TLException Any exception occurring during pre-processing.
     */
    boolean expands(Word term, FTThesaurusMapping mapping,
            FTComparator comparator)
        throws TLException;
    
    /**
     * <p>
     * Used to find a series of terms that this thesaurus expands a term into.
     * Note: The implementation uses the iterator to reference its array
     * representations and therefore the next/hasNext operations are not safe to
     * be interleaved.
     * </p>
     * @param term The word to resolve (usually a search word).
     * @param mapping The mapping to use.
     * @param comparator The comparator to use.
     * @return The iterator over the list of words containing the results of the
     * expansion.
     * @throws TLException Any exception occurring during pre-processing.
     */
    Iterator<WordIterator> resolve(Word term, FTThesaurusMapping mapping,
            FTComparator comparator)
        throws TLException;

    /**
     * <p>
     * Used to find a series of terms that this thesaurus expands a series of
     * terms into. Note: The implementation uses the iterator to reference its
     * array representations and therefore the next/hasNext operations are not
     * safe to be interleaved.
     * </p>
     * @param terms The words to resolve.
     * @param mapping The mapping to use.
     * @param comparator The comparator to use.
     * @return The list of words containing the results of the expansion.
     * @throws TLException Any exception occurring during pre-processing.
     */
    Iterator<WordIterator> resolve(List<Word> terms, FTThesaurusMapping mapping,
            FTComparator comparator)
        throws TLException;

    /**
     * <p>
     * Used to find a series of terms that this thesaurus expands a term into.
     * The result is placed within the trie.
     * </p>
     * @param term The word to resolve (usually a search word).
     * @param mapping The mapping to use.
     * @param comparator The comparator to use.
     * @param trie The trie to place the results into.
     * @throws TLException Any exception occurring during pre-processing.
     */
    void resolve(Word term, FTThesaurusMapping mapping,
            FTComparator comparator, Trie trie)
        throws TLException;

    /**
     * <p>
     * Used to find a series of terms that this thesaurus expands a series of
     * terms into. The result is placed within the trie.
     * </p>
     * @param terms The words to resolve.
     * @param mapping The mapping to use.
     * @param comparator The comparator to use.
     * @param trie The trie to place the results into.
     * @throws TLException Any exception occurring during pre-processing.
     */
    void resolve(List<Word> terms, FTThesaurusMapping mapping,
            FTComparator comparator, Trie trie)
        throws TLException;
}
