package com.drabenix.xquery.fulltext;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.regexp.CharacterMatcher;
import com.drabenix.xquery.fulltext.collation.DefaultCollator;
import com.drabenix.xquery.fulltext.common.Trie;
import com.drabenix.xquery.fulltext.language.English;

/**
 * The FTComparator interface models full-text phrase and word comparison so that
 * helper classes can employ various linguistic techniques to perform text comparison.
 * It defines methods for obtaining the options in effect, collation, linguistic
 * features, and comparison.
 */
public interface FTComparator extends CharacterMatcher
{
  /**
   * The default comparator.
   */
  FTComparator DEFAULT =
    new AbstractFTComparator.CaseInsensitiveFTComparatorDiacriticsInsensitive(-1,
      new DefaultCollator(English.getInstance()));

  /**
   * Returns true if this comparator is dynamic (i.e. was not created for a pre-defined
   * language and/or option set.)
   */
  boolean isDynamic();

  /**
   * Returns the unique ID of this comparator.
   */
  int getUniqueId();

  /**
   * Returns the identifier of this comparator.
   */
  String getIdentifier();

  /**
   * Returns true iff the given object refers to the same comparator.
   */
  boolean equals(FTComparator ftComparator);

  /**
   * Returns true iff the two words are equal according to any options in effect.
   */
  boolean equals(Word word1, Word word2);

  /**
   * Returns true iff the two references are equal according to any options in
   * effect.
   */
  boolean equals(CharArrayReference text, CharArrayReference pattern);

  /**
   * Returns true iff the two characters are equal according to any options in effect.
   */
  boolean equals(char a, char b);

  /**
   * Returns true iff the given word matches the given trie state according to
   * any options in effect.
   */
  boolean matches(Trie trie, Word word, Trie.State state);

  /**
   * Returns true iff the given text starts with the given character sequence
   * according to the options in effect.
   */
  boolean startsWith(CharArrayReference text, CharArrayReference pattern);

  /**
   * Returns true iff the given text ends with the given character sequence
   * according to the options in effect.
   */
  boolean endsWith(CharArrayReference text, CharArrayReference pattern);

  /**
   * Searches the text for the pattern starting at the given offset.
   */
  int contains(CharArrayReference text, CharArrayReference pattern, int offset);

  /**
   * Returns the collator used by this comparator.
   */
  FTCollator getCollator();

  /**
   * Returns the language that this comparator is defined for.
   */
  FTLanguage getLanguage();

  /**
   * Returns the stemmer used by this comparator.
   */
  FTStemmer getStemmer();

  /**
   * Normalizes the given word for use with the comparator.
   */
  void normalize(Word word);

  /**
   * Normalizes the given character for use with this comparator.
   */
  char normalize(char ch);

  /**
   * Returns a new comparator based on this comparator that includes
   * the given option arguments.
   */
  FTComparator forCustomComparison(boolean withStemming, boolean withWildcards);

  /**
   * Returns the case option currently in effect (lowercase, uppercase, or insensitive).
   */
  int getCaseOption();

  /**
   * Returns the diacritics option currently in effect (sensitve or insensitive).
   */
  int getDiacriticsOption();

  /**
   * Returns true if wildcard matches are being considered.
   */
  boolean isWithWildcards();

  /**
   * Returns true if stemmed matches are being considered.
   */
  boolean isWithStemming();
}
