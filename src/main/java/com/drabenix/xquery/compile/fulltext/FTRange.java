package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Stack;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xquery.common.SchemaDefinition;
import com.drabenix.xquery.compile.LiteralExpression;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.error.TypeException;

/**
 * Holds the lower and upper bound expressions of a full-text range. Either bound may be omitted,
 * but not both. Passing the same Sequence as both bounds marks an exact range, which is then
 * processed once and stays shared.
 */
public final class FTRange
{
   //=========================================================
   // Constructors
   //=========================================================

   public FTRange (
      CharArrayReference   lexical,
      Sequence             lowerBound,
      Sequence             upperBound)
   {
      assert lexical != null : "FTRange(): lexical is null.";
      m_lexical = lexical;

      assert lowerBound != null || upperBound != null : "FTRange(): must have at least one bound.";
      m_lowerBound = lowerBound;
      m_upperBound = upperBound;

      // Exactness is detected by identity. Every method that replaces a bound must therefore keep
      // both fields pointing at one object while this is true.
      m_isExact = lowerBound == upperBound;
   }

   //=========================================================
   // Public methods
   //=========================================================

   /**
    * Applies <tt>setBase()</tt> to the lower and upper bounds.  When both
    * bounds are the same expression, it is applied only once.
    */
   public final void setBase(
      MetaReferenceSet           onStack,
      boolean                    forIteration,
      SchemaDefinition           schema,
      Stack<MetaReferenceSet>    inlineables)
      throws TLException
   {
      if (m_lowerBound != null)
         m_lowerBound.setBase(onStack, forIteration, schema, inlineables);

      if (m_upperBound != null && !m_isExact)
         m_upperBound.setBase(onStack, forIteration, schema, inlineables);
   }

   /**
    * Inlines the lower and upper bounds.
    */
   public final void inline(MetaReferenceSet inlineables)
      throws TLException
   {
      m_lowerBound = (m_lowerBound != null) ? m_lowerBound.inline(inlineables) : null;
      // Must run after the lower bound line. An exact range reuses the already inlined lower bound
      // instead of inlining the shared expression a second time.
      m_upperBound = (m_upperBound != null) ? (m_isExact ? m_lowerBound : m_upperBound.inline(inlineables)) : null;
   }

   /**
    * Applies the <tt>simplify()</tt> method to the lower and upper bounds, and
    * calls the <tt>callFnData()</tt> method on them.  Also checks that they
    * are integers.
    *
    * @throws  TLException
    *          An error has occurred.
    */
   public final void simplify()
      throws TLException
   {
      m_lowerBound = (m_lowerBound != null) ? m_lowerBound.simplify() : null;
      // As in inline(), an exact range takes the simplified lower bound, so both fields stay the
      // same object.
      m_upperBound = (m_upperBound != null) ? (m_isExact ? m_lowerBound : m_upperBound.simplify()) : null;

      if (m_lowerBound != null)
      {
         // Checked after simplification, so a constant bound is seen in its simplified form. An
         // empty bound, or one that is neither xs:integer nor untyped, is reported as a static
         // error.
         if (m_lowerBound.getCount() == 0 ||
             !(m_lowerBound.getSequenceType().matchesItemType(BaseAtomicType.XS_INTEGER, true) ||
               m_lowerBound.getSequenceType().isUntyped()))
         {
            StaticContext.getInstance().error(
               TypeException.ftRangeOperandInvalid(m_lowerBound.getLexicalValue().toString(), m_lexical.toString()));
         }
      }

      // An exact upper bound is the same object as the lower bound and was already checked above.
      if (m_upperBound != null && !m_isExact)
      {
         if (m_upperBound.getCount() == 0 ||
             !(m_upperBound.getSequenceType().matchesItemType(BaseAtomicType.XS_INTEGER, true) ||
               m_upperBound.getSequenceType().isUntyped()))
         {
            StaticContext.getInstance().error(
               TypeException.ftRangeOperandInvalid(m_upperBound.getLexicalValue().toString(), m_lexical.toString()));
         }
      }

      if (m_lowerBound != null)
         m_lowerBound.callFnData();

      if (m_upperBound != null)
         m_upperBound.callFnData();
   }

   /**
    * Creates a copy of this object.
    * @return An instance of <tt>FTRange</tt> with the same state as this object.
    * @see     com.drabenix.xquery.compile.Sequence#copy
    */
   public final FTRange copy()
      throws TLException
   {
      Sequence lowerBound = (m_lowerBound != null) ? m_lowerBound.copy() : null;
      // The copy of an exact range shares one copied bound, so the new instance is exact as well.
      Sequence upperBound = (m_upperBound != null) ? (m_isExact ? lowerBound : m_upperBound.copy()) : null;

      return new FTRange(m_lexical, lowerBound, upperBound);
   }

   /**
    * Checks whether or not the bounds are statically known.
    *
    * @return  <code>true</code> if the bounds are both static or one is static
    *          and the other is omitted
    */
   public final boolean isStatic()
   {
      // An omitted bound counts as static, so a range with one literal bound and one omitted bound
      // is static.
      return ((m_lowerBound == null || m_lowerBound.isStatic()) && (m_upperBound == null || m_upperBound.isStatic()));
   }

   /**
    * Checks whether or not the lower bound is statically known.
    *
    * @return  <code>true</code> if the bound is static
    */
   public final boolean isLowerBoundStatic()
   {
      return (m_lowerBound == null || m_lowerBound.isStatic());
   }

   /**
    * Checks whether or not the upper bound is statically known.
    *
    * @return  <code>true</code> if the bound is static
    */
   public final boolean isUpperBoundStatic()
   {
      return (m_upperBound == null || m_upperBound.isStatic());
   }

   /**
    * Retrieves the statically known lower bound.
    *
    * @return  the lower bound if it's known at compile time,
    *          or <code>0</code> if no lower bound has been specified
    */
   public final int getLowerBoundStatic()
   {
      assert isLowerBoundStatic() : "FTRange::getLowerBoundStatic(): lower bound is not static.";

      // A static bound must be a LiteralExpression holding an XSInteger for these casts to hold.
      // An omitted lower bound counts as 0, so a range with only an upper bound of 3 covers 0 to
      // 3.
      return (m_lowerBound != null) ? ((XSInteger)((LiteralExpression)m_lowerBound).getValue()).getIntegerValue() : 0;
   }

   /**
    * Retrieves the statically known upper bound.
    *
    * @return  the upper bound if it's known at compile time,
    *          or {@link Integer#MAX_VALUE} if no upper bound has been specified
    */
   public final int getUpperBoundStatic()
   {
      assert isUpperBoundStatic() : "FTRange::getUpperBoundStatic(): upper bound is not static.";

      // An omitted upper bound counts as Integer.MAX_VALUE, which leaves the range open above.
      return (m_upperBound != null) ? ((XSInteger)((LiteralExpression)m_upperBound).getValue()).getIntegerValue() : Integer.MAX_VALUE;
   }

   public final Sequence getLowerBound()
   {
      return m_lowerBound;
   }

   public final Sequence getUpperBound()
   {
      return m_upperBound;
   }

   //=========================================================
   // Private members
   //=========================================================

   private final CharArrayReference    m_lexical;

   private Sequence                    m_lowerBound;
   private Sequence                    m_upperBound;

   private final boolean               m_isExact;
}
