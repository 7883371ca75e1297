/*
 * A text node that carries highlight groups in an int array, four ints per group: atom, match
 * kind, and begin and end offsets into the text value. It also holds the scheme that renders the
 * groups, the hit and a chain of pending candidates. Matching code grows the groups through amend,
 * subsume and the extend and highlightAll methods, and CandidateHighlight.generalize calls the
 * latter to spread an atom across nodes. Storing the node resolves the candidate chain once
 * through update and then hands the node to the scheme for output. Group offsets are checked
 * against the text length by assertions only.
 */
package com.drabenix.xquery.fulltext.highlight;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.AbstractQualifiedType;
import com.drabenix.xml.types.NodeId;
import com.drabenix.xquery.fulltext.filter.HitStack;
import com.drabenix.xquery.io.filter.CachedStorageState;
import com.drabenix.xquery.io.filter.Node;
import com.drabenix.xquery.io.filter.Text;

import java.util.Arrays;

public class HighlightedText extends Text
{
   /**
    * Head of the pending candidates whose ranges point into m_highlights; null once store has
    * resolved them.
    */
   private       CandidateHighlight m_candidateHighlight;
   private       int[] m_highlights;
   private final HighlightScheme m_highlightScheme;
   protected final HitStack.Hit m_hit;

   public final static int COMPLETE_HIGHLIGHT = 1 << 15;

   public HighlightedText(Node root, HighlightScheme hScheme, int[] highlights, CandidateHighlight candidate, HitStack.Hit hit, NodeId nodeId, int identifier, int counter, CharArrayReference value, int depth, SchemaComponent type, boolean isComplete)
   {
      super(root, nodeId, identifier, counter, value, depth, type, isComplete);

      m_highlightScheme = hScheme;
         assert validateHighlights(highlights);

      m_highlights = highlights;
      m_candidateHighlight = candidate;
      m_hit = hit;

      // Each constructor ends by recording this node as the candidate's first node, so generalize
      // can start from the earliest one.
      initialize();
   }

   public HighlightedText(Node root, HighlightScheme hScheme, int[] highlights, CandidateHighlight candidate, HitStack.Hit hit, NodeId nodeId, int identifier, int counter, AbstractQualifiedType value, int depth, SchemaComponent type, boolean isComplete)
   {
      super(root, nodeId, identifier, counter, value, depth, type, isComplete);
   
      m_highlightScheme = hScheme;
         assert validateHighlights(highlights);
   
      m_highlights = highlights;
      m_candidateHighlight = candidate;
      m_hit = hit;
   
      initialize();
   }

   public HighlightedText(Text text, HighlightScheme hScheme, int[] highlights, CandidateHighlight candidate, HitStack.Hit hit)
   {
      super(text);
      m_highlightScheme = hScheme;
         assert validateHighlights(highlights);
      m_highlights = highlights;
      m_candidateHighlight = candidate;
      m_hit = hit;
      initialize();
   }

   public void store(CachedStorageState state, OutputSequence output, int defaultDepth) throws TLException
   {
      // update merges or invalidates each pending atom's groups in place; clearing the chain makes
      // a repeated store skip that step.
      if(m_candidateHighlight != null)
      {
         m_candidateHighlight.update(m_highlights);
         m_candidateHighlight = null;
      }
      m_highlightScheme.output(this, output, defaultDepth);
   }

   public boolean isHighlighted()
   {
      return true;
   }

   public final boolean isHighlightedFor(int atom)
   {
      for(int index = 0; index < m_highlights.length; index += 4)
         if(m_highlights[index] == atom)
            return true;
      return false;
   }

   public final int[] getHighlights()
   {
      // Returns the live array, so changes the caller makes show up in this node.
      return m_highlights;
   }

   public final void subsume(int[] highlights)
   {
      m_highlights = highlights;
      assert validateHighlights(m_highlights);
   }

