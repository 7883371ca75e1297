// Stand-in for the XQuery engine's property definition: only the members the full-text extension calls.
package com.drabenix.xml.io;

import com.drabenix.util.xml.QName;

/**
 * A property that a {@link PropertyAccessor} defines.
 */
public interface PropertyDefinition
{
   /** Get the name of the property. */
   public QName getName();
}
