/*
 * Negates a wrapped full-text operand during word-by-word matching. matchWord forwards each word
 * to the wrapped operand, and the outcome decides what comes back. A real match is returned
 * flagged as a word exclusion. A word the operand is still partway through matching is recorded as
 * a pending token in m_savedTokens. A word it does not match is answered with this object's own
 * token. subsequentMatch hands out the pending tokens once the wrapped operand is no longer
 * mid-match, and only then asks the operand for further matches. reset and eliminate manage the
 * locks on the own token and the pending tokens, and release returns a token to the match set once
 * its last lock is dropped.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;

import java.util.Iterator;
import java.util.LinkedList;

public class FTNot
implements FTOperand
{
   // constructor data members
   private FTOperand          m_ftOperand;
   /**
    * Tokens for words seen while the wrapped operand had a match in progress, kept in arrival
    * order; each is locked when added and released by reset or by eliminate at refinement 0.
    */
   private final LinkedList<FTMatchToken> m_savedTokens;

   // global data members
   private FTMatchToken m_ftMatchToken;

   public FTNot(FTOperand ftOperand)
   {
      this.m_ftOperand = ftOperand;
      this.m_savedTokens = new LinkedList<FTMatchToken>();
   }

   public FTLanguage getLanguage()
   {
      return null;
   }

   public void reset(FTMatchSet ftMatchSet, FTHighlighter ftHighlighter)
   {
      // Same acquisition as getToken: a shared own token is unlocked and replaced by a newly
      // locked one, so this object keeps a token no other holder shares.
      if(m_ftMatchToken == null)
      {
         m_ftMatchToken = ftMatchSet.newToken();
         m_ftMatchToken.lock();
      }
      else if(m_ftMatchToken.isShared())
      {
         m_ftMatchToken.unlock();

         m_ftMatchToken = ftMatchSet.newToken();
         m_ftMatchToken.lock();
      }

      m_ftOperand.reset(ftMatchSet, ftHighlighter);

      // Pending tokens from the previous pass are dropped here; release hands a token back to the
      // match set only once no lock remains on it.
      if(!(m_savedTokens.isEmpty()))
      {
         for(FTMatchToken ftMatchToken:m_savedTokens)
         {
            release(ftMatchSet, ftMatchToken);
         }
      }

      m_savedTokens.clear();
   }

   public final FTMatchToken matchWord(FTMatchSet ftMatchSet,
                                       int paragraph,
                                       int sentence,
                                       int word,
                                       Word value,
                                       int refinement)
   {
      FTMatchToken savedToken;
      FTMatchToken matchToken;

      // Perform a match on the shadowed operand and mark the match token
      // as a word exclusion. If there are no matches for this shadowed
      // operand and it is not a partial match, a non-null token is
      // returned for a non-null word.
      matchToken = m_ftOperand.matchWord(ftMatchSet, paragraph, sentence, word, value, refinement);

      if(matchToken != null)
      {
         matchToken.markAsWordExclusion();
      }
      else if(m_ftOperand.isMatchInProgress() != null)
      {
         savedToken = ftMatchSet.newToken();
         savedToken.lock();
         savedToken.update((-1), paragraph, sentence, word, refinement, false);
         m_savedTokens.add(savedToken);

         matchToken = null;
      }
      else if(value != null)
      {
         matchToken = getToken(ftMatchSet);
         matchToken.update((-1), paragraph, sentence, word, refinement, false);
      }

      return matchToken;
   }

   public final FTMatchToken subsequentMatch(FTMatchSet ftMatchSet)
   {
      FTMatchToken ftMatchToken = null;

      // Pending tokens are handed out oldest first, and only when the wrapped operand is no longer
      // mid-match; otherwise, or when none are pending, the wrapped operand supplies the next
      // match, flagged as an exclusion.
      if(!(m_savedTokens.isEmpty()) && m_ftOperand.isMatchInProgress() == null)
      {
         ftMatchToken = m_savedTokens.removeFirst();
      }

      if(ftMatchToken == null)
      {
         ftMatchToken = m_ftOperand.subsequentMatch(ftMatchSet);

         if(ftMatchToken != null)
         {
            ftMatchToken.markAsWordExclusion();
         }
      }

      return ftMatchToken;
   }

   public final FTMatchProgress isMatchInProgress()
   {
      return m_ftOperand.isMatchInProgress();
   }

   public final void encode(UnsyncStringBuffer encoding)
   {
      // Encoding is postfix: the operand's encoding comes first and the not marker follows it.
      m_ftOperand.encode(encoding);

      FTOperandFactory.encodeFTUnaryNot(encoding);
   }

   public final boolean equals(FTOperand other)
   {
      boolean equals = (getClass() == other.getClass());

      if(equals)
      {
         equals = m_ftOperand.equals(((FTNot)other).m_ftOperand);
      }
      return equals;
   }

   public final boolean bind(QueryRuntime runtime,
                             int vid,
                             TypedValue value,
                             String errContext) throws TLException
   {
      return m_ftOperand.bind(runtime, vid, value, errContext);
   }

   public final void update()
   {
      m_ftOperand.update();
   }

   public final boolean checkNegativeMatches()
   {
      return true;
   }

   public void enterContext()
   {
      m_ftOperand.enterContext();
   }

   /**
    * Refinement 0 releases every token within it; any other refinement reduces those tokens in place.
    */
   public void eliminate(FTMatchSet ftMatchSet, int refinement)
   {
      if(m_ftMatchToken != null && m_ftMatchToken.isWithin(refinement))
      {
         if(refinement == 0)
         {
            // The field is cleared before release so that the assertion in release, which rejects
            // the current own token, holds; the next getToken or reset then creates a fresh token.
            FTMatchToken ownToken = m_ftMatchToken;
            m_ftMatchToken = null;
            release(ftMatchSet, ownToken);
         }
         else
         {
            m_ftMatchToken.reduce(refinement);
         }
      }

      if(!(m_savedTokens.isEmpty()))
      {
         FTMatchToken ftMatchToken;
         // An explicit iterator is used so that released pending tokens can be removed during the
         // walk.
         for(Iterator<FTMatchToken> it=m_savedTokens.iterator(); it.hasNext();)
         {
            ftMatchToken = it.next();
            if(ftMatchToken.isWithin(refinement))
            {
               if(refinement == 0)
               {
                  release(ftMatchSet, ftMatchToken);
                  it.remove();
               }
               else
               {
                  ftMatchToken.reduce(refinement);
               }
            }
         }
      }
   }

   public void fuzzify(double fuzziness)
   {
      // do nothing
   }

   public boolean isIgnorable()
   {
      return false;
   }

   /**
    * The negation adds no atoms to counts, although getAtomId still forwards to the wrapped
    * operand.
    */
   public int getAtomCount()
   {
      return 0;
   }

   public int getMatchingAtomCount(int refinement)
   {
      return 0;
   }

   public boolean canMatchMultipleAtoms()
   {
      return m_ftOperand.canMatchMultipleAtoms();
   }

   public int getAtomId(int atom)
   {
      return m_ftOperand.getAtomId(atom);
   }

   public FTOperand expand(QueryRuntime runtime,
                           FTExpansion expansion,
                           boolean clone) throws TLException
   {
      FTOperand result = null;

      // With clone set, a new negation wraps an expanded copy and this object is left untouched;
      // otherwise the wrapped operand is replaced in place and this object is returned.
      if(clone)
      {
         result = new FTNot(m_ftOperand.expand(runtime, expansion, true));
      }
      else
      {
         m_ftOperand = m_ftOperand.expand(runtime, expansion, false);
         result = this;
      }
      return result;
   }

   public boolean isDynamic()
   {
      return m_ftOperand.isDynamic();
   }

   public void enhanceMatchOptions(FTMatchOptions matchoptions) throws TLException
   {
      m_ftOperand.enhanceMatchOptions(matchoptions);
   }

   public FTOperand realize(QueryRuntime runtime) throws TLException
   {
      m_ftOperand = m_ftOperand.realize(runtime);
      return this;
   }

   public FTOperand highlight()
   {
      return this;
   }

   public void removeAtom(int atom)
   {
      m_ftOperand.removeAtom(atom);
   }

   public void toLuceneQuery(UnsyncStringBuffer query)
   {
      query.append("NOT ");
      m_ftOperand.toLuceneQuery(query);
   }

   public FTOperand spellCheck(FTSpellCheck spellCheck) throws TLException
   {
      m_ftOperand = m_ftOperand.spellCheck(spellCheck);
      return this;
   }

   public FTOperand map(FTThesaurusMapping mapping) throws TLException
   {
      m_ftOperand = m_ftOperand.map(mapping);
      return this;
   }

   public boolean isWithStemming()
   {
      return m_ftOperand.isWithStemming();
   }

   public boolean isWithWildcards()
   {
      return m_ftOperand.isWithWildcards();
   }

   public final FTOperand getOperand()
   {
      return m_ftOperand;
   }

   /**
    * Returns the own token, creating a locked one on first use; when the current one is shared,
    * this object's lock is dropped and a fresh token, asserted to be unlocked and not yet in the
    * match set, is locked in its place.
    */
   protected final FTMatchToken getToken(FTMatchSet ftMatchSet)
   {
      if(m_ftMatchToken == null)
      {
         m_ftMatchToken = ftMatchSet.newToken();
         m_ftMatchToken.lock();
      }
      else if(m_ftMatchToken.isShared())
      {
         m_ftMatchToken.unlock();

         m_ftMatchToken = ftMatchSet.newToken();
         assert !m_ftMatchToken.isLocked();
         assert !ftMatchSet.contains(m_ftMatchToken);
         m_ftMatchToken.lock();
      }

      return m_ftMatchToken;
   }

   /**
    * Drops one lock; the token goes back to the match set only when it then reports no lock left,
    * so a token still held elsewhere stays in use.
    */
   private void release(FTMatchSet ftMatchSet, FTMatchToken ftMatchToken)
   {
      ftMatchToken.unlock();

      if(!ftMatchToken.isLocked())
      {
         assert ftMatchToken != m_ftMatchToken;
         ftMatchSet.releaseToken(ftMatchToken);
      }
   }
}
