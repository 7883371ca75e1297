// Stand-in for the XQuery engine's semantic concepts: only the members the full-text extension calls.
package com.drabenix.xquery.semantic;

import java.util.HashMap;
import java.util.Map;

/**
 * A kind of semantic information, named by a namespace URI and a local
 * name.  There is one instance per name, so instances are compared with ==.
 */
public final class SemanticInfo
{
   private static final Map<String, SemanticInfo> INSTANCES = new HashMap<String, SemanticInfo>();

   private final String m_namespaceURI;

   private final String m_localName;

   private final String m_description;

   private final Class<?> m_valueType;

   private SemanticInfo( String namespaceURI, String localName, String description, Class<?> valueType)
   {
      m_namespaceURI = namespaceURI;
      m_localName = localName;
      m_description = description;
      m_valueType = valueType;
   }

   /**
    * Get the instance of a name, created by the first call for that name;
    * a later call returns it as it was created.
    *
    * @param namespaceURI the namespace of the name
    * @param localName the local name
    * @param description what the information means
    * @param valueType the type of the value that comes with the information,
    *        or null when there is none
    */
   public static SemanticInfo getInstance( String namespaceURI, String localName, String description,
      Class<?> valueType)
   {
      synchronized (INSTANCES)
      {
         return INSTANCES.computeIfAbsent( '{' + namespaceURI + '}' + localName,
            key -> new SemanticInfo( namespaceURI, localName, description, valueType));
      }
   }

   /**
    * Get the name, its description and the type of its value.
    */
   @Override
   public String toString()
   {
      return '{' + m_namespaceURI + '}' + m_localName + " (" + m_description + ")"
         + (m_valueType != null ? ": " + m_valueType.getName() : "");
   }
}
