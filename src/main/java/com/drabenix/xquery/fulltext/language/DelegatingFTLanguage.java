/*
 * Forwards every FTLanguage call unchanged to one replaceable target language. target swaps it at
 * any time, and getFTLanguage exposes it. The no-argument constructor leaves the target null, so
 * target must be called before any forwarding method, or those calls throw NullPointerException.
 */
package com.drabenix.xquery.fulltext.language;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.xquery.fulltext.FTCollator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTStemmer;

import java.util.Iterator;

/**
 * Implementation for {@link com.drabenix.xquery.fulltext.FTLanguage}.  This class
 * delegates methods to the target {@link FTLanguage} provided.
 *   
 */
public class DelegatingFTLanguage implements FTLanguage {

    /**
     * The only state; every forwarding method reads it at call time, so a later target call
     * redirects all following calls.
     */
    private FTLanguage      m_ftLanguage;

    public DelegatingFTLanguage() {
        this( null );
    }
    
    public DelegatingFTLanguage( FTLanguage    language ) {
        target( language );
    }
    
    public int getGlobalId() {
        return( m_ftLanguage.getGlobalId() );
    }

    public CharArrayReference getDefaultIdentifier() {
        return( m_ftLanguage.getDefaultIdentifier() );
    }

    public char getWordMark() {
        return( m_ftLanguage.getWordMark() );
    }

    public CharArrayReference getFullName() {
        return( m_ftLanguage.getFullName() );
    }

    public String getWordSeparator() {
        return( m_ftLanguage.getWordSeparator() );
    }

    public char getSentenceMark() {
        return( m_ftLanguage.getSentenceMark() );
    }

    public String getSentenceSeparator() {
        return( m_ftLanguage.getSentenceSeparator() );
    }

    public char getParagraphMark() {
        return( m_ftLanguage.getParagraphMark() );
    }

    public String getParagraphSeparator() {
        return( m_ftLanguage.getParagraphSeparator() );
    }

    public FTStemmer getStemmer() {
        return( m_ftLanguage.getStemmer() );
    }

    public CharArrayReference normalize( UnsyncStringBuffer  rwBuffer,
                                         CharArrayReference  input ) {
        return( m_ftLanguage.normalize( rwBuffer, input ) );
    }

    public boolean isFeatureSupported( QName  featureUri ) {
        return( m_ftLanguage.isFeatureSupported( featureUri ) );
    }

    public boolean isCompatibleWith( FTLanguage  ftLanguage ) {
        return( m_ftLanguage.isCompatibleWith( ftLanguage ) );
    }

    public FTTokenizer newTokenizer( TokenizerOptions options,
                                     boolean          withWildcards ) {
        // The withWildcards flag is passed on unchanged, alongside the options.
        return( m_ftLanguage.newTokenizer( options, withWildcards ) );
    }

    public FTCollator getCollator() {
        return( m_ftLanguage.getCollator() );
    }

    public Iterator<String> getAlternateIdentifiers() {
        return( m_ftLanguage.getAlternateIdentifiers() );
    }

    /**
     * Like every other method here, it adds no logic of its own; the result is whatever the target
     * reports.
     */
    public boolean isProfane( CharArrayReference    identifier ) {
        return( m_ftLanguage.isProfane( identifier ) );
    }
    
    public final FTLanguage getFTLanguage() {
        return( m_ftLanguage );
    }
    
    /**
     * Accepts null, which makes every forwarding method throw until a language is set again.
     */
    public void target( FTLanguage    ftLanguage ) {
        m_ftLanguage = ftLanguage;
    }

}
