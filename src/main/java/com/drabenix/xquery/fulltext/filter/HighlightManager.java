/*
 * Collects highlight ranges for full-text matches while a node stream is filtered, and turns them
 * into highlighted text nodes. highlight and highlightPrevious record each match as a four-int
 * entry (key, start, two range bounds) in a growing buffer. Unfinished matches are tied to
 * CandidateHighlight objects, held both in a chain and in an array indexed by key. When a match
 * reaches back into text already passed, the nodes remembered by applyHighlights are walked, and
 * the first Text after each is swapped for a HighlightedText, or amended if already highlighted.
 * applyHighlights hands buffered entries to the node factory and resets the buffer before
 * remembering the next node.
 */
package com.drabenix.xquery.fulltext.filter;

import com.drabenix.util.Stack;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.highlight.CandidateHighlight;
import com.drabenix.xquery.fulltext.highlight.HighlightScheme;
import com.drabenix.xquery.fulltext.highlight.HighlightSchemeFactory;
import com.drabenix.xquery.fulltext.highlight.HighlightedText;
import com.drabenix.xquery.fulltext.highlight.XHTMLHighlightSchemeFactory;
import com.drabenix.xquery.io.filter.Node;
import com.drabenix.xquery.io.filter.Text;

class HighlightManager
{
    private final FTFilterConsumer m_consumer;
    
    private final FullTextNodeFactory m_factory;

    /**
     * Flat buffer of four-int entries: key, start, then two bounds within a text; add grows it by
     * 128 ints and applyHighlights copies it out.
     */
    private int[] m_highlights;
        
    /**
     * Counts ints, not entries, so it is always a multiple of four and the last entry begins at
     * m_highlightCount - 4.
     */
    private int m_highlightCount;
    
    private HighlightScheme m_highlightScheme;
        
    /**
     * Nodes remembered by applyHighlights; the text following each is where a match reaching
     * backwards gets highlighted.
     */
    private Stack<Node> m_previous;
    
    /**
     * Indexed by key and sized to a multiple of 16; a slot holds what chain() returned when the
     * key's candidate was made, so lookups go through find(key) in getCandidateHighlight.
     */
    private CandidateHighlight[] m_candidates;
    
    /**
     * Head of the chain of open candidates; applyHighlights passes it to the factory.
     */
    private CandidateHighlight m_candidate;

    /**
     * Hit of the latest highlight call, used when applyHighlights flushes the buffer.
     */
    private HitStack.Hit m_hit;

    /**
     * Consumer word count at the last push; a change means the stack holds nodes from an earlier
     * word.
     */
    private int m_wordCountAtLastPush;

    /**
     * Set by add and cleared once applyHighlights has flushed the buffer.
     */
    private boolean m_isHighlighted;

    HighlightManager(final QueryRuntime runtime, final FTFilterConsumer consumer, final FullTextNodeFactory factory)
    {        
        m_consumer = consumer;
        
        m_factory = factory;
        
        // Room for 32 entries to start.
        m_highlights = new int[128];
        
        m_highlightScheme = HighlightSchemeFactory.newInstance(runtime, XHTMLHighlightSchemeFactory.NAME);

        m_previous = new Stack<>();
    }
    
    /**
     * True while entries are buffered; applyHighlights and clear reset the count to zero.
     */
    public final boolean hasHighlights()
    {
        return m_highlightCount > 0;
    }
    
