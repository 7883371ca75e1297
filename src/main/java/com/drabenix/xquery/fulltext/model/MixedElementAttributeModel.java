/*
 * Extends the mixed element model so attribute values go as raw text to a second iterator, which
 * keeps attribute words apart from element content. The three-argument initialize supplies both
 * iterators, and getAttributeWordIterator exposes the attribute one for reading its words.
 */
package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTConsumer;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.io.BaseTextIterator;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;

public class MixedElementAttributeModel extends MixedElementModel
{

  private FTConsumer m_attributeIterator;

  public MixedElementAttributeModel()
  {
  }

  public MixedElementAttributeModel(BitVector para_elements)
  {
    super(para_elements);
  }

  public void storeAttribute(int id, CharArrayReference prefix, QName name,
      CharArrayReference value, int depth, TypeAnnotation annotation,
      AttributeMarkup markup, boolean isFinal) throws TLException
  {
    // Requires the three-argument initialize first, or m_attributeIterator is null. With isFinal,
    // a word boundary follows the value.
    m_attributeIterator.assign(value, FTQualityModel.Type.RAW_TEXT);

    if (isFinal) m_attributeIterator.markWordBoundary();
  }

  public void initialize(QueryRuntime engine, BaseTextIterator content_iterator,
      BaseTextIterator attribute_iterator)
  {
    // The content iterator becomes the superclass consumer, which receives text together with
    // word, sentence and paragraph marks.
    super.initialize(engine, content_iterator);
    m_attributeIterator = attribute_iterator;
  }

  /**
   * The cast only works if the attribute iterator given to initialize is a WordIterator.
   */
  public final WordIterator getAttributeWordIterator()
  {
    return (WordIterator) m_attributeIterator;
  }
}
