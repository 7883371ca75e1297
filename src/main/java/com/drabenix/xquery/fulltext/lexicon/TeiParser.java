package com.drabenix.xquery.fulltext.lexicon;

import com.drabenix.error.TLException;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.nlp.TaggedFullTextListener;
import com.drabenix.xquery.fulltext.nlp.tagsets.Brown;
import com.drabenix.xquery.fulltext.nlp.tagsets.BrownTagSet;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * <p>
 * Reads a corpus tagged with the Brown tag set and encoded in TEI, and reports
 * each tagged word, and each sentence end, to the listener. Only two elements
 * matter; their namespace (the TEI one or none) is not checked:
 * </p>
 * <pre>
 * &lt;s&gt;&lt;w type="AT"&gt;The&lt;/w&gt; &lt;w type="NP-TL"&gt;Fulton&lt;/w&gt; ... &lt;c type="pct"&gt;.&lt;/c&gt;&lt;/s&gt;
 * </pre>
 * <p>
 * <code>w</code> holds one word as text, with its Brown tag in the
 * <code>type</code> attribute; <code>s</code> is a sentence, whose end is a
 * sentence break. Everything else (the header, <code>p</code>, <code>c</code>
 * punctuation, other text) is passed over. A tag with a hyphenated part
 * (<code>-TL</code> title, <code>-HL</code> headline, <code>-NC</code> cited,
 * or <code>FW-</code> foreign word) counts as its part before the first
 * hyphen. As in {@link TreebankParser}, words whose tag is not in the tag set
 * are skipped.
 * </p>
 */
public class TeiParser
{
   /** The document to read. */
   private final InputStream m_input;

   /** Receives the words and sentence breaks. */
   private TaggedFullTextListener<Brown> m_listener;

   /**
    * Constructs a parser over a TEI document.
    * @param input The document; {@link #parse()} closes it.
    */
   public TeiParser( InputStream input)
   {
      m_input = input;
   }

   /**
    * Sets the listener that {@link #parse()} reports to.
    * @param listener The listener.
    */
   public void setListener( TaggedFullTextListener<Brown> listener)
   {
      m_listener = listener;
   }

   /**
    * Reads the whole document between a beginDocument and an endDocument
    * call of the listener, then closes the stream.
    * @throws TLException Raised by the listener.
    * @throws IOException The stream cannot be read or is not well-formed XML.
    */
   public void parse()
      throws TLException, IOException
   {
      try {
         XMLStreamReader reader = XMLInputFactory.newFactory().createXMLStreamReader( m_input);
         try {
            read( reader);
         } finally {
            reader.close();
         }
      } catch (XMLStreamException e) {
         throw new IOException( e.getMessage(), e);
      } finally {
         m_input.close();
      }
   }

   /**
    * Reports the words and sentence ends of the document in order.
    */
   private void read( XMLStreamReader reader)
      throws XMLStreamException, TLException
   {
      int wordIndex = 0;
      m_listener.beginDocument( null, null, null);
      while (reader.hasNext()) {
         int event = reader.next();
         if (event == XMLStreamConstants.START_ELEMENT && reader.getLocalName().equals( "w")) {
            String type = reader.getAttributeValue( null, "type");
            // getElementText leaves the reader on the word's end tag.
            String text = reader.getElementText().trim();
            if (type != null && !text.isEmpty()) {
               int hyphen = type.indexOf( '-');
               Brown tag = BrownTagSet.getInstance().valueOf( hyphen > 0 ? type.substring( 0, hyphen) : type);
               if (tag != Brown.UNK) {
                  m_listener.notifyOfWord( wordIndex++, tag, new Word( text));
               }
            }
         } else if (event == XMLStreamConstants.END_ELEMENT && reader.getLocalName().equals( "s")) {
            m_listener.notifyOfSentence();
         }
      }
      m_listener.endDocument();
   }
}
