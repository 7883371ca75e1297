package com.drabenix.xquery.fulltext.thesaurus;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.NullIterator;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.common.ReferenceCharBuffer;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTStemmer;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.io.WordArrayIterator;
import com.drabenix.xquery.fulltext.language.FTTokenizer;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * <p>
 * Provides a basic implement of {@link FTTableBasedThesaurus}.
 * </p>
 */
public class BasicThesaurus extends AbstractFTTableBasedThesaurus
{
    /** The target namespace for this thesaurus. */
    private final CharArrayReference m_targetNamespace;
    
    /** The parsers language. */
    private final FTLanguage m_ftLanguage;
    
    /** The stemmer. */
    private final FTStemmer m_ftStemmer;

    /** Maps normalized original terms to their mappings. */
    private final Map<CharArrayReference, List<MappedTerms>> m_mapped;
    
    /** The current mapped to use. */
    private MappedTerms m_current;

    /** Used for accumulating original terms. */
    private final List<CharArrayReference> m_accumulate;
    
    /** Used to tokenize the incoming sequence. */
    private final FTTokenizer m_tokenizer;
    
    /** Used in conjunction with Tokenizer; saves allocs */
    private final TextBreak m_textBreak;
    
    /** The largest original term count. */
    private int m_largestOriginalTerm;
    
    /**
     * <p>
     * Constructs a new BasicThesaurus.
     * </p>
     * @param targetNamespace The target namespace (required).
     * @param ftLanguage The language to used when parsing and stemming terms.
     */
    public BasicThesaurus(CharArrayReference targetNamespace,
            FTLanguage ftLanguage)
    {
        m_targetNamespace = targetNamespace;
        m_ftLanguage = ftLanguage;
        // The stemmer, tokenizer, m_textBreak and m_accumulate are created once and shared by
        // every beginMapping and map call, so those calls must not overlap.
        m_ftStemmer = m_ftLanguage.getStemmer();
        m_mapped = new HashMap<CharArrayReference, List<MappedTerms>>();
        m_accumulate = new ArrayList<CharArrayReference>();
        m_tokenizer = m_ftLanguage.newTokenizer(
                TokenizerOptions.FOR_INTERNAL_TOKENIZATION, false);
        m_textBreak = new TextBreak();
    }
    
    /*
     * @see com.drabenix.xquery.fulltext.thesaurus.FTThesaurus#getTargetNamespace()
     */
    public CharArrayReference getTargetNamespace()
    {
        return m_targetNamespace;
    }

    /*
     * @see com.drabenix.xquery.fulltext.thesaurus.FTThesaurus#isAlgorithmic()
     */
    public boolean isAlgorithmic()
    {
        return false;
    }

    /**
     * <p>
     * Get's the count of terms in the largest term mapped to this thesaurus.
     * </p>
     * @return The maximum number of terms that may be used when trying to find
     * a mapping.
     */
    public int getLargestOriginalTermCount()
    {
        // Token count of the longest original term added through beginMapping. It is 0 before any
        // mapping exists.
        return m_largestOriginalTerm;
    }
    
    /**
     * <p>
     * Returns all of the original terms within this thesaurus.
     * </p>
     * @return The iterator of the original terms.
     */
    public Iterator<WordIterator> getOriginatingTerms()
    {
        // Walks every MappedTerms in every bucket, in HashMap order. All results share m_words, so
        // each returned WordIterator is rebound by the following next() call.
        return new Iterator<WordIterator>()
        {
            final WordArrayIterator m_words = new WordArrayIterator();
            final Iterator<List<MappedTerms>> m_mapIterator = m_mapped.values().iterator();
            Iterator<MappedTerms> m_listIterator = null;
            
            /*
             * @see java.util.Iterator#hasNext()
             */
            public boolean hasNext()
            {
                // Loops past exhausted bucket lists until one has an entry or the buckets run out.
                while(m_listIterator == null || !m_listIterator.hasNext()) {
                    if(!m_mapIterator.hasNext()) {
                        return false;
                    }
                    m_listIterator = m_mapIterator.next().iterator();
                }
                return true;
            }

            /*
             * @see java.util.Iterator#next()
             */
            public WordIterator next()
            {
                if(hasNext()) {
                    assert m_listIterator != null && m_listIterator.hasNext():
                        "this.hasNext() implies m_words must have another word ready for us.";
                    return m_words.bind(m_listIterator.next().m_terms);
                }                
                throw new NoSuchElementException();
            }

            /*
             * @see java.util.Iterator#remove()
             */
            public void remove()
            {
                throw new UnsupportedOperationException();
            }
        };
    }
    
