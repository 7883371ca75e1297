/*
 * Holds the match settings of a full-text selection. Case, diacritics, stemming, wildcard and
 * highlight choices are packed into one int bitmask, and the other settings sit in their own
 * fields: language, stop words, thesaurus, fuzzy factor and search scheme. getComparator turns the
 * low byte of the mask and the language into a comparator and caches it, and getCompiledStopWords
 * compiles the stop words with that comparator. merge fills in whatever this instance leaves unset
 * from a parent's options. Every mutator except setSearchScheme first checks the immutability flag
 * set by makeImmutable.
 */
package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.compile.LiteralExpression;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.fulltext.matchoptions.FTThesaurusOption;
import com.drabenix.xquery.fulltext.AbstractFTComparator;
import com.drabenix.xquery.fulltext.FTCollator;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.language.English;
import com.drabenix.xquery.fulltext.language.FTLanguages;
import com.drabenix.xquery.fulltext.searchscheme.SearchSchemeInterpreter;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;

public class FTMatchOptions
{
  /**
   * Key under which the static context stores the global options; getGlobal reads them back with
   * it.
   */
  public static final CharArrayReference GLOBAL_MATCH_OPTIONS=new CharString("xquery:fulltext:options:global");

  /**
   * Shared instance built from DEFAULT_OPTIONS with no fuzzy factor.
   */
  public static final FTMatchOptions DEFAULT=new FTMatchOptions();

  /**
   * Case flags use the low four bits (CASE_MASK 0xF), and setCaseOption keeps at most one of them
   * set.
   */
  public static final int  CASE_INSENSITIVE=1;
  public static final int    CASE_SENSITIVE=2;
  public static final int         LOWER_CASE=4;
  public static final int         UPPER_CASE=8;

  /**
   * Diacritics flags use bits 16 to 128 (DIACRITICS_MASK 0xF0). Stemming, wildcards and highlights
   * each have a with/without pair, so having neither bit set means "not specified", which differs
   * from "without".
   */
  public static final int     WITH_DIACRITICS=16;
  public static final int  WITHOUT_DIACRITICS=32;
  public static final int DIACRITICS_SENSITIVE=64;
  public static final int DIACRITICS_INSENSITIVE=128;
  public static final int     WITH_STEMMING=256;
  public static final int  WITHOUT_STEMMING=512;
  public static final int    WITH_WILDCARDS=1024;
  public static final int WITHOUT_WILDCARDS=2048;
  
  public static final int		  WITH_HIGHLIGHTS=4096;
  public static final int		 WITHOUT_HIGHLIGHTS=8192;

  /**
   * Bitmask of the flag constants above.
   */
  private int m_options;
  private Sequence m_language;
  private StopWordsDefinition m_stopWordsDefinition;
  private FTStopWords m_stopWords;
  private FTThesaurusOption m_thesaurus;
  /**
   * Comparator built lazily by getComparator and reused on every later call.
   */
  private FTComparator m_ftComparator;
  /**
   * NaN stands for "no fuzzy factor", as hasFuzzyFactor tests.
   */
  private double m_fuzzy;
  private boolean m_isImmutable;
  private SearchSchemeInterpreter m_searchScheme;

  /**
   * DIACRITICS_INSENSITIVE | CASE_INSENSITIVE gives 128 | 1 = 129.
   */
  private static final int DEFAULT_OPTIONS=
    DIACRITICS_INSENSITIVE |
    CASE_INSENSITIVE;

  private static final int CASE_MASK=0xF;
  private static final int DIACRITICS_MASK=0xF0;

  // ======================================================================

  public FTMatchOptions()
  {
    this(DEFAULT_OPTIONS);
  }

  public FTMatchOptions(int options)
  {
    m_options=options;
    // Starts with no fuzzy factor. The other fields stay null until a setter or merge fills them.
    m_fuzzy=Double.NaN;
  }

  protected FTMatchOptions(FTMatchOptions o)
    throws TLException
  {
    // The compiled stop words and the cached comparator are not carried over, so the copy builds
    // them again on first use. The stop words definition, thesaurus and search scheme are shared
    // by reference, and only the language sequence is deep-copied.
    m_options=o.m_options;
    m_language=(o.m_language!=null) ? (o.m_language.copy()) : null;
    m_stopWordsDefinition=o.m_stopWordsDefinition;
    m_thesaurus=o.m_thesaurus;
    // The fuzzy factor is carried into the copy as is.
    m_fuzzy=o.m_fuzzy;
    // An immutable source yields an immutable copy.
    m_isImmutable=o.m_isImmutable;
    m_searchScheme=o.m_searchScheme;
  }

  // ======================================================================

  public static FTMatchOptions getGlobal()
    throws TLException
  {
    return (FTMatchOptions)StaticContext.getInstance().getExtendedItem(GLOBAL_MATCH_OPTIONS);
  }

