// Stand-in for the XQuery engine's descriptors of java.util: only the members the full-text extension calls.
package com.drabenix.xquery.codegen;

import java.util.ArrayList;
import java.util.List;

/**
 * Descriptors of the java.util classes that generated code uses.
 */
public final class JavaUtil
{
   /**
    * The class java.util.ArrayList.
    */
   public static final ClassInfo ARRAY_LIST = new ClassInfo( ArrayList.class);

   /**
    * The constructor ArrayList().
    */
   public static final ConstructorInfo ARRAY_LIST_CONSTRUCTOR = new ConstructorInfo( ARRAY_LIST);

   /**
    * The interface java.util.List.
    */
   public static final ClassInfo LIST = new ClassInfo( List.class);

   /**
    * The method boolean List.add(Object).
    */
   public static final MethodInfo LIST_ADD = new MethodInfo( LIST, "add", Object.class, boolean.class);

   private JavaUtil()
   {
   }
}
