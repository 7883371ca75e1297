// Stand-in for the XQuery engine's external variable step: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;

/**
 * A reference to an external variable of the query.
 */
public interface External
{
   /**
    * Emit the code that pushes the value of the variable, as a TypedValue.
    */
   public void accessTypedValue( CompilerCache cache, ByteCodeOutputStream stream);
}
