// Stand-in for the XQuery engine's general semantic concepts: only the members the full-text extension calls.
package com.drabenix.xquery.semantic;

import com.drabenix.util.CharArrayReference;

/**
 * Semantic concepts of documents in general.
 */
public final class Concepts
{
   /**
    * The title of a document; its value is the title text, a
    * CharArrayReference.
    */
   public static final SemanticInfo TITLE = SemanticInfo.getInstance( FullTextConcepts.NAMESPACE_URI, "title",
      "The title of a document.", CharArrayReference.class);

   private Concepts()
   {
   }
}
