package com.drabenix.xquery.codegen;

import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.plan.physical.Provider;
import com.drabenix.xquery.plan.physical.conversion.ArgumentConverter;

/**
 * A way to pass a query value to a parameter of a Java method that a query
 * calls: the Java class it binds the value to, and the plan step that
 * converts the value.
 */
public interface BindingMethod
{
   /**
    * Get the name of the binding.
    */
   public String getName();

   /**
    * Get the Java class that a value of a type is bound to.
    *
    * @param type the static type of the value
    */
   public Class<?> getBinding( SequenceType type);

   /**
    * Tell whether a value of a type may be bound this way.
    *
    * @param isExternal whether the value is an external parameter
    * @param type the static type of the value
    */
   public boolean isLegal( boolean isExternal, SequenceType type);

   /**
    * Get the converter of a value.
    *
    * @param type the static type of the value
    * @param inner the provider of the value
    * @param preserveOrder whether the order of the items must be kept
    */
   public ArgumentConverter getConverter( SequenceType type, Provider inner, boolean preserveOrder);

   /**
    * Get the converter of a value passed as an argument of a method.
    *
    * @param type the static type of the value
    * @param inner the provider of the value
    * @param preserveOrder whether the order of the items must be kept
    * @param argIndex the position of the argument, from 0
    */
   public ArgumentConverter getConverter( SequenceType type, Provider inner, boolean preserveOrder, int argIndex);
}
