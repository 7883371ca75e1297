// Stand-in for the XQuery engine's optional component contract: only the members the full-text extension calls.
package com.drabenix.xquery.framework;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.XQueryEngine;

/**
 * A component that a deployment property adds to the engine.
 */
public interface OptionalComponent
{
   /**
    * Get the name the component is known by.
    */
   public CharArrayReference getName();

   /**
    * Prepare the component for the engine it is added to.
    */
   public void initialize( XQueryEngine engine) throws TLException;
}
