package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Implements an 'and' operand.  FTAnd takes zero or more operands;
 * however, an empty condition shouldn't even exist in the runtime
 * query tree, so there is no implementation for when zero operands
 * are passed in.
 *
 */
public class FTAnd extends FTAggregate {

  /**
   * So that other classes have access to this.
   */
  public static final double LEAST_SPECIFIC = Double.NEGATIVE_INFINITY;

  // optimization: optimized for only accomidating the most recent result
  private FTMatchToken[] m_matches; 
  /**
   * Tokens pushed out of a slot in m_matches wait here, each still holding its lock, until
   * subsequentMatch hands them back in first-in, first-out order.
   */
  private final LinkedList<FTMatchToken> m_additionalMatches;

  // optimization: used to count the valid matches without iterating over the list
  // this keeps track of how many matches there are in in 'm_matches'
  private int m_matchCount;

  /**
   * In order to boost performance with the narrowing context optimization, we keep
   * track of the highest matched token.  Any eliminations that are outside of that
   * range is ignored.
   */
  private int m_refinement;

  /**
   * The amount of matches needed before a result can be given.  Checking if
   * this is equal to the size of the number of non-ignorable operands is a
   * quick way of check for an 'and'.
   */
  private int m_threshold;

  /**
   * Cache eligibility to trim atoms.
   */
  private boolean[] m_ignorable;

  /**
   * Computed from the operands present at construction and again in fuzzify and update, so
   * operands filled in later are taken into account.
   */
  private boolean m_hasExclusions;

  /**
   * Initially allocate the underlying arrays for performance reasons.  Since
   * we could continue to append operands and since our operands could
   * possibly resize themselves, we can't initially allocate a best-case array.
   * 
   * @param size the initial number of operands to allocate.
   */
  public FTAnd(int size) {
    super(size);
    m_matches = new FTMatchToken[size]; 
    m_additionalMatches = new LinkedList<FTMatchToken>();
    m_ignorable = new boolean[size];
    m_refinement = -1;
    // The default threshold equals the operand count, which makes this a strict 'and' until
    // fuzzify lowers it.
    m_threshold = m_operands.length;
    m_hasExclusions = hasExclusions(m_operands);
  }

  /**
   * Pre-loads this instance with some operands.
   * 
   * @param operands the initial operands to use.
   */
  public FTAnd(FTOperand[] operands) {
    super(operands);
    m_matches = new FTMatchToken[operands.length];
    m_additionalMatches = new LinkedList<FTMatchToken>();
    m_refinement = -1;
    m_ignorable = new boolean[operands.length];
    m_threshold = m_operands.length;
    m_hasExclusions = hasExclusions(m_operands);
  }

  /**
   * In a 'fuzzy' ftand, the functionality needs to be associatitve.  Therefore
   * we cache some things in order to not have to join the world information
   * constantly.
   */
  public void update() {
    super.update();
    // m_ignorable is only filled here, so update must run before matchWord relies on it with a
    // lowered threshold.
    for(int i=0; i<m_operands.length; ++i) 
      m_ignorable[i] = m_operands[i].isIgnorable();
    m_hasExclusions = hasExclusions(m_operands);
  }

  /**
   * Based upon early termination, there is a chance the parent caller broke
   * the operand tree (abandoning any chain references) without first
   * collapsing the operands.  In this case, we
   * need to manually break the chain and release any remaining locks.
   *
   * @param matchSet the token provider/recycler.
   * @param highlighter the highlighter passed on to the superclass.
   */
  public void reset(FTMatchSet matchSet, FTHighlighter highlighter) {
    super.reset(matchSet, highlighter); 
    for(FTMatchToken queued : m_additionalMatches) release(matchSet, queued);
    m_additionalMatches.clear();
    m_matchCount = 0;
    m_refinement = -1;
    // Each occupied slot drops the lock it took in matchWord. Nulling the slots keeps chain from
    // reusing stale tokens.
    for(int i=0; i<m_matches.length; ++i) {
      if(m_matches[i]!=null) release(matchSet, m_matches[i]);
      m_matches[i] = null;
    }
  }

