// Stand-in for the XQuery engine's push-down restriction: only the members the full-text extension calls.
package com.drabenix.xquery.io.pushdown;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;

/**
 * A restriction that a query pushes down into a queriable: the items must
 * compare to a constant value.
 */
public class SimpleRestriction
{
   /** Descriptor of this class for generated code. */
   public static final ClassInfo CLASS = new ClassInfo( SimpleRestriction.class);

   /** Descriptor of {@link #define(CharArrayReference)} for generated code. */
   public static final MethodInfo DEFINE = new MethodInfo( CLASS, "define", CharArrayReference.class, void.class);

   private CharArrayReference m_value;

   /**
    * Set the constant value the items must compare to.
    */
   public void define( CharArrayReference value)
   {
      m_value = value;
   }
}
