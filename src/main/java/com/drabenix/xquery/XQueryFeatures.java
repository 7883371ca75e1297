// Stand-in for the XQuery engine's features that a queriable may support: only the members the full-text extension calls.
package com.drabenix.xquery;

/**
 * What a queriable can do by itself for a query.
 */
public enum XQueryFeatures
{
   /**
    * It delivers the nodes of its items one by one, as an
    * {@link com.drabenix.xquery.io.Iterable}.
    */
   NODE_ITERATION
}
