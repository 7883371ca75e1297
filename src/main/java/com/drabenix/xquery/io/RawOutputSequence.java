// Stand-in for the XQuery engine's raw output sequence: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import com.drabenix.xml.io.OutputSequence;

/**
 * An output that takes items in the form the engine keeps them in, the
 * events as they were stored, without converting them.
 */
public interface RawOutputSequence
    extends OutputSequence
{
}
