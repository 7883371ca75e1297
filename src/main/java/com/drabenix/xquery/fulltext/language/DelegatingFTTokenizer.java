/*
 * Forwards the three FTTokenizer operations to a wrapped tokenizer, so a subclass can override
 * only the ones it alters and inherit the rest. The wrapped tokenizer is set at construction and
 * can be replaced through target, after which all calls go to the new one.
 */
package com.drabenix.xquery.fulltext.language;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.BasicTextInfo;

/**
 * Implementation for {@link com.drabenix.xquery.fulltext.language.FTTokenizer}.
 * This class delegates methods to the target {@link FTTokenizer} provided.
 *   
 */
public abstract class DelegatingFTTokenizer implements FTTokenizer {

    private FTTokenizer     m_ftTokenizer;
    
    protected DelegatingFTTokenizer( FTTokenizer    tokenizer ) {
        m_ftTokenizer = tokenizer;
    }
    
    public int findNextWordStart( BasicTextInfo   textInfo,
                                        char[]              data,
                                        int                 index,
                                        int                 length ) {
        return( m_ftTokenizer.findNextWordStart( textInfo, data, index, length ) );
    }

    public int findNextWordEnd( BasicTextInfo   textInfo,
                                char[]          data,
                                int             index,
                                int             length ) {
        return( m_ftTokenizer.findNextWordEnd( textInfo, data, index, length ) );
    }

    /**
     * Passes the caller's iterator straight through, so whether it is reused is decided by the
     * target; BasicTokenizer, for example, casts a non-null one to its Ambiguity.
     */
    public AmbiguousWordIterator<? super BasicTextInfo> resolveWordAmbiguity(
                        CharArrayReference                                  term,
                        BasicTextInfo                                       textInfo,
                        AmbiguousWordIterator<? super BasicTextInfo>        iterator ) {
        return( m_ftTokenizer.resolveWordAmbiguity( term, textInfo, iterator ) );
    }

    public final FTTokenizer getTokenizer() {
        return( m_ftTokenizer );
    }
    
    /**
     * Takes effect for the next call; a null target makes every forwarding method throw
     * NullPointerException.
     */
    public void target( FTTokenizer    tokenizer ) {
        m_ftTokenizer = tokenizer;
    }

}
