// Stand-in for the XQuery engine's base of providers: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import java.util.List;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.language.XQueryExpression;

/**
 * The base of providers: their requirements, their entry point and their
 * sources.
 */
public abstract class AbstractProvider
    extends AbstractPhysicalStep
    implements Provider
{
   /**
    * Whether the provider marks its own entry point with
    * {@link #setEntryPoint}; otherwise {@link #takeControl} passes control to
    * the provider it {@link #mutates()}.
    */
   protected boolean m_setsEntryPoint;

   private int m_requirements;

   private int m_entryPoint = -1;

   /**
    * Create the provider of an expression.
    *
    * @param lexicalForm the expression, for messages
    */
   protected AbstractProvider( XQueryExpression lexicalForm)
   {
      super( lexicalForm);
   }

   public void require( int requirements)
   {
      m_requirements |= requirements;
   }

   /**
    * Tell whether a consumer asked for all of some requirements.
    */
   protected final boolean isRequired( int requirements)
   {
      return (m_requirements & requirements) == requirements;
   }

   public boolean isRefinable()
   {
      return false;
   }

   public void reset( CompilerCache cache, ByteCodeOutputStream stream)
   {
      resetProvider( cache, stream);
   }

   /**
    * Nothing to reset.
    */
   public void resetProvider( CompilerCache cache, ByteCodeOutputStream stream)
   {
   }

   /**
    * Mark the current place of the code as where the provider gets its next
    * item.
    */
   protected void setEntryPoint( ByteCodeOutputStream stream, CompilerCache cache)
   {
      m_entryPoint = stream.mark();
   }

   public void takeControl( ByteCodeOutputStream stream)
   {
      if (m_setsEntryPoint)
      {
         if (m_entryPoint < 0)
         {
            throw new IllegalStateException( "No entry point yet: " + getLexicalForm());
         }
         stream.leapTo( m_entryPoint);
      }
      else if (mutates() != null)
      {
         mutates().takeControl( stream);
      }
      else
      {
         throw new IllegalStateException( "A singleton has no entry point: " + getLexicalForm());
      }
   }

   /**
    * The source of the provider it {@link #mutates()}, or null.
    */
   public Source getOrigin()
   {
      return mutates() != null ? mutates().getOrigin() : null;
   }

   public void addOrigins( List<Source> origins)
   {
      Source origin = getOrigin();

      if (origin != null && !origins.contains( origin))
      {
         origins.add( origin);
      }
   }

   /**
    * Any item.
    */
   public int getType()
   {
      return 0;
   }

   public Provider mutates()
   {
      return null;
   }

   /**
    * Merge the source of a provider into a source: null leaves the other one,
    * and two different sources make {@link Source#MULTI_SOURCED}.
    */
   protected static Source mergeSources( Source source, Provider provider)
   {
      Source other = provider.getOrigin();

      return source == null || source == other ? other : other == null ? source : Source.MULTI_SOURCED;
   }
}