  /**
   * This operand will match the word to its underlying operands.  Once enough
   * operands have matched, the matches are chained and returned as a token.
   *
   * @param matchSet the token provider/recycler.
   * @param paragraph the paragraph index of the word.
   * @param sentence the sentence index of the word.
   * @param word the index of the word in the document.
   * @param value the word to try and match ... if there is a token there.
   * @param refinement the refinement of the match.
   * @return the chained token or <code>null</code> if not enough matched.
   */
  public final FTMatchToken matchWord(
    FTMatchSet matchSet,
    int paragraph, int sentence, int word, 
    Word value,
    int refinement
  ) {
    // Tracks whether any slot took a new token during this call; a chain is only built when one
    // did.
    boolean hasChanged = false; 
    boolean hasMatched = true; 

    for(int i=0; i<m_operands.length; ++i) { 
      FTMatchToken match = m_operands[i].matchWord(
        matchSet, paragraph, sentence, word, value, refinement
      );

      if(match!=null) {
        assert !matchSet.contains(match);  // this should only be fully realized matches ...
        // This lock is balanced by release() when the token leaves its slot or the additional
        // list.
        match.lock();  // this will keep our reference in place unless the entire tree is pruned

        // if there is still a min limit, an ignorable token will never be put in because there may
        // be things that are more worthy to be kept matched.
        if(m_threshold==m_operands.length||!m_ignorable[i]) {
          // The slot is occupied, so decide which token keeps it and whether the other is queued
          // or dropped.
          if(m_matches[i]!=null) {
            // An exclusion takes over from a non-exclusion; the displaced token is queued rather
            // than released.
            if(!m_matches[i].isWordExclusion()&&match.isWordExclusion()) {
              // newly matched token is more worthy to stay ...
              m_additionalMatches.addLast(m_matches[i]);
              m_matches[i] = match;

            } else if(!hasChanged&&m_matchCount==m_threshold) {
              // release the old one and put the new one in its spot.
              release(matchSet, m_matches[i]);
              // Reached only on the first change of this call while the count already equals the
              // threshold; the old token is dropped instead of queued. The same token must never
              // sit in a neighbouring slot.
              assert i==0||m_matches[i-1]!=match;
              assert i+1==m_matches.length||m_matches[i+1]!=match;
              m_matches[i] = match;

            } else {
              // keep an exclusion in place; otherwise push the current one to the
              // additionals list and put the new one in its spot.
              if(m_matches[i].isWordExclusion()) m_additionalMatches.addLast(match);
              else {
                m_additionalMatches.addLast(m_matches[i]);
                m_matches[i] = match;
              }
            }

          } else {
            // The count only grows when an empty slot is filled, so it tracks occupied slots.
            ++m_matchCount;
            assert i==0||m_matches[i-1]!=match;
            assert i+1==m_matches.length||m_matches[i+1]!=match;
            m_matches[i] = match;
          }

          // Remembers the refinement of the latest accepted match; eliminate treats it as the line
          // above which eliminations are ignored.
          m_refinement = refinement; 
          hasChanged = true;
        } else release(matchSet, match);
      }

      // every operand must hold a match for a full 'and'
      hasMatched = hasMatched&&m_matches[i]!=null;
    }

    // if it has matched, let's go ...
    FTMatchToken rval = null;
    // Example: with 3 operands and a threshold of 2, filling slots 0 and 2 produces a chain even
    // though slot 1 is empty.
    if(hasChanged&&(hasMatched||m_matchCount>=m_threshold))
      rval = chain(false); 

    return rval;
  }

