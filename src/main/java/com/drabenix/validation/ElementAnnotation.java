// Stand-in for the XQuery engine's element annotation: only the members the full-text extension calls.
package com.drabenix.validation;

import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.PropertySet;
import com.drabenix.xml.types.TypedValue;

/**
 * What annotates an element: here the properties it carries.
 */
public class ElementAnnotation
{
   private PropertySet m_propertySet;

   /**
    * Set the properties of the element, or null for none.
    */
   public void setPropertySet( PropertySet propertySet)
   {
      m_propertySet = propertySet;
   }

   /**
    * Get the properties of the element, or null.
    */
   public PropertySet getPropertySet()
   {
      return m_propertySet;
   }

   /**
    * Put the value of a property into <code>out</code>, or make it empty
    * when the element has no such property.
    */
   public void getProperty( TypedValue out, QName name)
   {
      if (m_propertySet == null)
      {
         out.makeEmpty();
      }
      else
      {
         m_propertySet.getProperty( out, name);
      }
   }
}
