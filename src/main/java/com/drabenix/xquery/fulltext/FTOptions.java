package com.drabenix.xquery.fulltext;

/**
 * The FTOptions interface provides string short-hands for the names of various full-text
 * language options.
 */
public interface FTOptions
{
  /**
   * Option keywords are compared as exact strings; "any word" and "all word" contain a space.
   */
  public static final String ALL = "all";
  public static final String ANY = "any";
  public static final String PHRASE = "phrase";
  public static final String ANY_WORD = "any word";
  public static final String ALL_WORD = "all word";
  public static final String WORDS = "words";
  public static final String SENTENCES = "sentences";
  public static final String PARAGRAPHS = "paragraphs";
}
