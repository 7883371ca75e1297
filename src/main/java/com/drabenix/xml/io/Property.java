// Stand-in for the XQuery engine's property: only the members the full-text extension calls.
package com.drabenix.xml.io;

import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;

/**
 * A named property and its value.
 */
public class Property
    implements PropertyDefinition
{
   private final QName m_name;

   private final TypedValue m_value;

   /**
    * Create a property; the value is kept, not copied.
    */
   public Property( QName name, TypedValue value)
   {
      m_name = name;
      m_value = value;
   }

   public QName getName()
   {
      return m_name;
   }

   /**
    * Get the value of the property.
    */
   public TypedValue getTypedValue()
   {
      return m_value;
   }
}
