// Stand-in for the XQuery engine's dynamic context: the runtime that the stand-in's evaluator and generated code use.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.error.XqException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.types.Item;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.Writeable;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.streaming.StreamingQueriable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dynamic context of an evaluation: the focus (context item, position
 * and size) and the values of the variables.  It is the query runtime of
 * the query; options, names, errors and sources come from the static
 * context.
 */
public class DynamicContext
    implements QueryRuntime
{
   private final StaticContext m_static;

   private final Map<QName, List<Item>> m_variables;

   private final Map<String, Node> m_documents;

   private final List<XQueryClassInstance> m_started;

   private final Item m_item;

   private final int m_position;

   private final int m_size;

   /**
    * Create a context.
    *
    * @param staticContext the static context of the query
    * @param variables the values of the variables by name
    * @param item the context item, or null
    * @param position the position of the context item, from 1
    * @param size the number of items the context item is one of
    */
   public DynamicContext( StaticContext staticContext, Map<QName, List<Item>> variables, Item item, int position,
      int size)
   {
      this( staticContext, variables, new HashMap<String, Node>(), new ArrayList<XQueryClassInstance>(), item,
         position, size);
   }

   private DynamicContext( StaticContext staticContext, Map<QName, List<Item>> variables, Map<String, Node> documents,
      List<XQueryClassInstance> started, Item item, int position, int size)
   {
      m_static = staticContext;
      m_variables = variables;
      m_documents = documents;
      m_started = started;
      m_item = item;
      m_position = position;
      m_size = size;
   }

   /**
    * Get a context with the same variables and another focus.
    */
   public DynamicContext focus( Item item, int position, int size)
   {
      return new DynamicContext( m_static, m_variables, m_documents, m_started, item, position, size);
   }

   /**
    * Run generated code for an evaluation: its preamble first when it is
    * the code's first evaluation in this query run.
    */
   public void run( XQueryClassInstance code, OutputSequence output) throws TLException
   {
      if (!m_started.contains( code))
      {
         m_started.add( code);
         code.preamble( this, output);
      }
      code.body( this, output);
   }

   /**
    * End the query run: the clean-up of the generated code that ran, the
    * last started first.
    */
   public void end() throws TLException
   {
      while (!m_started.isEmpty())
      {
         m_started.remove( m_started.size() - 1).cleanUp( this, NullOutputSequence.getInstance());
      }
   }

   /**
    * Get a document by its URI, read once for the whole query.
    */
   public Node getDocument( CharArrayReference uri) throws TLException
   {
      Node document = m_documents.get( uri.toString());

      if (document == null)
      {
         document = load( this, getQueriable( uri));
         m_documents.put( uri.toString(), document);
      }
      return document;
   }

   /**
    * Read the document of a source.
    */
   public static Node load( QueryRuntime runtime, Queriable queriable) throws TLException
   {
      TreeBuilder builder = new TreeBuilder( runtime.getNameTable());

      ((StreamingQueriable) queriable).storeAll( runtime, builder);
      return (Node) builder.getItems().get( 0);
   }

   /**
    * Get the context item.
    *
    * @throws TLException when there is none
    */
   public Item getItem() throws TLException
   {
      if (m_item == null)
      {
         throw new QueryException( "XPDY0002", "The context item is undefined.");
      }
      return m_item;
   }

   /**
    * Get the position of the context item, from 1.
    */
   public int getPosition()
   {
      return m_position;
   }

   /**
    * Get the number of items the context item is one of.
    */
   public int getSize()
   {
      return m_size;
   }

   /**
    * Get the value of a variable.
    *
    * @throws TLException when it has none
    */
   public List<Item> getVariable( QName name) throws TLException
   {
      List<Item> value = m_variables.get( name);

      if (value == null)
      {
         throw new QueryException( "XPDY0002", "The variable $" + name.getLocalName() + " has no value.");
      }
      return value;
   }

   public CharArrayReference getOption( QName name)
   {
      return m_static.getOption( name);
   }

   /**
    * Throw the error.
    */
   public void error( XqException e) throws TLException
   {
      throw e;
   }

   public SystemLog getSystemLog()
   {
      return m_static.getSystemLog();
   }

   public QNameTable getNameTable()
   {
      return m_static.getNameTable();
   }

   public XQueryEngine getXQueryEngine()
   {
      return XQueryEngine.getInstance();
   }

   public Queriable getQueriable( CharArrayReference uri) throws TLException
   {
      return m_static.getQueriable( uri);
   }

   public Writeable getWriteable( CharArrayReference uri) throws TLException
   {
      return m_static.getWriteable( uri);
   }
}
