// Stand-in for the XQuery engine's parser type: only the members the full-text extension calls.
package com.drabenix.xml.parser.markup;

/**
 * The parser's record of the markup of a document type declaration; nothing here reads it.
 */
public class DocTypeMarkup
{
}
