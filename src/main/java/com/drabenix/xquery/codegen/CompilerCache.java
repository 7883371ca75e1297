// Stand-in for the XQuery engine's code-generation state: only the members the full-text extension calls.
package com.drabenix.xquery.codegen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Label;

import com.drabenix.xquery.plan.physical.PhysicalStep;

/**
 * The state of the generation of one query class: its local variables,
 * its static fields, the steps whose preamble it runs, its branch labels
 * and its object constants.
 */
public class CompilerCache
{
   private final String m_className;

   private final List<VarReference> m_variables = new ArrayList<VarReference>();

   private int m_nextIndex = XQueryClassInstance.FIRST_FREE_INDEX;

   private final Map<String, FieldReference> m_fields = new LinkedHashMap<String, FieldReference>();

   private final Set<PhysicalStep> m_initializers = new LinkedHashSet<PhysicalStep>();

   private final List<Label> m_labels = new ArrayList<Label>();

   private final List<Object> m_constants = new ArrayList<Object>();

   /**
    * Start the generation of a class.
    *
    * @param className the internal name of the class
    */
   CompilerCache( String className)
   {
      m_className = className;
   }

   /**
    * Get a static field of the generated class, declaring it on first use.
    *
    * @param modifiers the access flags of the field
    * @param name the name of the field
    * @param type the type of the field
    * @param initializer the code that sets the field up before the query runs
    *        and tears it down after it
    * @return the field
    */
   public FieldReference getField( int modifiers, String name, ClassInfo type, FieldReference.Initializer initializer)
   {
      return m_fields.computeIfAbsent( name, key -> new FieldReference( m_className, key, type, modifiers, initializer));
   }

   /**
    * Register a step whose preamble must run before the code of the plan.
    *
    * @param step the step
    */
   public void addInitializer( PhysicalStep step)
   {
      m_initializers.add( step);
   }

   /**
    * Push the query runtime.
    *
    * @param stream where the code goes
    */
   public void pushQueryRuntime( ByteCodeOutputStream stream)
   {
      stream.load( XQueryClassInstance.DYNAMIC_INDEX);
   }

   /**
    * Get the internal name of the generated class.
    */
   String getClassName()
   {
      return m_className;
   }

   /**
    * Allocate a new variable, a field of the generated instance.
    */
   VarReference allocate( ClassInfo type)
   {
      VarReference variable = new VarReference( m_className, m_nextIndex, type);

      m_nextIndex += variable.getType().getSize();
      m_variables.add( variable);
      return variable;
   }

   /**
    * Get the local variables allocated so far.
    */
   List<VarReference> getVariables()
   {
      return m_variables;
   }

   /**
    * Get the static fields of the generated class.
    */
   Collection<FieldReference> getFields()
   {
      return m_fields.values();
   }

   /**
    * Get the steps registered for their preamble, in order.
    */
   Set<PhysicalStep> getInitializers()
   {
      return m_initializers;
   }

   /**
    * Create a new branch label.
    *
    * @return the index of the label
    */
   int newLabel()
   {
      m_labels.add( new Label());
      return m_labels.size() - 1;
   }

   /**
    * Replace the branch labels with new ones, to write the code once more.
    */
   void renewLabels()
   {
      m_labels.replaceAll( label -> new Label());
   }

   /**
    * Get a branch label by its index.
    */
   Label getLabel( int index)
   {
      return m_labels.get( index);
   }

   /**
    * Add an object constant of the generated code.
    *
    * @return its index in the constants of the generated instance
    */
   int addConstant( Object value)
   {
      m_constants.add( value);
      return m_constants.size() - 1;
   }

   /**
    * Get the object constants of the generated code.
    */
   Object[] getConstants()
   {
      return m_constants.toArray();
   }
}
