// Stand-in for the XQuery engine's inherited property set: only the members the full-text extension calls.
package com.drabenix.xml.io;

import java.util.ArrayList;
import java.util.Arrays;

import com.drabenix.util.Strings;

/**
 * The properties that elements inherit from their ancestors: a stack of
 * sets, each pushed by an element at some depth and in force for its
 * descendants.  A set is never changed: {@link #push} and {@link #check}
 * return the set to use from then on.
 */
public class InheritedPropertySet
    extends PropertySet
{
   private final InheritedPropertySet m_parent;

   private final int m_depth;

   /**
    * Create the empty bottom of the stack.
    */
   public InheritedPropertySet()
   {
      this( null, new Property[0], -1);
   }

   private InheritedPropertySet( InheritedPropertySet parent, Property[] properties, int depth)
   {
      super( properties);
      m_parent = parent;
      m_depth = depth;
   }

   /**
    * Get the set in force for an element at a depth: the sets pushed by
    * elements at that depth or deeper, which have ended, are dropped.
    */
   public InheritedPropertySet check( int depth)
   {
      InheritedPropertySet set = this;

      while (set.m_parent != null && set.m_depth >= depth)
      {
         set = set.m_parent;
      }
      return set;
   }

   /**
    * Tell whether a set adds a property to these or gives one a new value.
    */
   public boolean isAugmentedBy( PropertySet set)
   {
      for (Property property : set.m_properties)
      {
         Property inherited = find( property.getName());

         if (inherited == null || !Strings.equals( inherited.getTypedValue(), property.getTypedValue()))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Get the set in force below an element at a depth that adds a set to
    * these: its properties override inherited ones of the same name.
    */
   public InheritedPropertySet push( PropertySet set, int depth)
   {
      ArrayList<Property> properties = new ArrayList<Property>( Arrays.asList( set.m_properties));

      for (Property property : m_properties)
      {
         if (set.find( property.getName()) == null)
         {
            properties.add( property);
         }
      }
      return new InheritedPropertySet( this, properties.toArray( new Property[0]), depth);
   }
}