  /**
   * Updates the refinement and invokes the superclass functionality.  Also
   * determines if we need to physically eliminate things above the line.
   *
   * @param matchSet the token provider/recycler.
   * @param refinement the index/range of the match.
   */
  public void eliminate(FTMatchSet matchSet, int refinement) {
    super.eliminate(matchSet, refinement);

    // dude, you're not even worthy ...
    if(refinement<=m_refinement) {

      // there may be other things that might have been tied to this .. let's
      // scrap those also.
      for(int i=0; i<m_matches.length; ++i) {
        // A negative refinement releases every token within it. Otherwise a token survives if
        // reduce() can trim it. The count is clamped so it never goes below zero.
        FTMatchToken token = m_matches[i];
        if(token!=null&&token.isWithin(refinement)) {
          if(refinement<0||!token.reduce(refinement)) {
            release(matchSet, m_matches[i]);
            m_matches[i] = null;
            m_matchCount = Math.max(0, m_matchCount - 1);
          }
        }
      }

      // and should the list match up the refinement, toss those as well.
      if(!m_additionalMatches.isEmpty()) {
        // The iterator's own remove is used so the list can shrink during the walk without a
        // ConcurrentModificationException.
        Iterator<FTMatchToken> it = m_additionalMatches.iterator();
        while(it.hasNext()) { 
          FTMatchToken token = it.next();
          if(token.isWithin(refinement)) {
            release(matchSet, token);
            it.remove();
          }
        }
      }
    }
  }

  /**
   * This returns the first match (and kicks it off the stack) if there is
   * one.  It should be the same thing as evaluating getToken() and getting a
   * match but this is more of an optimized method of getting subsequent tokens
   * rather than needing to waste a method call to verify one doesn't exist.
   *
   * @param matchSet the token provider/recycler.
   * @return the next match or <code>null</code> if there isn't one.
   */
  public final FTMatchToken subsequentMatch(FTMatchSet matchSet) {
    FTMatchToken token = null;
    if(!m_additionalMatches.isEmpty()) {
      token = m_additionalMatches.removeFirst();

      // put back where it belongs  .. note this loop could be replaced by
      // storing index.  If this is too inefficent, we should do that.
      int atom = token.getAtom();
      boolean placed = false;
      // The token goes into the first slot holding the same atom, or a token whose atom is -1;
      // that slot's previous token is released.
      for(int i=0; i<m_matches.length; ++i) {
        FTMatchToken t = m_matches[i];
        if(t!=null) {
          int matchAtom = t.getAtom();
          if(atom==matchAtom||matchAtom==-1) {
            release(matchSet, m_matches[i]); 

            // sanity check remove .. this will never pop upon release.
            assert i==0||m_matches[i-1]!=token;   
            assert i+1==m_matches.length||m_matches[i+1]!=token;

            // this is where it belongs
            m_matches[i] = token;
            placed = true;
            break;
          }
        }
      }
      if(!placed) release(matchSet, token);

      // and again
      token = chain(true);
    }
    return token;
  }

  /**
   * Encodes this operand and it's children.
   * 
   * @param buff the buffer to encode into.
   */
  public void encode(UnsyncStringBuffer buff) {
    super.encode(buff);
    FTOperandFactory.encodeFTAnd(buff, m_operands.length);
  }

  /**
   * Let's our runtime tree know if they are dealing with subsequent
   * negatives.  If one of our children has a negative, then we have one as
   * well.
   *
   * @return whether a negative operation was found.
   */
  public final boolean checkNegativeMatches() {
    boolean result = false;
    // Stops at the first child that reports a negative.
    for(int i=0; !result&&i<m_operands.length; ++i)
      result = m_operands[i].checkNegativeMatches();
    return result;
  }

