package com.drabenix.xquery.fulltext.wildcard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

/**
 * Matches words against wildcard patterns compiled by {@link WildcardFactory},
 * through {@link Word#compileWildcard()} and {@link WildcardComparator}.
 */
public class WildcardFactoryTest
{
   private final WildcardComparator m_comparator = new WildcardComparator( FTComparator.DEFAULT);

   private boolean matches( String word, String pattern)
   {
      Word p = new Word( pattern);
      assertTrue( pattern, p.compileWildcard());
      return m_comparator.equals( new Word( word), p);
   }

   /**
    * Patterns with one or two '.', which get the quick matchers.
    */
   @Test
   public void quickShapes()
   {
      assertTrue( matches( "running", "run.*"));
      assertFalse( matches( "ran", "run.*"));
      assertTrue( matches( "at", ".?at"));
      assertTrue( matches( "cat", ".?at"));
      assertFalse( matches( "flat", ".?at"));
      assertTrue( matches( "book", "b.{2,3}k"));
      assertTrue( matches( "break", "b.{2,3}k"));
      assertFalse( matches( "bk", "b.{2,3}k"));
      assertFalse( matches( "bookmark", "b.{2,3}k"));
      assertTrue( matches( "shells", ".*ell.*"));
      assertTrue( matches( "abc", ".{3,3}"));
      assertFalse( matches( "abcd", ".{3,3}"));
   }

   /**
    * Other patterns, which go to the general regular expression matcher.
    */
   @Test
   public void generalShapes()
   {
      assertTrue( matches( "sass", "s.*s.?"));
      assertTrue( matches( "Cats", "c.t.*"));
      assertFalse( matches( "ct", "c.t.*"));
      assertTrue( matches( "axbyc", "a.b.c"));
      assertFalse( matches( "abc", "a.b.c"));
      assertTrue( matches( "xaybz", ".*a.*b.+"));
      assertFalse( matches( "xbya", ".*a.*b.+"));
   }
}
