// Stand-in for the XQuery engine's namespace constants: only the members the full-text extension calls.
package com.drabenix.xquery;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.fulltext.model.FullTextModel;

/**
 * The namespaces of the engine.
 */
public final class Namespaces
{
   /**
    * The namespace of the engine's own options, properties and output
    * attributes.  It is the namespace the full-text extension declares its
    * names in; it is taken from one of them, a document property that no
    * query option depends on, so that option registration can use this
    * constant whichever class is initialized first.
    */
   public static final CharArrayReference TIG_URI = FullTextModel.CUSTOM.getNamespaceURI();

   /**
    * The prefix bound to {@link #TIG_URI}.
    */
   public static final CharArrayReference TIG_PREFIX = new CharString( "tig");

   private Namespaces()
   {
   }
}
