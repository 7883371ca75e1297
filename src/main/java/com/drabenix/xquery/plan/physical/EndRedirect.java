// Stand-in for the XQuery engine's end of a redirected output: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.language.XQueryExpression;

/**
 * The end of a part of the plan that a {@link Redirect} starts: the code of
 * {@link #end} finishes the redirected output, then the output of the
 * enclosing part is the output again.
 */
public abstract class EndRedirect
    extends AbstractPhysicalStep
{
   private final Redirect m_begin;

   /**
    * End a redirected part of the plan.
    *
    * @param lexicalForm the expression, for messages
    * @param begin its start
    */
   protected EndRedirect( XQueryExpression lexicalForm, Redirect begin)
   {
      super( lexicalForm);
      m_begin = begin;
   }

   public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
   {
      end( cache, stream);
      stream.load( m_begin.getOriginal());
      stream.store( XQueryClassInstance.OUTPUT_INDEX);
      return stream;
   }

   public short getStackUsage()
   {
      return (short)Math.max( 1, getRedirectStackUsage());
   }

   public short getStackNetUsage()
   {
      return 0;
   }

   /**
    * Get the most values that the code of {@link #end} has on the stack.
    */
   protected abstract short getRedirectStackUsage();

   /**
    * Emit the code that finishes the redirected output.
    */
   protected abstract void end( CompilerCache cache, ByteCodeOutputStream stream);
}
