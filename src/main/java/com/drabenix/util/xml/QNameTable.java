package com.drabenix.util.xml;

import java.util.HashMap;

/**
 * A table of unique {@link QName}s: it gives the same instance for the same
 * namespace and local name, and numbers its names 0, 1, 2... in the order
 * they are first asked for.  Safe for use by several threads.
 */
public class QNameTable
{
   /**
    * The text of a name, as the key of the table.
    */
   private record Key(String namespaceURI, String localName)
   {
   }

   private final HashMap<Key, QName> m_names = new HashMap<Key, QName>();

   /**
    * Create an empty table.
    */
   public QNameTable()
   {
   }

   /**
    * Get the table's name for a namespace and local name, adding it when
    * new.
    *
    * @param namespaceURI the namespace, null or empty for none
    * @param localName the local name
    */
   public synchronized QName get( CharSequence namespaceURI, CharSequence localName)
   {
      Key key = new Key( QName.toNamespace( namespaceURI), localName.toString());
      QName name = m_names.get( key);

      if (name == null)
      {
         name = new QName( key.namespaceURI(), key.localName(), m_names.size());
         m_names.put( key, name);
      }
      return name;
   }

   /**
    * The same as {@link #get(CharSequence, CharSequence)}.
    */
   public QName getName( CharSequence namespaceURI, CharSequence localName)
   {
      return get( namespaceURI, localName);
   }

   /**
    * Get the table's name with the same namespace and local name as a name,
    * which may come from another table or from none.
    */
   public QName add( QName name)
   {
      return get( name.getNamespaceURI(), name.getLocalName());
   }
}
