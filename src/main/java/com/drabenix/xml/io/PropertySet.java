// Stand-in for the XQuery engine's property set: only the members the full-text extension calls.
package com.drabenix.xml.io;

import java.util.Iterator;

import com.drabenix.util.ArrayIterator;
import com.drabenix.util.Strings;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;

/**
 * A fixed set of properties.  Names are matched by namespace and local
 * name, so a property is found whatever name table its name comes from.
 */
public class PropertySet
    implements PropertyAccessor
{
   /** The properties, no two with the same name. */
   final Property[] m_properties;

   /**
    * Create a set of one property.
    */
   public PropertySet( Property property)
   {
      this( new Property[] { property});
   }

   PropertySet( Property[] properties)
   {
      m_properties = properties;
   }

   /**
    * Put the value of a property into <code>out</code>, or make it empty
    * when the set has no such property.
    */
   public void getProperty( TypedValue out, QName name)
   {
      Property property = find( name);

      if (property == null || property.getTypedValue().isEmpty())
      {
         out.makeEmpty();
      }
      else
      {
         out.attach( property.getTypedValue());
      }
   }

   public Iterator<PropertyDefinition> getProperties()
   {
      return new ArrayIterator<PropertyDefinition>( m_properties);
   }

   /**
    * Find the property of a name, or null.
    */
   final Property find( QName name)
   {
      for (Property property : m_properties)
      {
         QName key = property.getName();

         if (key == name
             || Strings.equals( key.getLocalName(), name.getLocalName())
                && Strings.equals( key.getNamespaceURI(), name.getNamespaceURI()))
         {
            return property;
         }
      }
      return null;
   }
}
