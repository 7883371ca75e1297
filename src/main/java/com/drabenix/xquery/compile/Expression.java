// Stand-in for the XQuery engine's compile-time expression base: only the members the full-text extension calls.
package com.drabenix.xquery.compile;

import com.drabenix.error.TLException;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.language.XQueryExpression;

/**
 * The base of the expressions of the compile-time tree: the static type,
 * the lexical form and the class id of an expression.
 */
public abstract class Expression
    implements Sequence
{
   /** The last class id given, see {@link #getUniqueClassId()}. */
   private static int s_lastClassId;

   /**
    * The empty sequence.
    */
   public static final Sequence EMPTY = new LiteralExpression( new XSString());

   private SequenceType m_sequenceType = ImmutableSequenceType.ITEM_STAR;

   private XQueryExpression m_lexicalValue;

   /**
    * Create an expression without a lexical form.
    */
   protected Expression()
   {
   }

   /**
    * Create an expression.
    *
    * @param lexical its lexical form
    */
   protected Expression( XQueryExpression lexical)
   {
      m_lexicalValue = lexical;
   }

   /**
    * Create a copy of an expression's own state; subclasses copy their
    * operands.
    */
   protected Expression( Expression other) throws TLException
   {
      m_sequenceType = other.m_sequenceType;
      m_lexicalValue = other.m_lexicalValue;
   }

   /**
    * Get a new class id: each expression class takes one when it is
    * loaded.
    */
   public static synchronized int getUniqueClassId()
   {
      return ++s_lastClassId;
   }

   public SequenceType getSequenceType()
   {
      return m_sequenceType;
   }

   /**
    * Set the static type of the expression.
    */
   protected void setSequenceType( SequenceType sequenceType)
   {
      m_sequenceType = sequenceType;
   }

   public XQueryExpression getLexicalValue()
   {
      return m_lexicalValue;
   }

   /**
    * Set the lexical form of the expression.
    */
   protected void setLexicalValue( XQueryExpression lexicalValue)
   {
      m_lexicalValue = lexicalValue;
   }

   /**
    * Set the references that the expression's value depends on; the
    * stand-in resolves references when it parses, so it keeps none.
    */
   protected void setMetaInfo( MetaReferenceSet metaInfo)
   {
   }

   /**
    * Get the input mode of a sequence the expression reads: 8 when its
    * items must be buffered, 0 when they are read as they stream.
    */
   protected int inputMode( boolean isBuffered)
   {
      return isBuffered ? 8 : 0;
   }

   /**
    * Tell the expression whether the order of its items matters; the
    * stand-in keeps every sequence in its order, so this changes nothing.
    */
   public void setIsUnordered( boolean isUnordered)
   {
   }

   /**
    * An expression has one part, itself.
    */
   public int getCount()
   {
      return 1;
   }

   /**
    * An expression has one part, itself.
    */
   public Sequence itemAt( int index)
   {
      return this;
   }

   /**
    * The value of an expression is not known when it is compiled, but that
    * of a {@link LiteralExpression}.
    */
   public boolean isStatic()
   {
      return false;
   }

   /**
    * Atomize the value: its static type becomes that of the atomized items.
    */
   public void callFnData() throws TLException
   {
      m_sequenceType = m_sequenceType.atomize();
   }

   /**
    * An expression is of no special kind unless a subclass says so.
    */
   public boolean is( int type)
   {
      return false;
   }
}