    /*
     * @see com.drabenix.xquery.fulltext.thesaurus.FTTableBasedThesaurus#expands(Word,
     *      FTThesaurusMapping, com.drabenix.xquery.fulltext.FTComparator)
     */
    public boolean expands(Word term, FTThesaurusMapping mapping,
            FTComparator comparator)
        throws TLException
    {
        // normalize changes term in place before the lookup, and find stems it again.
        comparator.normalize(term);
        return (find(term, comparator) != null);
    }

    /*
     * @see com.drabenix.xquery.fulltext.thesaurus.FTTableBasedThesaurus#resolve(Word,
     *      FTThesaurusMapping, com.drabenix.xquery.fulltext.FTComparator)
     */
    public Iterator<WordIterator> resolve(Word term,
            FTThesaurusMapping mapping,    FTComparator comparator)
        throws TLException
    {
        // When nothing matches, the shared empty iterator is returned, never null.
        MappedTerms mt = find(term, comparator);
        return (mt != null ? new MappedTermsIterator(mt) :
            NullIterator.<WordIterator>getInstance());
    }
    
    /*
     * @see com.drabenix.xquery.fulltext.thesaurus.FTTableBasedThesaurus#resolve(java.util.List,
     *      FTThesaurusMapping, com.drabenix.xquery.fulltext.FTComparator)
     */
    public Iterator<WordIterator> resolve(List<Word> terms,
            FTThesaurusMapping mapping, FTComparator comparator)
        throws TLException
    {
        MappedTerms mt = find(terms, comparator);
        return (mt != null ? new MappedTermsIterator(mt) :
            NullIterator.<WordIterator>getInstance());
    }
    
    /**
     * <p>
     * Used to add a new original term to this thesaurus. Calls to
     * {@link #map(CharArrayReference)} add the alternates of this term and
     * must follow a call to this method. The first call to this method after
     * {@link #endMapping()} has been called begins a new mapping.
     * </p>
     * <p>
     * The term is tokenized into words and a normalized string of the form
     * word1|word2|... is computed; the mapping is stored under that string
     * in m_mapped.
     * </p>
     * @param termsRef The original term reference sequence.
     */
    final void beginMapping(CharArrayReference termsRef)
    {
        char[] chars = termsRef.getArray();
        int offset = termsRef.getOffset();
        int limit = offset + termsRef.length();
        CharArrayReference terms = new ReferenceCharBuffer(termsRef);
        int start, end;
        // Termination relies on the tokenizer returning an end beyond offset on each pass. start
        // and end are positions in the backing array.
        while(offset < limit) {
            start = m_tokenizer.findNextWordStart(m_textBreak, chars, offset, limit);
            end = m_tokenizer.findNextWordEnd(m_textBreak, chars, start, limit);
            // A stretch with no word gives start == end and adds nothing.
            if(start < end) {
                m_accumulate.add(
                    terms.getSubSequence(start, end));
            }
            offset = end; // next start.
        }
        
        // The key joins each token's normalized stem with '|'; for example, tokens t1 and t2 give
        // "n1|n2". Lookups build their key with normalize(Word) or normalizeWords and must produce
        // the same text, or they miss.
        CharArrayReference tmpNorm = normalize(m_accumulate);
        List<MappedTerms> mapped = m_mapped.get(tmpNorm);
        if(mapped == null) {
            m_mapped.put(tmpNorm, 
                mapped = new ArrayList<MappedTerms>(1));
        }
        
        // MappedTerms takes its array from m_accumulate, so the list may be cleared only after
        // this constructor and the size check. Every call adds a new MappedTerms, even for an
        // original that is already present.
        m_current = new MappedTerms(m_accumulate);
        m_largestOriginalTerm = Math.max(m_largestOriginalTerm, m_accumulate.size());        
        m_accumulate.clear();
        mapped.add(m_current);
    }
    
    /**
     * <p>
     * Used to close a group of mappings. The next call to
     * {@link #beginMapping(CharArrayReference)} indicates that we're mapping
     * a different set.
     * </p>
     */
    final void endMapping()
    {
        // After this, map() needs a new beginMapping first, because m_current is null.
        m_current = null;
    }
    
