package com.drabenix.util.regexp;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.regexp.compile.CompileException;
import com.drabenix.util.regexp.node.RegularNode;

/**
 * A regular expression: a tree of nodes given by {@link #parse(int)} that is
 * matched against whole texts with backtracking.
 */
public abstract class RegularExpression
{
   private final CharArrayReference m_pattern;
   private RegularNode m_root;

   /**
    * @param pattern the text of the expression
    */
   protected RegularExpression( CharArrayReference pattern)
   {
      m_pattern = pattern;
   }

   /**
    * Build the node tree of the expression.
    *
    * @param start where the pattern text is read from
    * @return the root node, or null if there is none
    */
   protected abstract RegularNode parse( int start);

   /**
    * Build the matcher; must be called before {@link #match}.
    *
    * @throws CompileException if the expression yields no node tree
    */
   public void compile()
      throws CompileException
   {
      RegularNode root = parse( 0);
      if( root == null)
         throw new CompileException( "no expression in pattern " + m_pattern);
      m_root = root;
   }

   /**
    * Tell whether the whole text matches.
    *
    * @param matcher compares the characters of the text with the pattern's
    * @param text the text
    * @return true if the expression matches all of the text
    */
   public boolean match( CharacterMatcher matcher, CharSequence text)
   {
      return m_root.match( matcher, text, 0, end -> end == text.length());
   }
}
