package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.XQueryOptions;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.fulltext.debug.FTTraceResult;
import com.drabenix.xquery.fulltext.debug.FTTraceSearch;
import com.drabenix.xquery.fulltext.debug.FTTraceWords;
import com.drabenix.xquery.fulltext.operand.FTOperand;

/**
 * The FTContains class provides a base realization of the Full-Text contains functions
 * (word/phrase, phrase/phrase) for immediate use and as a superclass to
 * more optimized contains functions. It assumes that the full-text comparator passed in
 * can fully handle all options, languages, etc.
 */
public class FTContains
implements FTSearch
{
  /**
   * Boolean query option; when it is set, initialize() wraps the search in an FTTraceSearch.
   */
  public static final QName FULL_TEXT_TRACING =
    XQueryOptions.addBooleanOption("http://www.rainingdata.com/TigerLogic/namespaces/tig", "fttrace");
  /**
   * String option; when present, initialize() wraps the search in an FTTraceWords given the
   * option's value.
   */
  public static final QName FULL_TEXT_TRACKING =
    XQueryOptions.addStringOption("http://www.rainingdata.com/TigerLogic/namespaces/tig",
                                  "fttrack");
  /**
   * String option; when present, initialize() wraps the search in an FTTraceResult given the
   * option's value.
   */
  public static final QName FULL_TEXT_RESULT_TRACKING =
    XQueryOptions.addStringOption("http://www.rainingdata.com/TigerLogic/namespaces/tig",
                                  "fttrack-result");

  /** The pool of match tokens for a phrase or set of words. */
  private final FTMatchSet m_ftMatchSet = new FTMatchSet();

  /** The TextBreak object is for use in and across sentence checking. */
  private final TextBreak m_textBreak = new TextBreak();

  /** The search operand. */
  private FTOperand m_ftOperand;

  /** If <code>true</code>, then the FTOperand may throw exclusive matches. */
  private boolean m_checkWordExclusions;

  /** Word found at match site including negative matches. */
  private final Word m_word = new Word();
  int m_index;

  /**
   * Descriptors of this class and its create() factory, so generated code can refer to them; the
   * method name and return type must match create().
   */
  public static final ClassInfo CLASS =
    new ClassInfo(FTContains.class);
  public static final MethodInfo CREATE =
    new MethodInfo(CLASS, "create", FTContains.class);

  // Interface: FTSearch
  ///////////////////
  public FTSearch initialize(QueryRuntime runtime, FTOperand ftOperand)
  throws TLException
  {
    // Each wrapper encloses the previous one, so result tracking is outermost and the plain search
    // is innermost. Callers must use the returned object, not this instance, or the tracing is
    // bypassed.
    FTSearch ftSearch = this;
    m_ftOperand = ftOperand;
    // Cached here and re-read by update(). It decides whether contains() takes the exclusion-aware
    // path.
    m_checkWordExclusions = ftOperand.checkNegativeMatches();

    CharArrayReference tracingMode = runtime.getOption(FULL_TEXT_TRACING);
    if (tracingMode != null) {
      ftSearch = new FTTraceSearch(runtime, ftSearch, tracingMode);
    }

    CharArrayReference words = runtime.getOption(FULL_TEXT_TRACKING);
    if (words != null) {
      ftSearch = new FTTraceWords(runtime, ftSearch, words);
    }

    CharArrayReference traceResult = runtime.getOption(FULL_TEXT_RESULT_TRACKING);
    if (traceResult != null) {
      ftSearch = new FTTraceResult(runtime, ftSearch, traceResult);
    }

    return ftSearch;
  }

  ////////////////
  // Method: contains()
  // Returns: XSBoolean
  // Description: Returns XSBoolean version of
  //     contains(WordIterator, FTMatchSet, TextBreak, FTOperand, Word)
  ////////////////
  public final XSBoolean contains(WordIterator wordIterator) throws TLException
  {
    XSBoolean result;
    Word word = m_word;

    if (word != null) {
      // The exclusion path is required whenever the operand can produce negative matches, because
      // the plain contains() asserts that it never does.
      if (m_checkWordExclusions) {
        result = containsWithExclusions(wordIterator, m_ftMatchSet, m_textBreak,
                                        m_ftOperand, m_word);
      }
      else {
        result = contains(wordIterator, m_ftMatchSet, m_textBreak,
                          m_ftOperand, m_word);
      }
    }
    else {
      result = XSBoolean.FALSE;
    }

    return result;
  }

  ////////////////
  // Method: reset()
  // Returns: void
  // Description: Resets the usage count of the match set.
  ////////////////
  public final void reset()
  {
    // With the usage count back at zero, the next search over empty input returns EMPTY again
    // instead of FALSE.
    m_ftMatchSet.reset();
  }

  public final void bind(QueryRuntime runtime, int sourceRTI, TypedValue target,
                         String debugInformation)
  throws TLException
  {
    m_ftOperand.bind(runtime, sourceRTI, target, debugInformation);
  }

  public final void update()
  {
    m_ftOperand.update();
    // A bound operand, such as a search scheme's, may bring negative matches.
    m_checkWordExclusions = m_ftOperand.checkNegativeMatches();
  }

  ////////////////
  // Method: create()
  // Returns: FTContains - a newly-created FTContains
  // Description: Returns a newly-created FTContains
  ////////////////
  public static FTContains create()
  {
    return new FTContains();
  }

  ////////////////
  // Method: containsWord()
  // Returns: XSBoolean:
  //     true if the word iterator's original transformed value contains the
  //     transformed word according to the comparator
  // Description: Checks the word iterator for a containing word. The iterator
  //     is fully used and a checkpoint is not set.
  ////////////////
  public static XSBoolean containsWord(WordIterator wordIterator,
                                        TypedValue word,
                                        FTComparator comparator)
  throws TLException
  {
    assert wordIterator != null:
           "FTContains::containsWord(): wordIterator is null.";
    assert word != null: "FTContains::containsWord(): word is null.";
    assert comparator != null: "FTContains::containsWord(): ftComparator is null.";

    XSBoolean result;

    // An empty search word gives EMPTY, meaning neither true nor false, and the iterator is never
    // read.
    if (word.isEmpty() || word.length() == 0) {
      result = XSBoolean.EMPTY;
    }
    else {
      result = XSBoolean.FALSE;
      // A fresh break object is used because single-word matching ignores sentence and paragraph
      // boundaries.
      TextBreak textBreak = new TextBreak();
      CharArrayReference currentWord = wordIterator.next(textBreak);
      while (currentWord != null) {
        // The first equal word ends the scan, so words after it are not read.
        if (comparator.equals(word, currentWord)) {
          result = XSBoolean.TRUE;
          break;
        }

        currentWord = wordIterator.next(textBreak);
      }
    }

    return result;
  }

  ////////////////
  // Method: containsPhrase()
  // Returns: XSBoolean:
  //     true if wordIterator contains a consecutive sequence of tokens
  //     that equals according to the comparator the consecutive sequence
  //     of tokens to the iterator phrase.
  // Description: Checks the iterator containing the search phrase for a
  //     a containing word. Note that this method fully uses the iterator
  //     passed for the containing word.
  ////////////////
  public static XSBoolean containsPhrase(WordIterator wordIterator,
                                          WordIterator phraseIterator,
                                          FTComparator comparator,
                                          TextBreak textBreak)
  throws TLException
  {
    assert wordIterator != null:
           "FTContains::containsPhrase(): wordIterator is null.";
    assert phraseIterator != null:
           "FTContains::containsPhrase(): word is null.";
    assert textBreak != null:
           "FTContains::containsPhrase(): textBreak is null.";
    assert comparator != null:
           "FTContains::containsPhrase(): ftComparator is null.";

    XSBoolean result;

    // The phrase side gets its own break object so that its boundaries cannot affect the sentence
    // check made on the text side.
    TextBreak phraseIteratorBreak = new TextBreak();
    // If either the text or the phrase has no words, the result is EMPTY rather than FALSE.
    if (wordIterator.hasNext(textBreak) &&
        phraseIterator.hasNext(phraseIteratorBreak))
    {
      result = XSBoolean.FALSE;
      boolean startingPhrase = true;
      CharArrayReference currentWord = wordIterator.next(textBreak);
      CharArrayReference currentPhraseWord = phraseIterator.next(phraseIteratorBreak);
      while (currentWord != null && currentPhraseWord != null) {
        if (comparator.equals(currentWord, currentPhraseWord)) {
          if (!startingPhrase && textBreak.isStartOfSentence()) {
            // Continuing the match for the phrase would cross a
            // sentence boundary.
            //
            // Reset the phrase iterator and compare the current
            // word against the start of the phrase again.
            phraseIterator.reset();
            currentPhraseWord = phraseIterator.next(phraseIteratorBreak);
            startingPhrase = true;
            continue;
          }
          else {
            currentPhraseWord = phraseIterator.next(phraseIteratorBreak);
            if (currentPhraseWord == null) {
              // The phrase ran out right after a match, so every phrase word matched in
              // consecutive order.
              result = XSBoolean.TRUE;
              break;
            }
            startingPhrase = false;
          }
        }
        else if (!startingPhrase) {  // Restart phrase comparison for next window.
          // Reset the phrase iterator and start the
          // phrase over again.
          phraseIterator.reset();
          currentPhraseWord = phraseIterator.next(phraseIteratorBreak);
          startingPhrase = true;
          continue;
        }

        textBreak.reset(true);  // Reset the text break info for the next word.
        currentWord = wordIterator.next(textBreak);
      }
    }
    else {
      result = XSBoolean.EMPTY;
    }

    return result;
  }

  ///////////////
  // Method: contains()
  // Returns: XSBoolean
  //     TRUE if the test token set set contains a word in the
  //     search token set at the correct position and in the correct order,
  //     taking into account match count satisfaction, etc.
  ////////////////
  public static XSBoolean contains(WordIterator wordIterator,
                                   FTMatchSet ftMatchSet,
                                   TextBreak textBreak,
                                   FTOperand ftOperand,
                                   Word word)
  throws TLException
  {
    assert wordIterator != null: "FTContains::contains(): wordIterator is null.";
    assert ftMatchSet != null: "FTContains::contains(): ftMatchSet is null.";
    assert textBreak != null: "FTContains::contains(): textBreak is null.";
    assert ftOperand != null: "FTContains::contains(): ftOperand is null.";
    assert (!ftOperand.checkNegativeMatches()):
           "FTContains::contains(): this version does not consider exclusions." +
           " Use containsWithNegativeMatches.";
    assert word != null: "FTContains::contains(): word is null.";

    // Reset ftOperand, textBreak values, and iterator values.
    ftOperand.reset(ftMatchSet, null);
    // The operand, break and iterator are all reset before hasNext() so that a reused iterator
    // starts from its first word and no match state from a previous call carries over.
    textBreak.reset(true);
    wordIterator.refresh();

    // If there is no word, then there is no need to continue.
    if (!wordIterator.hasNext(textBreak)) {
      // EMPTY is returned only while the match set has not been used since its last reset; after
      // that, empty input gives FALSE.
      if (ftMatchSet.isInitialUsage()) {
        return XSBoolean.EMPTY;
      }
      else {
        return XSBoolean.FALSE;
      }
    }

    // There is a match token in the word iterator.
    CharArrayReference matchToken = wordIterator.next(textBreak);
    int wordIndex = 0;
    int sentenceIndex = 0;
    int paragraphIndex = 0;

    // Walk through all of the words looking for a positive match.
    // The inner overall loop happens once for each word.
    FTMatchToken bestMatch = null;
    // The count is bumped only after input is known to contain at least one word, so an empty
    // first call still reports EMPTY.
    ftMatchSet.bumpUsageCount();
    while (matchToken != null) {
      word.assume(matchToken);

      // Check if this word is a sentence or paragraph start. If so,
      // then increment the sentence and/or paragraph index.
      // Also reset the textBreak.
      if (textBreak.isStartOfParagraph()) {
        // A paragraph start is also a sentence start, so both indexes advance. Each index counts
        // the boundaries seen so far, starting from 0.
        sentenceIndex++;
        paragraphIndex++;
        // The break is cleared so the same boundary is not counted again for the following words.
        textBreak.reset(true);
      }
      else if (textBreak.isStartOfSentence()) {
        sentenceIndex++;
        textBreak.reset(true);
      }

      // Match this word against the search set.
      bestMatch = ftOperand.matchWord(ftMatchSet, paragraphIndex,
                                      sentenceIndex, wordIndex, word, 0);
      // The first non-null match decides the result, and the remaining words are left unread.
      if (bestMatch != null) {
        break;
      }

      // Get the next word.
      matchToken = wordIterator.next(textBreak);
      // After the loop, wordIndex equals the number of words read, which is one past the last
      // word's index.
      wordIndex++;
    }

    // The final call with a null word lets the operand settle matches still pending at the end of
    // the input, such as counts or windows that end there.
    if (bestMatch == null) {
      // We did not end in a successful match. Post-match by sending in a null word.
      bestMatch = ftOperand.matchWord(ftMatchSet, paragraphIndex, sentenceIndex,
                                      wordIndex, null, 0);
    }

    return XSBoolean.getBoolean(bestMatch != null);
  }

  ///////////////
  // Method: containsWithExclusions()
  // Returns: XSBoolean
  //     TRUE if the test word set contains a word in the
  //     search word set at the correct position and in the correct order,
  //     taking into account match count satisfaction, etc.
  ////////////////
  public static XSBoolean containsWithExclusions(WordIterator wordIterator,
                                                  FTMatchSet ftMatchSet,
                                                  TextBreak textBreak,
                                                  FTOperand ftOperand,
                                                  Word word)
  throws TLException
  {
    assert wordIterator != null: "FTContains::containsWithExclusions(): " +
                                 "wordIterator is null.";
    assert ftMatchSet != null: "FTContains::containsWithExclusions(): ftMatchSet is null.";
    assert textBreak != null: "FTContains::containsWithExclusions(): textBreak is null.";
    assert ftOperand != null: "FTContains::containsWithExclusions(): ftOperand is null.";
    assert word != null: "FTContains::containsWithExclusions(): word is null.";

    // Reset ftOperand, textBreak values, and iterator values.
    ftOperand.reset(ftMatchSet, null);
    textBreak.reset(true);
    wordIterator.refresh();

    // If there is no word, then there is no need to continue.
    if (!wordIterator.hasNext(textBreak)) {
      if (ftMatchSet.isInitialUsage()) {
        return XSBoolean.EMPTY;
      }
      else {
        return XSBoolean.FALSE;
      }
    }

    // There is a match token in the word iterator.
    CharArrayReference matchToken = wordIterator.next(textBreak);
    FTMatchToken bestMatch = null;
    int wordIndex = 0;
    int sentenceIndex = 0;
    int paragraphIndex = 0;
    // The result comes from this flag, not from bestMatch, so a positive match can still be
    // revoked by a later exclusion.
    boolean withinBounds = false;

    // Walk through all of the words looking for a match.
    ftMatchSet.bumpUsageCount();
    while (matchToken != null) {
      word.assume(matchToken);

      // Check if this word is a sentence or paragraph start. If so,
      // then increment the sentence and/or paragraph index.
      // Also check TextBreak.
      // Note: This is also performed in contains().
      if (textBreak.isStartOfParagraph()) {
        sentenceIndex++;
        paragraphIndex++;
        textBreak.reset(true);
      }
      else if (textBreak.isStartOfSentence()) {
        sentenceIndex++;
        textBreak.reset(true);
      }

      // Match this word against the search set.
      bestMatch = ftOperand.matchWord(ftMatchSet, paragraphIndex, sentenceIndex,
                                      wordIndex, word, 0);
      if (bestMatch != null) {
        // After a positive match, all further matches are drained; meeting any exclusion voids the
        // result and stops the scan.
        if (!bestMatch.isAnyWordExclusion()) {
          withinBounds = true;
          bestMatch = ftOperand.subsequentMatch(ftMatchSet);
          while (bestMatch != null && !bestMatch.isAnyWordExclusion()) {
            bestMatch = ftOperand.subsequentMatch(ftMatchSet);
          }
          if (bestMatch != null && bestMatch.isAnyWordExclusion()) {
            withinBounds = false;
            break;
          }
        }
        else {
          // An exclusion on the first match makes the result false immediately.
          withinBounds = false;
          break;
        }
      }

      // Get the next word.
      matchToken = wordIterator.next(textBreak);
      wordIndex++;
    }

    // bestMatch is null here either because no word matched or because draining reached the end,
    // so the end-of-input exclusion check runs in both cases.
    if (bestMatch == null) {
      // We did not end in a successful match. Post-match by sending in a null word.
      bestMatch = ftOperand.matchWord(ftMatchSet, paragraphIndex, sentenceIndex,
                                      wordIndex, null, 0);

      if (bestMatch != null) {
        // This step can only lower the result. A match reported only by the null-word call never
        // turns it true.
        withinBounds = withinBounds && !bestMatch.isAnyWordExclusion();
      }
    }

    return XSBoolean.getBoolean(withinBounds);
  }

  public void release()
  {}
}
