package com.drabenix.xquery.semantic;

import com.drabenix.util.CharArrayReference;

/**
 * This class defines the common semantic attributes which typically
 * appear in a semantic tree whose map will control the extraction of
 * text for indexing.
 */
public final class FullTextConcepts {
    /**
     * Every concept in this class is keyed by this namespace plus its local name, so changing it
     * changes the identity of each one. The last getInstance argument is the type of the value
     * carried with the concept. Null means no value, PARAGRAPH_BOUNDARY carries a ParagraphInfo,
     * and LANGUAGE carries a CharArrayReference.
     */
    public static final String NAMESPACE_URI = "http://www.tigerlogic.com/semantic/concepts/fulltext/";

    /**
     * Defines a break between words. Text nodes containing this attribute will only
     * contain whitespace.
     */
    public static final SemanticInfo WORD_BOUNDARY = 
    	SemanticInfo.getInstance(NAMESPACE_URI, "word-boundary", "A node which represents a break between two words.", null);

    /**
     * Indicates that this text represents a break between sentences.
     * Text nodes containing this attribute should only contain whitespace.
     */
    public static final SemanticInfo SENTENCE_BOUNDARY =
     	SemanticInfo.getInstance(NAMESPACE_URI, "sentence-boundary", "A node which represents a break between two sentences.", null);

    /**
     * Indicates that this text represents a break between paragraphs.
     * The value is a ParagraphInfo.
     * <p>
     * Text nodes containing this attribute should only contain whitespace.
     */
    public static final SemanticInfo PARAGRAPH_BOUNDARY =
     	SemanticInfo.getInstance(NAMESPACE_URI, "paragraph-boundary", "A node which represents a break between two paragraphs.", ParagraphInfo.class);

    /**
     * Indicates that this text represents free-form information.
     */
    public static final SemanticInfo PLAIN_TEXT =
     	SemanticInfo.getInstance(NAMESPACE_URI, "plain-text", "A node whose content is comprised of free-form text.", null);

    /**
     * Indicates that this text cannot be considered for searching, but
     * its contents will be retrievable as a single string.
     * Text nodes containing this attribute should only contain whitespace.
     */
    public static final SemanticInfo IGNORED =
     	SemanticInfo.getInstance(NAMESPACE_URI, "ignored", "A node whose content should not be included as part of the full-text.", null);

    /**
     * Indicates that this text represents formatting, and therefore
     * does not impact the splitting of words. The tag is only
     * used for generating AnnotationIndexes, and does not break up full-text
     * queries.
     */
    public static final SemanticInfo FORMATTING =
     	SemanticInfo.getInstance(NAMESPACE_URI, "formatting", "A node representing formatting, and therefore not breaking up a word.", null);

    /**
     * Indicates the language for a document.
     */
    public static final SemanticInfo LANGUAGE =
     	SemanticInfo.getInstance(NAMESPACE_URI, "language", "The language for a document", CharArrayReference.class);

    private FullTextConcepts() {
    	// This will never be instantiated.
    }
}
