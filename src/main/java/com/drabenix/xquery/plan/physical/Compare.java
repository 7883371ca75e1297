// Stand-in for the XQuery engine's comparison step: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.operator.Operator;

/**
 * The base of steps that compare operands; a subclass generates the code of
 * its comparison.  The operands it is given receive its requirements and make
 * its source.
 */
public abstract class Compare
    extends AbstractProvider
{
   private final Provider m_lhs;

   private final Provider m_rhs;

   /**
    * Create a comparison.
    *
    * @param lexicalForm the expression, for messages
    * @param lhs the left operand, or null when the subclass keeps its own
    * @param rhs the right operand, or null when the subclass keeps its own
    * @param operator the operator, which the subclass's code applies
    * @param mode a mode of the comparison that the stand-in does not use
    */
   protected Compare( XQueryExpression lexicalForm, Provider lhs, Provider rhs, Operator operator, int mode)
   {
      super( lexicalForm);
      m_lhs = lhs;
      m_rhs = rhs;
   }

   public void require( int requirements)
   {
      super.require( requirements);
      if (m_lhs != null)
      {
         m_lhs.require( requirements);
      }
      if (m_rhs != null)
      {
         m_rhs.require( requirements);
      }
   }

   /**
    * The sources of the operands, merged.
    */
   public Source getOrigin()
   {
      Source origin = m_lhs != null ? m_lhs.getOrigin() : null;

      return m_rhs != null ? mergeSources( origin, m_rhs) : origin;
   }
}
