// Stand-in for the XQuery engine's reference sets: only the members the full-text extension calls.
package com.drabenix.xquery.compile;

/**
 * A set of the variable and context references of a scope, passed down the
 * expression tree when references are resolved and inlined.  The stand-in
 * resolves references when it parses, so its sets hold nothing.
 */
public class MetaReferenceSet
{
}
