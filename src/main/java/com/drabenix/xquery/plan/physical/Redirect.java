// Stand-in for the XQuery engine's start of a redirected output: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.VarReference;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.language.XQueryExpression;

/**
 * The start of a part of the plan whose output goes to another output
 * sequence, until the matching {@link EndRedirect}: the code keeps the
 * current output and makes the one that {@link #redirect} pushes the output.
 */
public abstract class Redirect
    extends AbstractPhysicalStep
{
   private static final ClassInfo OUTPUT_SEQUENCE = new ClassInfo( OutputSequence.class);

   private VarReference m_original;

   /**
    * Start a redirected part of the plan.
    *
    * @param lexicalForm the expression, for messages
    */
   protected Redirect( XQueryExpression lexicalForm)
   {
      super( lexicalForm);
   }

   public void setup( CompilerCache cache)
   {
      m_original = VarReference.create( OUTPUT_SEQUENCE, cache);
   }

   public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
   {
      stream.load( XQueryClassInstance.OUTPUT_INDEX);
      stream.store( m_original);
      redirect( cache, stream);
      stream.store( XQueryClassInstance.OUTPUT_INDEX);
      return stream;
   }

   /**
    * Get the variable that keeps the output of the enclosing part.
    */
   VarReference getOriginal()
   {
      return m_original;
   }

   public short getStackUsage()
   {
      return getRedirectStackUsage();
   }

   public short getStackNetUsage()
   {
      return 0;
   }

   /**
    * Get the most values that the code of {@link #redirect} has on the stack.
    */
   protected abstract short getRedirectStackUsage();

   /**
    * Emit the code that pushes the output sequence the output goes to.
    */
   protected abstract void redirect( CompilerCache cache, ByteCodeOutputStream stream);

   /**
    * Emit the code that pushes the depth, in the original output, of what is
    * stored at depth 0 into the new one.  The stand-in redirects top-level
    * output only: 0.
    */
   protected void pushOriginalDepth( ByteCodeOutputStream stream)
   {
      stream.push( 0);
   }
}