    /**
     * <p>
     * Maps an alternate term to the current original term. This method can be
     * called many times in sequence to create a list of alternates. The term
     * is tokenized into words before it is stored.
     * </p>
     * @param termRef The alternate term reference sequence.
     */
    final void map(CharArrayReference termRef)
    {
        char[] chars = termRef.getArray();
        int offset = termRef.getOffset();
        int limit = offset + termRef.length();
        CharArrayReference term = new ReferenceCharBuffer(termRef);
        int start, end;
        while(offset < limit) {
            start = m_tokenizer.findNextWordStart(m_textBreak, chars, offset, limit);
            end = m_tokenizer.findNextWordEnd(m_textBreak, chars, start, limit);
            if(start < end) {
                m_accumulate.add(
                    term.getSubSequence(start, end));
            }
            offset = end; // next start.
        }
        
        // Each alternate is stored as its own token array. An alternate with no words is stored as
        // an empty array.
        assert m_current != null: "Should only be called between calls to beginMapping() and endMapping()";
        m_current.m_mapped.add(m_accumulate.toArray(
                new CharArrayReference[m_accumulate.size()]));
        m_accumulate.clear();
    }
    
    /**
     * <p>
     * Treats the given word as a search word, stems it and returns the
     * normalized stem value.
     * </p>
     * @param word The word to stem and return the stem of. This word will be
     * stemmed as well.
     * @return The word's normalized stem.
     */
    private CharArrayReference normalize(Word word)
    {
        // Stems the caller's word in place with the default comparator, whatever comparator the
        // lookup uses.
        m_ftStemmer.stem(FTComparator.DEFAULT, word);
        CharArrayReference s1 = word.getStemmed();
        CharArrayReference s2 = m_ftLanguage.normalize(
            new UnsyncStringBuffer(), s1);
        // When normalization hands back the stem itself, the result is taken from copy(true)
        // instead.
        return (s2 != s1 ? s2 : s2.copy(true));
    }
    