   /**
    * Merges new groups for atom into this node. Returns true only when leftEdge removed the head
    * of the candidate chain.
    */
   public final boolean amend(int atom, CandidateHighlight candidate, int[] highlights, boolean leftEdge)
   {
      assert validateHighlights(highlights);

      boolean invalidate = false;

      // An empty array is simply replaced by the incoming one, and the candidate is then not
      // attached to this node.
      if(m_highlights.length - 1 < 0)m_highlights = highlights;
      else
      {
         boolean isAmended = false;

         // An atom already pending here has its last group in m_highlights receive the end of the
         // first incoming group, and nothing is appended.
         if(m_candidateHighlight != null && m_candidateHighlight.find(atom) != null)
         {
            // the atom is already pending here: only move its end
            for(int index = m_highlights.length - 4; index >= 0; index -= 4)
               if(m_highlights[index] == atom)
               {
                  isAmended = true;
                  m_highlights[index + 3] = highlights[3];
                  break;
               }
         }
         else if(candidate != null)
         {
            // Shifting by the current length makes the candidate's range point at its groups after
            // the append below. Example: with 8 ints present, a range [0,4) becomes [8,12).
            candidate = candidate.skew(m_highlights.length);

            if(m_candidateHighlight != null)
               candidate.chain(m_candidateHighlight);
            m_candidateHighlight = candidate;
         }
         if(!isAmended)
         {
            int[] array = new int[m_highlights.length + highlights.length];

            System.arraycopy(m_highlights, 0, array, 0, m_highlights.length);
            System.arraycopy(highlights, 0, array, m_highlights.length, highlights.length);
            m_highlights = array;
         }
      }

      if(leftEdge && m_candidateHighlight != null)
      {
         // remove(int) returns a different reference only when the head had the atom; unlinking a
         // later entry keeps the same head and leaves invalidate false.
         candidate = m_candidateHighlight.remove(atom);
         if(candidate != m_candidateHighlight)
         {
            m_candidateHighlight = candidate;
            invalidate = true;
         }
      }

      assert validateHighlights(m_highlights);

      return invalidate;
   }

   public final void extendHighlightLeft(int atom)
   {
      boolean isExtended;
      int[]   highlights = m_highlights;
      int     index;

      // Scanning from the last group, the first group found for atom gets begin 0 and every group
      // before it is invalidated, live or not. Example: groups A,B,C with atom B leave A
      // invalidated, B starting at 0 and C unchanged.
      for(isExtended = false, index = highlights.length - 4; index >= 0; index -= 4)
         if(isExtended)
            highlights[index] = HighlightScheme.INVALIDATED_HIGHLIGHT;
         else if(highlights[index] == atom)
         {
            highlights[index + 2] = 0;
            isExtended = true;
         }
   }

   public final void extendHighlightRight(int atom)
   {
      boolean isExtended;
      int[]   highlights = m_highlights;

      int index = m_highlights.length - 4;

      // Find the last invalidated marker so that only the trailing run of live groups is
      // considered; index ends at -4 when there is none.
      while(index >= 0)
         if(highlights[index] != HighlightScheme.INVALIDATED_HIGHLIGHT)
            index -= 4;
         else break;
      // In that run, the first group of atom is stretched to the end of the text and every later
      // group is invalidated. Example: groups -1,A,B,C with atom B leave B ending at the value's
      // length and C invalidated.
      for(isExtended = false, index += 4; index < highlights.length; index += 4)
         if(isExtended)
            highlights[index] = HighlightScheme.INVALIDATED_HIGHLIGHT;
         else if(highlights[index] == atom)
         {
            highlights[index + 3] = getValue().length();
            isExtended = true;
         }
      assert validateHighlights(highlights);
   }

   public final void highlightAll(int atom, int anchor)
   {
      // Needs at least one group: the first is rewritten to cover the whole value and every other
      // group is invalidated.
      m_highlights[0] = atom;
      m_highlights[1] = anchor;
      m_highlights[2] = 0;
      m_highlights[3] = getValue().length();
      Arrays.fill(m_highlights, 4, m_highlights.length, HighlightScheme.INVALIDATED_HIGHLIGHT);
      assert validateHighlights(m_highlights);
   }

   private boolean validateHighlights(int[] highlights)
   {
      boolean valid = true;
      int     length = getValue().length();

      // Reads begin and end at offsets 2 and 3 of each group, starting from index 1 so the two
      // increments land on them; it runs only under assertions.
      for(int index = 1; valid && index < highlights.length;)
      {
         int begin, end;

         index++;
         begin = highlights[index];
         index++;
         end   = highlights[index];
         index += 2;
         valid = begin >= 0 && begin <= length && end >= 0 && end <= length;
      }
      return valid;
   }

   private void initialize()
   {
      if(m_candidateHighlight != null)
         m_candidateHighlight.markFirstNodeInHighlight(this);
   }
}
