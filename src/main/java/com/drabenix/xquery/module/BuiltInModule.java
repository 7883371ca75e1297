// Stand-in for the XQuery engine's base of built-in modules: only the members the full-text extension calls.
package com.drabenix.xquery.module;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QName;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.XQueryModule;

/**
 * A module of functions written in Java, declared by a descriptor that
 * maps each function of the module's namespace to a static method: an XML
 * document whose elements
 * <code>&lt;function name="..." method="..." arity="1 2" type="..."/&gt;</code>
 * give a function's name, the name of its method, the numbers of arguments
 * it takes and the type of its result; a <code>redirection</code> attribute
 * names the class of a {@link com.drabenix.xquery.module.custom.GeneralRedirection}
 * that chooses the method instead.  A stateful function gets the state
 * that {@link #begin} makes for each call, and {@link #end} lets go of it
 * after the call.
 */
public abstract class BuiltInModule
    implements XQueryModule
{
   private final String m_namespaceURI;

   /** The descriptor's function elements: name, method, arities, type and redirection. */
   private final List<String[]> m_functions = new ArrayList<String[]>();

   /**
    * Create a module, reading its descriptor.
    *
    * @param namespaceURI the namespace of the module's functions
    * @param descriptor the module's descriptor, which is read and closed
    * @throws IllegalStateException when the descriptor is missing or
    *         cannot be read
    */
   protected BuiltInModule( String namespaceURI, InputStream descriptor)
   {
      m_namespaceURI = namespaceURI;
      try (InputStream in = descriptor)
      {
         XMLStreamReader reader = XMLInputFactory.newDefaultFactory().createXMLStreamReader( in);

         while (reader.hasNext())
         {
            if (reader.next() == XMLStreamReader.START_ELEMENT && reader.getLocalName().equals( "function"))
            {
               m_functions.add( new String[] { reader.getAttributeValue( null, "name"),
                  reader.getAttributeValue( null, "method"), " " + reader.getAttributeValue( null, "arity") + " ",
                  reader.getAttributeValue( null, "type"), reader.getAttributeValue( null, "redirection") });
            }
         }
      }
      catch (IOException | XMLStreamException | NullPointerException e)
      {
         throw new IllegalStateException( "The descriptor of the built-in module " + namespaceURI
            + " cannot be read", e);
      }
   }

   /**
    * Get the namespace of the module's functions.
    */
   public String getNamespaceURI()
   {
      return m_namespaceURI;
   }

   /**
    * Get the declaration of a function: the name of its method, the type of
    * its result and the class name of its redirection or null, or null when
    * the module has no function of that name and number of arguments.
    */
   public String[] getFunction( String localName, int arity)
   {
      for (String[] function : m_functions)
      {
         if (function[0].equals( localName) && function[2].contains( " " + arity + " "))
         {
            return new String[] { function[1], function[3], function[4] };
         }
      }
      return null;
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
