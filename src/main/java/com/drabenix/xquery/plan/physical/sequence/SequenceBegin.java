// Stand-in for the XQuery engine's start of a sequence of providers: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical.sequence;

import java.util.ArrayList;
import java.util.List;

import com.drabenix.xml.types.Item;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.VarReference;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.physical.AbstractPhysicalStep;
import com.drabenix.xquery.plan.physical.Provider;
import com.drabenix.xquery.plan.physical.PhysicalStep;

/**
 * The start of the concatenation of the items of several providers.  The plan
 * holds this step, then for each provider its steps and the step that
 * {@link #add} returns, then the {@link SequenceEnd}, which provides the
 * items.  Each member step hands its provider's current item to the end; when
 * the consumer of the end asks for the next item, the end passes control to
 * the member that gave the last one.
 */
public class SequenceBegin
    extends AbstractPhysicalStep
{
   private final SequenceEnd m_end;

   private final List<Member> m_members = new ArrayList<Member>();

   /**
    * The current item.
    */
   VarReference m_item;

   /**
    * The number of the member that gave the current item, from 1.
    */
   VarReference m_member;

   /**
    * Start a sequence.
    *
    * @param lexicalForm the sequence expression, for messages
    * @param type the type of the sequence
    */
   public SequenceBegin( XQueryExpression lexicalForm, SequenceType type)
   {
      super( lexicalForm);
      m_end = new SequenceEnd( this);
   }

   /**
    * Add a provider to the sequence.
    *
    * @return the step that follows the steps of the provider in the plan
    */
   public PhysicalStep add( Provider provider)
   {
      Member member = new Member( provider, m_members.size() + 1);

      m_members.add( member);
      return member;
   }

   /**
    * Get the end of the sequence: the provider of its items.
    */
   public SequenceEnd getEnd()
   {
      return m_end;
   }

   /**
    * Get the member steps in their order.
    */
   List<Member> getMembers()
   {
      return m_members;
   }

   public void setup( CompilerCache cache)
   {
      m_item = VarReference.create( new ClassInfo( Item.class), cache);
      m_member = VarReference.create( new ClassInfo( int.class), cache);
   }

   public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
   {
      stream.push( (Object)null);
      stream.store( m_item);
      stream.push( 0);
      stream.store( m_member);
      return stream;
   }

   public short getStackUsage()
   {
      return 1;
   }

   public short getStackNetUsage()
   {
      return 0;
   }

   /**
    * The step after the steps of one provider of the sequence: it keeps the
    * provider's current item and jumps to the end, or goes on to the next
    * provider when this one has no more items.
    */
   final class Member
       extends AbstractPhysicalStep
   {
      private final Provider m_provider;

      private final int m_number;

      /**
       * For a singleton, where control goes when its value has been read.
       */
      private int m_next = -1;

      Member( Provider provider, int number)
      {
         super( provider.getLexicalForm());
         m_provider = provider;
         m_number = number;
      }

      Provider getProvider()
      {
         return m_provider;
      }

      /**
       * [v] or [cursor, status] to [].
       */
      public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
      {
         int exhausted = -1;

         if (!m_provider.isSingleton())
         {
            exhausted = stream.ifEqualToZero();
         }
         stream.store( m_item);
         stream.push( m_number);
         stream.store( m_member);
         m_end.addYield( stream.jumpTo());
         if (exhausted >= 0)
         {
            stream.land( exhausted);
            stream.pop();
         }
         else
         {
            m_next = stream.mark();
         }
         return stream;
      }

      /**
       * Complete a goto to where the next item after this member's item comes
       * from.
       */
      void takeControl( ByteCodeOutputStream stream)
      {
         if (m_provider.isSingleton())
         {
            stream.leapTo( m_next);
         }
         else
         {
            m_provider.takeControl( stream);
         }
      }

      public short getStackUsage()
      {
         return 1;
      }

      public short getStackNetUsage()
      {
         return (short)(m_provider.isSingleton() ? -1 : -2);
      }
   }
}
