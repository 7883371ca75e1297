// Stand-in for the XQuery engine's item types: only the members the full-text extension calls.
package com.drabenix.xquery.compile.types;

/**
 * The type of the items of a sequence, such as xs:string, element() or
 * item().  Each type but item() has one parent type, whose items include its
 * own; the types are constants, compared by identity.
 */
public abstract class ItemType
{
   private final String m_name;

   private final ItemType m_parent;

   private final int m_nodeType;

   /**
    * Create a type.
    *
    * @param name the name of the type in the query syntax
    * @param parent the parent type, or null for item()
    * @param nodeType the node kind, see {@link #getNodeType()}
    */
   protected ItemType( String name, ItemType parent, int nodeType)
   {
      m_name = name;
      m_parent = parent;
      m_nodeType = nodeType;
   }

   /**
    * Get the node kind: 1 element, 3 text, 9 document, 17 any node, and 0
    * for a type that is not a node type.
    */
   public int getNodeType()
   {
      return m_nodeType;
   }

   /**
    * Tell whether items of this type are items of the given type.
    *
    * @param type the given type
    * @param isPossible false to ask whether every item of this type is of the
    *        given type; true to ask whether some item of this type may be
    *        of the given type
    */
   public boolean matches( ItemType type, boolean isPossible)
   {
      return isSubtypeOf( type) || (isPossible && type.isSubtypeOf( this));
   }

   /**
    * Get the name of the type in the query syntax.
    */
   @Override
   public String toString()
   {
      return m_name;
   }

   private boolean isSubtypeOf( ItemType type)
   {
      ItemType ancestor = this;

      while (ancestor != null && ancestor != type)
      {
         ancestor = ancestor.m_parent;
      }
      return ancestor != null;
   }
}
