/*
 * Base for renderers that write a HighlightedText to an output sequence, plus the marker and
 * match-kind codes used in highlights arrays.
 */
package com.drabenix.xquery.fulltext.highlight;

import com.drabenix.error.TLException;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.Property;
import com.drabenix.xml.io.PropertySet;
import com.drabenix.xml.types.XSBoolean;

public abstract class HighlightScheme
{
   public static final ElementAnnotation HIGHLIGHT_ANNOTATION;

   /**
    * INVALIDATED_HIGHLIGHT in a group's atom slot marks the group as dead; generalize writes
    * ATOM_MATCH into the kind slot for whole-node highlights.
    */
   public static final int
      INVALIDATED_HIGHLIGHT = -1,
      ATOM_MATCH            = 1,
      LENGTH_MATCH          = 2;

   /**
    * Builds, once per class load, an annotation whose property set gives the highlight property
    * the value true.
    */
   static
   {
      HIGHLIGHT_ANNOTATION = new ElementAnnotation();
      HIGHLIGHT_ANNOTATION.setPropertySet(new PropertySet(new Property(FTHighlighter.HIGHLIGHT, XSBoolean.TRUE)));
   }

   public abstract void output(HighlightedText node, OutputSequence output, int defaultDepth) throws TLException;
}
