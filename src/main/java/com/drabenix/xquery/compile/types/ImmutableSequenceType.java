// Stand-in for the XQuery engine's shared sequence types: only the members the full-text extension calls.
package com.drabenix.xquery.compile.types;

/**
 * Sequence types shared as constants.
 */
public final class ImmutableSequenceType
    extends SequenceType
{
   /** xs:boolean? */
   public static final ImmutableSequenceType OPTIONAL_BOOLEAN =
      new ImmutableSequenceType( BaseAtomicType.XS_BOOLEAN, 0, 1);

   /** xs:string */
   public static final ImmutableSequenceType ONE_STRING = new ImmutableSequenceType( BaseAtomicType.XS_STRING, 1, 1);

   /** xs:string* */
   public static final ImmutableSequenceType STRING_STAR =
      new ImmutableSequenceType( BaseAtomicType.XS_STRING, 0, Integer.MAX_VALUE);

   /** xs:integer? */
   public static final ImmutableSequenceType OPTIONAL_INTEGER =
      new ImmutableSequenceType( BaseAtomicType.XS_INTEGER, 0, 1);

   /** xs:integer */
   public static final ImmutableSequenceType ONE_INTEGER = new ImmutableSequenceType( BaseAtomicType.XS_INTEGER, 1, 1);

   /** node()* */
   public static final ImmutableSequenceType NODE_STAR = new ImmutableSequenceType( Item.NODE, 0, Integer.MAX_VALUE);

   /** item()* */
   public static final ImmutableSequenceType ITEM_STAR = new ImmutableSequenceType( Item.ITEM, 0, Integer.MAX_VALUE);

   private ImmutableSequenceType( ItemType itemType, int minOccurs, int maxOccurs)
   {
      super( itemType, minOccurs, maxOccurs);
   }
}
