/*
 * Wraps a stop-word definition whose words are compiled per full-text language, holding the
 * compiled set and the language it was compiled for. contains and words delegate to the held set,
 * which is the shared empty set until compile or merge replaces it. compile rebuilds only when the
 * comparator's language differs from the recorded one, and merge records the comparator's language
 * while combining the extra set into the held one. CLASS and NEW_INSTANCE describe the static
 * string factory for code generation.
 */
package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.Word;

import java.util.Iterator;

public final class DynamicStopWords implements FTStopWords {
  public static final ClassInfo CLASS = new ClassInfo(DynamicStopWords.class);
  public static final MethodInfo NEW_INSTANCE = new MethodInfo(CLASS, "newInstance", String.class, DynamicStopWords.class);

  private final StopWordsDefinition m_stopWordsDefinition;

  /**
   * Null in a new instance, so the first compile against a language rebuilds the set.
   */
  private FTLanguage m_ftLanguage;
  private FTStopWords m_stopWords;

  public DynamicStopWords(final StopWordsDefinition stopWordsDefinition) {
    m_stopWordsDefinition = stopWordsDefinition;

    m_stopWords = EmptyStopWords.getInstance();
  }

  public DynamicStopWords(final DynamicStopWords original, final FTStopWords stopWords, final FTComparator comparator) {
    m_stopWordsDefinition = original.m_stopWordsDefinition;

    m_stopWords = stopWords;
    m_ftLanguage = comparator.getLanguage();
  }

  public static DynamicStopWords newInstance(final String definition) {
    return new DynamicStopWords(StopWordsDefinition.create(definition));
  }

  public final boolean isDynamic() {
    return true;
  }

  public boolean contains(final FTComparator comparator, final Word word) {
    return m_stopWords.contains(comparator, word);
  }

  public boolean contains(final FTComparator comparator, final CharArrayReference word) {
    return m_stopWords.contains(comparator, word);
  }

  public FTStopWords merge(final FTStopWords stopWords, final FTComparator comparator, final boolean destructive) {
    if (destructive) {
      // Recording the language here makes a later compile with the same language skip rebuilding,
      // so the merged words are kept.
      m_ftLanguage = comparator.getLanguage();
      if (m_stopWords == EmptyStopWords.getInstance()) {
        // The shared empty set takes no destructive merge; a compound of its own takes the words
        // without a copy, which would drop the compiled words of a dynamic set.
        m_stopWords = new CompoundStopWords(new FTStopWords[] {stopWords});
      } else {
        m_stopWords = m_stopWords.merge(stopWords, comparator, destructive);
      }

      return this;
    } else {
      // This instance is left untouched; the new one shares the definition and records the
      // comparator's language.
      return new DynamicStopWords(this, m_stopWords.merge(stopWords, comparator, false), comparator);
    }
  }

  public Iterator words() {
    return m_stopWords.words();
  }

  public FTStopWords copy() {
    // Only the definition is carried over, so compiled and merged words are lost until compile
    // builds them again.
    return new DynamicStopWords(m_stopWordsDefinition);
  }

  public final void compile(final QueryRuntime env, final FTComparator comparator) throws TLException {
    if (m_ftLanguage != comparator.getLanguage()) {
      m_stopWords = m_stopWordsDefinition.compile(env, comparator);
      m_ftLanguage = comparator.getLanguage();
    }
  }
}
