// Stand-in for the XQuery engine's output sequence base: only the members the full-text extension calls.
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;

/**
 * An output sequence that ignores every event: subclasses override the
 * events they handle and give the name table.
 */
public abstract class AbstractOutputSequence
    implements OutputSequence
{
   /**
    * Receiving a document does nothing here, like every event in this class. A subclass overrides
    * only the events it handles, and the rest are dropped without error.
    */
   public void storeDocument( CharArrayReference uri) throws TLException
   {
   }

   /**
    * This overload does not call the one without properties, nor the reverse. A subclass that
    * wants every stored document must override both, or the other stays a no-op.
    */
   public void storeDocument( CharArrayReference uri, PropertyAccessor properties) throws TLException
   {
   }

   public void identify( CharArrayReference uri, PropertyAccessor properties) throws TLException
   {
   }

   /**
    * Node identities are dropped unless a subclass overrides this, so a subclass that tracks nodes
    * must handle it itself.
    */
   public void identifyNode( UniqueId id) throws TLException
   {
   }

   public void endDocument() throws TLException
   {
   }

   public void setComplete() throws TLException
   {
   }

   public void storeXMLDeclaration( int id, CharArrayReference version, CharArrayReference encoding,
      CharArrayReference standalone, CharArrayReference raw) throws TLException
   {
   }

   public void storeDocTypeDeclaration( int id, CharArrayReference name, CharArrayReference externalId,
      CharArrayReference content, DocTypeMarkup markup, boolean isFinal) throws TLException
   {
   }

   /**
    * The two storeElement overloads differ only by the attributes, and neither calls the other. A
    * subclass that must see every element needs to override both.
    */
   public void storeElement( int id, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, boolean isLeaf) throws TLException
   {
   }

   public void storeElement( int id, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, Attributes attributes, boolean isLeaf) throws TLException
   {
   }

   public void storeNamespace( int id, CharArrayReference prefix, CharArrayReference uri, int depth,
      AttributeMarkup markup, boolean isFinal) throws TLException
   {
   }

   public void storeAttribute( int id, CharArrayReference prefix, QName name, CharArrayReference value,
      int depth, TypeAnnotation type, AttributeMarkup markup, boolean isFinal) throws TLException
   {
   }

   /**
    * Text, CDATA, white space and comments each come through their own method with no shared
    * fallback. Ignoring one kind while handling another only needs an override of the kinds
    * wanted.
    */
   public void storeText( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException
   {
   }

   public void storeCData( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException
   {
   }

   public void storeWhiteSpace( int id, CharArrayReference text, int depth, boolean isFinal)
      throws TLException
   {
   }

   public void storeComment( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException
   {
   }

   public void storePI( int id, CharArrayReference target, CharArrayReference data, int depth,
      CharArrayReference raw, boolean isFinal) throws TLException
   {
   }

   public void storeBinary( int id, CharArrayReference uri, byte[] data, int offset, int length, int depth,
      boolean isFinal) throws TLException
   {
   }

   public void storeTypedValue( TypedValue value) throws TLException
   {
   }

   /**
    * A reported problem of any priority, including ErrorPriority.ERROR, is dropped here and
    * nothing is rethrown. A subclass must override this to see errors at all.
    */
   public void notify( Priority priority, TLException e) throws TLException
   {
   }
}
