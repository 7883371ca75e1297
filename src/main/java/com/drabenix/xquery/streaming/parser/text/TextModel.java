// Stand-in for the XQuery engine's plain text model: only the members the full-text extension calls.
package com.drabenix.xquery.streaming.parser.text;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.TypedValue;

/**
 * Splits plain text into paragraphs, telling a {@link TextListener} of the
 * pieces of text and the paragraphs in turn.
 */
public interface TextModel
{
   /**
    * Begin a new text.
    */
   public void begin();

   /**
    * Process the next piece of the text.
    *
    * @param isFinal whether the text ends with this piece
    */
   public void process( TextListener listener, CharArrayReference text, boolean isFinal) throws TLException;

   /**
    * What a {@link TextModel} tells of a text.
    */
   public interface TextListener
   {
      /**
       * A piece of the text.
       *
       * @param isFinal whether the piece ends a text node
       * @return whether to go on
       */
      public boolean text( CharArrayReference piece, boolean isFinal) throws TLException;

      /**
       * The beginning of a paragraph.
       *
       * @param width the width of the paragraph's lines
       * @param margin the left margin of the paragraph
       * @return whether to go on
       */
      public boolean paragraph( int width, int margin) throws TLException;

      /**
       * A property of the text.
       */
      public void property( String name, TypedValue value) throws TLException;
   }
}
