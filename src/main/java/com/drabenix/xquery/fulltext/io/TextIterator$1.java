/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.drabenix.xquery.fulltext.io;

class TextIterator$1 {
}
