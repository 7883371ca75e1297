// Stand-in for the XQuery engine's deployment listener base: only the members the full-text extension calls.
package com.drabenix.xquery.framework.deployment;

import java.lang.reflect.InvocationTargetException;

/**
 * Receives the deployment properties whose names start with a prefix, from
 * {@link com.drabenix.xquery.XQueryEngine#getDeploymentProperties}.  A
 * property's value names a class; the listener turns it into an object and
 * hands it on with the rest of the property's name.
 */
public abstract class DeploymentListener
{
   /**
    * Package-private: the two kinds of listener are the subclasses.
    */
   DeploymentListener()
   {
   }

   /**
    * Get the prefix of the properties this listener receives.
    */
   public abstract String getPrefix();

   /**
    * Receive a property: make the object of the class it names and pass it
    * to {@link #onProperty(String, Object)}, or report a failure to
    * {@link #onError}.
    *
    * @param name the name of the property without the prefix
    * @param value the fully qualified name of a class
    */
   public void onProperty( String name, String value)
   {
      Object object;

      try
      {
         object = newObject( Class.forName( value.trim()));
      }
      catch (InvocationTargetException e)
      {
         onError( "onProperty", name, e.getCause() instanceof Exception ? (Exception)e.getCause() : e);
         return;
      }
      catch (Exception e)
      {
         onError( "onProperty", name, e);
         return;
      }
      onProperty( name, object);
   }

   /**
    * Receive the object of a property.
    *
    * @param name the name of the property without the prefix
    * @param value the object of the class the property names
    */
   protected abstract void onProperty( String name, Object value);

   /**
    * Report a property whose object could not be made; this writes to the
    * standard error stream.
    *
    * @param method the method that failed
    * @param which the name of the property without the prefix
    * @param e the failure
    */
   protected void onError( String method, String which, Exception e)
   {
      System.err.println( "Deployment property " + getPrefix() + which + " failed in " + method + ": " + e);
   }

   /**
    * Make the object of a class.
    */
   abstract Object newObject( Class<?> type) throws Exception;
}
