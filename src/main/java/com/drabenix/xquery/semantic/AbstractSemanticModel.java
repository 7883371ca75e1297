// Stand-in for the XQuery engine's base semantic model: only the members the full-text extension calls.
package com.drabenix.xquery.semantic;

import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.xquery.QueryRuntime;

/**
 * The base of the semantic models: every XML event is ignored until a
 * subclass handles it, and names come from the query runtime's name table.
 */
public abstract class AbstractSemanticModel
    extends AbstractOutputSequence
    implements SemanticModel
{
   private QueryRuntime m_queryRuntime;

   /**
    * Create a model, to be initialized before use.
    */
   protected AbstractSemanticModel()
   {
   }

   /**
    * Keep the query runtime, whose name table the model's events use.
    */
   public void initialize( QueryRuntime queryRuntime, SemanticConsumer consumer)
   {
      m_queryRuntime = queryRuntime;
   }

   /**
    * A model stands only for a model of its own class.
    */
   public boolean isCompatibleWith( Class<? extends SemanticModel> modelClass)
   {
      return modelClass == getClass();
   }

   /**
    * Get the name table of the query runtime, or null before initialize.
    */
   public QNameTable getNameTable()
   {
      return m_queryRuntime != null ? m_queryRuntime.getNameTable() : null;
   }
}
