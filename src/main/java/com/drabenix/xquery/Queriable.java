// Stand-in for the XQuery engine's document source: only the members the full-text extension calls.
package com.drabenix.xquery;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

/**
 * A source that a query reads: a document, or a collection of them.
 */
public interface Queriable
{
   /**
    * Tell whether this source is a single document.
    */
   public boolean isDocument( QueryRuntime runtime) throws TLException;

   /**
    * Tell whether a document of this source can be read.
    *
    * @param runtime the runtime of the query
    * @param name the name of a document of a collection, or null for the
    *        source itself
    */
   public DocumentState documentExists( QueryRuntime runtime, CharArrayReference name)
      throws TLException;

   /**
    * Whether a document can be read.
    */
   public static final class DocumentState
   {
      /**
       * The document can be read.
       */
      public static final DocumentState AVAILABLE = new DocumentState( true);

      /**
       * The document does not exist or cannot be read.
       */
      public static final DocumentState MISSING = new DocumentState( false);

      private final boolean m_available;

      private DocumentState( boolean available)
      {
         m_available = available;
      }

      /**
       * Tell whether the document can be read.
       */
      public boolean isDocAvailable()
      {
         return m_available;
      }
   }
}
