// Stand-in for the XQuery engine's end of a sequence of providers: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical.sequence;

import java.util.ArrayList;
import java.util.List;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.plan.physical.AbstractProvider;
import com.drabenix.xquery.plan.physical.Source;

/**
 * The provider of the items of a sequence that a {@link SequenceBegin}
 * starts: a cursor on the current item (null at the end) and a status.
 */
public class SequenceEnd
    extends AbstractProvider
{
   private final SequenceBegin m_begin;

   /**
    * The gotos of the members to the place where an item is provided.
    */
   private final List<Integer> m_yields = new ArrayList<Integer>();

   SequenceEnd( SequenceBegin begin)
   {
      super( begin.getLexicalForm());
      m_begin = begin;
      m_setsEntryPoint = true;
   }

   /**
    * Add a goto to the place where an item is provided.
    */
   void addYield( int jump)
   {
      m_yields.add( jump);
   }

   public boolean isSingleton()
   {
      return false;
   }

   /**
    * After the last member: [null, 0].  The entry point passes control to the
    * member that gave the current item.  The members' gotos land where the
    * current item is provided: [item, 1].
    */
   public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
   {
      List<SequenceBegin.Member> members = m_begin.getMembers();

      stream.push( (Object)null);
      stream.push( 0);
      int out = stream.jumpTo();
      setEntryPoint( stream, cache);
      for (int i = 0; i < members.size(); i++)
      {
         int other = -1;

         if (i < members.size() - 1)
         {
            stream.load( m_begin.m_member);
            stream.push( i + 1);
            stream.write( 100); // isub
            other = stream.ifNotEqualToZero();
         }
         stream.write( -89); // goto
         members.get( i).takeControl( stream);
         if (other >= 0)
         {
            stream.land( other);
         }
      }
      for (int yield : m_yields)
      {
         stream.land( yield);
      }
      stream.load( m_begin.m_item);
      stream.push( 1);
      stream.land( out);
      return stream;
   }

   /**
    * Reset every member's provider.
    */
   public void resetProvider( CompilerCache cache, ByteCodeOutputStream stream)
   {
      for (SequenceBegin.Member member : m_begin.getMembers())
      {
         member.getProvider().reset( cache, stream);
      }
   }

   /**
    * The sources of the members, merged.
    */
   public Source getOrigin()
   {
      Source origin = null;

      for (SequenceBegin.Member member : m_begin.getMembers())
      {
         origin = mergeSources( origin, member.getProvider());
      }
      return origin;
   }

   public short getStackUsage()
   {
      return 2;
   }

   public short getStackNetUsage()
   {
      return 2;
   }
}
