package com.drabenix.xquery.fulltext.thesaurus;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.common.Trie;

/**
 * <p>
 * FTThesaurusMapping represents the use of a thesaurus with a given
 * relationship and a number of lower and upper levels.
 * </p>
 */
public class FTThesaurusMapping
{
    /**
     * The thesaurus to use.
     */
    private final FTThesaurus m_ftThesaurus;
    
    /**
     * The relationship used (never null; NULL_REFERENCE if none given).
     */
    private final CharArrayReference m_relationship;
    
    /**
     * Hash code.
     */
    private int m_hashCode;
    
    /**
     * The number of levels to go lower (downward) from a given starting
     * point.
     */
    private int m_levelsLower;
    
    /**
     * The number of levels to go upper (upward) from a given starting point.
     */
    private int m_levelsUpper;
    
    // NOTE NOTE NOTE: If more fields are added/removed from this
    // object, please be sure to update the hashCode() and equals()
    // methods accordingly.
    
    /**
     * If maxLevelsLower and maxLevelsUpper not specified
     * constructor sets to 0.
     * @param ftThesaurus The thesaurus being used (not null).
     * @param relation The relationship name used (may be null).
     */
    public FTThesaurusMapping(FTThesaurus ftThesaurus,
            CharArrayReference relation)
    {
        // Levels start at 0 and m_hashCode is computed here. The hash is recomputed when a setter
        // changes a level.
        m_ftThesaurus = ftThesaurus;
        // A null relation becomes NULL_REFERENCE, so equals and hashCode never dereference null.
        m_relationship = relation != null ? relation.copy(true) :
                                            CharArrayReference.NULL_REFERENCE;
        m_hashCode = hashCode(m_ftThesaurus, m_relationship,
                m_levelsLower, m_levelsUpper);
    }
    
