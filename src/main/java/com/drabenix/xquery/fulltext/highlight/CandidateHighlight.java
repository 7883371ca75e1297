/*
 * Tracks a pending highlight for one atom as a node in a singly linked chain, where each node owns
 * a range of indexes into a shared highlights array laid out in groups of four. Chains are built
 * with chain, trimmed with the remove overloads and searched with find or isAtomInChain.
 * HighlightedText shifts a candidate into its own array with skew before linking it. When the text
 * is stored, update walks the chain and, for each candidate, either merges its atom's groups into
 * one (after makeActive) or invalidates them. generalize widens an atom's highlight across the
 * text nodes that follow the earliest node recorded by markFirstNodeInHighlight.
 */
package com.drabenix.xquery.fulltext.highlight;

import com.drabenix.xquery.fulltext.filter.HitStack;
import com.drabenix.xquery.io.filter.Node;
import com.drabenix.xquery.io.filter.Text;

public class CandidateHighlight
{
   private final int          m_atom;
   /**
    * Half-open range of indexes into the highlights array; begin is the first slot of a group, and
    * extend grows end by one group at a time.
    */
   private       int          m_begin, m_end;
   private final HitStack.Hit m_hit;
   /**
    * Text node with the lowest counter seen by markFirstNodeInHighlight; while it is null,
    * generalize does nothing.
    */
   private       Node         m_first;

   private CandidateHighlight m_next;

   /**
    * Chooses in update between merging this atom's groups (true) and invalidating them (false);
    * only makeActive sets it.
    */
   private boolean m_isActive;

   public CandidateHighlight(HitStack.Hit hit, int atom, int begin, int end)
   {
      m_hit   = hit;
      m_atom  = atom;
      m_begin = begin;
      m_end   = end;
   }

   public String toString()
   {
      return "candidate[ atom=" + m_atom + ", active=" + m_isActive + " ]";
   }

   public final CandidateHighlight skew(int virtualSize)
   {
      // The copy starts unlinked, inactive and with no first node; only the hit, the atom and the
      // shifted range carry over. Example: range [0,4) skewed by 8 becomes [8,12), the slots the
      // group occupies once it is appended after eight existing ints.
      return new CandidateHighlight(m_hit, m_atom, m_begin + virtualSize, m_end + virtualSize);
   }

   public final CandidateHighlight find(int atom)
   {
      CandidateHighlight highlight = this;

      while(highlight != null && highlight.m_atom != atom)
         highlight = highlight.m_next;
      return highlight;
   }

   // highlights are stored in groups of four: atom, match kind, begin, end
   final void update(int[] highlights)
   {
      int end, index;

      if(m_isActive)
      {
         // Walk back from the last group inside the range to the nearest invalidated marker, so
         // only the live groups after it are merged; clamping to the array length keeps a range
         // that reaches past the array in bounds.
         for(end = Math.min(highlights.length, m_end), index = end - 4; index >= m_begin; index -= 4)
            if(highlights[index] == HighlightScheme.INVALIDATED_HIGHLIGHT)
               break;
         // Find the first group of this atom in that tail; if there is none, index reaches end and
         // the merge below does nothing.
         for(index += 4; index < end; index += 4)
            if(highlights[index] == m_atom)
               break;
         // merge later entries of this atom into the first one
         for(int next = index + 4; next < end; next += 4)
            if(highlights[next] == m_atom)
            {
               // The first group's end is set to the later group's end, and the later group is
               // invalidated.
               highlights[index + 3] = highlights[next + 3];
               // Example: groups (5,1,0,3) at index 0 and (5,1,8,10) at index 8 leave (5,1,0,10)
               // at index 0, and index 8 holds -1.
               highlights[next] = HighlightScheme.INVALIDATED_HIGHLIGHT;
            }
      }
      else for(index = highlights.length - 4; index >= m_begin; index -= 4)
      {
         // Inactive candidates drop their atom's groups instead, scanning from the array's true
         // end, not m_end, back to m_begin and stopping at the first invalidated marker met.
         if(highlights[index] == HighlightScheme.INVALIDATED_HIGHLIGHT)
            break;
         if(highlights[index] == m_atom)
            highlights[index] = HighlightScheme.INVALIDATED_HIGHLIGHT;
      }
      // Recursion covers the whole chain, one stack frame per candidate.
      if(m_next != null)
         m_next.update(highlights);
   }

