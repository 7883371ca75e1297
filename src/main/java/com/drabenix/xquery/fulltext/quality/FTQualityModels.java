/*
 * Keeps a registry of named quality models. A static initializer asks the engine for deployment
 * properties under the "fulltext.quality." prefix and registers each one as a model, and callers
 * look models up by name. register also builds a "|"-separated list of names that enumerate
 * returns. Every method is synchronized on the class.
 */
package com.drabenix.xquery.fulltext.quality;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.framework.deployment.SingletonDeploymentListener;

import java.util.HashMap;
import java.util.Map;

public final class FTQualityModels
{
   private static final Map<CharArrayReference, FTQualityModel> MODELS =
      new HashMap<CharArrayReference, FTQualityModel>();
	/**
	 * Stays null until the first register call, so enumerate returns null when nothing is
	 * registered.
	 */
	private static String ENUMERATED = null;

   static
   {
      XQueryEngine.getDeploymentProperties(new SingletonDeploymentListener()
      {
         @Override public String getPrefix()
         {
            return "fulltext.quality.";
         }

         @Override protected void onProperty(String name, Object property)
         {
            assert name != null && name.length() > 0 : "This deployment property expects a name with which to register.";
            assert property instanceof FTQualityModel : "This deployment property expects a class reference to an " +
               "FTQualityModel.";

            register(name, (FTQualityModel)property);
         }
      });
   }
   
   public static synchronized FTQualityModel getInstance(CharArrayReference name)
   {
      return MODELS.get(name);
   }

   public static synchronized void register(String name, FTQualityModel model)
   {
      // Registering "a" and then "b" makes ENUMERATED "a|b"; registering a name twice replaces its
      // model but adds the name to the list again.
      MODELS.put(new CharString(name), model);

      if (ENUMERATED == null)
      {
         ENUMERATED = name;
      }
      else
      {
         ENUMERATED = ENUMERATED + "|" + name;
      }
   }

   public static synchronized String enumerate()
   {
      return ENUMERATED;
   }
}
