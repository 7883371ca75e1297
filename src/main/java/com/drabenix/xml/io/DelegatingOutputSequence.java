// Stand-in for the XQuery engine's delegating output sequence: only the members the full-text extension calls.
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
 * An output sequence that forwards every event to a target, which can be
 * replaced at any time.
 */
public class DelegatingOutputSequence
    implements OutputSequence
{
   /**
    * This is the one target that every forwarding method reads. It is read again on each call, so
    * after a replacement the later events go to the new target while the earlier ones stay with
    * the old one.
    */
   private OutputSequence m_target;

   /**
    * Create a sequence forwarding to a target, which may be null until
    * {@link #target(OutputSequence)} sets one.
    */
   public DelegatingOutputSequence( OutputSequence target)
   {
      // Nothing checks for null. Every forwarding method dereferences the target, so a target must
      // be set before the first event, or that call throws a NullPointerException.
      m_target = target;
   }

   /**
    * Get the current target.
    */
   public OutputSequence getOutputSequence()
   {
      return m_target;
   }

   /**
    * Replace the target, then tell {@link #onTarget(OutputSequence)}.
    */
   public void target( OutputSequence target)
   {
      // The field is set before onTarget runs, so an override that calls getOutputSequence already
      // sees the new target.
      m_target = target;
      // onTarget runs on every call, even when the same target is set again. The constructor does
      // not call it, so a target given there is never reported to onTarget.
      onTarget( target);
   }

   /**
    * Called whenever {@link #target(OutputSequence)} sets a target; does
    * nothing here.
    */
   protected void onTarget( OutputSequence target)
   {
   }

   public QNameTable getNameTable()
   {
      // The name table belongs to the current target, so it can change after target() is called.
      // QNames are compared by identity only within one table, so names from before a switch may
      // need QNameTable.add to be matched against the new table.
      return m_target.getNameTable();
   }

   public void storeDocument( CharArrayReference uri) throws TLException
   {
      m_target.storeDocument( uri);
   }

   public void storeDocument( CharArrayReference uri, PropertyAccessor properties) throws TLException
   {
      m_target.storeDocument( uri, properties);
   }

   public void identify( CharArrayReference uri, PropertyAccessor properties) throws TLException
   {
      m_target.identify( uri, properties);
   }

   public void identifyNode( UniqueId id) throws TLException
   {
      m_target.identifyNode( id);
   }

   public void endDocument() throws TLException
   {
      // endDocument and setComplete are forwarded separately, in the order the caller uses;
      // nothing here merges or reorders them.
      m_target.endDocument();
   }

   public void setComplete() throws TLException
   {
      m_target.setComplete();
   }

   public void storeXMLDeclaration( int id, CharArrayReference version, CharArrayReference encoding,
      CharArrayReference standalone, CharArrayReference raw) throws TLException
   {
      m_target.storeXMLDeclaration( id, version, encoding, standalone, raw);
   }

   public void storeDocTypeDeclaration( int id, CharArrayReference name, CharArrayReference externalId,
      CharArrayReference content, DocTypeMarkup markup, boolean isFinal) throws TLException
   {
      m_target.storeDocTypeDeclaration( id, name, externalId, content, markup, isFinal);
   }

   public void storeElement( int id, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, boolean isLeaf) throws TLException
   {
      m_target.storeElement( id, prefix, name, depth, annotation, isLeaf);
   }

   public void storeElement( int id, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, Attributes attributes, boolean isLeaf) throws TLException
   {
      // Each storeElement overload forwards to the same overload on the target, so a target that
      // treats the two differently sees exactly the call the caller made.
      m_target.storeElement( id, prefix, name, depth, annotation, attributes, isLeaf);
   }

   public void storeNamespace( int id, CharArrayReference prefix, CharArrayReference uri, int depth,
      AttributeMarkup markup, boolean isFinal) throws TLException
   {
      m_target.storeNamespace( id, prefix, uri, depth, markup, isFinal);
   }

   public void storeAttribute( int id, CharArrayReference prefix, QName name, CharArrayReference value,
      int depth, TypeAnnotation type, AttributeMarkup markup, boolean isFinal) throws TLException
   {
      // Every argument is passed through as it is, including the value reference, so the target
      // reads the caller's characters directly.
      m_target.storeAttribute( id, prefix, name, value, depth, type, markup, isFinal);
   }

   public void storeText( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException
   {
      m_target.storeText( id, text, depth, isFinal);
   }

   public void storeCData( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException
   {
      m_target.storeCData( id, text, depth, isFinal);
   }

   public void storeWhiteSpace( int id, CharArrayReference text, int depth, boolean isFinal)
      throws TLException
   {
      m_target.storeWhiteSpace( id, text, depth, isFinal);
   }

   public void storeComment( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException
   {
      m_target.storeComment( id, text, depth, isFinal);
   }

   public void storePI( int id, CharArrayReference target, CharArrayReference data, int depth,
      CharArrayReference raw, boolean isFinal) throws TLException
   {
      m_target.storePI( id, target, data, depth, raw, isFinal);
   }

   public void storeBinary( int id, CharArrayReference uri, byte[] data, int offset, int length, int depth,
      boolean isFinal) throws TLException
   {
      // The byte range is forwarded as offset and length with no bounds check here; the target
      // must check it against data.
      m_target.storeBinary( id, uri, data, offset, length, depth, isFinal);
   }

   public void storeTypedValue( TypedValue value) throws TLException
   {
      m_target.storeTypedValue( value);
   }

   public void notify( Priority priority, TLException e) throws TLException
   {
      // Errors are only forwarded, not handled here. Whatever the target does with the priority
      // and the exception, including throwing a TLException, reaches the caller unchanged.
      m_target.notify( priority, e);
   }
}
