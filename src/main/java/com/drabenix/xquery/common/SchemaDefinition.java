// Stand-in for the XQuery engine's schema definitions: only the members the full-text extension calls.
package com.drabenix.xquery.common;

/**
 * The schema types in scope where a compiled expression is set on its base.
 */
public interface SchemaDefinition
{
}
