// Stand-in for the XQuery engine's push-down field set: only the members the full-text extension calls.
package com.drabenix.xquery.io.pushdown;

/**
 * The fields (node names) of a document that a step of a query reads, which
 * a queriable may be asked to deliver by itself.
 */
public class FieldSet
{
}
