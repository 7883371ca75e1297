/*
 * Declares the receiver of a processed word stream. It receives beginDocument and endDocument
 * around each document, and words with their document index. Sentence and paragraph start notices
 * arrive just before the word they begin. It also extends SemanticConsumer, and exposes language,
 * signaller and reset settings.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Signaller;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.SemanticConsumer;

public interface FullTextListener extends SemanticConsumer {
    /**
     * Notifies of a word.
     */
    void notifyOfWord(int index, Word word) throws TLException;

    /**
     * Notifies of a sentence start.
     */
    void notifyOfSentence() throws TLException;

    /**
     * Notifies of a paragraph start.
     */
    void notifyOfParagraph() throws TLException;

    /**
     * Begins a document.
     */
    void beginDocument(QueryRuntime queryRuntime, CharArrayReference documentURI, PropertyAccessor propertyAccessor) throws TLException;

    /**
     * Ends a document.
     */
    void endDocument() throws TLException;

    void markParagraphBoundary(boolean withSpecialParagraphIdentifiers, NodeLocation nl) throws TLException;

    void setLanguage(FTLanguage language);

    void setSignaller(Signaller signaller);

    boolean isIndexed();

    /**
     * Resets listener.
     */
    void reset();
}
