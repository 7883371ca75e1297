// Stand-in for the XQuery engine's external variable factory: only the members the full-text extension calls.
package com.drabenix.xquery.framework;

import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.ExternalVariable;
import com.drabenix.xquery.compile.types.SequenceType;

/**
 * Makes the bindings of external variables that are passed to a query.
 */
public final class ExternalVariableFactory
{
   private ExternalVariableFactory()
   {
   }

   /**
    * Bind a value to an external variable.
    *
    * @param name the name of the variable
    * @param type the type the variable is declared with
    * @param value the value
    * @param copy true to bind a copy of the value, false to bind the value
    *        itself, which the caller must then leave unchanged
    */
   public static ExternalVariable create( QName name, SequenceType type, TypedValue value, boolean copy)
   {
      return new Binding( name, type, copy ? value.copyValue( true) : value);
   }

   /**
    * A bound external variable.
    */
   private static final class Binding implements ExternalVariable
   {
      private final QName m_name;

      private final SequenceType m_type;

      private final TypedValue m_value;

      Binding( QName name, SequenceType type, TypedValue value)
      {
         m_name = name;
         m_type = type;
         m_value = value;
      }

      public QName getName()
      {
         return m_name;
      }

      public SequenceType getSequenceType()
      {
         return m_type;
      }

      public TypedValue getValue()
      {
         return m_value;
      }
   }
}
