/*
 * Turns element and text events into full-text words, using element and text depths to decide
 * where word, sentence and paragraph boundaries fall. When an element holds both text and child
 * elements, its inline children join the surrounding text without a word break. Paragraph elements
 * come from the constructor or from the ftparagraph query option, which initialize parses.
 * Subclasses can ignore content from a given depth with ignoreAt; close clears that once events
 * return to that depth or above.
 */
package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.XQueryOptions;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.ConstructorInfo;
import com.drabenix.xquery.fulltext.FTConsumer;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.metadata.NodeLocation;

public class MixedElementModel extends AbstractFullTextModel
{
  public static final QName PARAGRAPH_BOUNDARIES = XQueryOptions .addOption(
      "http://www.rainingdata.com/TigerLogic/namespaces/tig",
      "ftparagraph");

  /**
   * Depth that bounds the current mixed-content region; text at or above it starts a new word. It
   * is Integer.MAX_VALUE after refresh.
   */
  private int m_elementDepth;
  /**
   * Depth of the latest text that continued the current region, or Integer.MAX_VALUE when there is
   * none.
   */
  private int m_contentDepth;
  private boolean m_isMixedContent;
  private BitVector m_paraElements;
  /**
   * Word count taken just before the last text was assigned, used to tell whether that text added
   * words.
   */
  private int m_lastWordIndex;
  private int m_lastContentDepth;

  private boolean m_doSentenceModeling;
  private boolean m_hasDistinctQuality;
  /**
   * Depth from which content is ignored, or -1 when nothing is ignored.
   */
  private int m_ignoreAtDepth;

  public static final ClassInfo CLASS = new ClassInfo(MixedElementModel.class);

  public static final ConstructorInfo CONSTRUCTOR = new ConstructorInfo(CLASS);

  public MixedElementModel()
  {
    this(null);
  }

  public MixedElementModel(BitVector para_elements)
  {
    m_paraElements = para_elements;
    m_doSentenceModeling = true;
  }

  public void initialize(QueryRuntime engine, FTConsumer consumer)
  {
    super.initialize(engine, consumer);

    this.refresh();

    if (m_paraElements == null)
    {
      CharArrayReference para_option = engine.getOption(PARAGRAPH_BOUNDARIES);

      if (para_option != null)
      {
        m_paraElements = new BitVector();

        QNameTable name_table = engine.getNameTable();

        // Parses names separated by whitespace, each optionally preceded by "{uri}". For example,
        // "{u}p br" yields p in namespace u and br with no namespace. The unique id of each
        // resulting QName is set in m_paraElements.
        for (int length = para_option.length(), i = 0; i < length; ++i)
        {
          char c = para_option.charAt(i);

          if (!CharacterClasses.isWhitespace(c))
          {
            CharArrayReference namespace_uri = null;

            if (c == '{')
            {
              int j = i;

              while (++j < length && para_option.charAt(j) != '}');

              // Skip the opening brace so only the URI is kept
              namespace_uri = para_option.getSubSequence(i + 1, j);

              i = j + 1;

              c = para_option.charAt(i);
            }

            int j = i;

            while (++j < length
                && !CharacterClasses.isWhitespace(para_option.charAt(j)));

            QName element_name = name_table.get(namespace_uri,
                para_option.getSubSequence(i, j));

            m_paraElements.set(element_name.getUniqueId());

            i = j;
          }
        }
      }
    }
  }

  public void refresh()
  {
    m_elementDepth = Integer.MAX_VALUE;
    m_contentDepth = Integer.MAX_VALUE;
    m_lastContentDepth = m_contentDepth;
    m_isMixedContent = false;
    m_ignoreAtDepth = -1;
  }

  public boolean isMoreDataRequired()
  {
    return true;
  }

