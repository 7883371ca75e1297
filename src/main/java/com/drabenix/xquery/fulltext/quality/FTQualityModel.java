package com.drabenix.xquery.fulltext.quality;

import com.drabenix.xquery.fulltext.Chunk;
import com.drabenix.xquery.semantic.SemanticModel;

/**
 * A quality model creates per-node assessments, feeds them fragments through assess() and reports
 * through them whether content qualifies. Instances are registered by name in FTQualityModels.
 */
public interface FTQualityModel
{
   /**
    * Logical element types.
    */
   public enum Type { UNKNOWN, RAW_TEXT, FOREIGN_LINK, LOCAL_LINK, ANCHOR_LINK,
                      /**
                       * Constant order matters: the assess() contract compares types against
                       * RAW_TEXT, so link kinds must stay after it.
                       */
                      REFERRAL_LINK, NAVIGATION_LINK, CRUMBTRAIL_LINK,
                      PAGE_LINK, SITE_LINK };
                                          
   /**
    * Creates / reuses a FTQualityAssesment instance.
    * 
    * @param parentAssessment the parent's assessment, may be null
	* @param isFirst whether the parent assessment is a fresh reference
	* (Default) or whether it's passed into the function for reuse (Carried).
	* Freshly allocated references should be merged into, reused (carried) ones
	* should be overridden into.
	* @param reusableAssessment optional assessment to reuse:
	* if assessment is null, a new assessment is allocated,
	* otherwise the assessment is reused.
	* @return new or reused assessment over which to call FTQualityModel.assess();
	*/
  	FTQualityAssessment newQualityAssessment(FTQualityAssessment parentAssessment,
  		                                     boolean isFirst,
  		                                     FTQualityAssessment reusableAssessment);

	/**
	 * Assesses the quality of a content fragment and merges it into a quality assessment.
	 * 
	 * @param chunk the content fragment to assess / and potentially store into chunk.quality
	 * @param assessment the assessment object over which the assessment takes place -- this
	 * method is a follow up call for the merge() operation, so an assessment already exists.
	 * @param type whether or not this fragment is part of a link
	 * @param number the submission number of the type (a type>RAW_TEXT, number>0)
	 */
	void assess(Chunk chunk, FTQualityAssessment assessment, FTQualityModel.Type type, int number);

	/**
	 * Whether the full-text engine should cull unqualified chunk data from memory
	 * as no longer of interest.
	 * 
	 * @return true, if the full-text engine is allowed to cull the data.
	 */
	boolean cullNonQualified(Chunk chunk);
	
	/**
	 * Whether a custom model is required for this quality model.
	 *
	 * @return true if a custom model is required.
	 */
	boolean usesCustomSemanticModel();

	/**
	 * @return a new instance of the custom model to use or else null if not used.
	 */
	SemanticModel newSemanticModel();

	/**
	 * The abstract base leaves this empty, so models need not override it.
	 */
	void end(Chunk chunk, FTQualityAssessment assessment);

	/**
	 * When assessing quality based on node-content and accumulating it up,
	 * a list of nodes of textual content is gathered in memory for restoring
	 * it back on demand via the final assement via.
	 * @return true if the model needs this node-based content retained.
	 */
	boolean isQualityBasedOnContent();
}
