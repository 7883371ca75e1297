package com.drabenix.spell.event;

/**
 * Told of each misspelt word that a spelling bee finds.
 */
public interface FeedbackListener
{
   /**
    * Receive a misspelt word and the suggestions for it.
    */
   public void feedback( FeedbackEvent event);
}