    /**
     * Records a match for key. When position is positive, it first highlights the last position
     * characters of text already passed, popping remembered nodes until that many characters are
     * covered; the current entry then starts at zero. Non-closing calls (leftEdge false) open or
     * extend the key's candidate; closing calls settle and remove it. Returns the HighlightedText
     * made for a text with no following node, or null.
     */
    final Node highlight(final HitStack.Hit hit, final int key, final int start, final int position, int length, final int offset, final boolean leftEdge)
    {
        HighlightedText result = null;

        // Local view of the chain; a closing call strips its key from this view only, and new
        // HighlightedText nodes receive it.
        CandidateHighlight candidate = m_candidate;
        
        m_hit = hit;
        
        if (!leftEdge)
        {
            if (m_candidates == null)
            {
                // Slots are rounded up to the multiple of 16 covering key: key 20 gives (20 | 15)
                // + 1 = 32.
                m_candidates = new CandidateHighlight[(key | 0x0f) + 1];
            }
            else if (key >= m_candidates.length)
            {
                final CandidateHighlight[] highlights = new CandidateHighlight[(key | 0x0f) + 1];
                
                System.arraycopy(m_candidates, 0, highlights, 0, m_candidates.length);
                
                m_candidates = highlights;
            }

            if (m_candidates[key] == null)
            {
                // The candidate spans the one entry add is about to append, ints m_highlightCount
                // to m_highlightCount + 4.
                final CandidateHighlight highlight = new CandidateHighlight(hit, key, m_highlightCount, m_highlightCount + 4);

                if (candidate == null)
                {
                    m_candidate = candidate = highlight;
                }
                else
                {
                    m_candidate = candidate = candidate.chain(highlight);
                }

                // The slot gets the chain result rather than highlight itself, which is why
                // lookups need find(key).
                m_candidates[key] = candidate;
            }
            else 
            {
                // A later non-closing call for the same key lengthens the existing candidate
                // instead of making another.
                getCandidateHighlight(key).extend();
            }
        }

        // Counter of the most recently highlighted Text, handed to CandidateHighlight.generalize().
        int firstCounter = Integer.MAX_VALUE;
        
        if (position > 0)
        {
            if (leftEdge && candidate != null)
            {
                // A closing edge drops the candidate for this key from the local chain.
                candidate = candidate.remove(key);
            }
            
            // Characters still to cover. For example, position 5 with popped texts of 3 then 8
            // chars: the first is taken whole (0 to 3), leaving 2, and the second gets 6 to 8.
            int overflow = position;
            
            // Stops once the characters are covered or the stack is empty; a remembered node with
            // no text after it consumes nothing.
            while (overflow > 0 && !m_previous.isEmpty())
            {
                final Node entry = m_previous.pop();
                
                Node next = entry.next();

                // Skip ahead to the next text node (node type 3).
                while (next != null && next.getNodeType() != 3)
                {
                    next = next.next();    
                }
                
                final Text text = (Text)next;
                
                if (text != null)
                {
                    final int[] highlights;
                    
                    final int size = text.getValue().length();
                    
                    // An empty text yields no entry and consumes nothing.
                    if (size > 0)
                    {
                        if (size >= overflow)
                        {
                            highlights = new int[] {key, start, size - overflow, size};
                        }
                        else
                        {
                            highlights = new int[] {key, start, 0, size};
                        }
                    }
                    else
                    {
                        highlights = null;
                    }
                    
                    if (highlights != null)
                    {
                        firstCounter = text.getCounter();
                        
                        if (text.isHighlighted())
                        {
                            // An already highlighted text takes the range through amend, and a
                            // closing call passes no candidate. When amend returns true, the key's
                            // candidate is finished, so both the slot and the chain lose it.
                            if (((HighlightedText)text).amend(key, leftEdge ? null : candidate, highlights, leftEdge))
                            {
                                assert m_candidates != null && key < m_candidates.length : "The fact that amend() removed a candidate implies we must have candidates.";
                                
                                m_candidates[key] = null;

                                if (m_candidate != null)
                                {
                                    m_candidate = m_candidate.remove(key);
                                }
                            }
                        }
                        else
                        {
                            final Node after = text.next();
                            
                            // Otherwise the plain text is replaced, and the HighlightedText is
                            // linked between entry and whatever followed the text.
                            final Node replacement = new HighlightedText(text, m_highlightScheme, highlights, candidate, hit);

                            if (after != null)
                            {
                                replacement.setNext(after);
                            }
                            else
                            {
                                // A replacement that ends the list is what this call returns.
                                result = (HighlightedText)replacement; 
                            }
                                
                            entry.setNext(replacement);
                        }
                    }
                    overflow -= size;
                }
            }
            
            // Every remembered node is dropped, even those the loop did not reach. The current
            // entry then runs from 0, the start of the current text.
            m_previous.clear();

            length = 0;
        }
        
        // Only a non-empty range, third bound below fourth, is buffered.
        if (length < offset)
        {
            add(key, start, length, offset);
        }

        // The candidate check runs on every closing call, even when nothing was added. If it
        // returns true and an entry was just added, that entry's third int (m_highlightCount - 2)
        // is set to 0, so it starts at the text's beginning.
        if (leftEdge && checkForCandidateHighlights(key, firstCounter, false) && length < offset)
        {
            m_highlights[m_highlightCount - 2] = 0;
        }
        
        // Any filled slot must still find its key through its chain.
        assert m_candidates == null || key >= m_candidates.length || m_candidates[key] == null || m_candidates[key].find(key) != null;
        
        return result;
    }
    
