// Stand-in for the XQuery engine's base of built-in modules: only the members the full-text extension calls.
package com.drabenix.xquery.module;

import java.io.InputStream;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QName;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.XQueryModule;

/**
 * A module of functions written in Java, declared by a descriptor that
 * maps each function of the module's namespace to a static method.  A
 * stateful function gets the state that {@link #begin} makes for each call,
 * and {@link #end} lets go of it after the call.
 */
public abstract class BuiltInModule
    implements XQueryModule
{
   private final String m_namespaceURI;

   private final InputStream m_descriptor;

   /**
    * Create a module.
    *
    * @param namespaceURI the namespace of the module's functions
    * @param descriptor the module's descriptor, not read yet; null when it
    *        is missing
    */
   protected BuiltInModule( String namespaceURI, InputStream descriptor)
   {
      m_namespaceURI = namespaceURI;
      m_descriptor = descriptor;
   }

   /**
    * Make the state of a call of a stateful function.
    *
    * @param runtime the runtime of the query that calls the function
    * @param lexical the text of the call, for messages
    * @param functionName the name of the function
    */
   public abstract Object begin( QueryRuntime runtime, String lexical, QName functionName) throws TLException;

   /**
    * Let go of the state that {@link #begin} made for a call.
    */
   public abstract void end( Object state) throws TLException;
}