   public final CandidateHighlight chain(CandidateHighlight candidate)
   {
      // Replaces the chain entry that has the candidate's atom and keeps the rest of the chain
      // after it, or appends the candidate at the tail when no entry matches; an appended
      // candidate keeps its own next link.
      int atom = candidate.m_atom;
      CandidateHighlight highlight, previous;

      for(previous = null, highlight = this; highlight != null; highlight = highlight.m_next)
         if(atom == highlight.m_atom)
         {
            if(previous != null)
               previous.m_next = candidate;
            candidate.m_next = highlight.m_next;
            // Clearing previous stops the tail append below from running after an in-place
            // replacement.
            previous = null;
            break;
         }
         else previous = highlight;
      if(previous != null)
         previous.m_next = candidate;
      // The head changes only when the head itself matched: chaining a candidate for atom 7 onto a
      // chain headed by atom 7 returns the candidate as the new head.
      return m_atom != atom ? this : candidate;
   }

   public final void makeActive()
   {
      m_isActive = true;
   }

   /**
    * Returns true only when the last text node at or before identifier was already highlighted and
    * had its highlight pulled back to its start.
    */
   public final boolean generalize(HighlightScheme scheme, int identifier, boolean anchorLeft)
   {
      boolean extended = false;

      if(m_first != null)
      {
         Node current;
         HighlightedText text;

         // find the first highlighted text node for this atom and extend it to its end
         for(current = m_first; current != null; current = current.next())
            if(current.getNodeType() == 3 && ((Text)current).isHighlighted())
            {
               text = (HighlightedText)current;
               if(text.isHighlightedFor(m_atom))
               {
                  text.extendHighlightRight(m_atom);
                  break;
               }
            }
         // If no highlighted text for this atom follows m_first, nothing is widened and false is
         // returned.
         if(current != null)
         {
            Node previous = current, node, next;

            // Visits every node after that text whose counter is at most identifier: text between
            // the two ends is covered entirely, and the last text node in range is covered from
            // its start to the match, or to its end when anchorLeft is false.
            for(node = current.next(); node != null && node.getCounter() <= identifier; node = node.next())
            {
               if(node.getNodeType() == 3)
               {
                  next = node.next();
                  if(((Text)node).isHighlighted())
                  {
                     text = (HighlightedText)node;
                     // The next node, of any type, decides whether this text is the last one in
                     // range.
                     if(next == null || next.getCounter() > identifier)
                     {
                        if(!anchorLeft)
                           text.extendHighlightRight(m_atom);
                        text.extendHighlightLeft(m_atom);
                        extended = true;
                     }
                     else text.highlightAll(m_atom, 1);
                  }
                  else if(((Text)node).getValue().length() > 0)
                  {
                     // replace the plain text node by a fully highlighted one
                     text = new HighlightedText(
                        (Text)node,
                        scheme,
                        new int[]{m_atom, 1, 0, ((Text)node).getValue().length()},
                        null,
                        m_hit
                     );
                     text.setNext(next);
                     // Relinking through previous swaps the new node into the list; empty plain
                     // text nodes are left untouched.
                     previous.setNext(text);
                     // Continuing from the replacement keeps previous pointing at the node that is
                     // now in the list.
                     node = text;
                  }
               }
               previous = node;
            }
         }
      }
      return extended;
   }

   public final CandidateHighlight remove(int atom)
   {
      // A matching head is not unlinked; the caller takes the returned next node as the new head.
      // Only the first matching entry is removed.
      if(m_atom == atom)
         return m_next;

      CandidateHighlight highlight = this;

      while(highlight.m_next != null)
         if(highlight.m_next.m_atom == atom)
         {
            highlight.m_next = highlight.m_next.m_next;
            break;
         }
         else highlight = highlight.m_next;
      return this;
   }

   public final CandidateHighlight remove(CandidateHighlight candidate)
   {
      CandidateHighlight highlight = this;

      while(highlight.m_next != null)
         if(highlight.m_next == candidate)
         {
            highlight.m_next = highlight.m_next.m_next;
            break;
         }
         else highlight = highlight.m_next;
      // The entry is chosen by identity, not by atom; removing the head returns its successor as
      // the new head.
      return candidate == this ? m_next : this;
   }

   final void markFirstNodeInHighlight(Node node)
   {
      // Keeps the node with the lowest counter, so generalize starts from the earliest text node
      // in the candidate's span.
      if(m_first == null || m_first.getCounter() > node.getCounter())
         m_first = node;
   }

   public final void extend()
   {
      // Widens the range by one four-int group.
      m_end += 4;
   }

   protected final boolean isAtomInChain(CandidateHighlight candidate)
   {
      int               atom = candidate.m_atom;
      CandidateHighlight node;

      // Matches by atom only, over this node and every node after it.
      for(node = this; node != null; node = node.m_next)
         if(atom == node.m_atom)
            return true;
      return false;
   }
}
