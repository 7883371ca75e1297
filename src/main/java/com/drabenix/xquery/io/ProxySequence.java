// Stand-in for the XQuery engine's proxy sequence: only the members the full-text extension calls.
package com.drabenix.xquery.io;

/**
 * An input sequence that gets its items from another sequence, which it
 * hands its calls on to.
 */
public interface ProxySequence
    extends InputSequence
{
}
