// Stand-in for the XQuery engine's registry of sequence properties: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;

/**
 * The names of the properties that a document or node of an input sequence
 * may have, read through its {@link com.drabenix.xml.io.PropertyAccessor}.
 * Property names are compared by identity, so every one comes from this
 * registry.
 */
public final class InputSequenceProperties
{
   /**
    * The registered names; it must be set before the constants below, which
    * are registered in it.
    */
   private static final QNameTable NAMES = new QNameTable();

   /**
    * The namespace of the engine's own properties.
    */
   private static final String NAMESPACE_URI = "xquery:properties";

   /** The MIME type of a document as it was loaded, such as text/xml (xs:string). */
   public static final QName ORIGINAL_CONTENT_TYPE = register( NAMESPACE_URI, "original-content-type");

   /** The time a document was last changed (xs:dateTime). */
   public static final QName LAST_UPDATE_TIME = register( NAMESPACE_URI, "last-update-time");

   /** A note attached to a document (xs:string). */
   public static final QName ANNOTATION = register( NAMESPACE_URI, "annotation");

   /** The group a document belongs to (xs:string). */
   public static final QName GROUPID = register( NAMESPACE_URI, "group-id");

   private InputSequenceProperties()
   {
   }

   /**
    * Get the property name with this namespace and local name, registering
    * it when new.
    *
    * @param namespaceURI the namespace, null for none
    * @param localName the local name
    */
   public static QName register( String namespaceURI, String localName)
   {
      return NAMES.get( namespaceURI, localName);
   }
}
