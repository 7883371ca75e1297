// Stand-in for the XQuery engine: only the members the full-text extension calls.
package com.drabenix.xquery;

import com.drabenix.error.TLException;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.XMLSerializer;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSDouble;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.evaluate.DynamicContext;
import com.drabenix.xquery.evaluate.Evaluable;
import com.drabenix.xquery.evaluate.Node;
import com.drabenix.xquery.evaluate.QueryException;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.framework.ExternalVariableFactory;
import com.drabenix.xquery.framework.deployment.DeploymentListener;
import com.drabenix.xquery.internal.InternalExecutionContext;
import com.drabenix.xquery.parser.XQueryParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The engine.  It serves the deployment properties, which register the
 * languages, text models, highlight schemes, search schemes, filter
 * algorithms, quality models and tag sets of the full-text extension; they
 * come from the resource <code>deployment.properties</code> beside this
 * class.
 */
public class XQueryEngine
{
   private static final Properties DEPLOYMENT = loadDeploymentProperties();

   private static final XQueryEngine INSTANCE = new XQueryEngine();

   private final InternalExecutionContext m_context = new InternalExecutionContext();

   private XQueryEngine()
   {
   }

   /**
    * Get the engine.
    */
   public static XQueryEngine getInstance()
   {
      return INSTANCE;
   }

   /**
    * Pass each deployment property whose name starts with the listener's
    * prefix to {@link DeploymentListener#onProperty(String, String)}, with
    * the prefix taken off the name, in the order of the names.
    */
   public static void getDeploymentProperties( DeploymentListener listener)
   {
      String prefix = listener.getPrefix();

      for (String name : new TreeSet<String>( DEPLOYMENT.stringPropertyNames()))
      {
         if (name.startsWith( prefix))
         {
            listener.onProperty( name.substring( prefix.length()), DEPLOYMENT.getProperty( name));
         }
      }
   }

   /**
    * Run a query: the stand-in parses it, compiles its full-text
    * expressions into generated code, and evaluates it.
    *
    * @param output where the items of the result go: atomic values, and
    *        nodes with their content
    * @param query the text of the query
    * @param context the source whose document is the context item, or null
    * @param variables the values of the query's external variables, or null
    * @throws TLException when the query is wrong or fails
    */
   public void xquery( OutputSequence output, String query, Queriable context, Iterator<ExternalVariable> variables)
      throws TLException
   {
      StaticContext staticContext = new StaticContext();
      StaticContext previous = StaticContext.setInstance( staticContext);

      try
      {
         XQueryParser parser = new XQueryParser( staticContext, query);
         com.drabenix.xquery.compile.Sequence body = parser.parse().simplify();
         Map<QName, List<Item>> values = new HashMap<QName, List<Item>>();

         while (variables != null && variables.hasNext())
         {
            ExternalVariable variable = variables.next();

            QName name = staticContext.getNameTable().add( variable.getName());

            values.put( name, variable.getValue().isEmpty() ? List.of()
                              : List.of( cast( variable.getValue(), parser.getVariables().get( name))));
         }
         for (QName name : parser.getVariables().keySet())
         {
            if (!values.containsKey( name))
            {
               throw new QueryException( "XPDY0002", "No value is given to the variable $" + name.getLocalName() + ".");
            }
         }
         Item item = null;

         if (context != null)
         {
            staticContext.addQueriable( context);
            item = DynamicContext.load( staticContext, context);
         }
         DynamicContext dynamicContext = new DynamicContext( staticContext, values, item, 1, 1);

         try
         {
            for (Item result : Evaluable.evaluate( body, dynamicContext))
            {
               Node.store( result, output);
            }
         }
         finally
         {
            dynamicContext.end();
         }
         output.setComplete();
      }
      finally
      {
         StaticContext.setInstance( previous);
      }
   }

   /**
    * Cast a string value to the atomic type that its variable declares,
    * as a value given from outside the query is cast.
    */
   private static TypedValue cast( TypedValue value, SequenceType type) throws TLException
   {
      TypedValue typed = type == null || !(value instanceof XSString) ? value
                         : type.matchesItemType( BaseAtomicType.XS_INTEGER, false) ? new XSInteger()
                         : type.matchesItemType( BaseAtomicType.XS_BOOLEAN, false) ? new XSBoolean()
                         : type.matchesItemType( BaseAtomicType.XS_DOUBLE, false) ? new XSDouble()
                         : value;

      if (typed != value)
      {
         typed.attach( value);
         if (!typed.validate( null))
         {
            throw new QueryException( "XPTY0004", "The value \"" + value + "\" is not of the type " + type + ".");
         }
      }
      return typed;
   }

   /**
    * Run a query and write its result on the standard output: atomic values
    * one a line, nodes as XML.  The arguments are the query, as a file or
    * as <code>-q</code> text, then optionally the file or URI of the
    * context document, and <code>-v name=value</code> for each external
    * variable.  An error of the query is written on the standard error
    * stream with its code, and the process exits with status 1.
    */
   public static void main( String[] args) throws IOException
   {
      String query = null;
      String document = null;
      List<ExternalVariable> variables = new ArrayList<ExternalVariable>();

      for (int i = 0; i < args.length; i++)
      {
         if (args[i].equals( "-q") && i + 1 < args.length)
         {
            query = args[++i];
         }
         else if (args[i].equals( "-v") && i + 1 < args.length && args[i + 1].indexOf( '=') > 0)
         {
            String binding = args[++i];
            int equals = binding.indexOf( '=');

            variables.add( ExternalVariableFactory.create( new QName( null, binding.substring( 0, equals)),
               ImmutableSequenceType.ONE_STRING, new XSString( new CharString( binding.substring( equals + 1))), false));
         }
         else if (query == null)
         {
            query = Files.readString( Paths.get( args[i]));
         }
         else
         {
            document = args[i];
         }
      }
      if (query == null)
      {
         System.err.println( "Arguments: (query-file | -q query) [context-document] [-v name=value]...");
         System.exit( 2);
      }
      DefaultSystemContext system = DefaultSystemContext.getInstance();

      try
      {
         Queriable context = document == null ? null : system.getQueriable( new CharString( document));

         getInstance().xquery( new XMLSerializer( System.out, system.getNameTable()), query, context,
            variables.iterator());
      }
      catch (TLException e)
      {
         System.out.flush();
         System.err.println( e.getMessage());
         System.exit( 1);
      }
   }

   /**
    * Get the context the engine runs queries in.
    */
   public InternalExecutionContext getInternalContext()
   {
      return m_context;
   }

   /**
    * Get the context the engine runs queries in, as an object.
    */
   public Object getExecutionContext()
   {
      return m_context;
   }

   private static Properties loadDeploymentProperties()
   {
      Properties properties = new Properties();

      try (InputStream in = XQueryEngine.class.getResourceAsStream( "deployment.properties"))
      {
         if (in == null)
         {
            throw new IOException( "deployment.properties is missing");
         }
         properties.load( in);
      }
      catch (IOException e)
      {
         throw new UncheckedIOException( e);
      }
      return properties;
   }
}
