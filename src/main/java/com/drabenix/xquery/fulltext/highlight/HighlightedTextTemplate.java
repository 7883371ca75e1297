/*
 * A text template that produces a HighlightedText when highlight() was called for the identifier
 * it is currently generating, and a plain text otherwise. highlight records the scheme, groups,
 * candidate and hit together with the current identifier. generate and output compare that
 * identifier again, so state recorded for an earlier identifier is discarded rather than applied
 * to later text.
 */
package com.drabenix.xquery.fulltext.highlight;

import com.drabenix.error.TLException;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.fulltext.filter.HitStack;
import com.drabenix.xquery.io.filter.CachedStorageState;
import com.drabenix.xquery.io.filter.Node;
import com.drabenix.xquery.io.filter.template.TextTemplate;

public class HighlightedTextTemplate extends TextTemplate
{
   private HighlightScheme m_highlightScheme;
   private int[] m_highlights;
   private CandidateHighlight m_candidateHighlight;
   private HitStack.Hit m_hit;
   private int   m_highlightedAt;

   public HighlightedTextTemplate(boolean isComplete)
   {
      super(isComplete);
   }

   public Node generate()
   {
      // A change of identifier since highlight() means the recorded groups belong to another text,
      // so they are dropped.
      if(m_identifier != m_highlightedAt)
         clear();
      else if(m_highlights != null)
      {
         // The node is built once and cached in m_node; the clear that follows drops the scheme
         // and array, while the candidate, hit and identifier stay set.
         if(m_node == null)
         {
            SchemaComponent type;

            type = m_textType != null ? m_textType.getSchemaType() : null;
            m_node = new HighlightedText(
                m_root,
                m_highlightScheme,
                m_highlights,
                m_candidateHighlight,
                m_hit,
                getNodeId(m_identifier),
                m_identifier,
                m_counter,
                m_value.copy(m_isDeepCopy),
                m_depth,
                type,
                m_isComplete
             );
            clear();
         }
         return m_node;
      }
      return super.generate();
   }

   public void output(CachedStorageState dictionary, OutputSequence output, int defaultDepth) throws TLException
   {
      // The scheme renders only a confirmed hit; otherwise the text is written as plain output.
      if(m_highlightedAt == m_identifier && m_highlights != null && m_hit.isHit())
         m_highlightScheme.output((HighlightedText)generate(), output, defaultDepth);
      else super.output(dictionary, output, defaultDepth);
   }

   public void highlight(HighlightScheme highlightScheme, int[] highlights, CandidateHighlight candidate, HitStack.Hit hit)
   {
      // The array must hold whole groups of four ints.
      assert (highlights.length & 3) == 0;

      m_highlightedAt = m_identifier;
      m_highlightScheme = highlightScheme;
      m_highlights = highlights;
      m_candidateHighlight = candidate;
      m_hit = hit;
   }

   public final void clear()
   {
      m_highlightScheme = null;
      m_highlights = null;
   }
}