    /**
     * <p>
     * Constructs a mapping.
     * </p>
     * @param ftThesaurus The thesaurus being used (not null).
     * @param relation The relationship name used (may be null).
     * @param levelsLower The number of levels to go lower (downward) from a
     * given starting point.
     * @param levelsUpper The number of levels to go upper (upward) from a
     * given starting point.
     */
    public FTThesaurusMapping(FTThesaurus ftThesaurus,
            CharArrayReference relation,
            int levelsLower, int levelsUpper)
    {
        // setLevels(0, 0) changes nothing here, so the hash then stays as computed.
        this(ftThesaurus,relation);
        setLevels(levelsLower, levelsUpper);
    }
    
    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return m_hashCode;
    }
    
    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        if(other instanceof FTThesaurusMapping) {
            final FTThesaurusMapping that = (FTThesaurusMapping)other;
            // Thesauri are compared by target namespace, not identity, so two instances with one
            // namespace count as the same.
            result = this.m_ftThesaurus.getTargetNamespace().equals(
                    that.m_ftThesaurus.getTargetNamespace()) &&
                m_relationship.equals(that.m_relationship) &&
                this.m_levelsLower == that.m_levelsLower &&
                this.m_levelsUpper == that.m_levelsUpper;
        }
        return result;
    }
    
    /**
     * <p>
     * Computes the hashcode for the given values.
     * </p>
     */
    public static int hashCode(FTThesaurus thesaurus,
            CharArrayReference relation,
            int levelsLower, int levelsUpper)
    {
        // Levels are ORed in, lower into the low bits and upper shifted 16 bits; lower 3 and upper
        // 2 OR in 0x00020003. A lower level above 0xFFFF, or a negative one, overlaps the upper
        // bits.
        return (thesaurus.getTargetNamespace().hashCode()
                ^ relation.hashCode())
                | levelsLower 
                | (levelsUpper << 16);
    }

    
    /**
     * <p>
     * Whether or not this mapping pattern maps over an algorithmic thesaurus.
     * </p>
     * @return <code>true</code> if it is algorithmic, <code>false</code>
     * otherwise.
     */
    public final boolean isAlgorithmic()
    {
        return m_ftThesaurus.isAlgorithmic();
    }

    /**
     * <p>
     * Gets the FTThesaurus for this mapping pattern.
     * </p>
     * @return The thesaurus.
     */
    public final FTThesaurus getThesaurus()
    {
        return m_ftThesaurus;
    }
    
    /**
     * <p>
     * Gets the name of the relationship used to transform symbols to phrases.
     * </p>
     * @return The relationship used.
     */
    public final CharArrayReference getRelationship()
    {
        return m_relationship;
    }
    
    /**
     * <p>
     * Gets the maximum number of levels to descend for thesauruses.
     * </p>
     * @return The maximum number of levels to descend for thesauruses.
     */
    public final int getLowerLevels()
    {
        return m_levelsLower;
    }
    
    /**
     * <p>
     * Gets the maximum number of levels to upper for thesauruses.
     * </p>
     * @return The maximum number of levels to upper for thesauruses.
     */
    public final int getUpperLevels()
    {
        return m_levelsUpper;
    }
    
    /**
     * <p>
     * Sets the maximum levels to lower this model.
     * </p>
     * @param maxLevels The maximum levels to lower.
     * @return <code>true</code> if changed, <code>false</code> otherwise.
     */
    public final boolean setLower(int maxLevels)
    {
        // An unchanged value returns false and leaves the hash as it is.
        boolean result = (m_levelsLower != maxLevels);
        if(result) {
            m_levelsLower = maxLevels;
            m_hashCode = hashCode(m_ftThesaurus, m_relationship,
                    m_levelsLower, m_levelsUpper);
        }
        return result;
    }
    
    /**
     * <p>
     * Sets the maximum levels to upper this model.
     * </p>
     * @param maxLevels The maximum levels to upper.
     * @return <code>true</code> if changed, <code>false</code> otherwise.
     */
    public final boolean setUpper(int maxLevels)
    {
        boolean result = (m_levelsUpper != maxLevels);
        if(result) {
            m_levelsUpper = maxLevels;
            m_hashCode = hashCode(m_ftThesaurus, m_relationship,
                    m_levelsLower, m_levelsUpper);
        }
        return result;
    }
    
    /**
     * <p>
     * Sets the maximum levels to lower and to upper this model.
     * </p>
     * @param maxLevelsLower The maximum levels to lower.
     * @param maxLevelsUpper The maximum levels to upper.
     * @return <code>true</code> if changed, <code>false</code> otherwise.
     */
    public final boolean setLevels(int maxLevelsLower, int maxLevelsUpper)
    {
        // One hash recompute covers both levels. The result is true if either level differs.
        boolean result = m_levelsLower != maxLevelsLower ||
            m_levelsUpper != maxLevelsUpper;
        if(result) {
            m_levelsLower = maxLevelsLower;
            m_levelsUpper = maxLevelsUpper;
            m_hashCode = hashCode(m_ftThesaurus, m_relationship,
                    m_levelsLower, m_levelsUpper);
        }
        return result;
    }
    
    /**
     * <p>
     * Maps the given word using a table-based thesaurus, filling a new trie.
     * If the word isn't expanded, <code>null</code> is returned. If it is
     * expanded, a populated trie is returned. The thesaurus must be
     * table-based.
     * </p>
     * @param search The word to search for.
     * @param comparator The comparator to use.
     * @return The populated trie of the word is mapped to a trie, otherwise
     * <code>null</code>.
     * @throws TLException Any exception occurring during pre-processing.
     */
    public final Trie mapToTrie(
        Word search,
        FTComparator comparator)
    throws TLException
    {
        // The cast below requires a table-based thesaurus.
        assert !m_ftThesaurus.isAlgorithmic(): "Before this method is called, the caller should ensure " +
            "they're not dealing with an algorithmic thesaurus.";
        
        FTTableBasedThesaurus tableBased = (FTTableBasedThesaurus) m_ftThesaurus;
        Trie trie = null;
        // expands avoids building a trie for words with no mapping, and null then means no
        // expansion. With BasicThesaurus, expands also stems search in place before resolve runs.
        if(tableBased.expands(search, this, comparator))
        {
            trie = new Trie(comparator);
            tableBased.resolve(search, this, comparator, trie);
            // Built once, after resolve has added every expansion.
            trie.build(true, true);
        }
        return trie;
    }
}