    /**
     * <p>
     * Creates a normalized list of the given words. A normalized list is one
     * such that each word is stemmed and each word's stem is normalized.
     * Each normalized stem is then appended to a buffer, delimited by
     * '|' characters.
     * </p>
     * @param words The list of words.
     * @return The normalized list above.
     */
    private CharArrayReference normalizeWords(List<Word> words)
    {
        UnsyncStringBuffer tmpBuffer = new UnsyncStringBuffer();
        CharArrayReference ref1;
        int n = words.size();
        for(int i = 0; i < n; i++) {
            Word iw = words.get(i);                            
            m_ftStemmer.stem(FTComparator.DEFAULT, iw);
            ref1 = iw.getStemmed();
            ref1 = m_ftLanguage
                    .normalize(tmpBuffer, ref1);
            if(i > 0) {
                tmpBuffer.append('|');
            }
            // normalize may return the buffer it was given; that result is not appended to itself.
            if(ref1 != tmpBuffer) {
                tmpBuffer.append(ref1);
            }
        }
        
        return tmpBuffer;
    }
    
    
    /**
     * <p>
     * Creates a normalized list of the given terms: each term is stemmed,
     * each stem is normalized and appended to a buffer, delimited by '|'
     * characters.
     * </p>
     * @param terms List of terms to normalize.
     * @return The normalized list above.
     */
    private CharArrayReference normalize(List<CharArrayReference> terms)
    {
        UnsyncStringBuffer tmpBuffer = new UnsyncStringBuffer();
        CharArrayReference stemmed;
        int n = terms.size();
        for(int i = 0; i < n; i++) {
            stemmed = terms.get(i);                            
            stemmed = m_ftStemmer.stem(FTComparator.DEFAULT, stemmed);
            stemmed = m_ftLanguage.normalize(tmpBuffer, stemmed);
            
            if(i > 0) {
                tmpBuffer.append('|');
            }
            // Same rule as in normalizeWords. The two must build identical keys for identical
            // tokens, since this one builds the map and the other looks it up.
            if(stemmed != tmpBuffer) {
                tmpBuffer.append(stemmed);
            }
        }

        return tmpBuffer;
    }
    
    
    /**
     * <p>
     * Looks up the given word in this thesaurus using the given comparator.
     * The normal form (or stems) are used to find the MappedTerms result. Then
     * each MappedTerms is checked. The first one found that is matches the
     * given word is returned.
     * </p>
     * @param word The word to find.
     * @param comparator The comparator to use.
     * @return The MappedTerms that maps the word or <code>null</code>.
     */
    private MappedTerms find(Word word, FTComparator comparator)
    {
        CharArrayReference normalized = normalize(word); // this stems the word.
        List<MappedTerms> mapped = m_mapped.get(normalized);
        MappedTerms mt = null;
        
        if(mapped != null) {
            Word mappedWord = new Word();
            // ~h equals -1 ^ h, which is the hash MappedTerms stores for a one-token original.
            // Only one-token entries with a matching basis hash reach the comparator.
            int hash = ~word.getBasis().hashCode();
            
            for( int i = 0, n = mapped.size(); i < n; i++) {
                mt = mapped.get(i);
                if(mt.m_terms.length == 1) {
                    if(mt.m_hash == hash) {
                        if(comparator.equals(mappedWord.assume(mt.m_terms[0]), word)){
                            return mt;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * <p>
     * Looks up the given terms in this thesaurus using the given comparator.
     * The normal form (or stems) are used to find the MappedTerms result. Then
     * each MappedTerms is checked. The first one found that is matches the
     * given terms is returned.
     * </p>
     * @param terms The terms to find.
     * @param comparator The comparator to use.
     * @return The MappedTerms that maps the terms or <code>null</code>.
     */
    private MappedTerms find(List<Word> terms, FTComparator comparator)
    {
        CharArrayReference normalized = normalizeWords(terms);
        List<MappedTerms> mapped = m_mapped.get(normalized);
        MappedTerms mt = null;
        
        if(mapped != null) {
            Word mappedWord = new Word();
            final int nTerms = terms.size();
            // Starting at -1 and XORing each basis hash matches MappedTerms. XOR ignores order, so
            // "a b" and "b a" share a hash, and a repeated token cancels out; the positional loop
            // below tells them apart.
            int hash = -1;
            for( int i = 0; i < nTerms; i++) {
                hash ^= terms.get(i).getBasis().hashCode();
            }
            
            for( int i = 0, n = mapped.size(), match; i < n; i++) {
                mt = mapped.get(i);
                
                // compare the number of mt terms to the search terms passed.
                if(mt.m_terms.length == nTerms) {
                    if(mt.m_hash == hash) {
                        for(match = 0; match < nTerms; match++) {
                            if(!comparator.equals(terms.get(match),
                                mappedWord.assume(mt.m_terms[match])))
                            {
                                break;
                            }
                        }
                                
                        // match reaches nTerms only when no position broke out of the loop.
                        if(match == nTerms) {
                            return mt;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * <p>
     * Provides a way of iterating over all of the mappings of a MappedTerms
     * instance.
     * </p>
     */
    private static class MappedTermsIterator implements Iterator<WordIterator>
    {
        /**
         * One WordArrayIterator serves every next() call and is rebound each time, so a
         * WordIterator from an earlier call no longer holds its words once next() runs again.
         */
        private final WordArrayIterator m_wordArrayIterator = new WordArrayIterator();
        private final Iterator<CharArrayReference[]> m_listIterator;

        MappedTermsIterator(MappedTerms mt)
        {
            m_listIterator = mt.m_mapped.iterator();
        }
        
        /*
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext()
        {
            return m_listIterator.hasNext();
        }

        /*
         * @see java.util.Iterator#next()
         */
        public WordIterator next()
        {
            // An exhausted list iterator throws NoSuchElementException here.
            return m_wordArrayIterator.bind(m_listIterator.next());
        }

        /*
         * @see java.util.Iterator#remove()
         */
        public void remove()
        {
            throw new UnsupportedOperationException("read-only");
        }
        
    }
    
    /**
     * <p>
     * Represents a mapping from one or more words to one or more words. The
     * basis and the mapped portions are not normalized or stemmed. Well, they
     * are tokenized and stored as tokens.
     * </p>
     */
    private static class MappedTerms
    {
        /** The terms. */
        private final CharArrayReference[] m_terms;
        
        /** The mapped terms. */
        private final List<CharArrayReference[]> m_mapped;
        
        /** Hash code used for search performance. */
        private int m_hash;
        
        /**
         * <p>
         * Constructs a new MappedTerms instance.
         * </p>
         * @param terms The list of terms used to construct this object.
         */
        MappedTerms(List<CharArrayReference> terms)
        {
            // toArray gives a separate array, so the caller's list can be cleared afterwards. Both
            // find methods recompute this -1-and-XOR hash from a query.
            m_terms = terms.toArray(new CharArrayReference[terms.size()]);
            m_mapped = new ArrayList<CharArrayReference[]>();
            m_hash = -1;
            for( int i = 0; i < m_terms.length; i++) {
                m_hash ^= m_terms[i].hashCode();
            }
        }
    }
}
