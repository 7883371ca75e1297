package com.drabenix.util.regexp.node;

import java.util.function.IntPredicate;

import com.drabenix.util.regexp.CharacterMatcher;
import com.drabenix.util.regexp.category.CharacterCategory;

/**
 * Any one character of a category.
 */
public class CategoryNode
    extends RegularNode
{
   private final CharacterCategory m_category;

   /**
    * @param category the characters to match
    */
   public CategoryNode( CharacterCategory category)
   {
      m_category = category;
   }

   /**
    * @return 7, a category node
    */
   public int getClassId()
   {
      return 7;
   }

   protected boolean matchOnce( CharacterMatcher matcher, CharSequence text, int pos, IntPredicate next)
   {
      return pos < text.length() && m_category.contains( text.charAt( pos)) && next.test( pos + 1);
   }
}
