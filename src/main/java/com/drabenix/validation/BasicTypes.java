// Stand-in for the XQuery engine's built-in schema types: only the members the full-text extension calls.
package com.drabenix.validation;

import com.drabenix.xml.types.TypedValue;

/**
 * The built-in simple types of XML Schema that the atomic values have.
 */
public final class BasicTypes
{
   /** xs:string. */
   public static final SchemaComponent XS_STRING = type( "string");

   /** xs:boolean. */
   public static final SchemaComponent XS_BOOLEAN = type( "boolean");

   /** xs:positiveInteger. */
   public static final SchemaComponent XS_POSITIVE_INTEGER = type( "positiveInteger");

   private static final BasicTypes INSTANCE = new BasicTypes();

   /** The types by the type ids of {@link TypedValue}. */
   private final SchemaComponent[] m_types = new SchemaComponent[TypedValue.TYPE_QNAME + 1];

   private BasicTypes()
   {
      m_types[TypedValue.TYPE_STRING] = XS_STRING;
      m_types[TypedValue.TYPE_BOOLEAN] = XS_BOOLEAN;
      m_types[TypedValue.TYPE_INTEGER] = type( "integer");
      m_types[TypedValue.TYPE_LONG] = type( "long");
      m_types[TypedValue.TYPE_DOUBLE] = type( "double");
      m_types[TypedValue.TYPE_DATE_TIME] = type( "dateTime");
      m_types[TypedValue.TYPE_DATE] = type( "date");
      m_types[TypedValue.TYPE_TIME] = type( "time");
      m_types[TypedValue.TYPE_QNAME] = type( "QName");
   }

   private static SchemaComponent type( String localName)
   {
      return new SchemaComponent( "xs:" + localName);
   }

   /**
    * Get the shared instance.
    */
   public static BasicTypes getInstance()
   {
      return INSTANCE;
   }

   /**
    * Get the type of the values whose {@link TypedValue#getTypeId()} is
    * <code>typeId</code>.
    */
   public SchemaComponent get( int typeId)
   {
      return m_types[typeId];
   }
}
