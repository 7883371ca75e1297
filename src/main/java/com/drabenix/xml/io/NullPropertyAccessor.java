// Stand-in for the XQuery engine's empty property accessor: only the members the full-text extension calls.
package com.drabenix.xml.io;

import java.util.Iterator;

import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;

/**
 * The shared accessor that has no properties.
 */
public final class NullPropertyAccessor
    implements PropertyAccessor
{
   private static final NullPropertyAccessor INSTANCE = new NullPropertyAccessor();

   private NullPropertyAccessor()
   {
   }

   /**
    * Get the shared instance.
    */
   public static NullPropertyAccessor getInstance()
   {
      return INSTANCE;
   }

   /**
    * Every property is absent: <code>out</code> is made empty.
    */
   public void getProperty( TypedValue out, QName name)
   {
      out.makeEmpty();
   }

   public Iterator<PropertyDefinition> getProperties()
   {
      return NO_PROPERTIES;
   }
}
