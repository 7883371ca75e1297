package com.drabenix.xquery.fulltext.thesaurus;

import com.drabenix.util.CharString;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.language.FTLanguages;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * <p>
 * Reads a table-based thesaurus document into a {@link BasicThesaurus}. The
 * document has no namespace and this shape:
 * </p>
 * <pre>
 * &lt;thesaurus targetNamespace="xquery:fulltext:thesaurus:a:b" xml:lang="en"&gt;
 *    &lt;entry term="original term"&gt;
 *       &lt;alternate&gt;first alternate term&lt;/alternate&gt;
 *       &lt;alternate&gt;second alternate term&lt;/alternate&gt;
 *    &lt;/entry&gt;
 *    ...
 * &lt;/thesaurus&gt;
 * </pre>
 * <p>
 * <code>targetNamespace</code> is required and names the thesaurus.
 * <code>xml:lang</code> is optional and picks the language used to tokenize
 * and stem the terms (English when absent). Each <code>entry</code> maps its
 * <code>term</code> to the text of each of its <code>alternate</code>
 * children; a term may have several words, and so may an alternate.
 * </p>
 */
public class ThesaurusParser
{
   /** The document to read. */
   private final InputStream m_input;

   /** The thesaurus read by {@link #parse()}. */
   private BasicThesaurus m_thesaurus;

   /**
    * Constructs a parser over a thesaurus document.
    * @param input The document; {@link #parse()} closes it.
    */
   public ThesaurusParser( InputStream input)
   {
      m_input = input;
   }

   /**
    * Reads the whole document, then closes the stream.
    * @throws IOException The stream cannot be read, is not well-formed XML or
    * is not in the format described above.
    */
   public void parse()
      throws IOException
   {
      try {
         XMLInputFactory factory = XMLInputFactory.newFactory();
         factory.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
         factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
         XMLStreamReader reader = factory.createXMLStreamReader( m_input);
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
    * Returns the thesaurus read by {@link #parse()}.
    * @return The thesaurus, or <code>null</code> before parse has run.
    */
   public BasicThesaurus getThesaurus()
   {
      return m_thesaurus;
   }

   /**
    * Walks the elements of the document and feeds the thesaurus.
    */
   private void read( XMLStreamReader reader)
      throws XMLStreamException, IOException
   {
      reader.nextTag();
      if (!reader.getLocalName().equals( "thesaurus")) {
         throw error( reader, "root element must be thesaurus");
      }
      m_thesaurus = new BasicThesaurus( new CharString( required( reader, "targetNamespace")),
         language( reader.getAttributeValue( XMLConstants.XML_NS_URI, "lang")));

      // Between entries: a start tag opens an entry, an end tag closes the thesaurus.
      while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
         if (!reader.getLocalName().equals( "entry")) {
            throw error( reader, "entry expected");
         }
         m_thesaurus.beginMapping( new CharString( required( reader, "term")));
         while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
            if (!reader.getLocalName().equals( "alternate")) {
               throw error( reader, "alternate expected");
            }
            // getElementText leaves the reader on the alternate's end tag.
            m_thesaurus.map( new CharString( reader.getElementText()));
         }
         m_thesaurus.endMapping();
      }
   }

   /**
    * Returns the language named by an xml:lang value: English when there is none.
    */
   private static FTLanguage language( String identifier)
      throws IOException
   {
      if (identifier == null) {
         return English.getInstance();
      }
      FTLanguage language = FTLanguages.getLanguage( identifier);
      if (language == null) {
         throw new IOException( "unsupported thesaurus language: " + identifier);
      }
      return language;
   }

   /**
    * Returns the value of a required attribute of the current element.
    */
   private static String required( XMLStreamReader reader, String name)
      throws IOException
   {
      String value = reader.getAttributeValue( null, name);
      if (value == null) {
         throw error( reader, "attribute " + name + " missing on " + reader.getLocalName());
      }
      return value;
   }

   /**
    * Builds a format error that tells where in the document it occurs.
    */
   private static IOException error( XMLStreamReader reader, String message)
   {
      return new IOException( "thesaurus line " + reader.getLocation().getLineNumber() + ": " + message);
   }
}
