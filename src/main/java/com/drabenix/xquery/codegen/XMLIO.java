// Stand-in for the XQuery engine's descriptors of the XML I/O classes: only the members the full-text extension calls.
package com.drabenix.xquery.codegen;

import com.drabenix.xml.io.NullPropertyAccessor;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;

/**
 * Descriptors of the XML I/O classes that generated code uses.
 */
public final class XMLIO
{
   /**
    * The interface PropertyAccessor.
    */
   public static final ClassInfo PROPERTY_ACCESSOR = new ClassInfo( PropertyAccessor.class);

   /**
    * The method static NullPropertyAccessor NullPropertyAccessor.getInstance().
    */
   public static final MethodInfo NULL_PROPERTY_ACCESSOR_GET_INSTANCE =
      new MethodInfo( new ClassInfo( NullPropertyAccessor.class), "getInstance", NullPropertyAccessor.class);

   /**
    * The method void OutputSequence.setComplete().
    */
   public static final MethodInfo SET_COMPLETE =
      new MethodInfo( new ClassInfo( OutputSequence.class), "setComplete", void.class);

   private XMLIO()
   {
   }
}
