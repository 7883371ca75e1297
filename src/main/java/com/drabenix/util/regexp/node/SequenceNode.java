package com.drabenix.util.regexp.node;

import java.util.function.IntPredicate;

import com.drabenix.util.regexp.CharacterMatcher;

/**
 * Nodes matched one after the other.
 */
public class SequenceNode
    extends RegularNode
{
   private RegularNode[] m_nodes = new RegularNode[ 8];
   private int m_count;

   /**
    * Append a node.
    *
    * @param node the node to match after the ones already added
    */
   public void add( RegularNode node)
   {
      if( m_count == m_nodes.length)
      {
         RegularNode[] nodes = new RegularNode[ m_count * 2];
         System.arraycopy( m_nodes, 0, nodes, 0, m_count);
         m_nodes = nodes;
      }
      m_nodes[ m_count++] = node;
   }

   /**
    * @return the number of nodes added
    */
   public int getCount()
   {
      return m_count;
   }

   /**
    * @return the nodes, the first {@link #getCount()} of the array
    */
   public RegularNode[] getNodes()
   {
      return m_nodes;
   }

   /**
    * @return 1, a sequence node
    */
   public int getClassId()
   {
      return 1;
   }

   protected boolean matchOnce( CharacterMatcher matcher, CharSequence text, int pos, IntPredicate next)
   {
      return matchFrom( 0, matcher, text, pos, next);
   }

   private boolean matchFrom( int index, CharacterMatcher matcher, CharSequence text, int pos, IntPredicate next)
   {
      return index == m_count
         ? next.test( pos)
         : m_nodes[ index].match( matcher, text, pos, end -> matchFrom( index + 1, matcher, text, end, next));
   }
}
