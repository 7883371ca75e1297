/*
 * Splits the text of the nodes delivered by a node iterator into words, using the tokenizer of the
 * chosen full-text language. Each node is pushed into the inner output sequence, whose store
 * callbacks call assign to point the current text window (array, offset, position, end) at it.
 * findNextWord scans that window. When a word runs past the end of an incomplete chunk, it
 * collects the pieces in a shared buffer until a later chunk ends the word. next and hasNext add
 * one word of look-ahead on top, and initialize must run before words are read so that a tokenizer
 * exists.
 */
package com.drabenix.xquery.fulltext.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.ConstructorInfo;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.language.FTTokenizer;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.io.NodeIterator;

/**
 *  Text iterator.
 */
public class TextIterator
       implements WordIterator {

   /**
    * Describe this class, and its constructor that takes a NodeIterator, as ClassInfo and
    * ConstructorInfo objects.
    */
   public static final ClassInfo CLASS = new ClassInfo(TextIterator.class);
   public static final ConstructorInfo CONSTRUCTOR = new ConstructorInfo(CLASS, NodeIterator.class);

   private final NodeIterator      m_nodeIterator;
   private final TextSequence      m_textSequence;

   /**
    * Word fetched ahead by hasNext and handed out by the following next call; null when nothing is
    * pending.
    */
   private CharArrayReference      m_savedFromHasNext;
   /**
    * Word returned by the last next call that searched for a fresh word; it is released on the
    * following call or by release, unless it is the word still held ahead.
    */
   private CharArrayReference      m_lastWordReturned;
   /**
    * Collects the pieces of a word that spans several text chunks; findNextWord clears it on each
    * call, so a buffered word stays valid only until the next search.
    */
   private final UnsyncStringBuffer        m_buffer;

   private CharArrayReference              m_textReference;
   /**
    * Current text window: m_text is the backing array, m_offset the chunk's first index in it,
    * m_current the scan position and m_end one past the chunk's last char.
    */
   private char[]                  m_text;
   private int                     m_offset;
   private int                     m_current;
   private int                     m_end;
   /**
    * Depth of the last stored node; Integer.MAX_VALUE before any node, so the first chunk's
    * completeness depends only on its own flag.
    */
   private int                     m_depth;
   private boolean                 m_isComplete;
   /**
    * Set when a complete chunk ends a word, so that the next node fetch first marks the text break
    * as a sentence start.
    */
   private boolean                 m_markNextAsStartOfSentence;

   protected FTTokenizer           m_ftTokenizer;
   private FTLanguage         m_ftLanguage;

   public TextIterator(NodeIterator nodeIterator) {
      m_nodeIterator = nodeIterator;
      m_textSequence = new TextSequence();
      m_buffer = new UnsyncStringBuffer();
      m_depth = Integer.MAX_VALUE;
   }

   /**
    * Creates a tokenizer only when the language object differs from the current one; a repeat call
    * with the same language keeps the old tokenizer even if the options differ.
    */
   public final void initialize(QueryRuntime runtime, TokenizerOptions options, FTLanguage ftLanguage) {
      if (m_ftLanguage != ftLanguage) {
         m_ftLanguage = ftLanguage;
         m_ftTokenizer = ftLanguage.newTokenizer(options, false);
      }
   }

   /**
    * Empties the scan window and restores the depth so the next findNextWord fetches a node at
    * once; unlike reset, it leaves the node iterator and pending words as they are.
    */
   public void refresh()
      throws TLException {
      m_current = 0;
      m_end = 0;
      m_depth = Integer.MAX_VALUE;
   }

   public final boolean hasNext(TextBreak textBreak)
      throws TLException {
      // Fetches one word ahead; repeated calls do not advance because the saved word is kept until
      // next hands it out.
      if (m_savedFromHasNext == null)
         m_savedFromHasNext = next(textBreak);
      return m_savedFromHasNext != null;
   }

   public final CharArrayReference next(TextBreak textBreak)
      throws TLException {
      // The previous word is released before a new one is handed out, except when it is the very
      // word hasNext saved, which the caller has not yet received.
      if (m_lastWordReturned != null && m_lastWordReturned != m_savedFromHasNext) {
         m_lastWordReturned.release();
         m_lastWordReturned = null;
      }

      CharArrayReference nextWord;
      if (m_savedFromHasNext != null) {
         nextWord = m_savedFromHasNext;
         m_savedFromHasNext = null;
      }
      else {
         nextWord = findNextWord(textBreak);
         // Only freshly found words are tracked; a word saved by hasNext was already recorded
         // here, since hasNext obtained it through this method.
         m_lastWordReturned = nextWord;
      }

      return nextWord;
   }

   public final void reset()
      throws TLException {
      // Rewinds the node source, releases held words and empties the window so the next search
      // starts from the first node.
      m_nodeIterator.resetSequence();
      release();
      m_text = null;
      m_current = 0;
      m_end = 0;
   }

   public final void release() {
      m_savedFromHasNext = null;
      if (m_lastWordReturned != null) {
         m_lastWordReturned.release();
         m_lastWordReturned = null;
      }
   }

   protected final NodeIterator getNodeIterator() {
      return m_nodeIterator;
   }

   /**
    * Returns the next word, either a subsequence of the current chunk or the shared buffer holding
    * pieces from several chunks, or null when the nodes run out with nothing buffered.
    */
   protected CharArrayReference findNextWord(TextBreak textBreak)
      throws TLException {
      m_buffer.clear();

      CharArrayReference word = null;
      int wordStart = -1;

   loop: while (word == null) {
         // Fetches nodes until one leaves chars to scan; an empty chunk stored by storeElement
         // arrives with m_current equal to m_end.
         while (m_current >= m_end) {
            if (m_markNextAsStartOfSentence) {
               textBreak.markAsStartOfSentence();
               m_markNextAsStartOfSentence = false;
            }

            if (! m_nodeIterator.nextNode(m_textSequence)) {
               m_text = null;
               break;
            }

            // A complete empty chunk, such as the one storeElement assigns at an element boundary,
            // ends the word collected so far, which is returned as it is.
            if (m_buffer.length() > 0
                && m_current == m_end
                && m_isComplete) {
               word = m_buffer;
               break loop;
            }
         }
         // A word carried over from the previous chunk continues at the start of the newly fetched
         // chunk.
         if (wordStart >= 0)
            wordStart = m_current;

         // No more nodes: whatever was buffered becomes the last word.
         if (m_text == null) {
            if (m_buffer.length() > 0)
               word = m_buffer;
            break loop;
         }

         if (wordStart < 0) {
            // Skips separators; if the chunk holds no word start, wordStart stays -1 and the inner
            // loop exits so the next node is fetched.
            m_current = m_ftTokenizer.findNextWordStart(textBreak, m_text, m_current, m_end);
            wordStart = m_current < m_end ? m_current : -1;
         }

         while (m_current <= m_end) {
            // At the chunk end, a word in progress is returned whole only if the chunk is
            // complete; otherwise its piece is buffered and the outer loop fetches the next chunk
            // to continue it.
            if (m_current == m_end) {
               if (wordStart >= 0) {
                  if (m_isComplete) {
                     if (m_buffer.length() > 0) {
                        m_buffer.append(m_text, wordStart, m_end - wordStart);
                        word = m_buffer;
                     }
                     else
                        word = m_textReference.getSubSequence(wordStart - m_offset, m_current - m_offset);
                     // A complete chunk ends here, so the next node fetch begins with a
                     // sentence-start mark.
                     m_markNextAsStartOfSentence = true;
                     break;
                  }
                  m_buffer.append(m_text, wordStart, m_end - wordStart);
               }
               break;
            }

            // If the word ends inside the chunk it is returned now; if the end scan reaches m_end,
            // the loop runs again and takes the chunk-end branch above.
            m_current = m_ftTokenizer.findNextWordEnd(textBreak, m_text, m_current, m_end);

            if (m_current < m_end) {
               if (m_buffer.length() > 0) {
                  // When the tokenizer reports the boundary as ambiguous and the word ends right
                  // at the chunk start, the last buffered char is dropped; the break state is then
                  // reset in either case.
                  if (textBreak.wasLastWordBoundaryAmbiguous()) {
                     if (m_current == m_offset)
                        m_buffer.deleteLastChar();
                     textBreak.reset(false);
                  }
                  // The remainder of a carried-over word runs from the chunk start to the end
                  // found. Without earlier pieces, the word is taken straight from the chunk, with
                  // offsets made relative to the reference.
                  word = m_buffer.append(m_text, m_offset, m_current - m_offset);
               }
               else
                  word = m_textReference.getSubSequence(wordStart - m_offset, m_current - m_offset);
               break;
            }
         }
      }

      return word;
   }

   /**
    * Points the scan window at a stored chunk. The chunk counts as complete only if it is flagged
    * so and is not deeper than the previous chunk. For example, a complete chunk at depth 3 after
    * one at depth 2 is treated as incomplete, so a word at its end joins the following chunk.
    */
   private void assign(CharArrayReference textReference, int depth, boolean isComplete) {
      m_textReference = textReference;
      m_text = textReference.getArray();
      m_offset = textReference.getOffset();
      m_current = m_offset;
      m_end = m_current + textReference.getLength();
      m_isComplete = depth <= m_depth && isComplete;
      m_depth = depth;
   }

   /**
    * Receives what the node iterator emits and feeds it to assign; it supplies no name table.
    */
   private final class TextSequence
         extends AbstractOutputSequence {
      public final QNameTable getNameTable() {
         return null;
      }
      public final void storeElement(int id, CharArrayReference prefix, QName elementName, int depth, ElementAnnotation annotation, boolean isComplete) {
         // An element at or above the current depth, while the current chunk is incomplete, is
         // stored as an empty complete chunk, which ends a word split across it.
         if (! m_isComplete && depth <= m_depth)
            assign(CharArrayReference.NULL_REFERENCE, depth, true);
      }
      public final void storeText(int id, CharArrayReference textReference, int depth, boolean isComplete) {
         assign(textReference, depth, isComplete);
      }
      public final void storeCData(int id, CharArrayReference textReference, int depth, boolean isComplete) {
         assign(textReference, depth, isComplete);
      }
      public final void storeTypedValue(TypedValue value) {
         // A typed value is taken as one complete chunk at depth 0.
         assign(value, 0, true);
      }
   }

}
