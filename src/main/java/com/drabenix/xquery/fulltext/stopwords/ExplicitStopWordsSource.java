/*
 * Holds a stop-word list given directly as words. It serializes as a count character followed by
 * each word, each prefixed with its length character. Iteration returns the list as it stands,
 * whatever the runtime and language.
 */
package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTLanguage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExplicitStopWordsSource extends StopWordsSource {
  public static final int ID = getUniqueId(new StopWordsSourceFactory() {
    public final StopWordsSource create(final boolean isInclusive) {
      return new ExplicitStopWordsSource(isInclusive);
    }
  });

  private final List<CharArrayReference> m_words;

  public ExplicitStopWordsSource(final boolean isInclusive) {
    this(isInclusive, new ArrayList<CharArrayReference>());
  }

  public ExplicitStopWordsSource(final boolean isInclusive, final List<CharArrayReference> words) {
    super(isInclusive);

    m_words = words;
  }

  public final int getUniqueId() {
    return ID;
  }

  public final void serialize(final UnsyncStringBuffer stringBuffer) {
    // The count and each length fit in one char, so they must stay below 0xFFFF; e.g. the words a
    // and to serialize as 2, 1, 'a', 2, 't', 'o'.
    assert m_words.size() < 0xffff;
    stringBuffer.append((char) m_words.size());

    for (CharArrayReference word : m_words) {
      assert word.length() < 0xffff;
      stringBuffer.append((char) word.length());

      stringBuffer.append(word);
    }
  }

  public final int deserialize(final String serialized, int offset) {
    // Deserializing replaces the current contents rather than adding to them.
    m_words.clear();

    // Each pass moves offset onto a length character, reads the word after it, and leaves offset
    // on that word's last character; the final ++offset points just past the entry, or past the
    // count when it is 0.
    for (char len = serialized.charAt(offset); len > 0; --len) {
      ++offset;

      char wordLen = serialized.charAt(offset);
      m_words.add(new CharString(serialized, offset + 1, wordLen));
      offset += wordLen;
    }

    return ++offset;
  }

  public final Iterator<CharArrayReference> iterator(final QueryRuntime env, final FTLanguage ftLanguage) {
    return m_words.iterator();
  }

  public final void add(final CharArrayReference stopWord) {
    m_words.add(stopWord.copy(true));
  }
}
