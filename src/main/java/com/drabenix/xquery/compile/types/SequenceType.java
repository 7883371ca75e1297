// Stand-in for the XQuery engine's sequence types: only the members the full-text extension calls.
package com.drabenix.xquery.compile.types;

/**
 * The static type of a sequence: an item type and how many items there may
 * be, such as xs:string?, node()* or empty-sequence().
 */
public class SequenceType
{
   private final ItemType m_itemType;

   private final int m_minOccurs;

   private final int m_maxOccurs;

   /**
    * Create a sequence type.
    *
    * @param itemType the type of the items, or null for empty-sequence()
    * @param minOccurs the least number of items, 0 or 1
    * @param maxOccurs the most number of items: 0 for empty-sequence(), 1, or
    *        Integer.MAX_VALUE for no limit
    */
   public SequenceType( ItemType itemType, int minOccurs, int maxOccurs)
   {
      m_itemType = itemType;
      m_minOccurs = minOccurs;
      m_maxOccurs = maxOccurs;
   }

   /**
    * Tell whether the items of this type are of the given item type, as
    * {@link ItemType#matches(ItemType, boolean)} tells; never for
    * empty-sequence().
    */
   public boolean matchesItemType( ItemType type, boolean isPossible)
   {
      return m_itemType != null && m_itemType.matches( type, isPossible);
   }

   /**
    * Tell whether every sequence of this type is a sequence of the given type.
    */
   public boolean matches( SequenceType type)
   {
      return m_minOccurs >= type.m_minOccurs && m_maxOccurs <= type.m_maxOccurs
         && (m_itemType == null || matchesItemType( type.m_itemType, false));
   }

   /**
    * Tell whether the items are untyped atomic values, as the values of
    * nodes without a schema type are.
    */
   public boolean isUntyped()
   {
      return m_itemType == BaseAtomicType.XS_UNTYPED_ATOMIC;
   }

   /**
    * Tell whether this is empty-sequence(), which tells nothing of items.
    */
   public boolean isEmpty()
   {
      return m_maxOccurs == 0;
   }

   /**
    * Get the most specific item type of all the items, or null for
    * empty-sequence().
    */
   public ItemType lowestCommonAncestor()
   {
      return m_itemType;
   }

   /**
    * Get the type of the items that atomizing this sequence gives: nodes
    * give untyped atomic values, atomic values stay as they are.
    */
   public SequenceType atomize()
   {
      return m_itemType != null && (m_itemType.getNodeType() != 0 || m_itemType == Item.ITEM)
             ? new SequenceType( BaseAtomicType.XS_UNTYPED_ATOMIC, m_minOccurs, m_maxOccurs)
             : this;
   }

   /**
    * Get the type in the query syntax, such as "xs:string?".
    */
   @Override
   public String toString()
   {
      if (m_maxOccurs == 0)
      {
         return "empty-sequence()";
      }
      if (m_maxOccurs == 1)
      {
         return m_minOccurs == 0 ? m_itemType + "?" : m_itemType.toString();
      }
      return m_itemType + (m_minOccurs == 0 ? "*" : "+");
   }
}
