// Stand-in for the XQuery engine's push interface for XML events: only the members the full-text extension calls.
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;

/**
 * Stand-in for the engine's push interface for XML events.  Nodes arrive in
 * document order with their depth; there are no end events: a node ends when a
 * later event arrives at the same or a lower depth.  An element's namespaces and
 * attributes follow it at depth + 1.  The first int of a node event is the node's
 * number in its document (-1 for a synthetic node); the last boolean marks the
 * final piece of a text-like node, or an element with no content.
 */
public interface OutputSequence
{
   /** Get the table that interns the names of the events. */
   public QNameTable getNameTable();

   /** Begin a document. */
   public void storeDocument( CharArrayReference uri) throws TLException;

   /** Begin a document that has properties. */
   public void storeDocument( CharArrayReference uri, PropertyAccessor properties) throws TLException;

   /** Identify the document of the nodes that follow, when they are not a whole document. */
   public void identify( CharArrayReference uri, PropertyAccessor properties) throws TLException;

   /** Give the identity of the node whose event follows. */
   public void identifyNode( UniqueId id) throws TLException;

   /** End the current document. */
   public void endDocument() throws TLException;

   /** End the whole sequence. */
   public void setComplete() throws TLException;

   /** The XML declaration of a document. */
   public void storeXMLDeclaration( int id, CharArrayReference version, CharArrayReference encoding,
      CharArrayReference standalone, CharArrayReference raw) throws TLException;

   /** The document type declaration of a document. */
   public void storeDocTypeDeclaration( int id, CharArrayReference name, CharArrayReference externalId,
      CharArrayReference content, DocTypeMarkup markup, boolean isFinal) throws TLException;

   /** An element. */
   public void storeElement( int id, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, boolean isLeaf) throws TLException;

   /** An element with its attributes at hand. */
   public void storeElement( int id, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, Attributes attributes, boolean isLeaf) throws TLException;

   /** A namespace declaration of the preceding element. */
   public void storeNamespace( int id, CharArrayReference prefix, CharArrayReference uri, int depth,
      AttributeMarkup markup, boolean isFinal) throws TLException;

   /** An attribute of the preceding element. */
   public void storeAttribute( int id, CharArrayReference prefix, QName name, CharArrayReference value,
      int depth, TypeAnnotation type, AttributeMarkup markup, boolean isFinal) throws TLException;

   /** Text, or a piece of it. */
   public void storeText( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException;

   /** A CDATA section, or a piece of it. */
   public void storeCData( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException;

   /** White space only text. */
   public void storeWhiteSpace( int id, CharArrayReference text, int depth, boolean isFinal)
      throws TLException;

   /** A comment. */
   public void storeComment( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException;

   /** A processing instruction. */
   public void storePI( int id, CharArrayReference target, CharArrayReference data, int depth,
      CharArrayReference raw, boolean isFinal) throws TLException;

   /** Binary content. */
   public void storeBinary( int id, CharArrayReference uri, byte[] data, int offset, int length, int depth,
      boolean isFinal) throws TLException;

   /** An atomic item. */
   public void storeTypedValue( TypedValue value) throws TLException;

   /** A diagnostic about the sequence. */
   public void notify( Priority priority, TLException e) throws TLException;
}
