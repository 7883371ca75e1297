// Stand-in for the XQuery engine's plan step of content a query writes: the code calls back into the evaluator.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.plan.physical.AbstractPhysicalStep;

/**
 * The step of a module call that writes its result into an output: its
 * code calls the module's method with the current output, the one at
 * {@link XQueryClassInstance#OUTPUT_INDEX}, which a redirect may have
 * replaced.
 */
public class OutputStep
    extends AbstractPhysicalStep
{
   private static final MethodInfo WRITE = new MethodInfo( new ClassInfo( OutputStep.class), "write",
      new Class<?>[] { Sequence.class, QueryRuntime.class, OutputSequence.class }, void.class);

   private final ModuleCall m_call;

   /**
    * Create the step of a module call that writes into an output.
    */
   public OutputStep( ModuleCall call)
   {
      super( call.getLexicalValue());
      m_call = call;
   }

   /**
    * Write the result of a module call into an output.  Called by the
    * generated code.
    */
   public static void write( Sequence call, QueryRuntime runtime, OutputSequence output) throws TLException
   {
      ((ModuleCall) call).write( (DynamicContext) runtime, output);
   }

   /**
    * [] to [].
    */
   public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
   {
      stream.push( (Object) m_call);
      cache.pushQueryRuntime( stream);
      stream.load( XQueryClassInstance.OUTPUT_INDEX);
      stream.invoke( WRITE);
      return stream;
   }

   public short getStackUsage()
   {
      return 3;
   }

   public short getStackNetUsage()
   {
      return 0;
   }
}
