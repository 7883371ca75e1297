/*
 * A full-text proximity operator that stores one of four scope kinds (same or different sentence,
 * same or different paragraph) and, when translated, writes the matching scope token into the
 * buffer through FTOperandFactory. The copy constructor carries the scope kind over, so copy()
 * returns an expression with the same scope.
 */
package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.FullTextOperand;
import com.drabenix.xquery.plan.physical.Provider;

import java.util.List;

public class FTScopeExpression
   extends FTProximityOperator
{
   //=========================================================
   // Constructors
   //=========================================================

   public FTScopeExpression (
      XQueryExpression  lexical,
      int               scopeType)
   {
      super(lexical);

      // This check runs only when assertions are enabled; otherwise an unknown value is stored and
      // later reaches the default branch of implTranslateOperands().
      assert (scopeType == SAME_SENTENCE ||
              scopeType == DIFFERENT_SENTENCE ||
              scopeType == SAME_PARAGRAPH ||
              scopeType == DIFFERENT_PARAGRAPH) : "FTScopeExpression(): scopeType is unknown.";

      m_scopeType = scopeType;
   }

   protected FTScopeExpression (
      FTScopeExpression other)
      throws TLException
   {
      super(other);

      m_scopeType = other.m_scopeType;
   }

   //=========================================================
   // Public methods
   //=========================================================

   public final int getClassId ()
   {
      return CLASS_ID;
   }

   /**
    * Creates a copy of this expression.
    *
    * @return  A new expression that is a deep copy of this expression.
    * @see     com.drabenix.xquery.compile.Sequence#copy
    */
   public final Sequence copy ()
      throws TLException
   {
      // Copying goes through the protected copy constructor so the scope type travels with
      // whatever state the superclass copy carries.
      return new FTScopeExpression(this);
   }

   /**
    * Creates a token from this FTScope and adds it to the buffer.
    */
   protected final void implTranslateOperands (
      UnsyncStringBuffer                  buffer,
      List<FullTextOperand>               operands,
      List<StopWordsDefinition>           stopWordsDefinitions,
      int                                 definitionIndex,
      ComparatorSet                       comparators,
      ExecutionPlan                       plan,
      Provider                            provider)
   {
      // Only the buffer is used: the scope writes a single token and adds nothing to the operand
      // or stop-word lists.
      switch(m_scopeType)
      {
         case SAME_SENTENCE:
            FTOperandFactory.encodeFTScopeSameSentence(buffer);
            break;
         case DIFFERENT_SENTENCE:
            FTOperandFactory.encodeFTScopeDifferentSentence(buffer);
            break;
         case SAME_PARAGRAPH:
            FTOperandFactory.encodeFTScopeSameParagraph(buffer);
            break;
         case DIFFERENT_PARAGRAPH:
            FTOperandFactory.encodeFTScopeDifferentParagraph(buffer);
            break;
         // Any value outside the four constants is encoded as same-sentence, so translation never
         // fails on an unexpected scope type.
         default:
            FTOperandFactory.encodeFTScopeSameSentence(buffer);
            break;
      }
   }

   //=========================================================
   // Public class data
   //=========================================================

   public static final int CLASS_ID = getUniqueClassId();

   /**
    * These four codes are the only values the constructor accepts; they are compared with == and
    * in the switch, so they only need to be distinct.
    */
   public static final int SAME_SENTENCE        = 0;
   public static final int DIFFERENT_SENTENCE   = 1;
   public static final int SAME_PARAGRAPH       = 2;
   public static final int DIFFERENT_PARAGRAPH  = 3;

   //=========================================================
   // Private members
   //=========================================================

   private final int    m_scopeType;
}
