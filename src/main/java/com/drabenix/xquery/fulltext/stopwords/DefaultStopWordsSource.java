/*
 * Supplies the default stop-word list. When the parent reports a URI, it acts as the parent
 * referenced source; otherwise it reads the resource default-stop-words.xml bundled beside this
 * class. Serialization marks the no-URI case with a single 0xFFFF character, which deserialize
 * recognizes and steps over.
 */
package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.XQueryOptions;
import com.drabenix.xquery.streaming.ResourceStreamDescriptor;
import com.drabenix.xquery.streaming.StreamingQueriable;

public class DefaultStopWordsSource extends ReferencedStopWordsSource {
  /**
   * Registers a factory that builds this source from an inclusive flag and keeps the id it is
   * given.
   */
  public static final int ID = getUniqueId(new StopWordsSourceFactory() {
    public final StopWordsSource create(final boolean isInclusive) {
      return new DefaultStopWordsSource(isInclusive);
    }
  });

  public DefaultStopWordsSource(final boolean isInclusive) {
    super(isInclusive);
  }

  public DefaultStopWordsSource(final boolean isInclusive, final QueryRuntime env) {
    super(isInclusive, env.getOption(XQueryOptions.DEFAULT_STOP_WORDS));
  }

  public final int getUniqueId() {
    return ID;
  }

  public void serialize(final UnsyncStringBuffer stringBuffer) {
    if (isURIInitialized()) {
      super.serialize(stringBuffer);
    } else {
      // The cast yields 0xFFFF, the exact value deserialize tests for.
      stringBuffer.append((char) -1);
    }
  }

  public int deserialize(final String serialized, int offset) {
    // The marker takes one character, so the offset moves one past it; otherwise the parent reads
    // its own data.
    if (serialized.charAt(offset) == 0xffff) {
      ++offset;
    } else {
      offset = super.deserialize(serialized, offset);
    }

    return offset;
  }

  protected Queriable getSource(final QueryRuntime qRuntime) throws TLException {
    if (isURIInitialized()) {
      return super.getSource(qRuntime);
    } else {
      ResourceStreamDescriptor descriptor = new ResourceStreamDescriptor(DefaultStopWordsSource.class, "default-stop-words.xml");
      return new StreamingQueriable(qRuntime, descriptor);
    }
  }
}