  /**
   * Trace for a non-paragraph element E at depth d, holding text with words at d+1 and then inline
   * element B at d+1. E sets m_elementDepth to d, and the text sets m_contentDepth to d+1. B
   * matches the content depth, so it starts mixed content, and text inside B adds no word
   * boundary.
   */
  public void storeElement(int id, CharArrayReference prefix, QName name,
      int depth, ElementAnnotation annotation, boolean isLeaf) throws TLException
  {
    this.close(depth);

    // If the last text added no words, the content depth it set is rolled back to the earlier
    // value.
    if (depth == m_contentDepth)
    {
      if (m_lastWordIndex >= 0
          && m_lastWordIndex == m_ftConsumer.getWordCount())
        m_contentDepth = m_lastContentDepth;
      else
        m_lastContentDepth = m_contentDepth;
    }

    if (this.isParagraph(name))
    {
      m_ftConsumer.markParagraphBoundary(m_hasDistinctQuality, getLocationInfo());

      m_hasDistinctQuality = false;
      m_isMixedContent = false;

      m_elementDepth = depth;
    }
    else
    {
      // Mixed content ends with a word boundary when an element appears at or above the bounding
      // depth.
      if (m_isMixedContent)
      {
        if (depth <= m_elementDepth)
        {
          m_elementDepth = depth;

          m_isMixedContent = false;

          m_ftConsumer.markWordBoundary();
        }
      }
      else if (depth == m_contentDepth)
      {
        m_elementDepth = depth - 1;

        m_isMixedContent = true;
      }
      else if (depth < m_contentDepth)
      {
        // An element shallower than the content depth ends a sentence, but only if content was
        // seen and sentence modeling is on.
        if (m_contentDepth != Integer.MAX_VALUE && m_doSentenceModeling)
          m_ftConsumer.markSentenceBoundary();

        m_elementDepth = depth;
        m_contentDepth = Integer.MAX_VALUE;
      }
    }
  }

  public void storeText(int id, CharArrayReference text, int depth,
      boolean isFinal) throws TLException
  {
    this.close(depth);

    // Text at or above the bounding depth starts a new word and makes its parent's depth the new
    // bound; deeper text only records its own depth.
    if (depth <= m_elementDepth)
    {
      m_elementDepth = depth - 1;
      m_ftConsumer.markWordBoundary();
    }
    else
    {
      m_contentDepth = depth;
    }

    m_lastWordIndex = m_ftConsumer.getWordCount();
    this.assign(text, this.getQualityMetric());
  }

  public void storeCData(int id, CharArrayReference text, int depth,
      boolean isFinal) throws TLException
  {
    this.storeText(id, text, depth, isFinal);
  }

  public void endDocument() throws TLException
  {
    // Passing -1 clears any ignore depth before the final word boundary.
    this.close(-1);
    m_ftConsumer.markWordBoundary();
  }

  public void setComplete() throws TLException
  {
    this.close(-1);
    m_ftConsumer.markWordBoundary();
  }

  public void storeBinary(int id, CharArrayReference uri,
      byte[] data, int offset, int length, int depth, boolean isFinal)
      throws TLException
  {
    this.close(depth);
  }

  public void storeTypedValue(TypedValue value) throws TLException
  {
    this.close(0);
  }

  protected final void markHasDistinctQuality()
  {
    m_hasDistinctQuality = true;
  }

  protected final void storeIgnoredElement(int id, CharArrayReference prefix, QName name,
      int depth, ElementAnnotation annotation, boolean isLeaf) throws TLException
  {
    super.storeElement(id, prefix, name, depth, annotation, isLeaf);
  }

  protected final void storeFormattingElement(int id, CharArrayReference prefix,
      QName name, int depth, ElementAnnotation annotation, boolean isLeaf)
  {
    // Do nothing
  }

  protected final BitVector loadParaElements()
  {
    if (m_paraElements == null)
      m_paraElements = new BitVector();

    return m_paraElements;
  }

  public NodeLocation getLocationInfo()
  {
    return null;
  }

  protected FTQualityModel.Type getQualityMetric()
  {
    return FTQualityModel.Type.RAW_TEXT;
  }

  protected final void inhibitSentenceModeling()
  {
    m_doSentenceModeling = false;
  }

  protected boolean isParagraph(QName name)
  {
    return (m_paraElements != null && m_paraElements.test(name
        .getUniqueId()));
  }

  protected void close(int at)
  {
    // Every event reports its depth here first; an event at or above the ignored depth ends the
    // ignored region.
    if (at <= m_ignoreAtDepth) m_ignoreAtDepth = -1;
  }

  protected boolean isIgnoringContent()
  {
    return m_ignoreAtDepth >= 0;
  }

  protected final void ignoreAt(int at)
  {
    m_ignoreAtDepth = at;
  }

  protected final void assign(CharArrayReference content, FTQualityModel.Type type)
      throws TLException
  {
    if (!this.isIgnoringContent()) m_ftConsumer.assign(content, type);
  }

}
