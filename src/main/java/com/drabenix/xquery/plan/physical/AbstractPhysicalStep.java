// Stand-in for the XQuery engine's base of physical plan steps: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.language.XQueryExpression;

/**
 * The base of plan steps: the lexical form of the expression a step comes
 * from, and steps that need no setup, preamble or clean-up.
 */
public abstract class AbstractPhysicalStep
    implements PhysicalStep
{
   private final XQueryExpression m_lexicalForm;

   /**
    * Create a step that no expression of the query stands for.
    */
   protected AbstractPhysicalStep()
   {
      this( null);
   }

   /**
    * Create the step of an expression.
    *
    * @param lexicalForm the expression, for messages
    */
   protected AbstractPhysicalStep( XQueryExpression lexicalForm)
   {
      m_lexicalForm = lexicalForm;
   }

   /**
    * Get the expression the step comes from, or null.
    */
   public XQueryExpression getLexicalForm()
   {
      return m_lexicalForm;
   }

   /**
    * Get the index of the queriable whose documents the step reads, or -1
    * when it reads none.
    */
   public int getQueriableIndex()
   {
      return -1;
   }

   public PhysicalStep optimize()
   {
      return this;
   }

   public void setup( CompilerCache cache)
   {
   }

   public ByteCodeOutputStream preamble( CompilerCache cache, ByteCodeOutputStream stream)
   {
      return stream;
   }

   public void cleanUp( CompilerCache cache, ByteCodeOutputStream stream)
   {
   }
}
