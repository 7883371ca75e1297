/*
 * Splits a character range into tokens for reading an encoded operand form. Each next() skips
 * whitespace, reads one token and classifies it as a literal (quoted string or number), a terminal
 * (punctuation, or a word equal to a Terminal constant), or neither. isLiteral, isTerminal,
 * getLiteral, getTerminal and getToken then describe that token until the following next().
 * getToken and getTokenWithoutQuotes reposition one shared CharArraySequence over the backing
 * array, so a reference they returned changes when either is called again.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharacterClasses;

class FTOperandTokenizer
{
   /**
    * Backing array of the encoding; m_current is the scan position, m_end is one past the last
    * character, and m_tokenStart and m_tokenEnd bound the current token.
    */
   private final char[] m_array;
   private int          m_current,
                        m_end,
                        m_tokenStart,
                        m_tokenEnd;
   /**
    * Classification of the current token; both are null for a word that matches no constant, and
    * both are cleared at the start of every next().
    */
   private Literal      m_literal;
   private Terminal     m_terminal;
   private final CharArraySequence m_token;

   FTOperandTokenizer(CharArrayReference encoding)
   {
      m_array = encoding.getArray();
      m_current = encoding.getOffset();
      m_end = m_current + encoding.getLength();

      m_token = new CharArraySequence(m_array);
      // no token has been read yet
      m_tokenStart = m_end;
   }

   /**
    * True before the first token is read, when the range is empty, and after a next() that finds
    * no more tokens.
    */
   public final boolean isEmpty()
   {
      return m_tokenStart >= m_end;
   }

   public boolean next()
   {
      char c;

      m_literal = null;
      m_terminal = null;

      // skip whitespace
      while(m_current < m_end && CharacterClasses.isWhitespace(m_array[m_current]))
         m_current++;

      if(m_current < m_end)
      {
         m_tokenStart = m_current;
         c = m_array[m_current++];

         switch(c)
         {
            // Single characters give terminals directly; && and || are two-character forms, and a
            // lone & or | gives a one-character token with neither classification.
            case '!': m_terminal = Terminal.not_old; break;
            case '&': if(m_current < m_end && m_array[m_current] == '&')
                      {
                         m_terminal = Terminal.and_old;
                         m_current++;
                      }
                      break;
            case '\'':
            // Quoted string: a doubled quote character inside stands for the quote itself, so
            // 'it''s' scans as one token, because the second quote of a pair fails the end test
            // and the following increment steps over it. A string with no closing quote runs to
            // the end of the range and stays unclassified.
            case '"': while(m_current < m_end)
                      {
                         if(m_array[m_current] == c)
                         {
                            if(++m_current == m_end || m_array[m_current] != c)
                            {
                               m_literal = Literal.STRING;
                               break;
                            }
                         }
                         m_current++;
                      }
                      break;
            case '(': m_terminal = Terminal.lparen; break;
            case ')': m_terminal = Terminal.rparen; break;
            case '+':
            case '-':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            // Number: digits with at most one dot, one exponent mark and one sign after the
            // exponent, and the first character may itself be a sign. The kind is upgraded as
            // these appear, so 42 is INTEGER, 4.2 is DECIMAL and 4.2e-1 is DOUBLE.
            case '9': boolean dot = false,
                              e = false,
                              sign = false;

                      m_literal = Literal.INTEGER;
                      while(m_current < m_end)
                      {
                         c = m_array[m_current];
                         if(CharacterClasses.isDecimalDigit(c))
                         {
                            // do nothing
                         }
                         else if(c == '.' && (!dot))
                         {
                            m_literal = Literal.DECIMAL;
                            dot = true;
                         }
                         else if((c == 'e' || c == 'E') && (!e))
                         {
                            m_literal = Literal.DOUBLE;
                            e = true;
                         }
                         else if((c == '-' || c == '+') && (e && (!sign)))
                         {
                            sign = true;
                         }
                         else
                         {
                            break;
                         }
                         m_current++;
                      }
                      break;
            case '{': m_terminal = Terminal.lbrace; break;
            case '|': if(m_current < m_end && m_array[m_current] == '|')
                      {
                         m_terminal = Terminal.or_old;
                         m_current++;
                      }
                      break;
            case '}': m_terminal = Terminal.rbrace; break;
            // Word: the first character plus any following letters and colons. case and default
            // are Java keywords, so they map to the __case__ and __default__ constants. Other
            // words must equal a constant name exactly, case included, for Terminal.valueOf to
            // match, and anything else leaves the token unclassified.
            default : for(; m_current < m_end; m_current++)
                      {
                         c = m_array[m_current];
                         if(!(CharacterClasses.isLetter(c) || c == ':'))
                            break;
                      }
                      String s = new String(m_array, m_tokenStart, m_current - m_tokenStart);

                      if(s.equals("case"))
                         m_terminal = Terminal.__case__;
                      else if(s.equals("default"))
                         m_terminal = Terminal.__default__;
                      else try
                      {
                         m_terminal = Terminal.valueOf(s);
                      }
                      catch(IllegalArgumentException e1)
                      // value did not match any of the enums
                      {
                      }
         }

         m_tokenEnd = m_current;
         return true;
      }
      // Setting the token start to m_end makes isEmpty true and getToken return null once the
      // input is exhausted.
      m_tokenStart = m_end;
      return false;
   }

   public final boolean isLiteral()
   {
      return m_literal != null;
   }

   public final boolean isTerminal()
   {
      return m_terminal != null;
   }

   public final Literal getLiteral()
   {
      return m_literal;
   }

   public final Terminal getTerminal()
   {
      return m_terminal;
   }

   public final CharArrayReference getToken()
   {
      if(m_tokenStart < m_end)
      {
         m_token.reposition(m_tokenStart, m_tokenEnd - m_tokenStart);
         return m_token;
      }
      return null;
   }

   public final CharArrayReference getTokenWithoutQuotes()
   {
      if(m_tokenStart < m_end)
      {
         // Drops the first and last character, which for a complete string literal leaves the text
         // between the quotes; doubled inner quotes stay doubled.
         m_token.reposition(m_tokenStart+1, m_tokenEnd - m_tokenStart - 2);
         return m_token;
      }
      return null;
   }

        enum Literal
        {
                STRING,INTEGER,DECIMAL,DOUBLE
        }
        /**
         * Constant names double as the keyword spellings that valueOf matches in next(); the _old
         * and paren constants are assigned by the punctuation cases.
         */
        enum Terminal
        {
                lbrace,
                        rbrace,
                        weight,
                        any,
                        word,
                        all,
                        words,
                        phrase,
                        occurs,
                        times,
                        language,
                        with,
                        without,
                        wildcards,
                        stemming,
                        ordered,
                        window,
                        distance,
                        sentences,
                        paragraphs,
                        exactly,
                        at,
                        least,
                        most,
                        from,
                        to,
                        same,
                        different,
                        sentence,
                        paragraph,
                        start,
                        end,
                        entire,
                        content,
                        ftor,
                        ftand,
                        mild,
                        not,
                        in,
                        ftnot,
                        __case__,
                        insensitive,
                        sensitive,
                        lowercase,
                        uppercase,
                        diacritics,
                        stop,
                        __default__,
                        union,
                        except,
                        option,
                        or_old,and_old,not_old,lparen,rparen
        }
}
