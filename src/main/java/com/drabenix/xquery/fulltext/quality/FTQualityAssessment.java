package com.drabenix.xquery.fulltext.quality;

import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.semantic.SemanticConsumer;

/**
 * Per-node quality state. Instances may be reset and reused, so implementations must not keep
 * state past reset().
 */
public interface FTQualityAssessment extends SemanticConsumer
{
   String explain();
   FTQualityClassification getClassification(); // can be null if not unqualified
   boolean mightBeUnqualified();
   boolean isQualified();
   boolean isAmbiguous();
   void merge(FTQualityAssessment other, boolean isFirst, int numberOfChildren, int positionOfChild);
   void reset(); // resets internal state of fields for reuse in other cases
   void word(Word word);
}
