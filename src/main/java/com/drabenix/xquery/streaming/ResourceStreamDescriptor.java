// Stand-in for the XQuery engine's classpath resource descriptor: only the members the full-text extension calls.
package com.drabenix.xquery.streaming;

import java.net.URL;

/**
 * Names a resource on the class path, next to a class.
 */
public class ResourceStreamDescriptor
{
   private final Class<?> m_anchor;

   private final String m_resourceName;

   /**
    * Name a resource.
    *
    * @param anchor the class the resource is next to
    * @param resourceName the name of the resource, relative to the class's
    *        package
    */
   public ResourceStreamDescriptor( Class<?> anchor, String resourceName)
   {
      m_anchor = anchor;
      m_resourceName = resourceName;
   }

   /**
    * Get the name of the resource, relative to its class's package.
    */
   public String getResourceName()
   {
      return m_resourceName;
   }

   /**
    * Get the location of the resource, or null when there is no such
    * resource.
    */
   public URL getURL()
   {
      return m_anchor.getResource( m_resourceName);
   }
}
