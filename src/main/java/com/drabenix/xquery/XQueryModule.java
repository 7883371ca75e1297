// Stand-in for the XQuery engine's module handle: only the members the full-text extension calls.
package com.drabenix.xquery;

/**
 * A module of functions that a query imports by its namespace.
 */
public interface XQueryModule
{
}
