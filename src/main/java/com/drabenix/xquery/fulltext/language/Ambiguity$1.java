/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.drabenix.xquery.fulltext.language;

class Ambiguity$1 {
}
