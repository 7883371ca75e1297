/*
 * Fills a caller's trie with a table-based thesaurus's expansions, building on the
 * iterator-returning resolve overloads that subclasses implement. Each expansion comes as a
 * WordIterator and is flattened into one reused buffer, with its words joined by '\0'. The joined
 * phrase is then added to the trie. isAlgorithmic reports false for these thesauri.
 */
package com.drabenix.xquery.fulltext.thesaurus;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.common.Trie;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Provides purely default implementations for some of the methods declared in
 * {@link FTTableBasedThesaurus}.
 * </p>
 */
public abstract class AbstractFTTableBasedThesaurus implements
    FTTableBasedThesaurus
{
    /*
     * @see com.drabenix.xquery.fulltext.thesaurus.FTThesaurus#isAlgorithmic()
     */
    public boolean isAlgorithmic()
    {
        return false;
    }
    
    /*
     * @see com.drabenix.xquery.fulltext.thesaurus.FTTableBasedThesaurus#resolve(com.drabenix.xquery.fulltext.Word,
     *      com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping,
     *      com.drabenix.xquery.fulltext.FTComparator,
     *      com.drabenix.xquery.fulltext.common.Trie)
     */
    public void resolve(Word word, FTThesaurusMapping mapping,
            FTComparator comparator, Trie trie)
        throws TLException
    {
        UnsyncStringBuffer tmp = new UnsyncStringBuffer();
        // One TextBreak is reused for every hasNext and next call across all expansions.
        TextBreak b = new TextBreak();
        
        for( Iterator it = resolve(word, mapping, comparator); (it.hasNext());) {
            // The buffer is shared by all expansions, so it is cleared first to keep one phrase
            // from running into the next.
            tmp.clear();
            WordIterator wi = (WordIterator) it.next();
            while( wi.hasNext(b)) {
                tmp.append(wi.next(b));
                // Each word is followed by '\0', so "big" and "cat" give "big\0cat\0" before the
                // trailing separator is dropped.
                tmp.append('\0');
            }
            
            // An expansion with no words leaves the buffer empty and adds nothing to the trie.
            if(tmp.length() > 0) {
                tmp.deleteLastChar();
                trie.add(tmp, false);
            }
        }
    }
    
    /*
     * @see com.drabenix.xquery.fulltext.thesaurus.FTTableBasedThesaurus#resolve(java.util.List,
     *      com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping,
     *      com.drabenix.xquery.fulltext.FTComparator,
     *      com.drabenix.xquery.fulltext.common.Trie)
     */
    public void resolve(List<Word> words, FTThesaurusMapping mapping,
            FTComparator comparator, Trie trie)
        throws TLException
    {
        UnsyncStringBuffer tmp = new UnsyncStringBuffer();
        TextBreak b = new TextBreak();
        
        // Same flattening as the single-word overload, but the expansions come from matching the
        // whole word sequence.
        for( Iterator it = resolve(words, mapping, comparator); (it.hasNext());) {
            tmp.clear();
            WordIterator wi = (WordIterator) it.next();
            while( wi.hasNext(b)) {
                tmp.append(wi.next(b));
                tmp.append('\0');
            }
            
            if(tmp.length() > 0) {
                tmp.deleteLastChar();
                trie.add(tmp, false);
            }
        }
    }
}
