/*
 * Decorator that keeps a chain of match tokens only when their atoms appear in the required word
 * order; its encoding follows the wrapped operand's encoding.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTOperandFactory;

public class FTOrdered
extends FTDecorator
{
   public FTOrdered(FTOperand ftOperand)
   {
      super(ftOperand);
   }

   public final void encode(UnsyncStringBuffer encoding)
   {
      super.encode(encoding);

      FTOperandFactory.encodeFTOrdered(encoding);
   }

   protected FTDecorator newInstance(FTOperand operand)
   {
      return new FTOrdered(operand);
   }

   protected final FTMatchToken implMatch(FTMatchToken first)
   {
      int lastWord=(-1),
          lastAtom=(-1);
      FTMatchToken ftMatchToken=first;

      for(FTMatchToken last=first; last != null; last=last.next())
      {
         int thisWord = last.getWord(),
             thisAtom = last.getAtom();

         // A token whose atom is no greater than the previous one fails only if some earlier token
         // has a smaller atom but a later word, while a rising atom must also have a rising word.
         // For example, atoms 0 then 1 at words 5 and 3 give null.
         if(thisAtom <= lastAtom)
         {
            for(ftMatchToken=first; ftMatchToken != null && ftMatchToken != last; ftMatchToken=ftMatchToken.next())
            {
               int atom = ftMatchToken.getAtom();
               if(atom < thisAtom && ftMatchToken.getWord() > thisWord)
                  break;
            }
            if(ftMatchToken != last)
               return null;
         }
         else if(thisWord <= lastWord)
            return null;

         lastWord = thisWord;
         lastAtom = thisAtom;
      }
      return first;
   }
}
