package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.error.XQueryFullTextException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Stack;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.common.SchemaDefinition;
import com.drabenix.xquery.compile.Expression;
import com.drabenix.xquery.compile.LiteralExpression;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.fulltext.matchoptions.FTThesaurusOption;
import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.language.FTLanguages;
import com.drabenix.xquery.fulltext.searchscheme.SearchSchemeInterpreter;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.FullTextOperand;
import com.drabenix.xquery.plan.physical.Provider;
import com.drabenix.xquery.plan.physical.functions.Argument;

import java.util.Iterator;
import java.util.List;

/**
 * Base of full-text selections. Operands are kept in a singly linked list with a tail pointer, and
 * optional match options apply to this selection and, through inheritance, to nested selections.
 */
public abstract class FTSelectionExpression
   extends Expression
{
   //=========================================================
   // Constructors
   //=========================================================

   public FTSelectionExpression (
      XQueryExpression   lexical)
   {
      super(lexical);
      // A selection evaluates to an optional boolean.
      setSequenceType(ImmutableSequenceType.OPTIONAL_BOOLEAN);
   }

   public FTSelectionExpression (
      XQueryExpression  lexical,
      Sequence          part1,
      Sequence          part2)
   {
      this(lexical);
      add(part1);
      add(part2);
   }

   public FTSelectionExpression (
      XQueryExpression  lexical,
      Sequence          operand)
   {
      this(lexical);
      add(operand);
   }

   protected FTSelectionExpression (
      FTSelectionExpression   other)
      throws TLException
   {
      super(other);

      m_headOperand = copyOperands(other.m_headOperand);
      // The tail must point into the newly copied chain, not the source chain, or later add()
      // calls would append to the other instance.
      m_tailOperand = findTail(m_headOperand);
      // The cached dynamic-operands result is carried over as is, including null when it was never
      // computed.
      m_hasDynamicOperands = other.m_hasDynamicOperands;
      m_isWithWildcards = other.m_isWithWildcards;
      m_isWithHighlights = other.m_isWithHighlights;
      m_hasDynamicLanguage = other.m_hasDynamicLanguage;

      m_registerMatchOptions = other.m_registerMatchOptions;
      if (other.m_matchOptions != null)
         m_matchOptions = other.m_matchOptions.copy();
      else
         m_matchOptions = null;
   }

   //=========================================================
   // Public methods
   //=========================================================

   public int getClassId()
   {
      return CLASS_ID;
   }

   /**
    * Invokes the <tt>callFnData()</tt> method on all of the
    * FTSelectionExpression's operands.
    *
    * @see  com.drabenix.xquery.compile.Sequence#callFnData
    */
   public final void callFnData()
      throws TLException
   {
      super.callFnData();

      for(Operand i = m_headOperand; i != null; i = i.m_next)
         i.m_sequence.callFnData();
   }

   /**
    * Applies <tt>setBase()</tt> to all operands.  The language and the
    * thesaurus levels of indirection are set with <code>forIteration</code>
    * always <code>false</code>.
    *
    * @param onStack
    *        The references on which iteration is done.
    * @param forIteration
    *        Passed on to the operands.
    * @param schema
    *        The schema definition used to resolve default types.
    * @param inlineables
    *        A stack used to detect invariance-breaking operations.
    *
    * @see          com.drabenix.xquery.compile.Sequence#setBase
    */
   public void setBase(
      MetaReferenceSet           onStack,
      boolean                    forIteration,
      SchemaDefinition           schema,
      Stack<MetaReferenceSet>    inlineables)
      throws TLException
   {
      for(Operand i = m_headOperand; i != null; i = i.m_next)
         i.m_sequence.setBase(onStack, forIteration, schema, inlineables);

      if (m_matchOptions != null)
      {
         Sequence language = m_matchOptions.getLanguage();
         if (language != null)
            language.setBase(onStack, false, schema, inlineables);

         FTThesaurusOption option = m_matchOptions.getThesaurus();
         while(option != null)
         {
            FTRange range = option.getLevelsOfIndirection();
            if (range != null)
               range.setBase(onStack, false, schema, inlineables);

            option = option.next();
         }
      }
   }

   /**
    * Simplifies all operands and, if custom match options are present,
    * the language and the thesaurus levels of indirection.
    *
    * @return This expression with its simplified operands.
    *
    * @see    com.drabenix.xquery.compile.Sequence#simplify
    */
   public Sequence simplify()
      throws TLException
   {
      for(Operand i = m_headOperand; i != null; i = i.m_next)
         i.m_sequence = i.m_sequence.simplify();

      // Computed here and read by translateOperands(), so simplify() must run before translation
      // and after inheritMatchOptions().
      // Match options that are still the defaults are neither checked nor encoded.
      m_registerMatchOptions = (m_matchOptions != null && !m_matchOptions.isDefault());
      if (m_registerMatchOptions)
      {
         // Check the language.
         Sequence language = m_matchOptions.getLanguage();
         if (language != null)
         {
            // The simplified language is stored back before checking, because checkLanguage() may
            // replace it with null.
            language = language.simplify();
            m_matchOptions.setLanguage(language);
            checkLanguage(language);
         }

         // Iterate through each <thesaurus option>
         FTThesaurusOption option = m_matchOptions.getThesaurus();
         while(option != null)
         {
            FTRange range = option.getLevelsOfIndirection();
            if (range != null)
               range.simplify();

            option = option.next();
         }
      }

      return this;
   }

   /**
    * Sets the <code>isUnordered</code> property on all operands.
    *
    * @param  isUnordered
    *         The new value of the <code>isUnordered</code> property.
    *
    * @see    com.drabenix.xquery.compile.Sequence#setIsUnordered
    */
   public final void setIsUnordered(boolean isUnordered)
   {
      for(Operand i = m_headOperand; i != null; i = i.m_next)
         i.m_sequence.setIsUnordered(isUnordered);
   }

   /**
    * Determines whether or not any operands indicate a positional test.
    * @return  <code>true</code> if one or more operands use position().
    * @see     com.drabenix.xquery.compile.Sequence#containsPositionTest
    */
   public final boolean containsPositionTest()
   {
      boolean has = false;

      // Stops at the first operand that reports a positional test.
      for(Operand i = m_headOperand; !has && i != null; i = i.m_next)
         has = has || i.m_sequence.containsPositionTest();

      return has;
   }

   /**
    * Implementation of the <code>is</code> method.  The type code
    * <code>9</code> denotes a full-text selection.
    */
   public final boolean is (
      int   type)
   {
      // Type code 9 is the one tested elsewhere in this class before casting an operand to
      // FTSelectionExpression.
      return type == 9;
   }

   /**
    * An FTSelectionExpression Sequence is not translated directly.  It is
    * included in the translated tokens of the <code>FTContainsExpression</code>
    * within which it is contained.
    */
   public final Provider translate (
      ExecutionPlan  plan,
      Provider       in)
   {
      return null;
   }

   public Provider restrict (
      ExecutionPlan  plan,
      Provider       in,
      Provider       preJoinTarget,
      boolean        xsdNaN,
      boolean        forQuickInfo)
   {
      return null;
   }

   /**
    * Inlines all operands.
    */
   public Sequence inline(
      MetaReferenceSet   inlineables)
      throws TLException
   {
      for(Operand i = m_headOperand; i != null; i = i.m_next)
         i.m_sequence = i.m_sequence.inline(inlineables);

      return this;
   }

   /**
    * Counts the operands that are not empty full-text selections.
    */
   public final int getOperandCount()
   {
      int count = 0;

      for(Operand i = m_headOperand; i != null; i = i.m_next)
      {
         Sequence sequence = i.m_sequence;

         // Nested selections that are empty do not count. Every other operand counts once.
         if (!(sequence.is(9) && ((FTSelectionExpression)sequence).isEmptyOperand()))
            ++ count;
      }

      return count;
   }

   /**
    * Associates this expression with an associated <code>FTContainsExpression</code>
    * expression.
    *
    * @param  ftExpression
    *         The <code>FTContainsExpression</code> expression.
    */
   public final void associateWith(
      Sequence   ftExpression)
   {
      m_ftExpression = ftExpression;

      for(Operand i = m_headOperand; i != null; i = i.m_next)
      {
         Sequence sequence = i.m_sequence;

         if (sequence.is(9))
            ((FTSelectionExpression)sequence).associateWith(ftExpression);
      }
   }

   /**
    * Adds a <tt>FTMatchOptions.FTMatchOption</tt> to this expression.
    *
    * @param option
    *        the match option to add
    * @see FTMatchOptions
    */
   public final void update (
      FTMatchOptions.FTMatchOption option)
      throws TLException
   {
      if (m_matchOptions == null)
         m_matchOptions = new FTMatchOptions();

      m_matchOptions.update(option);
   }

   /**
    * Adds <code>sequence</code> as an operand of this expression.
    *
    * @param  sequence
    *         The operand.
    */
   public final void add(
      Sequence   sequence)
   {
      // The tail pointer allows appending without walking the list. An empty list sets head and
      // tail to the same new node.
      if (m_tailOperand == null)
      {
         m_headOperand = new Operand(sequence);
         m_tailOperand = m_headOperand;
      }
      else
      {
         m_tailOperand.m_next = new Operand(sequence);
         m_tailOperand = m_tailOperand.m_next;
      }
   }

   /**
    * Encodes the match options, the operands and this expression into the
    * buffer.
    */
   public void translateOperands(
      UnsyncStringBuffer               buffer,
      List<FullTextOperand>            operands,
      List<StopWordsDefinition>        stopWordsDefinitions,
      int                              definitionIndex,
      ComparatorSet                    options,
      ExecutionPlan                    plan,
      Provider                         provider)
      throws TLException
   {
      StopWordsDefinition definition = null;

      if (m_registerMatchOptions)
      {
         definition = m_matchOptions.getStopWords();

         if (m_matchOptions.hasCustomComparator())
         {
            // Every path adds or keeps a comparator. revertScope() at the end pops that one level,
            // so the two calls must stay paired.
            options.addNewComparator();

            FTOperandFactory.encodeComparator(
               buffer,
               m_matchOptions.getCaseOption(),
               m_matchOptions.getDiacriticsOption(),
               m_matchOptions.isWithStemming(),
               m_matchOptions.isWithWildcards(),
               translateLanguage(operands, plan, provider)
               );
         }
         else
         {
            options.keepExistingComparator();
         }
      }
      else
      {
         options.keepExistingComparator();
      }

      // A new stop-word definition is appended and its position is passed down. The index is a
      // local copy, so only this subtree sees the new value.
      if (definition != null)
      {
         definitionIndex = stopWordsDefinitions.size();
         stopWordsDefinitions.add(definition);
      }

      // Requires every operand to be an FTSelectionExpression. The order is the comparator, then
      // operand tokens, then this expression's token, then the fuzzy modifier.
      if (translateOperandsDirectly())
      {
         for(Operand i = m_headOperand; i != null; i = i.m_next)
         {
            FTSelectionExpression expression = (FTSelectionExpression)i.m_sequence;

            expression.translateOperands(buffer, operands, stopWordsDefinitions, definitionIndex, options, plan, provider);
         }
      }

      implTranslateOperands(buffer, operands, stopWordsDefinitions, definitionIndex, options, plan, provider);

      if (m_registerMatchOptions && m_matchOptions.hasFuzzyFactor())
         FTOperandFactory.encodeFuzzyModifier(buffer, m_matchOptions.getFuzzyFactor());

      options.revertScope();
   }

   /**
    * Applies each modifier in turn, starting with this expression.
    *
    * @param modifiers
    *        The modifiers to apply.
    *
    * @return The modified expression.
    */
   public final FTSelectionExpression applyModifiers(
      Iterator<FTModifier>   modifiers)
      throws TLException
   {
      FTSelectionExpression expression = this;

      // Each modifier receives the result of the previous one and may return a different
      // expression. An empty iterator returns this.
      while(modifiers.hasNext())
         expression = modifiers.next().modify(expression);

      return expression;
   }

   //=========================================================
   // Protected methods
   //=========================================================

   protected final boolean isWithWildcards()
   {
      return m_isWithWildcards;
   }

   protected final boolean isWithHighlights()
   {
      return m_isWithHighlights;
   }

   protected final boolean hasDynamicOperands()
   {
      // Computed once and cached. Null means not yet computed, so later changes to operands or to
      // the language flag are not reflected.
      if (m_hasDynamicOperands == null)
         m_hasDynamicOperands = implHasDynamicOperands();

      return m_hasDynamicOperands.booleanValue();
   }

   protected final boolean hasDynamicLanguage()
   {
      return m_hasDynamicLanguage || (m_matchOptions != null && m_matchOptions.getLanguage() != null && !m_matchOptions.getLanguage().isStatic());
   }

   protected boolean implHasDynamicOperands()
   {
      boolean result = m_hasDynamicLanguage;

      // Every operand is cast to FTSelectionExpression, and the loop stops at the first dynamic
      // operand.
      for(Operand i = m_headOperand; !result && i != null; i = i.m_next)
         result = ((FTSelectionExpression)i.m_sequence).hasDynamicOperands();

      return result;
   }

   protected final XQueryExpression getContainsLexical()
   {
      return m_ftExpression.getLexicalValue();
   }

   /**
    * Applies inheritance semantics to match options from containing
    * expressions.
    *
    * @param options
    *        The match options from the containing scope.
    */
   protected final void inheritMatchOptions(
      FTMatchOptions   options)
      throws TLException
   {
      // Own options are merged with those of the containing scope first; a selection with none
      // takes a copy of the outer options, which already holds their stop words and thesaurus,
      // without the fuzzy factor, which applies only where it is given (as merge() leaves it).
      // Nested selections then inherit this set.
      if (m_matchOptions == null && options != null)
      {
         m_matchOptions = options.copy();
         m_matchOptions.setFuzzyFactor(Double.NaN);
      }
      else if (m_matchOptions != null)
         m_matchOptions.merge(options);

      for(Operand i = m_headOperand; i != null; i = i.m_next)
      {
         Sequence sequence = i.m_sequence;

         if (sequence.is(9))
            ((FTSelectionExpression)sequence).inheritMatchOptions(m_matchOptions != null ? m_matchOptions : options);
      }

      // When neither this selection nor the containing scope has options, the wildcard and
      // highlight flags keep their previous values.
      if (m_matchOptions != null)
      {
         m_isWithWildcards = m_matchOptions.isWithWildcards();
         m_isWithHighlights = m_matchOptions.isWithHighlights();
      }
      else if (options != null)
      {
         m_isWithWildcards = options.isWithWildcards();
         m_isWithHighlights = options.isWithHighlights();
      }
   }

   /**
    * Used to consolidate like child expression.
    */
   protected final void consolidate ()
   {
      // Flattens operands of the same concrete class into this list. For example, with operands a
      // and X, where X has b and c, the list becomes a, b, c.
      Operand previous = null;

      for(Operand i = m_headOperand; i != null; i = i.m_next)
      {
         Sequence sequence = i.m_sequence;

         // The class id test is a quick filter. matches() then requires the exact same runtime
         // class.
         if (sequence.getClassId() == getClassId())
         {
            FTSelectionExpression expression = (FTSelectionExpression)sequence;

            if (matches(expression) && expression.m_headOperand != null)
            {
               Operand middle = i.m_next;

               Operand head = expression.m_headOperand;
               if (previous != null)
                  previous.m_next = head;
               else
                  m_headOperand = head;

               // Continuing from the spliced tail means the next step resumes at the operand that
               // followed the child. The spliced operands are not examined again.
               i = expression.m_tailOperand;
               i.m_next = middle;
               if (middle == null)
                  m_tailOperand = i;
            }
         }

         previous = i;
      }
   }

   private boolean matches(
      FTSelectionExpression   other)
   {
      return this.getClass() == other.getClass();
   }

   private static Operand copyOperands(
      Operand   head)
      throws TLException
   {
      Operand result = null;

      if (head != null)
      {
         // Each operand's sequence is copied, so the new list shares no Sequence with the source.
         // A null head gives null.
         Operand chain = result = new Operand(head.m_sequence.copy());

         for(Operand i = head.m_next; i != null; i = i.m_next)
         {
            chain.m_next = new Operand(i.m_sequence.copy());
            chain = chain.m_next;
         }
      }

      return result;
   }

   private static Operand findTail(
      Operand   head)
   {
      Operand tail = null;

      if (head != null)
      {
         tail = head;
         while(tail.m_next != null)
            tail = tail.m_next;
      }

      return tail;
   }

   protected abstract void implTranslateOperands(
      UnsyncStringBuffer               buffer,
      List<FullTextOperand>            operands,
      List<StopWordsDefinition>        stopWordsDefinitions,
      int                              definitionIndex,
      ComparatorSet                    comparators,
      ExecutionPlan                    plan,
      Provider                         provider)
      throws TLException;

   /**
    * Indicates whether <tt>translateOperands()</tt> should be called on
    * the operands as well.
    */
   protected boolean translateOperandsDirectly()
   {
      return true;
   }

   /**
    * Checks the language and issues warnings or errors based on the
    * language.  Moreover, the <tt>hasDynamicLanguage</tt> flag is set
    * if {@link FTLanguages#getLanguage(CharArrayReference)} returns
    * <code>null</code> for a static language.
    *
    * @param   language
    *          The language.
    * @throws TLException
    *         Thrown when a static error occurs.
    */
   private void checkLanguage(Sequence language) throws TLException
   {
      // An empty language sequence is treated as if no language had been given.
      if (language.getCount() == 0)
      {
         m_matchOptions.setLanguage(null);
      }
      else
      {
         SequenceType    type = language.getSequenceType();
         StaticContext   context = StaticContext.getInstance();

         if (type.matchesItemType(BaseAtomicType.XS_STRING, true) || type.isUntyped())
         {
            if (language.isStatic())
            {
               CharArrayReference      normalized = Strings.normalize(((LiteralExpression)language).getValue());

               // An unknown static language is only a warning. Marking the language dynamic makes
               // translateLanguage() pass it as a run-time operand instead of a compiled language
               // id.
               if (FTLanguages.getLanguage(normalized) == null)
               {
                  context.warning(XQueryFullTextException.unknownLanguage(normalized.toString(),getLexicalValue().toString()));
                  m_hasDynamicLanguage = true;
               }
            }
         }
         else
         {
            // A language that is neither xs:string nor untyped is a static error.
            context.error(XQueryFullTextException.ftLanguageOperandInvalid(language.getLexicalValue().toString(),getLexicalValue().toString(),type.toString()));
         }
      }
   }

   /**
    * Returns the global id of a statically known language, or the negated
    * count of operands after adding a runtime operand for the language.
    * Returns <code>0</code> if no language is set.
    */
   private int translateLanguage(
      List<FullTextOperand>   operands,
      ExecutionPlan           plan,
      Provider                provider)
      throws TLException
   {
      assert m_registerMatchOptions : "FTSelectionExpression::translateLanguage(): this should only be called if we have custom match options.";

      Sequence language = m_matchOptions.getLanguage();
      int      result = 0;

      // The result encodes three cases: a positive global language id, 0 for no language, or the
      // negated operand count. With 2 operands already listed, the new operand gets index 2 and
      // the result is -3, so the index is -result - 1.
      if (language != null)
      {
         boolean      found = false;

         if (language.isStatic())
         {
            FTLanguage language2 = FTLanguages.getLanguage(((LiteralExpression)language).getValue());

            if (language2 != null)
            {
               found = true;
               result = language2.getGlobalId();
            }
         }

         if (!found)
         {
            provider = language.translate(plan, provider);

            Argument          argument = new Argument(getContainsLexical(), language.getLexicalValue(), provider, ImmutableSequenceType.ONE_STRING, 8);
            FullTextOperand   operand = new FullTextOperand(operands.size(),argument);

            plan.add(argument);
            plan.add(operand);

            operands.add(operand);
            result = -operands.size();
         }
      }

      return result;
   }

   protected final FTStopWords getStopWords()
      throws TLException
   {
      FTStopWords result = null;

      // Stop words are returned only when the language is known at compile time. Otherwise the
      // result is null.
      if (m_matchOptions != null && m_matchOptions.isLanguageKnownAtCompileTime())
         result = m_matchOptions.getCompiledStopWords();

      return result;
   }

   protected final FTComparator getComparator()
   {
      return ((m_matchOptions != null) ? m_matchOptions.getComparator() : FTComparator.DEFAULT);
   }

   protected boolean isEmptyOperand()
   {
      boolean result = true;

      // True when every nested selection is empty. Non-selection operands do not change the
      // result, and no operands at all gives true.
      for(Operand i = m_headOperand; result && i != null; i = i.m_next)
      {
         if (i.m_sequence.is(9))
            result = ((FTSelectionExpression)i.m_sequence).isEmptyOperand();
      }

      return result;
   }

   protected final SearchSchemeInterpreter getSearchScheme()
   {
      return (m_matchOptions != null) ? m_matchOptions.getSearchScheme() : null;
   }

   //=========================================================
   // Public Class Data
   //=========================================================

   public static final int CLASS_ID = getUniqueClassId();

   //=========================================================
   // Nested classes
   //=========================================================

   /**
    * An instance of this class is used to store an operand of this
    * class to form a linked list of operands.
    */
   protected static final class Operand
   {
      //=========================================================
      // Constructors
      //=========================================================

      /**
       * Creates an instance of this class.
       */
      public Operand(
         Sequence   sequence)
      {
         m_sequence = sequence;
      }

      //=========================================================
      // Fields
      //=========================================================

      protected Sequence   m_sequence;
      protected Operand    m_next;
   }

   //=========================================================
   // Members
   //=========================================================

   protected Operand             m_headOperand;
   protected Operand             m_tailOperand;

   private FTMatchOptions        m_matchOptions;
   /**
    * Set only by simplify(). It is false until then.
    */
   private boolean               m_registerMatchOptions;

   private Boolean               m_hasDynamicOperands;
   private boolean               m_isWithWildcards;
   private boolean               m_isWithHighlights;
   private boolean               m_hasDynamicLanguage;

   private Sequence              m_ftExpression;
}
