// Stand-in for the XQuery engine's record of buffered nodes stored into an output: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.xquery.QueryRuntime;

/**
 * What was already stored into one output from buffered nodes: the
 * document begun there last, so that storing its node again does not begin
 * it twice.
 */
public class CachedStorageState
{
   private Document m_document;

   /**
    * Create the record for an output that nothing was stored into yet.
    *
    * @param runtime the runtime of the query; the stand-in reads nothing
    *        from it
    */
   public CachedStorageState( QueryRuntime runtime)
   {
   }

   /**
    * Note that a document is to be begun in the output, and tell whether
    * it was not the one begun there last.
    */
   boolean begin( Document document)
   {
      boolean isNew = document != m_document;

      m_document = document;
      return isNew;
   }
}
