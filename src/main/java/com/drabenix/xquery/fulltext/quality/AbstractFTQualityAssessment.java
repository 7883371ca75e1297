/*
 * Gives FTQualityAssessment neutral defaults, so subclasses override only what they need: an empty
 * explanation, a null classification, no semantic interest, never ambiguous, and merge,
 * onSemanticInfo and word do nothing. mightBeUnqualified, isQualified and reset are left for
 * subclasses.
 */
package com.drabenix.xquery.fulltext.quality;

import com.drabenix.error.TLException;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.semantic.SemanticInfo;

public abstract class AbstractFTQualityAssessment implements FTQualityAssessment
{
   @Override
   public String explain()
   {
      return "";
   }

   @Override
   public FTQualityClassification getClassification()
   {
      return null;
   }

   @Override
   public void merge(FTQualityAssessment other, boolean isFirst, int child_count, int position)
   {
   }

   @Override
   public boolean isOfInterest(SemanticInfo info)
   {
      return false;
   }

   @Override
   public void onSemanticInfo(SemanticInfo info, Object value) throws TLException
   {
   }

   @Override
   public boolean isAmbiguous()
   {
      return false;
   }

   @Override
   public void word(Word word)
   {
   }
}
