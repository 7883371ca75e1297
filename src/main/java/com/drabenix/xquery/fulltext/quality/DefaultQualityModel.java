/*
 * A stateless quality model that is also its own assessment. newQualityAssessment returns the
 * singleton, assess does nothing, and every assessment reports qualified, never possibly
 * unqualified and never ambiguous. Because the model and the assessment are one object, merge and
 * reset have no state to change.
 */
package com.drabenix.xquery.fulltext.quality;

import com.drabenix.error.TLException;
import com.drabenix.xquery.fulltext.Chunk;
import com.drabenix.xquery.semantic.SemanticInfo;

public class DefaultQualityModel extends AbstractFTQualityModel
   implements FTQualityAssessment
{
   // singleton -- there's noting to store anyways :)
   private static final DefaultQualityModel INSTANCE = new DefaultQualityModel();

   private DefaultQualityModel() {}

   @Override
   public FTQualityAssessment newQualityAssessment(FTQualityAssessment parentAssessment, boolean isFirst, FTQualityAssessment reusableAssessment)
   {
      // Ignores the parent and any reusable assessment, so every caller shares this one object.
      return this;
   }

   @Override
   public void assess(Chunk chunk, FTQualityAssessment assessment, FTQualityModel.Type type, int number)
   {
   }

   @Override
   public boolean isOfInterest(SemanticInfo info)
   {
      return false; // this guy doesn't care about any semantics ... he's default 
   }

   @Override
   public void onSemanticInfo(SemanticInfo info, Object value) throws TLException
   {
   }

   @Override
   public String explain()
   {
      return "Anything goes...";
   }

   @Override
   public boolean mightBeUnqualified()
   {
      return false;
   }

   @Override
   public boolean isQualified()
   {
      return true;
   }

   @Override
   public boolean isAmbiguous()
   {
      return false;
   }

   @Override
   public void merge(FTQualityAssessment other, boolean isFirst, int child_count, int position)
   {
      // Only this instance can arrive here, because newQualityAssessment never hands out any other
      // assessment.
      assert other == this;
   }

   @Override
   public void reset()
   {
   }

   @Override
   public FTQualityClassification getClassification()
   {
      return null;
   }

   public static DefaultQualityModel getInstance()
   {
      return INSTANCE;
   }
}
