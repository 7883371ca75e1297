// Stand-in for the XQuery engine's parser type: only the members the full-text extension calls.
package com.drabenix.xml.parser.markup;

/**
 * The parser's record of how an attribute value was written in the source; nothing here reads it.
 */
public class AttributeMarkup
{
}
