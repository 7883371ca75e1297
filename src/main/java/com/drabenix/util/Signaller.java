package com.drabenix.util;

/**
 * A channel through which the engine signals a full-text listener.  The
 * listeners accept one and ignore it, so it declares nothing.
 */
public interface Signaller
{
}
