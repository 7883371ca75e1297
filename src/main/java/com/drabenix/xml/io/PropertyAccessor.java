// Stand-in for the XQuery engine's property accessor: only the members the full-text extension calls.
package com.drabenix.xml.io;

import java.util.Iterator;

import com.drabenix.error.TLException;
import com.drabenix.util.NullIterator;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;

/**
 * Named properties of a document or node, such as its content type.
 */
public interface PropertyAccessor
{
   /** The definitions of an accessor that has no properties. */
   public static final Iterator<PropertyDefinition> NO_PROPERTIES = NullIterator.getInstance();

   /**
    * Put the value of a property into <code>out</code>, or make
    * <code>out</code> empty when the property is absent.
    */
   public void getProperty( TypedValue out, QName name) throws TLException;

   /**
    * Get the definitions of the properties there are.
    */
   public Iterator<PropertyDefinition> getProperties();
}
