package com.drabenix.xquery.fulltext.language;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.StaticException;

/**
 * Options related to controlling the behavior of the Tokenizer.  These options are expected to be
 * passed around as a single parameter to any class that invokes Tokenizer methods.
 */
public class TokenizerOptions {

    /**
     * Same flag values as PRESERVE_HYPHENIZATION: hyphenated terms are kept and contractions are
     * identified.
     */
    public static final TokenizerOptions DEFAULT = new TokenizerOptions();
    public static final TokenizerOptions REDUCE_HYPHENATED = new TokenizerOptions(true, true);
    public static final TokenizerOptions FOR_INTERNAL_TOKENIZATION = new TokenizerOptions(false, false);
    public static final TokenizerOptions PRESERVE_HYPHENIZATION = new TokenizerOptions(false, true);
    private final boolean m_reduceHyphenatedTerms;
    private final boolean m_identifyContractions;


    private static final String OPTION_NAME = "tig:tokenizer-options";
    private static final String LEGAL_OPTION_VALUES = "reduce-hyphenated?=boolean&identify-contractions?=boolean";
    /**
     * Parses name=value pairs joined by '&', such as
     * "reduce-hyphenated=true&identify-contractions=false". Options not given stay false, and a
     * repeated option keeps its last value.
     */
    public TokenizerOptions(QueryRuntime runtime, CharArrayReference options)
      throws TLException
    {
      super();
      boolean reduce = false;
      boolean contains = false;
      XSBoolean value = new XSBoolean();
      //set to ERROR when an option cannot be parsed
      int pos1 = -1;
      //start of the current option name
      int nameStart = 0;
      //position of the '=' of the current option
      int pos2 = options.indexOf('=');
      //position of the '&' ending the current option, or -1 for the last one
      int pos3 = options.indexOf('&', pos2);

      // Sentinel for pos1, which serves only as an error flag.
      final int ERROR = -10;
      while (true) {
        int valueEnd = pos3 < 0 ? options.length() : pos3;
        // A segment with no '=', including empty options, is an error.
        if (pos2 >= 0 && pos2 <= valueEnd) {
          // The value runs from after '=' to the '&' or the end: in "reduce-hyphenated=true" '='
          // is at 17, so the value starts at 18 with length 22 - 17 - 1 = 4.
          value.attach(options.getArray(), options.getOffset() + pos2 + 1, valueEnd - pos2 - 1);
          boolean valid = value.validate(null);
          if (valid && Strings.equalsSubsequence(options, nameStart, "reduce-hyphenated")) {
            reduce = value.getBooleanValue();
          } else if (valid && Strings.equalsSubsequence(options, nameStart, "identify-contractions")) {
            contains = value.getBooleanValue();
          } else {
            pos1 = ERROR;
          }
        } else {
          pos1 = ERROR;
        }
        // Reports the whole options string and stops at the first bad option.
        if (pos1 == ERROR) {
          runtime.error(StaticException.invalidOptionValue(
              options.toString(), OPTION_NAME, LEGAL_OPTION_VALUES));
          break;
        }
        if (pos3 < 0) break;

        nameStart = pos3 + 1;
        // The next '=' is searched from the '&' just passed, so it belongs to the next option.
        pos2 = options.indexOf('=', pos3);
        pos3 = options.indexOf('&', pos2);

      }
      m_reduceHyphenatedTerms = reduce;
      m_identifyContractions = contains;

    }

    private TokenizerOptions() {
        this(false, true);
    }

    private TokenizerOptions(boolean reduceHyphenatedTerms, boolean identifyContractions) {
        super();
        m_reduceHyphenatedTerms = reduceHyphenatedTerms;
        m_identifyContractions = identifyContractions;
    }



    /**
     * Whether hyphenated terms should be reduced.
     * @return <code>true</code> if hyphenated terms should be reduced, <code>false</code>
     * if they should be split.
     */
    public final boolean reduceHyphenatedTerms() {
        return m_reduceHyphenatedTerms;
    }

    /**
     * The purpose of this option is to determine if the Tokenizer should itself split words into
     * their smallest components.
     * @return <code>true</code> if the Tokenizer should identify contractions.
     */
    public final boolean identifyContractions() {
        return m_identifyContractions;
    }

}
