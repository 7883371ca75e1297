// Stand-in for the XQuery engine's physical plan step: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;

/**
 * A step of an execution plan that generates code.  The code generator calls,
 * in plan order, {@link #optimize()}, then {@link #setup} on every step, the
 * {@link #preamble} of every step before the code of any step, {@link #render}
 * for the code itself and {@link #cleanUp} for the code that releases what the
 * step holds.
 */
public interface PhysicalStep
{
   /**
    * Choose how the step will run, before any code is generated.
    *
    * @return the step to generate code for: this step, or one that replaces it
    */
   public PhysicalStep optimize();

   /**
    * Allocate the variables and fields that the step's code uses.
    */
   public void setup( CompilerCache cache);

   /**
    * Emit the code that runs once before the code of the plan.
    *
    * @return the stream
    */
   public ByteCodeOutputStream preamble( CompilerCache cache, ByteCodeOutputStream stream);

   /**
    * Emit the code of the step.
    *
    * @return the stream
    */
   public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream);

   /**
    * Emit the code that runs once after the code of the plan.
    */
   public void cleanUp( CompilerCache cache, ByteCodeOutputStream stream);

   /**
    * Get the most values that the step's code has on the operand stack at
    * once, above what it finds there.
    */
   public short getStackUsage();

   /**
    * Get by how many values the step's code changes the operand stack.
    */
   public short getStackNetUsage();
}
