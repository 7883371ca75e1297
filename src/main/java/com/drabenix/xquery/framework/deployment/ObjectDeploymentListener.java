// Stand-in for the XQuery engine's object deployment listener: only the members the full-text extension calls.
package com.drabenix.xquery.framework.deployment;

import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.framework.OptionalComponent;

/**
 * A deployment listener whose property values name classes to instantiate:
 * the object of a property is a new instance made with the class's public
 * no-argument constructor; an {@link OptionalComponent} is then initialized
 * with the engine.
 */
public abstract class ObjectDeploymentListener extends DeploymentListener
{
   /**
    * Create a listener.
    */
   public ObjectDeploymentListener()
   {
   }

   @Override
   Object newObject( Class<?> type) throws Exception
   {
      Object object = type.getConstructor().newInstance();

      if (object instanceof OptionalComponent)
      {
         ((OptionalComponent)object).initialize( XQueryEngine.getInstance());
      }
      return object;
   }
}
