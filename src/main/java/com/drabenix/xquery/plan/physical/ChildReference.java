// Stand-in for the XQuery engine's reference to the current node of a refinable: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

/**
 * A provider that reads the current node of a {@link Refinable}.
 */
public interface ChildReference
    extends Provider
{
}