  /**
   * Sets the threshold of matches needed.  For the least specific fuzziness,
   * the children are fuzzified as well.
   *
   * @param fuzzy what threshold does this have to exceed?
   */
  public void fuzzify(double fuzzy) {
    m_hasExclusions = hasExclusions(m_operands);
    // POSITIVE_INFINITY keeps all but a third of the non-ignorable operands, rounded up: 7 gives
    // 7-3=4, 3 gives 2. Any other finite value needs ceil(fuzzy*count) matches: 0.5 with 5
    // operands gives 3.
    if(fuzzy==Double.POSITIVE_INFINITY) {
      int nonIgnorables = 0;
      for(int i=0; i<m_operands.length; ++i)
        if(!m_operands[i].isIgnorable()) ++nonIgnorables;
      m_threshold = nonIgnorables - (int)Math.ceil(nonIgnorables/3.0);
    } else if(fuzzy==Double.NEGATIVE_INFINITY) {
      // LEAST_SPECIFIC needs only one match. This is the only case that also fuzzifies the
      // children.
      m_threshold = 1; 
      for(int i=0; i<m_operands.length; ++i)
        m_operands[i].fuzzify(fuzzy);
    } else m_threshold = (int)Math.ceil(fuzzy*m_operands.length);
  }

  /**
   * This is ignorable when all of it's children are ignorable.
   * 
   * @return whether all of its children are ignorable.
   */
  public boolean isIgnorable() {
    boolean rval = true;
    // With no operands this returns true.
    for(int i=0; rval&&i<m_operands.length; ++i)
      rval = m_operands[i].isIgnorable();
    return rval;
  }

  /**
   * This reports how many atoms are found among it's children.
   * 
   * @return the number of atoms in this operand.
   */
  public int getAtomCount() {
    int count = 0;
    for(int i=0; i<m_operands.length; ++i)
      count += m_operands[i].getAtomCount();
    return count;
  }

  /**
   * This reports how many atoms are matched upon request.  We do this by
   * evaluating which child's matched the refinement.
   *
   * @param refinement the range to expect tokens to match.
   * @return the number of matched atoms.
   */
  public int getMatchingAtomCount(int refinement) {
    // Adds the atom counts of children whose current token lies within the refinement, not a count
    // of tokens.
    int count = 0; 
    for(int i=0; i<m_operands.length; ++i)
      if(m_matches[i]!=null&&m_matches[i].isWithin(refinement))
        count += m_operands[i].getAtomCount();
    return count;
  }

  /**
   * This reports whether this object can contain multiple atoms.
   *
   * @return whether it should be considered a multiple atom operand.
   */
  public boolean canMatchMultipleAtoms() { 
    // Requires at least one operand; an empty array throws ArrayIndexOutOfBoundsException here.
    return m_operands.length>1||m_operands[0].canMatchMultipleAtoms(); 
  }

  /**
   * This returns the atom id of the specified atom.
   *
   * @param atom the atom index to translate.
   * @return the atom's id.
   */
  public int getAtomId(int atom) {
    // Atom indexes are flattened across children. With child atom counts 2 and 3, atom 3 is child
    // 1's atom 1. An index past the total returns -1.
    int id = -1;
    for(int i=0; i<m_operands.length; ++i) {
      int c = m_operands[i].getAtomCount();
      if(atom<c) {
        id = m_operands[i].getAtomId(atom); 
        break;
      } else atom -= c;
    }
    return id;
  }

  /**
   * This creates the lucene query reference.  In this case, we iterate over
   * all the operands, giving each operand an opportunity to help create the
   * query (adding stemming, synonyms, and so forth).  Once the query is
   * properly defined, it is then added to the buffer.  Note that no '-'
   * ('not') operator is added at this point, just the query.
   *
   * @param buff the buffer to add the query to.
   */
  public void toLuceneQuery(UnsyncStringBuffer buff) {
    // Children write into a scratch buffer so the same text can be emitted twice when a phrase is
    // added.
    UnsyncStringBuffer b = new UnsyncStringBuffer();

    // record our structure, making subqueries when we can
    boolean isPhrase = true;
    int c = 0;
    for(int i=0; i<m_operands.length; ++i) {
      // A phrase is only formed when every operand is an FTMatchWord.
      isPhrase = (isPhrase&&m_operands[i] instanceof FTMatchWord);
      m_operands[i].toLuceneQuery(b);
      ++c;

      // Puts a space between operands but none after the last.
      if(c<m_operands.length) b.append(" ");
    }

    // all plain words: add a proximity phrase query as well
    if(isPhrase) {
      // Operands a and b produce "a b"~10 a b: a Lucene proximity query with slop 10, followed by
      // the plain terms.
      buff.append("\"");
      buff.append(b);
      buff.append("\"~10 ");
    }
    buff.append(b);
  }

