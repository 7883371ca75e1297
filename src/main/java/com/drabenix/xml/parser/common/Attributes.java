// Stand-in for the XQuery engine's parser type: only the members the full-text extension calls.
package com.drabenix.xml.parser.common;

/**
 * The parser's record of the attributes of an element, at hand with the element; nothing here reads it.
 */
public class Attributes
{
}
