// Stand-in for the XQuery engine's location model: only the members the full-text extension calls.
package com.drabenix.xquery.streaming;

/**
 * Where the matches of an indexed document are in it; the extension only
 * hands it on.
 */
public interface LocationModel
{
}
