// Stand-in for the XQuery engine's external variable binding: only the members the full-text extension calls.
package com.drabenix.xquery;

import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.compile.types.SequenceType;

/**
 * A value bound to an external variable of a query.
 */
public interface ExternalVariable
{
   /**
    * Get the name of the variable.
    */
   public QName getName();

   /**
    * Get the type the value is declared with.
    */
   public SequenceType getSequenceType();

   /**
    * Get the value.
    */
   public TypedValue getValue();
}
