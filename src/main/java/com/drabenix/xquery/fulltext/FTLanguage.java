package com.drabenix.xquery.fulltext;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.xquery.fulltext.language.FTTokenizer;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;

import java.util.Iterator;

/**
 * The FTLanguage interface describes a process for tokenization over a series of source,
 * sentence, and paragraph characters. Language instances provide factory methods for
 * producing language-specific tokenizers and stemmers.
 */
public interface FTLanguage
{
  /**
   * Returns the global unique ID of this language.
   */
  public int getGlobalId();

  /**
   * Returns the default 2-letter identifier (e.g. en) for the language supported by this set.
   */
  public CharArrayReference getDefaultIdentifier();

  /**
   * Returns the full language and region string for this language (e.g. English (US)).
   */
  public CharArrayReference getFullName();

  /**
   * Returns the character that marks a word boundary in tokenized text.
   */
  public char getWordMark();

  /**
   * Returns the string that separates words in tokenized text.
   */
  public String getWordSeparator();

  /**
   * Returns the character that marks a sentence boundary in tokenized text.
   */
  public char getSentenceMark();

  /**
   * Returns the string that separates sentences in tokenized text.
   */
  public String getSentenceSeparator();

  /**
   * Returns the character that marks a paragraph boundary in tokenized text.
   */
  public char getParagraphMark();

  /**
   * Returns the string that separates paragraphs in tokenized text.
   */
  public String getParagraphSeparator();

  /**
   * Returns the stemmer used by this language.
   */
  public FTStemmer getStemmer();

  /**
   * Normalizes the given word to reduce accents and other fluff to a canonical form.
   * The word data pointer of the word may be expected to change.
   */
  public CharArrayReference normalize(UnsyncStringBuffer rewriteBuffer,
                                      CharArrayReference word);

  /**
   * Returns <code>true</code> iff this language supports the given feature.
   */
  public boolean isFeatureSupported(QName feature);

  /**
   * Returns <code>true</code> if the given language is compatible with this language.
   */
  public boolean isCompatibleWith(FTLanguage language);

  /**
   * Returns a newly-created, optimized tokenizer.
   */
  public FTTokenizer newTokenizer(TokenizerOptions options, boolean withWildcards);

  /**
   * Returns the collator used by this language.
   */
  public FTCollator getCollator();

  /** Returns an iterator over alternate identifiers for this language. */
  Iterator<String> getAlternateIdentifiers();

  /**
   * Returns true if the specified CharArrayReference is profane and should
   * therefore not be indexed or searchable.
   */
  boolean isProfane(CharArrayReference word);
}
