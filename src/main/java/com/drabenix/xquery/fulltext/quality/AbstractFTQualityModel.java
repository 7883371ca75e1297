/*
 * Supplies FTQualityModel defaults: chunks are never culled, no custom semantic model is used, end
 * and word do nothing, and node content is not retained.
 */
package com.drabenix.xquery.fulltext.quality;

import com.drabenix.xquery.fulltext.Chunk;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.semantic.SemanticModel;

public abstract class AbstractFTQualityModel implements FTQualityModel
{
   @Override
   public boolean cullNonQualified(Chunk chunk)
   {
      return false;
   }

   @Override
   public boolean usesCustomSemanticModel()
   {
      return false;
   }

   @Override
   public SemanticModel newSemanticModel()
   {
      // Null is consistent with usesCustomSemanticModel returning false.
      return null;
   }

   @Override
   public void end(Chunk chunk, FTQualityAssessment assessment)
   {
   }

   public boolean isQualityBasedOnContent()
   {
      return false;
   }
   
   public void word(Word word)
   {
   }
}