  public final FTMatchOptions copy()
    throws TLException
  {
    return new FTMatchOptions(this);
  }

  /**
   * This method is actually a simple function of the status of
   * {@code language} but provided for convenience of the caller.
   *
   * @return true when this set of search options is known to compare
   *         character sequences exactly the same way on every invocation.
   */
  public final boolean isLanguageKnownAtCompileTime()
  {
    // A null language means the English collator in getComparator, which is always known; a
    // non-null language must be static.
    return (m_language==null) || m_language.isStatic();
  }

  public final FTStopWords getCompiledStopWords()
    throws TLException
  {
    // Compiled on the first call with the comparator in effect at that moment, and the result is
    // returned on later calls. This stays null when no definition is set.
    if (m_stopWords==null && m_stopWordsDefinition!=null) {
      m_stopWords=m_stopWordsDefinition.compile(StaticContext.getInstance(),getComparator());
    }
    return m_stopWords;
  }

  public final boolean hasCustomComparator()
  {
    // Only the mask and the language feed the comparator, so stop words, thesaurus and fuzzy
    // factor are ignored here.
    return m_options!=DEFAULT_OPTIONS || m_language!=null;
  }

  public final FTComparator getComparator()
  {
    // A static language is required because the next lines cast it to LiteralExpression to read
    // its value.
    assert m_language==null || m_language.isStatic();
    if (m_ftComparator==null) {
      TypedValue language=(m_language!=null) ? (((LiteralExpression)m_language).getValue()) : null;
      // With no language the English collator is used.
      FTCollator collator=(language!=null) ? FTLanguages.getCollator(language) : English.getInstance().getCollator();
      FTComparator cmp;
      // Masking with 0xFF keeps just the case and diacritics bits. For example, WITHOUT_DIACRITICS
      // | LOWER_CASE = 32 | 4 = 36 selects the lower-case comparator without diacritics.
      switch (m_options&0xFF) {
      case WITH_DIACRITICS | CASE_INSENSITIVE:
        cmp=new AbstractFTComparator.CaseInsensitiveFTComparatorWithDiacritics(collator);
        break;

      case WITH_DIACRITICS | CASE_SENSITIVE:
        cmp=new AbstractFTComparator.CaseSensitiveFTComparatorWithDiacritics(collator);
        break;

      case WITH_DIACRITICS | LOWER_CASE:
        cmp=new AbstractFTComparator.LowerCaseFTComparatorWithDiacritics(collator);
        break;

      case WITH_DIACRITICS | UPPER_CASE:
        cmp=new AbstractFTComparator.UpperCaseFTComparatorWithDiacritics(collator);
        break;

      case WITHOUT_DIACRITICS | CASE_INSENSITIVE:
        cmp=new AbstractFTComparator.CaseInsensitiveFTComparatorWithoutDiacritics(collator);
        break;

      case WITHOUT_DIACRITICS | CASE_SENSITIVE:
        cmp=new AbstractFTComparator.CaseSensitiveFTComparatorWithoutDiacritics(collator);
        break;

      case WITHOUT_DIACRITICS | LOWER_CASE:
        cmp=new AbstractFTComparator.LowerCaseFTComparatorWithoutDiacritics(collator);
        break;

      case WITHOUT_DIACRITICS | UPPER_CASE:
        cmp=new AbstractFTComparator.UpperCaseFTComparatorWithoutDiacritics(collator);
        break;

      case  DIACRITICS_SENSITIVE | CASE_INSENSITIVE:
        cmp=new AbstractFTComparator.CaseInsensitiveFTComparatorDiacriticsSensitive(collator);
        break;

      case  DIACRITICS_SENSITIVE | CASE_SENSITIVE:
        cmp=new AbstractFTComparator.CaseSensitiveFTComparatorDiacriticsSensitive(collator);
        break;

      case  DIACRITICS_SENSITIVE | LOWER_CASE:
        cmp=new AbstractFTComparator.LowerCaseFTComparatorDiacriticsSensitive(collator);
        break;

      case  DIACRITICS_SENSITIVE | UPPER_CASE:
        cmp=new AbstractFTComparator.UpperCaseFTComparatorDiacriticsSensitive(collator);
        break;

      case DIACRITICS_INSENSITIVE | CASE_SENSITIVE:
        cmp=new AbstractFTComparator.CaseSensitiveFTComparatorDiacriticsInsensitive(collator);
        break;

      case DIACRITICS_INSENSITIVE | LOWER_CASE:
        cmp=new AbstractFTComparator.LowerCaseFTComparatorDiacriticsInsensitive(collator);
        break;

      case DIACRITICS_INSENSITIVE | UPPER_CASE:
        cmp=new AbstractFTComparator.UpperCaseFTComparatorDiacriticsInsensitive(collator);
        break;

      // Covers the default value 129, and also any value where either group is empty, such as 2
      // (case-sensitive with no diacritics bit).
      default:
        cmp=new AbstractFTComparator.CaseInsensitiveFTComparatorDiacriticsInsensitive(collator);
        break;
      }
      // Stemming and wildcards do not pick a class; they wrap the chosen comparator through
      // forCustomComparison.
      if (isWithStemming() || isWithWildcards()) 
      {
    	  cmp=cmp.forCustomComparison(isWithStemming(),isWithWildcards());
      }
      // Cached, so option changes made after the first call do not rebuild the comparator.
      m_ftComparator=cmp;
    }
    return m_ftComparator;
  }

