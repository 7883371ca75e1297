/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.drabenix.xquery.fulltext.stopwords;

class CompoundStopWords$1 {
}
