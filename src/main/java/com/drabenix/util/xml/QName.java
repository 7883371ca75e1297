package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;

/**
 * A qualified XML name: a namespace URI and a local name.  Names got from a
 * {@link QNameTable} are unique in that table, so they are compared by
 * identity, and each has a small id unique in its table.  No namespace and
 * the empty namespace are the same.
 */
public class QName
{
   private final CharArrayReference m_namespaceURI;

   private final CharArrayReference m_localName;

   private final int m_uniqueId;

   /**
    * Create a name that belongs to no table; its unique id is -1.
    *
    * @param namespaceURI the namespace, null or empty for none
    * @param localName the local name
    */
   public QName( CharSequence namespaceURI, CharSequence localName)
   {
      this( namespaceURI, localName, -1);
   }

   /**
    * Create a name with the id that a table gives it.
    */
   QName( CharSequence namespaceURI, CharSequence localName, int uniqueId)
   {
      String uri = toNamespace( namespaceURI);

      m_namespaceURI = uri == null ? null : new CharString( uri);
      m_localName = new CharString( localName.toString());
      m_uniqueId = uniqueId;
   }

   /**
    * Get the namespace URI, null when the name is in no namespace.
    */
   public CharArrayReference getNamespaceURI()
   {
      return m_namespaceURI;
   }

   /**
    * Get the local name.
    */
   public CharArrayReference getLocalName()
   {
      return m_localName;
   }

   /**
    * Get the id of this name in its table: names of one table are numbered
    * 0, 1, 2... in the order they were added.
    */
   public int getUniqueId()
   {
      return m_uniqueId;
   }

   /**
    * Tell whether this name has a namespace and local name.
    *
    * @param namespaceURI the namespace, null or empty for none
    * @param localName the local name
    */
   public boolean equals( CharSequence namespaceURI, String localName)
   {
      return m_localName.equals( localName)
         && Strings.equals( m_namespaceURI, toNamespace( namespaceURI));
   }

   /**
    * Get the text of a namespace URI, null for none or the empty one.
    */
   static String toNamespace( CharSequence namespaceURI)
   {
      return namespaceURI == null || namespaceURI.length() == 0 ? null : namespaceURI.toString();
   }
}
