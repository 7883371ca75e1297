// Stand-in for the XQuery engine's state of a built-in function call: only the members the full-text extension calls.
package com.drabenix.xquery.module.builtin;

import com.drabenix.xquery.QueryRuntime;

/**
 * The state of one call of a stateful built-in function.
 */
public interface CallState
{
   /**
    * Get the runtime of the query that made the call.
    */
   public QueryRuntime getQueryRuntime();

   /**
    * Get the text of the call, for messages.
    */
   public String getExpression();

   /**
    * Let go of what the state holds, after the call.
    */
   public void release();
}
