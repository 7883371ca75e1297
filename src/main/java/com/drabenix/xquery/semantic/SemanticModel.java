// Stand-in for the XQuery engine's semantic model: only the members the full-text extension calls.
package com.drabenix.xquery.semantic;

import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.QueryRuntime;

/**
 * A receiver of XML events that recognises the semantics of the content,
 * such as paragraphs, titles or formatting, and reports them to a
 * {@link SemanticConsumer}.
 */
public interface SemanticModel
    extends OutputSequence
{
   /**
    * Prepare the model for a query, reporting to a consumer.
    */
   public void initialize( QueryRuntime queryRuntime, SemanticConsumer consumer);

   /**
    * Tell whether this model can stand for a model of the given class, so
    * that it need not be replaced by one.
    */
   public boolean isCompatibleWith( Class<? extends SemanticModel> modelClass);

   /**
    * Forget the state left by earlier content, to start on new content.
    */
   public void refresh();
}
