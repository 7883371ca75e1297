// Stand-in for the XQuery engine's singleton deployment listener: only the members the full-text extension calls.
package com.drabenix.xquery.framework.deployment;

/**
 * A deployment listener whose property values name classes with a shared
 * instance: the object of a property is what the class's public static
 * <code>getInstance()</code> returns.
 */
public abstract class SingletonDeploymentListener extends DeploymentListener
{
   /**
    * Create a listener.
    */
   public SingletonDeploymentListener()
   {
   }

   /**
    * Get the shared instance of a class.
    *
    * @throws IllegalStateException when there is none yet, as when the
    *         class is still being initialized by the code that asked for
    *         the properties
    */
   @Override
   Object newObject( Class<?> type) throws Exception
   {
      Object instance = type.getMethod( "getInstance").invoke( null);

      if (instance == null)
      {
         throw new IllegalStateException( type.getName() + ".getInstance() gave no instance yet");
      }
      return instance;
   }
}
