/*
 * Implements FTConsumer with no behavior: every mark, assign and text call is ignored, and every
 * query returns false or 0. It holds no state, so a single shared instance serves every caller
 * through getInstance.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.xquery.fulltext.model.FullTextModelFactory;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.SemanticInfo;
import com.drabenix.xquery.streaming.parser.text.TextModel;

/**
 * An <tt>FTConsumer</tt> that ignores everything.
 */
public final class NullFTConsumer implements FTConsumer {
    //
    // Private Static Data Member(s)
    //

    private static final NullFTConsumer INSTANCE = new NullFTConsumer();

    //
    // Constructor(s)
    //

    /**
     * Constructor.
     */
    private NullFTConsumer() {
    }

    //
    // Public Method(s)
    //

    /**
     * @see com.drabenix.xquery.semantic.SemanticConsumer#isOfInterest(
     * com.drabenix.xquery.semantic.SemanticInfo)
     */
    public boolean isOfInterest(SemanticInfo info) {
        // Returning false declares that no semantic info is wanted, so onSemanticInfo has nothing
        // to handle.
        return false;
    }

    /**
     * @see com.drabenix.xquery.semantic.SemanticConsumer#onSemanticInfo(
     * com.drabenix.xquery.semantic.SemanticInfo,Object)
     */
    public void onSemanticInfo(SemanticInfo info, Object extra) {
    }

    /**
     * @see com.drabenix.xquery.fulltext.FTConsumer#markWordBoundary()
     */
    public void markWordBoundary() {
    }

    /**
     * @see com.drabenix.xquery.fulltext.FTConsumer#markSentenceBoundary()
     */
    public void markSentenceBoundary() {
    }

    /**
     * @see com.drabenix.xquery.fulltext.FTConsumer#markParagraphBoundary(
     * boolean,NodeLocation)
     */
    public void markParagraphBoundary(boolean value, NodeLocation nodeLocation) {
    }

    /**
     * @see com.drabenix.xquery.fulltext.FTConsumer#markVirtualParagraphBoundary(
     * NodeLocation,QName,boolean)
     */
    public void markVirtualParagraphBoundary(NodeLocation nodeLocation, QName qname, boolean isStart) {

    }

    /**
     * @see com.drabenix.xquery.fulltext.FTConsumer#assign(CharArrayReference,FTQualityModel.Type)
     */
    public void assign(CharArrayReference value, FTQualityModel.Type type) {
    }

    /**
     * @see com.drabenix.xquery.fulltext.FTConsumer#getWordCount()
     */
    public int getWordCount() {
        // No words are ever consumed, so the count is always 0.
        return 0;
    }

    /**
     * @see FTConsumer#desiresLocationInfo()
     */
    public boolean desiresLocationInfo() {
        // Reports that location info is not wanted.
        return false;
    }

    /**
     * @see FTConsumer#beginPlainText(TextModel,QName)
     */
    public void beginPlainText(TextModel textModel, QName qname) {
    }

    /**
     * @see FTConsumer#endPlainText()
     */
    public void endPlainText() {
    }

    /**
     * @see FTConsumer#desiresQualityMetrics()
     */
    public boolean desiresQualityMetrics() {
        // Reports that quality metrics are not wanted, consistent with assign discarding every
        // value.
        return false;
    }

    /**
     * @see FTConsumer#recommend(FullTextModelFactory, int)
     */
    public boolean recommend(FullTextModelFactory factory, int wordCount) {
        // Never recommends a model, whatever the factory or word count.
        return false;
    }


    //
    // Static Method(s)
    //

    /**
     * Returns the shared instance.
     */
    public static NullFTConsumer getInstance() {
        // Returns the same instance on every call.
        return INSTANCE;
    }
}
