// Stand-in for the XQuery engine: only the members the full-text extension calls.
package com.drabenix.xquery;

import com.drabenix.xquery.framework.deployment.DeploymentListener;
import com.drabenix.xquery.internal.InternalExecutionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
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
