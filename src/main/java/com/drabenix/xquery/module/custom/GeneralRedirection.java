// Stand-in for the XQuery engine's function redirection: only the members the full-text extension calls.
package com.drabenix.xquery.module.custom;

import com.drabenix.xquery.XQueryModule;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.compile.types.SequenceType;

/**
 * A function that the engine calls on a module method with the query's
 * arguments, the method's output and input coming from the redirection of
 * the calling operator.
 */
public abstract class GeneralRedirection
{
   private final MethodInfo m_defaultMethod;

   /**
    * Create a redirection.
    *
    * @param defaultMethod the method called when no other fits the
    *        arguments
    */
   protected GeneralRedirection( MethodInfo defaultMethod)
   {
      m_defaultMethod = defaultMethod;
   }

   /**
    * Get the module whose method is called.
    */
   protected abstract XQueryModule getAssociatedModule();

   /**
    * Tell whether each call has its own state, made by the module's
    * {@link com.drabenix.xquery.module.BuiltInModule#begin}.
    */
   public abstract boolean isStateful();

   /**
    * Get the method to call for arguments of these types: the default
    * method.
    */
   protected MethodInfo getMethod( SequenceType[] argumentTypes)
   {
      return m_defaultMethod;
   }

   /**
    * Get the module method that the engine calls for arguments of these
    * types, as it asks the redirection with {@link #getMethod}.
    */
   public final MethodInfo getCalledMethod( SequenceType[] argumentTypes)
   {
      return getMethod( argumentTypes);
   }

   /**
    * Get the module whose method the engine calls, as it asks the
    * redirection with {@link #getAssociatedModule}.
    */
   public final XQueryModule getModule()
   {
      return getAssociatedModule();
   }
}
