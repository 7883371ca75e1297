// Stand-in for the XQuery engine's split output sequence: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;

/**
 * An output sequence that stores every event into two outputs, the primary
 * one first.
 */
public class SplitOutputSequence
    implements OutputSequence
{
   /**
    * Every event goes here first, so when this output throws a TLException the secondary never
    * receives that event. This output's name table is also the one that getNameTable reports.
    */
   private OutputSequence m_primary;

   /**
    * Receives each event only after the primary has taken it without throwing.
    */
   private OutputSequence m_secondary;

   /**
    * Create a sequence that stores into two outputs.
    */
   public SplitOutputSequence( OutputSequence primary, OutputSequence secondary)
   {
      // Neither argument is checked for null, yet every forwarding method dereferences both
      // outputs, so both must be set before the first event.
      m_primary = primary;
      m_secondary = secondary;
   }

   /**
    * Get the secondary output.
    */
   public OutputSequence getSecondary()
   {
      // Returns the current secondary, which may be the one that target installed in place of the
      // one given to the constructor.
      return m_secondary;
   }

   /**
    * Replace the outputs; a null output keeps the current one.
    */
   public void target( OutputSequence primary, OutputSequence secondary)
   {
      // A null argument leaves the current output in place, so target cannot clear an output. For
      // example, target(null, x) replaces only the secondary and keeps the primary.
      if (primary != null)
      {
         m_primary = primary;
      }
      if (secondary != null)
      {
         m_secondary = secondary;
      }
   }

   /**
    * Get the name table of the primary output.
    */
   public QNameTable getNameTable()
   {
      // The secondary's name table is never consulted here.
      return m_primary.getNameTable();
   }

   public void storeDocument( CharArrayReference uri) throws TLException
   {
      // If the secondary throws after the primary has already begun the document, the two outputs
      // no longer hold the same events.
      m_primary.storeDocument( uri);
      m_secondary.storeDocument( uri);
   }

   public void storeDocument( CharArrayReference uri, PropertyAccessor properties) throws TLException
   {
      // The same uri and properties references go to both outputs; this class makes no copy.
      m_primary.storeDocument( uri, properties);
      m_secondary.storeDocument( uri, properties);
   }

   public void identify( CharArrayReference uri, PropertyAccessor properties) throws TLException
   {
      // Same order as every other forwarding method: primary, then secondary.
      m_primary.identify( uri, properties);
      m_secondary.identify( uri, properties);
   }

   public void identifyNode( UniqueId id) throws TLException
   {
      // Both outputs receive the identity, so each can attach it to the event that comes next.
      m_primary.identifyNode( id);
      m_secondary.identifyNode( id);
   }

   public void endDocument() throws TLException
   {
      // Ends the document in the primary before the secondary, matching the order in which it was
      // begun.
      m_primary.endDocument();
      m_secondary.endDocument();
   }

   public void setComplete() throws TLException
   {
      // The secondary is marked complete only once the primary's setComplete has returned
      // normally.
      m_primary.setComplete();
      m_secondary.setComplete();
   }

   public void storeXMLDeclaration( int id, CharArrayReference version, CharArrayReference encoding,
      CharArrayReference standalone, CharArrayReference raw) throws TLException
   {
      // The declaration and its raw text reach both outputs with the same id.
      m_primary.storeXMLDeclaration( id, version, encoding, standalone, raw);
      m_secondary.storeXMLDeclaration( id, version, encoding, standalone, raw);
   }

   public void storeDocTypeDeclaration( int id, CharArrayReference name, CharArrayReference externalId,
      CharArrayReference content, DocTypeMarkup markup, boolean isFinal) throws TLException
   {
      // Markup and isFinal are passed on unchanged.
      m_primary.storeDocTypeDeclaration( id, name, externalId, content, markup, isFinal);
      m_secondary.storeDocTypeDeclaration( id, name, externalId, content, markup, isFinal);
   }

   public void storeElement( int id, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, boolean isLeaf) throws TLException
   {
      // Each storeElement overload forwards to the same overload on both outputs, so the
      // attribute-less form never turns into the other.
      m_primary.storeElement( id, prefix, name, depth, annotation, isLeaf);
      m_secondary.storeElement( id, prefix, name, depth, annotation, isLeaf);
   }

   public void storeElement( int id, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, Attributes attributes, boolean isLeaf) throws TLException
   {
      // The same Attributes object reaches both outputs, first the primary and then the secondary.
      m_primary.storeElement( id, prefix, name, depth, annotation, attributes, isLeaf);
      m_secondary.storeElement( id, prefix, name, depth, annotation, attributes, isLeaf);
   }

   public void storeNamespace( int id, CharArrayReference prefix, CharArrayReference uri, int depth,
      AttributeMarkup markup, boolean isFinal) throws TLException
   {
      // Depth passes through unchanged, so both outputs place the namespace under the same
      // element.
      m_primary.storeNamespace( id, prefix, uri, depth, markup, isFinal);
      m_secondary.storeNamespace( id, prefix, uri, depth, markup, isFinal);
   }

   public void storeAttribute( int id, CharArrayReference prefix, QName name, CharArrayReference value,
      int depth, TypeAnnotation type, AttributeMarkup markup, boolean isFinal) throws TLException
   {
      // The type annotation and markup go to both outputs without change.
      m_primary.storeAttribute( id, prefix, name, value, depth, type, markup, isFinal);
      m_secondary.storeAttribute( id, prefix, name, value, depth, type, markup, isFinal);
   }

   public void storeText( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException
   {
      // Each piece of text, flagged by isFinal, is forwarded as it arrives; nothing is collected
      // here.
      m_primary.storeText( id, text, depth, isFinal);
      m_secondary.storeText( id, text, depth, isFinal);
   }

   public void storeCData( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException
   {
      m_primary.storeCData( id, text, depth, isFinal);
      m_secondary.storeCData( id, text, depth, isFinal);
   }

   public void storeWhiteSpace( int id, CharArrayReference text, int depth, boolean isFinal)
      throws TLException
   {
      // White space is kept as its own event in both outputs and not merged into text.
      m_primary.storeWhiteSpace( id, text, depth, isFinal);
      m_secondary.storeWhiteSpace( id, text, depth, isFinal);
   }

   public void storeComment( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException
   {
      m_primary.storeComment( id, text, depth, isFinal);
      m_secondary.storeComment( id, text, depth, isFinal);
   }

   public void storePI( int id, CharArrayReference target, CharArrayReference data, int depth,
      CharArrayReference raw, boolean isFinal) throws TLException
   {
      // The target, data and raw text go to each output as given.
      m_primary.storePI( id, target, data, depth, raw, isFinal);
      m_secondary.storePI( id, target, data, depth, raw, isFinal);
   }

   public void storeBinary( int id, CharArrayReference uri, byte[] data, int offset, int length, int depth,
      boolean isFinal) throws TLException
   {
      // The same array with the same offset and length reaches both outputs, so both read the same
      // bytes.
      m_primary.storeBinary( id, uri, data, offset, length, depth, isFinal);
      m_secondary.storeBinary( id, uri, data, offset, length, depth, isFinal);
   }

   public void storeTypedValue( TypedValue value) throws TLException
   {
      // The value is passed once to each output, first the primary.
      m_primary.storeTypedValue( value);
      m_secondary.storeTypedValue( value);
   }

   public void notify( Priority priority, TLException e) throws TLException
   {
      // If the primary's notify throws, the secondary never receives the notice.
      m_primary.notify( priority, e);
      m_secondary.notify( priority, e);
   }
}