  public final void update(FTMatchOption option)
    throws TLException
  {
    // When the options are immutable the update is dropped; with assertions enabled it also fails.
    // The same guard appears in each mutator below.
    if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else {
      // Double dispatch: the option object decides which setters to call on this instance.
      option.update(this);
    }
  }

  public final int getCaseOption()
  {
    return m_options&CASE_MASK;
  }

  public final void setCaseOption(int option)
  {
    // Zero is accepted and changes nothing, which lets merge pass a parent's empty case group
    // without clearing this one.
    assert option==0 || option==CASE_INSENSITIVE || option==CASE_SENSITIVE || option==LOWER_CASE || option==UPPER_CASE;
    if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else if (option!=0) {
      // The whole case nibble is cleared first, so the new flag replaces the old one instead of
      // adding to it.
      m_options&=~CASE_MASK;
      m_options|=option&CASE_MASK;
    }
  }

  public final int getDiacriticsOption()
  {
    return m_options&DIACRITICS_MASK;
  }

  public final void setDiacriticsOption(int option)
  {
    assert option==0 || option==WITH_DIACRITICS || option==WITHOUT_DIACRITICS || option==DIACRITICS_SENSITIVE || option==DIACRITICS_INSENSITIVE;
    if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else if (option!=0) {
      // Clears all four diacritics bits before setting the new one, so only one diacritics choice
      // remains.
      m_options&=~DIACRITICS_MASK;
      m_options|=option&DIACRITICS_MASK;
    }
  }

  public final boolean isWithStemming()
  {
    return (m_options&WITH_STEMMING)==WITH_STEMMING;
  }
  
   public final boolean isWithHighlights()
    {
      return (m_options&WITH_HIGHLIGHTS)==WITH_HIGHLIGHTS;
    }

  public final FTMatchOptions enableStemming()
  {
    if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else {
      m_options|=WITH_STEMMING;
    }
    return this;
  }
  
   public final FTMatchOptions enableHighlights()
    {
      if (m_isImmutable) {
        assert false: "Should not be attempting to update immutable options!";
      }
      else {
        m_options|=WITH_HIGHLIGHTS;
      }
      return this;
    }

  public final FTMatchOptions disableHighlights()
  {
    if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else {
      // Setting WITHOUT as well as clearing WITH makes isHighlightOptionSpecified true, so merge
      // will not override this choice.
      m_options&=~WITH_HIGHLIGHTS;
      m_options|=WITHOUT_HIGHLIGHTS;
    }
    return this;
  }

  /**
   * Each mask covers both the with and without bits of one feature.
   */
  private final static int STEMMING_MASK     =WITH_STEMMING    |WITHOUT_STEMMING,
                            HIGHLIGHT_MASK   =WITH_HIGHLIGHTS  |WITHOUT_HIGHLIGHTS,
                            WILDCARD_MASK    =WITH_WILDCARDS   |WITHOUT_WILDCARDS;     
  
   public final boolean isStemmingOptionSpecified()
    {
      // True when either bit is set, that is, when stemming was chosen either way.
      return (m_options&STEMMING_MASK)>0;
    }
   
    public final boolean isHighlightOptionSpecified()
    {
      return (m_options&HIGHLIGHT_MASK)>0;
    } 
  
  

  public final FTMatchOptions disableStemming()
  {
    if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else {
      m_options&=~WITH_STEMMING;
      m_options|=WITHOUT_STEMMING;
    }
    return this;
  }

  
  public final boolean isWithWildcards()
  {
    return (m_options&WITH_WILDCARDS)==WITH_WILDCARDS;
  }
  
  public final FTMatchOptions enableWildcards()
  {
    if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else {
      m_options|=WITH_WILDCARDS;
    }
    return this;
  }
  
  public final FTMatchOptions disableWildcards()
  {
    if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else {
      m_options|=WITHOUT_WILDCARDS;
      m_options&=~WITH_WILDCARDS;
    }
    return this;
  }

   public final boolean isWildcardOptionSpecified()
    {
      return (m_options&WILDCARD_MASK)>0;
    }
  
