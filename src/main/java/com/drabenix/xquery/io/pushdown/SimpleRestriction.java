// Stand-in for the XQuery engine's push-down restriction: only the members the full-text extension calls.
package com.drabenix.xquery.io.pushdown;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.operator.Operator;

/**
 * A restriction that a query pushes down into a queriable: the items must
 * compare to a constant value by an operator.
 */
public class SimpleRestriction
{
   /** Descriptor of this class for generated code. */
   public static final ClassInfo CLASS = new ClassInfo( SimpleRestriction.class);

   /** Descriptor of {@link #define(CharArrayReference)} for generated code. */
   public static final MethodInfo DEFINE = new MethodInfo( CLASS, "define", CharArrayReference.class, void.class);

   private final Operator m_operator;

   private CharArrayReference m_value;

   /**
    * Create a restriction by an operator.
    */
   public SimpleRestriction( Operator operator)
   {
      m_operator = operator;
   }

   /**
    * Set the constant value the items must compare to.
    */
   public void define( CharArrayReference value)
   {
      m_value = value;
   }

   /**
    * Tell whether an item compares to the value: true while no value is
    * defined.
    *
    * @param runtime the runtime of the query
    * @param item the value of the item
    */
   public boolean matches( QueryRuntime runtime, TypedValue item) throws TLException
   {
      return m_value == null || m_operator.compare( runtime, item, m_value);
   }
}
