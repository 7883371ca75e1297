/*
 * Holds one word produced during full-text processing: an original char sequence that the
 * CharSequence and CharArrayReference methods here delegate to through getBasis, plus optional
 * derived forms set by callers. assume replaces the original and clears the stemmed and normalized
 * forms and the cached hash, so stemAs and setNormalized have to be called after it for the new
 * value. simpleHashNormalized hashes the normalized form lazily. compileWildcard builds a
 * WildcardMatch from the original, and bindThesaurusContext stores contexts under integer handles
 * that getThesaurusContext reads back. An optional TextBreak answers the archetype and hyphenation
 * queries.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.xquery.fulltext.wildcard.WildcardFactory;
import com.drabenix.xquery.fulltext.wildcard.WildcardMatch;

/**
 * Represents a single word yielded from a body of text during
 * full-text processing.
 */
public class Word
    implements CharArrayReference
{
   //Object State:
   private TextBreak m_textBreak;
   private CharArrayReference m_original;
   private CharArrayReference m_stemmed;
   private CharArrayReference m_root;
   private CharArrayReference m_normalized;
   /**
    * Cached result of simpleHashNormalized; -1 means not yet computed, and it is reset whenever
    * the original or the normalized form changes.
    */
   private int m_simpleHash;
   private WildcardMatch m_wildcardMatch;
   /**
    * Thesaurus contexts indexed by handle; only the first m_thesaurusContextCount slots are in
    * use, and the array is allocated on the first bind.
    */
   private Object[] m_thesaurusContext;
   private int m_thesaurusContextCount;

   //"Stop" Word singleton:
   public static final Word STOP_WORD = new Word();

   //CharSequence implementation:
   public int length()
   {
      return getBasis().length();
   }
   public char charAt(int index)
   {
      return getBasis().charAt(index);
   }
   public CharSequence subSequence(int beginIndex, int endIndex)
   {
      return getBasis().subSequence(beginIndex, endIndex);
   }
   public CharArrayReference getSubSequence(int beginIndex, int endIndex)
   {
      return getBasis().getSubSequence(beginIndex, endIndex);
   }
   public int indexOf( char c)
   {
      return getBasis().indexOf( c);
   }
   public int indexOf( char c, int beginIndex)
   {
      return getBasis().indexOf( c, beginIndex);
   }
   public boolean equals( CharSequence seq)
   {
      return getBasis().equals( seq);
   }
   public int compareTo( Object o)
   {
      return getBasis().compareTo( o);
   }

   //Overrides of Object:
   public int hashCode()
   {
       return getBasis().hashCode();
   }

   public final String toString()
   {
      return getBasis().toString();
   }

   //Shared equals(Object):
   public final boolean equals( Object o)
   {
      // Only another Word can be equal; the cast selects equals(Word), which compares original
      // values, matching hashCode, which hashes the same basis.
      return o instanceof Word && equals( (Word)o);
   }

   //Is this word hyphenated?
   public final boolean isHyphenated()
   {
      // A word without a TextBreak is never hyphenated and matches no archetype; describeArchetype
      // returns NULL_REFERENCE in that case.
      return m_textBreak != null && m_textBreak.isOfArchetype( Archetype.HYPHENATED);
   }

   //Has a wildcard match been compiled?
   public final boolean isWildcard()
   {
      return getWildcardMatch() != null;
   }

   //Get the current word archetype.
   public final CharArrayReference describeArchetype()
   {
      return m_textBreak != null? m_textBreak.describeArchetype(): CharArrayReference.NULL_REFERENCE;
   }

   //Is this word of a given archetype?
   public final boolean isOfArchetype( int tokenizerArchetype)
   {
      return m_textBreak != null && m_textBreak.isOfArchetype( tokenizerArchetype);
   }

   //Equality by original value:
   public final boolean equals( Word word)
   {
      return m_original.equals( word.m_original);
   }
   //Special override for String.
   public final boolean equals( String s)
   {
      return m_original.equals( s);
   }
   //Special override for ignoring case.
   public final boolean equalsIgnoreCase( CharSequence seq)
   {
      return Strings.equalsIgnoreCase( m_original, seq);
   }

   //Get the current word.
   public final boolean isStemmed()
   {
      return m_stemmed != null;
   }
   public final CharArrayReference getRoot()
   {
      return m_root;
   }
   public final CharArrayReference getBasis()
   {
      return m_original;
   }

   public final CharArrayReference getStemmed()
   {
      return m_stemmed;
   }

   //Assume a specific identity.
   public final Word assume( String tokenValue)
   {
      return assume( tokenValue != null? new CharString( tokenValue): null);
   }
   /**
    * Replacing the original invalidates the stemmed and normalized forms and the cached hash,
    * while the root and any compiled wildcard match stay as they were. Returns null when ref is
    * null, so a caller can test whether the word took a value.
    */
   public final Word assume( CharArrayReference ref)
   {
      m_original = ref;

      m_stemmed = null;
      m_normalized = null;
      m_simpleHash = -1;

      return m_original != null? this: null;
   }

   //Stemmed word activation.
   public final void stemAs( CharArrayReference stem, CharArrayReference root)
   {
      m_stemmed = stem;
      m_root = root;
   }
   /**
    * The root is the first rootLength characters of the stem; for stem "running" and rootLength 3
    * the root is "run".
    */
   public final void stemAs( CharArrayReference stem, int rootLength)
   {
      m_stemmed = stem;
      m_root = stem.getSubSequence( 0, rootLength);
   }
   public final void stem( FTComparator compar, FTStemmer stemmer)
   {
      stemmer.stem( compar, this);
   }

   //Get the simple hash value of the normalized value.
   public final int simpleHashNormalized()
   {
      // -1 is both the not-computed marker and the result for a word with no normalized form, so
      // such a word returns -1 on every call.
      if( m_simpleHash == -1)
      {
         if( m_normalized != null)
         {
            final int seqLen = m_normalized.length();

            int hash = 0;
            // Up to four characters are packed one per byte with the last character highest, using
            // deliberate case fall-through; for "ab" the hash is ('b' << 8) | 'a'.
            if( seqLen <= 4)
            {
               switch( seqLen)
               {
                  case 4:
                     hash |= m_normalized.charAt( 3) << 24;
                  case 3:
                     hash |= m_normalized.charAt( 2) << 16;
                  case 2:
                     hash |= m_normalized.charAt( 1) << 8;
                  case 1:
                     hash |= m_normalized.charAt( 0);
               }
            }
            else
            {
               // Longer forms sample every m-th character from index m, with m = length / 4
               // reduced by one when the length is a multiple of four. Length 9 gives m = 2 and
               // samples indices 2, 4, 6 and 8; length 8 gives m = 1 and samples indices 1 to 7.
               int m = (seqLen >> 2);
               if( (seqLen & 3) == 0)
                  --m;

               for( int i = m; i < seqLen; i += m)
               {
                  final char ch = m_normalized.charAt( i);
                  // Same as hash * 31 + ch, with int overflow wrapping around.
                  hash = ((hash << 5) - hash) + ch;
               }
            }

            m_simpleHash = hash;
         }
      }
      return m_simpleHash;
   }

   //Normalized word activation.
   public final CharArrayReference getNormalized()
   {
      return m_normalized;
   }
   public final void setNormalized( CharArrayReference seq)
   {
      m_normalized = seq;
      m_simpleHash = -1;
   }

   //Get the corresponding wildcard match instance.
   public final WildcardMatch getWildcardMatch()
   {
      return m_wildcardMatch;
   }

   //Get the classification of the current wildcard.
   public final int getWildcardClassification()
   {
      // Requires a successful compileWildcard first; before that m_wildcardMatch is null and this
      // call throws NullPointerException.
      return m_wildcardMatch.getWildcardType();
   }

   //Compile the wildcard match.
   public final boolean compileWildcard()
   {
      // The match is built from the original text, not the stemmed or normalized form; a null
      // result from the factory leaves the word marked as not a wildcard.
      m_wildcardMatch = WildcardFactory.create( getBasis());
      return m_wildcardMatch != null;
   }

   //Thesaurus context binding:
   public final int bindThesaurusContext( Object context)
   {
      // Capacity starts at 2 and grows by 2 when full, copying the used slots. The returned handle
      // is the slot index, so handles run 0, 1, 2 in bind order.
      if( m_thesaurusContext == null)
         m_thesaurusContext = new Object[ 2];
      else if( m_thesaurusContextCount == m_thesaurusContext.length)
      {
         Object[] newcontext = new Object[ m_thesaurusContextCount + 2];
         System.arraycopy( m_thesaurusContext, 0, newcontext, 0, m_thesaurusContextCount);
         m_thesaurusContext = newcontext;
      }
      m_thesaurusContext[ m_thesaurusContextCount] = context;
      return m_thesaurusContextCount++;
   }
   public final Object getThesaurusContext( int handle)
   {
      // The range check runs only when assertions are enabled.
      assert handle >= 0 && handle < m_thesaurusContextCount: "Handle must be derived from a previous call to bindThesaurusContext(Object).";
      return m_thesaurusContext[ handle];
   }

   //Construction:
   public Word()
   {
      this( (TextBreak)null);
   }
   public Word( CharArrayReference token)
   {
      this( null, token);
   }
   public Word( String token)
   {
      this( null, new CharString( token));
   }
   public Word( TextBreak txtBreak)
   {
      m_textBreak = txtBreak;
   }
   public Word( TextBreak txtBreak, CharArrayReference value)
   {
      this( txtBreak);
      assume( value);
   }
   /**
    * Deep-copies the text break and each char form and keeps the cached hash. The wildcard match
    * object is shared, and thesaurus contexts are not carried over, so the copy starts with none.
    */
   protected Word( Word pattern)
   {
      m_textBreak = pattern.m_textBreak != null? new TextBreak( pattern.m_textBreak): null;

      m_original = pattern.m_original != null? pattern.m_original.copy( true): null;
      m_stemmed = pattern.m_stemmed != null? pattern.m_stemmed.copy( true): null;
      m_root = pattern.m_root != null? pattern.m_root.copy( true): null;
      m_normalized = pattern.m_normalized != null? pattern.m_normalized.copy( true): null;
      m_simpleHash = pattern.m_simpleHash;
      m_wildcardMatch = pattern.m_wildcardMatch;
   }

   public final Word copy()
   {
      return new Word( this);
   }

   public Class<?> getElementClass()
   {
      return char.class;
   }
   public char[] getArray()
   {
      return getBasis().getArray();
   }
   public int getOffset()
   {
      return getBasis().getOffset();
   }
   public int getLength()
   {
      return getBasis().getLength();
   }
   /**
    * Unlike copy(), this returns a copy of the original value alone, not a Word.
    */
   public CharArrayReference copy( boolean isDeep)
   {
      return getBasis().copy( isDeep);
   }
   public void release()
   {
      // Releases only the original value; the stemmed, root and normalized forms are left
      // untouched.
      getBasis().release();
   }
}