  public final boolean isDefault()
  {
    // Unlike hasCustomComparator, this also checks stop words and the fuzzy factor.
    return m_options==DEFAULT_OPTIONS && m_language==null && m_stopWordsDefinition==null && !hasFuzzyFactor();
  }

  public final Sequence getLanguage()
  {
    return m_language;
  }

  public final void setLanguage(Sequence language)
  {
    if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else {
      m_language=language;
    }
  }

  public final void merge(FTMatchOptions parent)
    throws TLException
  {
    if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else if (parent!=null) {
      // case ----------------------------------------------------------------

      if (getCaseOption()==CASE_INSENSITIVE) {
        setCaseOption(parent.getCaseOption());
      }

      // diacritics ----------------------------------------------------------

      if (getDiacriticsOption()==DIACRITICS_INSENSITIVE) {
        setDiacriticsOption(parent.getDiacriticsOption());
      }

      // language ------------------------------------------------------------

      if (getLanguage()==null) {
        setLanguage(parent.getLanguage());
      }

      // options ------------------------------------------------------------

      if (!isStemmingOptionSpecified() && parent.isStemmingOptionSpecified()) {
        if (parent.isWithStemming()) enableStemming();
        else disableStemming();
      }

      if (!isWildcardOptionSpecified() && parent.isWildcardOptionSpecified()) {
        if (parent.isWithWildcards()) enableWildcards();
        else disableWildcards();
      }
      
      // Unlike stemming and wildcards, the parent does not need to have specified highlights. A
      // parent with neither bit set still gives this instance WITHOUT_HIGHLIGHTS.
      if (!isHighlightOptionSpecified()) {
        if (parent.isWithHighlights()) enableHighlights();
        else disableHighlights();
      }
      
      // stop words -----------------------------------------------------------

      StopWordsDefinition parentStopWords=parent.getStopWords();
      // An explicit WITHOUT_STOP_WORDS on this instance blocks inheritance. A null definition
      // takes the parent's object itself, and an existing one is updated through copyFrom.
      if (parentStopWords!=null && m_stopWordsDefinition!=StopWordsDefinition.WITHOUT_STOP_WORDS) {
        if (m_stopWordsDefinition==null) m_stopWordsDefinition=parentStopWords;
        else m_stopWordsDefinition.copyFrom(parentStopWords);
      }

      // thesaurus -----------------------------------------------------------

      FTThesaurusOption parentThesaurus=parent.getThesaurus();
      // A missing thesaurus takes the parent's; an existing one is chained with a copy of the
      // parent's.
      if (parentThesaurus!=null) {
        if (getThesaurus()==null) {
          setThesaurus(parentThesaurus);
        }
        else {
          // chain a copy so the parent's thesaurus isn't affected by the merge
          setThesaurus(getThesaurus().chain(parentThesaurus.copy()));
        }
      }
      // The search scheme is inherited only when this instance has none.
      if (m_searchScheme==null)
      {
    	  m_searchScheme=parent.m_searchScheme;    	  
      }
    }
  }

  public final FTThesaurusOption getThesaurus()
  {
    return m_thesaurus;
  }

  public final void setThesaurus(FTThesaurusOption thesaurus)
  {
    if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else {
      m_thesaurus=thesaurus;
    }
  }

  public final StopWordsDefinition getStopWords()
  {
    return m_stopWordsDefinition;
  }

  
  public final void setStopWords(StopWordsDefinition stopWords)
  {
	  if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else {
      m_stopWordsDefinition=stopWords;
    }
  }

  public final boolean hasFuzzyFactor()
  {
    return !Double.isNaN(m_fuzzy);
  }

  public final double getFuzzyFactor()
  {
    return m_fuzzy;
  }

  public final void setFuzzyFactor(double fuzzyFactor)
  {
    if (m_isImmutable) {
      assert false: "Should not be attempting to update immutable options!";
    }
    else {
      m_fuzzy=fuzzyFactor;
    }
  }

  public final FTMatchOptions makeImmutable()
  {
    // There is no way to clear this flag, and copies keep it.
    m_isImmutable=true;
    return this;
  }
  
  public final SearchSchemeInterpreter getSearchScheme()
  {
	  return m_searchScheme;
  }
  
  public final void setSearchScheme(SearchSchemeInterpreter schemeInterpreter)
  {
	  m_searchScheme=schemeInterpreter;
  }
  
  /**
   * Base for options that attach to a selection: modify passes the option to the selection's
   * update, and the subclass's update(FTMatchOptions) then changes the options it receives.
   */
  public abstract static class FTMatchOption
    implements FTModifier
  {
    public final FTSelectionExpression modify(FTSelectionExpression expression)
      throws TLException
    {
      // The same expression is returned after the update, so modifiers can be applied one after
      // another.
      expression.update(this);
      return expression;
    }
    
    public abstract void update(FTMatchOptions options)
      throws TLException;
  }
}
