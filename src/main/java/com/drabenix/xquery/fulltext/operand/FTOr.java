/*
 * Disjunction over an array of operands inherited from FTAggregate. matchWord tries the operands
 * in array order and returns the first token produced. It also remembers the word's position and
 * value, so subsequentMatch can first drain further matches from that operand and then try the
 * remaining operands on the same word. m_matchIndex ties the two together and also chooses which
 * operand answers getMatchingAtomCount. Atom counts and ids treat the operands' atoms as one
 * sequence in array order.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;

public class FTOr
extends FTAggregate
{
   /**
    * One past the index of the operand that produced the latest match; 0 after reset, in which
    * case subsequentMatch returns null and getMatchingAtomCount returns 0.
    */
   private int    m_matchIndex;
   private Word   m_word;
   private int    m_wordIndex,
                  m_sentenceIndex,
                  m_paragraphIndex,
                  m_refinement;

   public FTOr(int size)
   {
      super(size);
   }

   public FTOr(FTOperand[] operands)
   {
      super(operands);
   }

   public void reset(FTMatchSet ftMatchSet, FTHighlighter ftHighlighter)
   {
      super.reset(ftMatchSet, ftHighlighter);

      m_matchIndex = 0;
      m_word = null;
   }

   public final FTMatchToken matchWord(FTMatchSet ftMatchSet,
                                       int paragraph,
                                       int sentence,
                                       int word,
                                       Word value,
                                       int refinement)
   {
      FTMatchToken ftMatchToken = null;

      // Trace with three operands where only the second matches: the index starts at 1 and operand
      // 0 fails. The loop then calls operand 1, and its update step raises the index to 2 before
      // the null test ends the loop, so the index stays one past the matching operand.
      m_matchIndex = 1;
      this.m_paragraphIndex = paragraph;
      this.m_sentenceIndex = sentence;
      this.m_wordIndex = word;
      this.m_word = value;
      this.m_refinement = refinement;
      if(m_operands.length > 0)
      {
         ftMatchToken = m_operands[0].matchWord(ftMatchSet, paragraph, sentence, word, value, refinement);
      }

      for(; ftMatchToken == null && m_matchIndex < m_operands.length; m_matchIndex++)
      {
         ftMatchToken = m_operands[m_matchIndex].matchWord(ftMatchSet, paragraph, sentence, word, value, refinement);
      }

      return ftMatchToken;
   }

   public final FTMatchToken subsequentMatch(FTMatchSet ftMatchSet)
   {
      FTMatchToken ftMatchToken = null;

      // Once the current operand runs out, the loop tries the next operands with the stored
      // position; if none match, the index ends at the operand count, and later calls keep asking
      // the last operand.
      if(m_matchIndex > 0 && m_matchIndex <= m_operands.length)
      {
         ftMatchToken = m_operands[m_matchIndex-1].subsequentMatch(ftMatchSet);
         if(ftMatchToken == null)
         {
            for(; ftMatchToken == null && m_matchIndex < m_operands.length;
               m_matchIndex++)
            {
               ftMatchToken = m_operands[m_matchIndex].matchWord(ftMatchSet, m_paragraphIndex, m_sentenceIndex, m_wordIndex, m_word, m_refinement);
            }
         }
      }

      return ftMatchToken;
   }

   public void encode(UnsyncStringBuffer encoding)
   {
      super.encode(encoding);

      FTOperandFactory.encodeFTOr(encoding, m_operands.length);
   }

   public final boolean checkNegativeMatches()
   {
      // An empty disjunction gives false; otherwise the result is true only when every operand
      // reports true.
      boolean result = (m_operands.length > 0);

      for(int index=0; result && index < m_operands.length; index++)
      {
         result = m_operands[index].checkNegativeMatches();
      }
      return result;
   }

   public boolean isIgnorable()
   {
      boolean result = false;

      // True as soon as any one operand is ignorable.
      for(int index=0; !result && index < m_operands.length; index++)
      {
         result = m_operands[index].isIgnorable();
      }
      return result;
   }


   public int getAtomCount()
   {
      int count = 0;

      for(int index=0; index < m_operands.length; index++)
      {
         count += m_operands[index].getAtomCount();
      }
      return count;
   }

   public int getMatchingAtomCount(int refinement)
   {
      int count = 0;

      if(m_matchIndex > 0 && m_matchIndex <= m_operands.length)
      {
         count = m_operands[m_matchIndex-1].getMatchingAtomCount(refinement);
      }

      return count;
   }

   public boolean canMatchMultipleAtoms()
   {
      return ((m_operands.length > 1) ||
         (m_operands.length > 0 && m_operands[0].canMatchMultipleAtoms()));
   }

   public int getAtomId(int atom)
   {
      // Maps an atom index across operands by subtracting each operand's count: with counts 2 and
      // 3, atom 3 skips the first operand and becomes atom 1 of the second; an index past the
      // total returns -1.
      int index = 0,
          id=(-1);

      for(index=0; index < m_operands.length; index++)
      {
         int count = m_operands[index].getAtomCount();

         if(atom < count)
         {
            id = m_operands[index].getAtomId(atom);
            break;
         }
         else
         {
            atom -= count;
         }
      }
      return id;
   }

   public void toLuceneQuery(UnsyncStringBuffer query)
   {
      // OR is written between operand queries, not after the last one.
      for(int index=0; index < m_operands.length; )
      {
         m_operands[index].toLuceneQuery(query);

         index++;
         if(index < m_operands.length)
         {
            query.append("OR ");
         }
      }
   }

   public FTOperand spellCheck(FTSpellCheck spellCheck) throws TLException
   {
      for(int index=0; index < m_operands.length; index++)
      {
         m_operands[index] = m_operands[index].spellCheck(spellCheck);
      }
      return this;
   }

   public FTOperand map(FTThesaurusMapping mapping) throws TLException
   {
      for(int index=0; index < m_operands.length; index++)
      {
         m_operands[index] = m_operands[index].map(mapping);
      }
      return this;
   }

   protected FTAggregate newInstance(FTOperand[] operands)
   {
      return new FTOr(operands);
   }
}
