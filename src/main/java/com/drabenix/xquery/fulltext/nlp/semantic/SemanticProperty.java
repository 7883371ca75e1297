package com.drabenix.xquery.fulltext.nlp.semantic;

/**
 * Provides defined semantic properties for the CMS model.
 * <p>
 * Default outbound provider as follows:
 * <br/>
 * <p>
 * <code>SemanticProperty isAuthor = new AuthorSemanticProperty(ftLanguage, wordTagPairs); </code>
 * <p>
 */
public interface SemanticProperty {

    /**
     * Check if a pre-defined semantic criteria is satisfied.
     *
     * @return true if a semantic criteria is defined. Otherwise, false.
     */
    boolean isCandidate();

    /**
     * Individual rank value for a categorie of pre-categorized words, sentences, or paragraphs.
     *
     * @return a float value between 0 and 1 with 1 provides the highest rank.
     */
    float ranked();
}
