/*
 * Supplies Latin-script defaults for a full-text language. Words are marked by a space, sentences
 * by a period, paragraphs are separated by a blank line and have mark 0. Normalization passes
 * letters through toLowerCase and FTUtility.normalizeDiacritic and turns curly single quotes into
 * apostrophes. Every feature is reported as supported, and the language is compatible only with
 * itself.
 */
package com.drabenix.xquery.fulltext.language;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTUtility;

public abstract class BasicLatin
       extends AbstractFTLanguage {

   public static final int                 UNIQUE_ID = 0;

   public final char getWordMark() {
      return ' ';
   }

   public final String getWordSeparator() {
      return " ";
   }

   public final char getSentenceMark() {
      return '.';
   }

   public final String getSentenceSeparator() {
      return "";
   }

   public final char getParagraphMark() {
      return 0;
   }

   public String getParagraphSeparator() {
      return "\n\n";
   }

   /**
    * Copies only when needed: the token itself is returned if no char changes. At the first
    * change, the scratch buffer is cleared and filled with the unchanged prefix, and then every
    * later char is appended. The result may be the caller's buffer, so it is valid only until that
    * buffer is reused.
    */
   public CharArrayReference normalize(UnsyncStringBuffer scratchBuffer, CharArrayReference token) {
      int length;
      char ch;
      char normalized;
      boolean isSame;

      isSame = true;

      length = token.length();

      for (int i = 0; i < length; ++i) {
         ch = token.charAt(i);
         if (CharacterClasses.isLetter(ch))
            normalized = FTUtility.normalizeDiacritic(CharacterClasses.toLowerCase(ch));
         else if (ch == '\u2018' || ch == '\u2019') // left/right single quotation mark
            normalized = '\'';
         else
            normalized = ch;

         if (ch != normalized) {
            if (isSame) {
               isSame = false;
               scratchBuffer.clear();
               scratchBuffer.append(token, 0, i);
            }
            scratchBuffer.append(normalized);
         }
         else if (! isSame) {
            scratchBuffer.append(ch);
         }
      }

      return isSame ? token : scratchBuffer;
   }

   public boolean isFeatureSupported(QName feature) {
      return true;
   }

   public final boolean isCompatibleWith(FTLanguage language) {
      // Identity comparison, so even another instance of the same subclass is not compatible.
      return language == this;
   }

}