    /**
     * Highlights backwards into remembered texts without popping them, walking the stack by index.
     * offset first counts characters of whole texts to skip, and overflow (length minus position)
     * is how much is left to cover. A negative position marks a range running back from a text's
     * end, and those entries carry 0x8000 in start. Unlike highlight, an existing candidate is not
     * extended, and nothing goes into the buffer.
     */
    final Node highlightPrevious(final HitStack.Hit hit, final int key, final int start, int position, int length, int offset, final boolean leftEdge)
    {
        HighlightedText result = null;

        CandidateHighlight candidate = m_candidate;
        
        m_hit = hit;

        if (!leftEdge)
        {
            if (m_candidates == null)
            {
                m_candidates = new CandidateHighlight[(key | 0x0f) + 1];
            }
            else if (key >= m_candidates.length)
            {
                final CandidateHighlight[] highlights = new CandidateHighlight[(key | 0x0f) + 1];
                
                System.arraycopy(m_candidates, 0, highlights, 0, m_candidates.length);
                
                m_candidates = highlights;
            }

            if (m_candidates[key] == null)
            {
                final CandidateHighlight highlight = new CandidateHighlight(hit, key, m_highlightCount, m_highlightCount + 4);

                if (candidate == null)
                {
                    m_candidate = candidate = highlight;
                }
                else
                {
                    m_candidate = candidate = candidate.chain(highlight);
                }

                m_candidates[key] = candidate;
            }
        }

        // For example, length 10, position 4, offset 0 gives overflow 6. A 3-char text is taken 0
        // to 3, leaving position 1, length 7, overflow 3; an 8-char text then gets 1 to 7.
        int overflow = length - position;
        
        int excess = offset;

        int index = 0;

        if (leftEdge && candidate != null)
        {
            // A closing edge drops the candidate for this key from the local chain.
            candidate = candidate.remove(key);
        }
        
        // Counter of the most recently highlighted Text, handed to CandidateHighlight.generalize().
        int firstCounter = Integer.MAX_VALUE;
        
        while (overflow > 0 && index < m_previous.size())
        {
            final Node entry = m_previous.peek(index);
            
            Node next = entry.next();

            // Skip ahead to the next text node (node type 3).
            while (next != null && next.getNodeType() != 3)
            {
                next = next.next();    
            }
            
            final Text text = (Text)next;
            
            // A remembered node with no text after it ends the walk.
            if (text == null)
            {
                break;
            }
            
            final int size = text.length();
            
            index++;
            
            // Texts wholly inside the skipped offset are passed over but still count in index.
            if (excess >= size)
            {
                excess -= size;
                
                continue;
            }

            final int[] highlights;
            
            if (position < 0)
            {
                if (size > 0)
                {
                    // Starts of highlights running backwards are flagged with 0x8000.
                    if (size < overflow)
                    {
                        // A text shorter than what remains is taken whole (start 5 is stored as
                        // 0x8005), and position, plus a negative offset, move toward zero by its
                        // size.
                        highlights = new int[] {key, 0x8000 | start, 0, size};

                        position += size;

                        if (offset < 0)
                        {
                            offset += size;
                        }
                    }
                    else
                    {
                        // This text holds the rest. With offset and length non-negative, the range
                        // is its last -position characters: size 10, position -4 gives 6 to 10.
                        if (offset >= 0 && length >= 0)
                        {
                            highlights = new int[] {key, 0x8000 | start, size + position, size};
                        }
                        else
                        {
                            // before is how far the range reaches back into this text; reaching
                            // past the text's start means the whole text.
                            final int before = -position + length;
                            
                            if (before > size)
                            {
                                highlights = new int[] {key, 0x8000 | start, 0, size};
                            }
                            else 
                            {
                                // With part of the offset still unskipped, the range ends excess
                                // characters short of the text's end. excess is set to size so the
                                // subtraction below leaves it at zero.
                                if (excess > 0)
                                {
                                    highlights = new int[] {key, 0x8000 | start, size - excess - overflow, size - excess};
                                    
                                    overflow += excess;
                                    position -= excess;
                                    excess = size;
                                }
                                else
                                {
                                    // size - before + before is size, so the range is the last
                                    // before characters.
                                    highlights = new int[] {key, 0x8000 | start, size - before, size - before + before};
                                }
                            }
                            
                            position += size;
                            
                            excess -= size;
                        }
                    }
                }
                else
                {
                    // An empty text is skipped without touching overflow or firstCounter.
                    continue;
                }
            }
            else
            {
                // A text no longer than what remains runs from 0 to its size less any leftover
                // excess, and position and length shift back by its size. Otherwise position and
                // length bound the range directly.
                if (size <= overflow)
                {
                    highlights = new int[] {key, start, 0, size - excess};
                    position -= size;
                    length -= size;
                }
                else
                {
                    highlights = new int[] {key, start, position, length};
                }
            }
            
            firstCounter = text.getCounter();
            
            if (text.isHighlighted())
            {
                if (((HighlightedText)text).amend(key, leftEdge ? null : candidate, highlights, leftEdge))
                {
                    assert m_candidates != null && key < m_candidates.length : "The fact that amend() removed a candidate implies we must have candidates.";
                    
                    m_candidates[key] = null;

                    if (m_candidate != null)
                    {
                        m_candidate = m_candidate.remove(key);
                    }
                }
            }
            else
            {
                final Node after = text.next();
                
                final Node replacement = new HighlightedText(text, m_highlightScheme, highlights, candidate, hit);

                if (after != null)
                {
                    replacement.setNext(after);
                }
                else
                {
                    result = (HighlightedText)replacement; 
                }
                    
                // Walked stack entries whose counter equals the replacement's are swapped for it,
                // so they point at the new node.
                for (int i = 0; i < index; i++)
                {
                    if (m_previous.peek(i).getCounter() == replacement.getCounter())
                    {
                        m_previous.replace(i, replacement);
                    }
                }
                
                entry.setNext(replacement);
            }
            
            overflow -= size;
        }

        // Only closing calls settle the key's candidate, here with forward set.
        if (leftEdge)
        {
            checkForCandidateHighlights(key, firstCounter, true);
        }
        
        return result;                
    }
    
