// Stand-in for the XQuery engine's reference to the current node of a refinable: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.language.XQueryExpression;

/**
 * The current node of a {@link Refinable}, as a singleton: its code pushes
 * the sequence that stands on the node.  The stand-in reads the node itself;
 * it does not narrow it down by the hints, scope or references of the
 * expression.
 */
public class Reference
    extends AbstractProvider
    implements ChildReference
{
   private final Refinable m_parent;

   private final int m_type;

   /**
    * Create a reference to the current node of a refinable.
    *
    * @param lexicalForm the expression, for messages
    * @param hints how the expression reads the node
    * @param references the references of the expression
    * @param parent the refinable
    * @param scope the scope of the expression in the plan
    * @param type the type code of the node
    * @param flag0 a flag of the reference that the stand-in does not use
    * @param flag1 another such flag
    */
   public Reference( XQueryExpression lexicalForm, int hints, MetaReferenceSet references, Refinable parent,
      int scope, int type, boolean flag0, boolean flag1)
   {
      super( lexicalForm);
      m_parent = parent;
      m_type = type;
   }

   public boolean isSingleton()
   {
      return true;
   }

   public int getType()
   {
      return m_type;
   }

   public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
   {
      m_parent.reference( stream, cache);
      return stream;
   }

   public short getStackUsage()
   {
      return 1;
   }

   public short getStackNetUsage()
   {
      return 1;
   }
}
