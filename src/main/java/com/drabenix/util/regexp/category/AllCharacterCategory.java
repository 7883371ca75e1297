package com.drabenix.util.regexp.category;

/**
 * The category of every character: the wildcard '.'.
 */
public final class AllCharacterCategory
    implements CharacterCategory
{
   private static final AllCharacterCategory INSTANCE = new AllCharacterCategory();

   private AllCharacterCategory()
   {
   }

   /**
    * @return the shared instance
    */
   public static AllCharacterCategory getInstance()
   {
      return INSTANCE;
   }

   /**
    * Every character belongs to this category.
    */
   public boolean contains( char c)
   {
      return true;
   }
}
