// Stand-in for the XQuery engine's language pack base: only the members the full-text extension calls.
package com.drabenix.xquery.language.extension;

import com.drabenix.error.TLException;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.language.XQueryLanguageExtensions;

/**
 * A language pack: it builds what the parser needs for the productions of a
 * grammar extension, one call per production, by the number of its
 * operands.  A pack rejects a production it does not handle with an
 * UnsupportedOperationException.
 */
public abstract class XQueryLanguagePack
{
   /**
    * Build a production that has no operand.
    */
   public abstract Object get( XQueryLanguageExtensions.Features feature, StaticContext context)
      throws TLException;

   /**
    * Build a production that has one operand.
    */
   public abstract Object get( XQueryLanguageExtensions.Features feature, StaticContext context, Object operand0)
      throws TLException;

   /**
    * Build a production that has two operands.
    */
   public abstract Object get( XQueryLanguageExtensions.Features feature, StaticContext context, Object operand0,
      Object operand1) throws TLException;

   /**
    * Build a production that has three operands.
    */
   public abstract Object get( XQueryLanguageExtensions.Features feature, StaticContext context, Object operand0,
      Object operand1, Object operand2) throws TLException;

   /**
    * Build a production that has four operands.
    */
   public abstract Object get( XQueryLanguageExtensions.Features feature, StaticContext context, Object operand0,
      Object operand1, Object operand2, Object operand3) throws TLException;
}
