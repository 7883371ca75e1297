package com.drabenix.xquery.fulltext.thesaurus;

/**
 * Expansion trie for thesaurus lookups; currently has no members.
 */
public class FTExpansionTrie
{
}
