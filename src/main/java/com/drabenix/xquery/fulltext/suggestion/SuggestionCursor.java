package com.drabenix.xquery.fulltext.suggestion;

import com.drabenix.util.CharArrayReference;

import java.util.ListIterator;

/**
 * <p>
 * A {@link SuggestionCursor} is a ListIterator over suggested {@link Terms}.
 * The cursor can be limited by count or relevance, reset to its first
 * position, and updated by inserting or deleting terms.
 * </p>
 */
public interface SuggestionCursor extends ListIterator<Terms>
{
    /**
     * <p>
     * Limits this cursor by comparing each {@link Terms}'s count against
     * it.
     * </p>
     * @param count The count.
     */
    void limitByCount(int count);

    /**
     * <p>
     * Limits this cursor by comparing each {@link Terms}'s relevance against
     * it.
     * </p>
     * @param relevance The relevance.
     */
    void limitByRelevance(double relevance);
    
    
    /**
     * <p>
     * Inserts the given terms into this cursor.
     * </p>
     * @param fullText The full text sequence.
     * @param center The center term position (0 indicates the first term).
     * @param count The number of terms to insert.
     */
    void insert(
        final CharArrayReference fullText, final int center, final int count);
    
    
    /**
     * <p>
     * Deletes the given terms from this cursor.
     * </p>
     * @param fullText The full text sequence.
     * @param center The center term position (0 indicates the first term).
     * @param count The number of terms to delete.
     */
    void delete(
        final CharArrayReference fullText, final int center, final int count);
    
    
    /**
     * <p>
     * Resets this cursor.
     * </p>
     */
    void reset();
}