    /**
     * Drops the key's open candidate from both chain and slot, then marks the key's last buffered
     * entry invalidated, which also stops generalize searching past it. With no candidate for the
     * key, nothing changes.
     */
    void abandonHighlight(final int key)
    {
        if (m_candidates != null)
        {
            if (key < m_candidates.length)
            {
                final CandidateHighlight candidate = getCandidateHighlight(key);
                
                if (candidate != null)
                {
                    m_candidate = m_candidate.remove(candidate);
                    m_candidates[key] = null;

                    // Each highlight takes four ints; mark the last one for this key as abandoned.
                    for (int index = m_highlightCount - 4; index >= 0; index -= 4)
                    {
                        if (m_highlights[index] == key)
                        {
                            m_highlights[index] = HighlightScheme.INVALIDATED_HIGHLIGHT;
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Flushes buffered entries as a copy to the factory, with the latest hit and the open chain,
     * then empties the buffer. A given node is then remembered only while a candidate is open or
     * the consumer reports an outstanding word.
     */
    final void applyHighlights(final Node node)
    {
        if (m_isHighlighted)
        {
            m_factory.highlight(m_hit, m_highlightScheme, copyHighlights(), m_candidate);
            
            m_isHighlighted = false;
            
            m_highlightCount = 0;
        }
        
        if (node != null)
        {
            // Nodes are remembered while a candidate is pending or a word is still outstanding.
            boolean push = false;

            // With no open candidate, an outstanding word alone decides the push.
            if ((push = m_candidate != null) == false && m_consumer.isWordOutstanding())
            {
                // The word count moved on since the last push, so the remembered nodes are stale.
                if (m_wordCountAtLastPush != m_consumer.getWordCount())
                {
                    m_previous.clear();
                }
                
                push = true;
            }
            
            if (push)
            {
                m_previous.push(node);
                
                // Recorded on every push so the next call can tell whether the word advanced.
                m_wordCountAtLastPush = m_consumer.getWordCount();
            }
        }
    }

    /**
     * Forgets remembered nodes and buffered entries; open candidates are kept.
     */
    public final void clear()
    {
        m_previous.clear();
        m_highlightCount = 0;
    }
    
    /**
     * Settles the key's candidate: activates it, lets it generalize up to counter, folds the key's
     * last buffered entry into an earlier one, and removes it from the chain. The slot is emptied
     * even when no candidate is found. Returns true only when the candidate's generalize returned
     * false.
     */
    private boolean checkForCandidateHighlights(final int key, final int counter, final boolean forward)
    {
        boolean done = false;
        
        if (m_candidate != null)
        {
            // m_candidates is non-null whenever the chain is, since it is allocated before any
            // candidate is made.
            if (key < m_candidates.length)
            {
                final CandidateHighlight candidate = getCandidateHighlight(key);
                
                if (candidate != null)
                {
                    candidate.makeActive();
                    
                    done = !candidate.generalize(m_highlightScheme, counter, forward);
                    
                    generalize(key);

                    m_candidate = m_candidate.remove(candidate);
                }
                
                m_candidates[key] = null;    
            }
        }
        
        return done;
    }

    /**
     * Sized to the used count, so the factory gets exactly the buffered entries in a new array.
     */
    private int[] copyHighlights()
    {
        final int[] highlights = new int[m_highlightCount];
        
        System.arraycopy(m_highlights, 0, highlights, 0, m_highlightCount);
        
        return highlights;
    }
    
    /**
     * For example, with entries for keys 2, 5, 2, the later key-2 entry is invalidated and its end
     * copied into the earlier one, which then spans both. An invalidated entry between them leaves
     * everything unchanged.
     */
    private void generalize(final int key)
    {
        // Folds the last highlight for the key into an earlier one for the same key, stopping at an abandoned entry.
        // Each highlight takes four ints, the fourth being its end.
        for (int i = m_highlightCount - 4; i >= 0; i -= 4)
        {
            if (m_highlights[i] == key)
            {
                for (int j = i - 4; j >= 0 && m_highlights[j] != HighlightScheme.INVALIDATED_HIGHLIGHT; j -= 4)
                {
                    if (m_highlights[j] == key)
                    {
                        m_highlights[i] = HighlightScheme.INVALIDATED_HIGHLIGHT;
                        
                        m_highlights[j + 3] = m_highlights[i + 3];
                        
                        return;
                    }
                }
                
                return;
            }
        }
    }

    /**
     * Appends one entry and flags the buffer for the next flush. Growth happens only when full,
     * and since capacity and count stay multiples of four, an entry never straddles the end.
     */
    private void add(final int key, final int start, final int length, final int offset)
    {
        m_isHighlighted = true;
        
        if (m_highlightCount == m_highlights.length)
        {
            final int[] highlights = new int[m_highlightCount + 128];
            
            System.arraycopy(m_highlights, 0, highlights, 0, m_highlightCount);
            
            m_highlights = highlights;
        }
        
        m_highlights[m_highlightCount] = key;

        m_highlights[++m_highlightCount] = start;

        m_highlights[++m_highlightCount] = length;
        
        m_highlights[++m_highlightCount] = offset;
        
        m_highlightCount++;
    }

    /**
     * Returns null for keys beyond the array or empty slots; callers must ensure m_candidates is
     * non-null.
     */
    private CandidateHighlight getCandidateHighlight(final int key)
    {
        CandidateHighlight candidate = key < m_candidates.length ? m_candidates[key] : null;
        
        if (candidate != null)
        {
            candidate = candidate.find(key);
        }

        return candidate;
    }
}