  public FTOperand spellCheck(FTSpellCheck spellCheck) throws TLException {
    // A child may return a replacement operand, which overwrites its slot in place.
    for(int i=0; i<m_operands.length; ++i)
      m_operands[i] = m_operands[i].spellCheck(spellCheck);
    return this;
  }

  public FTOperand map(FTThesaurusMapping thesaurusMapping) throws TLException {
    for(int i=0; i<m_operands.length; ++i)
      m_operands[i] = m_operands[i].map(thesaurusMapping);
    return this;
  }

  //  --------------------  PACKAGE IMPLEMENTATION  --------------------

  /**
   * @see com.drabenix.xquery.fulltext.operand.FTAggregate#newInstance(FTOperand[])
   */
  protected FTAggregate newInstance(FTOperand[] operands) {
    return new FTAnd(operands);
  }

  /**
   * Removes the token from the lock.  If there are no more locks for the
   * token, it then gets sent back to the recycler.
   *
   * @param matchSet the token recycler.
   * @param token the token to remove.
   */
  private static void release(FTMatchSet matchSet, FTMatchToken token) {
    // Tokens are lock-counted. A token goes back to the recycler only when its last lock is
    // dropped, so each slot and list entry must release exactly once.
    token.unlock();
    if(!token.isLocked()) matchSet.releaseToken(token);
  }

  /**
   * This chains the fully matched tokens listed in m_matches.
   * 
   * @param isSubsequent well, are we? (We wouldn't want to break any remaining
   * chains.)
   */
  private FTMatchToken chain(boolean isSubsequent) {
    // finds the first match
    FTMatchToken rval = m_matches[0];
    // Skips leading empty slots; i ends just past the first token found. The chain is generalized
    // to the threshold only on a first chain, when the threshold is below the operand count and no
    // exclusions exist.
    int i = 1;
    while(rval==null&&i<m_matches.length)
      rval = m_matches[i++]; 

    // and now we chain away
    if(rval!=null) {
      // Every token drops its earlier chains for this operand before being relinked, so no token
      // remains linked into a previous chain.
      rval.breakChains(this);
      for(; i<m_matches.length; ++i) {
        FTMatchToken t = m_matches[i];
        if(t!=null) {
          t.breakChains(this);
          rval.chainNext(t, this);
        }
      }

      // if we have some padding, see if we can drill down to just what we
      // need and send that.
      if(!isSubsequent&&m_threshold<m_operands.length&&!m_hasExclusions)
        rval = rval.generalize(this, m_threshold);
    }
    return rval;
  }

  /**
   * In order to reuse our instances, we can grow if we need to but never shrink.
   * 
   * @param size the size required to be ready for.
   */
  protected final void resize(int size) {
    // Arrays only grow. The new arrays start empty, so all operands, matches and ignorable flags
    // must be filled in again afterwards.
    if(size>m_matches.length) {
      m_operands = new FTOperand[size];
      m_matches = new FTMatchToken[size];
      m_ignorable = new boolean[size];
    }
    // A strict 'and' over the operands that are filled in next.
    m_threshold = size;
  }

  /**
   * Checks if there are exclusive operands in the array.
   *
   * @param operands the child operands.
   * @return whether there are exclusives.
   */
  private static boolean hasExclusions(FTOperand[] operands) {
    boolean rval = false;
    for(FTOperand op : operands) {
      // Null slots are skipped.
      if(op!=null&&op.checkNegativeMatches()) {
        rval = true;
        break;
      }
    }
    return rval;
  }

}
