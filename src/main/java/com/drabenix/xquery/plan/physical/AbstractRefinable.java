// Stand-in for the XQuery engine's base of refinable providers: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.io.pushdown.FieldSet;
import com.drabenix.xquery.language.XQueryExpression;

/**
 * The base of providers of nodes whose current node can be referenced.  They
 * deliver whole nodes.
 */
public abstract class AbstractRefinable
    extends AbstractProvider
    implements Refinable
{
   /**
    * Create the provider of an expression.
    *
    * @param lexicalForm the expression, for messages
    */
   protected AbstractRefinable( XQueryExpression lexicalForm)
   {
      super( lexicalForm);
   }

   public boolean isRefinable()
   {
      return true;
   }

   /**
    * Tell whether a reset must rewind the provider's sequence: its consumer
    * resets it to read it again (requirement 2).
    */
   public boolean isResetRequired()
   {
      return isRequired( 2);
   }

   /**
    * Whole nodes: no fields are singled out.
    */
   public Included getIncluded()
   {
      return FieldSet::new;
   }
}
