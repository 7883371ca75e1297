// Stand-in for the XQuery engine's atomic types: only the members the full-text extension calls.
package com.drabenix.xquery.compile.types;

/**
 * The built-in atomic types.
 */
public final class BaseAtomicType
    extends ItemType
{
   /**
    * The type xs:string.
    */
   public static final BaseAtomicType XS_STRING = new BaseAtomicType( "xs:string");

   /**
    * The type xs:integer.
    */
   public static final BaseAtomicType XS_INTEGER = new BaseAtomicType( "xs:integer");

   /**
    * The type xs:boolean.
    */
   public static final BaseAtomicType XS_BOOLEAN = new BaseAtomicType( "xs:boolean");

   /**
    * The type xs:untypedAtomic, of the values of nodes without a schema type.
    */
   public static final BaseAtomicType XS_UNTYPED_ATOMIC = new BaseAtomicType( "xs:untypedAtomic");

   /**
    * The type xs:double.
    */
   public static final BaseAtomicType XS_DOUBLE = new BaseAtomicType( "xs:double");

   private BaseAtomicType( String name)
   {
      super( name, Item.ITEM, 0);
   }
}
