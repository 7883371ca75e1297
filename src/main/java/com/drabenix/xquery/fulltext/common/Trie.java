package com.drabenix.xquery.fulltext.common;

import com.drabenix.error.TLException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharSequenceComparator;
import com.drabenix.util.CharString;
import com.drabenix.util.NullIterator;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.io.IO;
import com.drabenix.util.io.NativeReader;
import com.drabenix.util.io.NativeWriter;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.io.StaticTextIterator;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.nlp.TrieListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("all")
public class Trie {

    // The array store -- interleaved base/check pairs of the double array.
    private int [] m_array;

    // The maximum index found in the trie.
    protected int m_max;

    // Does the trie contain multigrams?
    private boolean m_hasMultigrams;

    // Normalizer for trie keys.
    private NormalizedCharSequence m_normalized;

    // Alphanumeric compression data.
    private boolean m_useAlphaCompression;
    private CharacterMappedReference m_alphaMap;
    private char m_alphaNull;

    // Fetch/insert data.
    private int m_nextCheckPos;
    private BitVector m_used;
    private List<CharArrayReference> m_keys;

    // Listener
    private TrieListener <?>  m_listener;

    private final FTComparator m_comparator;

    /**
     * 512 ints hold 256 base/check slots.
     */
    public Trie (FTComparator comparator) { this (comparator, null, 512); }
    public Trie (FTComparator comparator, TrieListener <?> listener) { this (comparator, listener, 512); }
    protected Trie (FTComparator comparator, TrieListener <?> listener, int arraySize) {

        // Comparator.
        this.m_comparator = comparator;
        this.m_listener = listener;
        m_keys = new ArrayList<CharArrayReference>();
        m_array = new int [arraySize];
        m_normalized = new NormalizedCharSequence(m_comparator);
        allocateUsed();
    }

    // =========================================================================
    // State management and matching methods.
    // =========================================================================

    public final State newState () { return new State(); }
    public boolean canMatchNGrams () { return m_hasMultigrams; }

    public State match (CharSequence key, State io) { return match(key, 0, key.length(), io); }
    public State match (CharSequence key, int start, int end, State io) {

        assert key != null;
        assert io != null;

        // Apply the mapping or normalization. Mapping just restricts the character
        // range to a subset of all UNICODE characters and doesn't do anything special
        // to the strings -- case is preserved.
        CharSequence normalized;
        if (m_useAlphaCompression) normalized = io.m_alphaMap.target(key);
        else normalized = io.m_normalized.target(key);

        int state, code, p;
        // Resume from the stored state only after a separator (intermediate accept) or a
        // prefixMatch; otherwise start at the root.
        state = (io.isIntermediateAccepting() || io.m_prefix ? io.m_base : base(0));

        // Inherit the position.
        p = (io.m_prefix ? io.position() : start);
        for (; p < end; p++) {
            code =  normalized.charAt(p);

            if (state == (check(state + code + 1))) {
                state = base(state + code + 1);
                // The low 29 bits count matched characters, so position() grows by one per
                // transition.
                io.m_state++;
            }
            else {  // no match, bugger out.
                // Only the flags are cleared, so position() still tells how far matching got.
                io.m_state &= ~(State.ACCEPTING_MASK | State.INTERMEDIATE_MASK);
                return io;
            }
        }

        // Take the epsilon transition and see what we get. Note that in prefix matching
        // we don't care so much about the actual accept index as we are just matching
        // a prefix (which corresponds to a nonzero positive base).
        int b = base(state);
        if (state == (check(state)) && b < 0) {
            // This also clears the position, so position() reads 0 after a full accept.
            io.m_state = State.ACCEPTING_MASK;  // kill all other bits.
            io.m_index = state;                 // take the index.
            return io;
        }

        // To be nice check a null-state just in case.
        if (state == (check(state + m_alphaNull + 1))) {
            // A transition on the separator char means the key so far is a word of a multigram.
            // m_base is where the next word resumes.
            io.m_base = base(state + m_alphaNull + 1);
            
            // Turn off the bit indicating full accept and set the bit indicating
            // an intermediate accept.
            io.m_state &= ~State.ACCEPTING_MASK;
            io.m_state |=  State.INTERMEDIATE_MASK;
        }
        else {
            io.m_state &= ~(State.ACCEPTING_MASK | State.INTERMEDIATE_MASK);
        }

        // Usually we only end up here if the next state is not a leaf -- NULL.
        return io;
    }

    public int prefixMatch (CharSequence key, State io) {
        assert key != null;
        assert io != null;

        // Apply the mapping or normalization. Mapping just restricts the character
        // range to a subset of all UNICODE characters and doesn't do anything special
        // to the strings -- case is preserved.
        CharSequence normalized;
        if (m_useAlphaCompression) normalized = io.m_alphaMap.target(key);
        else normalized = io.m_normalized.target(key);
        int keyLength = normalized.length();

        int state, code;
        // Unlike match, this always starts at the root, but the position keeps adding onto the
        // state's existing count.
        for (state = base(0), code = 0; code < keyLength; code++) {
            int code2 = normalized.charAt(code);

            int nextState;
            if (state == (check((nextState = state + code2 + 1)))) {
                state = base(nextState);
                io.m_state++;
            }
            else {  // no match, bugger out.
                return io.position();
            }
        }
        
        // Take the epsilon transition and see what we get. Note that in prefix matching
        // we don't care so much about the actual accept index as we are just matching
        // a prefix (which corresponds to a nonzero positive base).
        int b = base(state);
        if (state == check(state) && b < 0) {
            // The accepting state itself is stored, so a later match extends this prefix from its
            // position.
            io.m_base = state;
            io.m_state |= State.ACCEPTING_MASK;
            io.m_prefix = true;
        }
        else {
            io.m_state &= ~(State.ACCEPTING_MASK | State.INTERMEDIATE_MASK);
            io.m_prefix = false;
        }
        
        return io.position();
    }

    // =========================================================================
    // Tokenization and building methods.
    // =========================================================================

    /**
     * Adds a key to the internal dictionary and marks it as non-tokenized (it must be normalized).
     */
    public final void add (String key) {
        // With tokenize false no tokenization runs, so this catch is not expected to be reached.
        try { add (new CharString(key), false); }
        catch (TLException te) { assert false : "Exceptions may only be raised under tokenization."; }
    }

    /**
     * Adds a key to the internal dictionary, optionally tagging it as 
     * non-tokenized.
     */
    public final void add (String key, boolean tokenize) throws TLException {
        add (new CharString(key), tokenize);
    }

    /**
     * Adds a key to the internal dictionary and marks it as non-tokenized (it must be normalized).
     */
    public final void add (CharArrayReference key) {
        assert m_keys != null : "Cannot add after build().";
        m_keys.add(key.copy(true));
    }

    public final void add (CharArrayReference key, boolean tokenize)
        throws TLException {

        assert m_keys != null : "Cannot add after build().";
        if (tokenize == true) tokenize (key);
        else                  m_keys.add(key.copy(true));
    }

    /**
     * Builds the dictionary.
     */
    public final void build () { build (false, false); }

    /**
     * Builds the dictionary.
     */
    public final void build (boolean retainKeys, boolean alphaCompressedBuild) {

        // The bit vector exists only during build and is dropped by invalidateUsed, so used() must
        // not be called afterwards.
        allocateUsed ();
    
        // Alphanumeric compression.
        if (alphaCompressedBuild) {
            m_useAlphaCompression = true;
            m_alphaMap = new CharacterMappedReference(m_comparator, m_keys);
            // The separator char 0 must be looked up in the compressed alphabet, since matching
            // uses mapped codes.
            m_alphaNull = m_alphaMap.map((char) 0);
        }
        else {
            m_alphaNull = 0;
            m_useAlphaCompression = false;
        }

        // Sort the input tokens.
        Collections.sort (m_keys, (alphaCompressedBuild ? 
                                   m_alphaMap : 
                                   (Comparator) CharSequenceComparator.getInstance()));        

        base (0, 1);
        m_nextCheckPos = 0;

        Node root = new Node();
        root.m_left  = 0;
        // At least one key must have been added, since insert reads siblings.get(0).
        root.m_right = m_keys.size();
        root.m_depth = 0;

        List<Node> siblings = new ArrayList<Node>();
        fetch(root, siblings);
        insert(siblings);

        // Without retained keys, later add() calls trip the assertion and iterator() is empty. The
        // listener has already read m_keys during insert.
        if (retainKeys == false) m_keys = null;
        invalidateUsed();
    }

    /**
     * Returns the keys in the dictionary (if available). 
     */
    public final Iterator<CharArrayReference> iterator() {
        return m_keys != null 
            ? m_keys.iterator()
            : NullIterator.getInstance();
    }

    public final void write (OutputStream os) throws IOException {
        byte [] data = new byte [12];
        NativeWriter nw = NativeWriter.getInstance(true);
        // Header: multigram flag, slot count (m_max + 1) and compression flag, 4 bytes each, in
        // the same order read() expects.
        nw.implWriteInt((m_hasMultigrams ? 1 : 0), data, 0);
        nw.implWriteInt(m_max + 1, data, 4);
        nw.implWriteInt((m_useAlphaCompression ? 1 : 0), data, 8);
        os.write(data);
        
        // Write out the character mapping if needed.
        if (m_useAlphaCompression) m_alphaMap.write(os);
        
        // Each slot is written as a base then a check, 8 bytes per slot.
        for (int i = 0; i <= m_max; i++) {
            nw.implWriteInt(base(i), data, 0);
            nw.implWriteInt(check(i), data, 4);
            os.write(data, 0, 8);
        }
        os.flush();
    }
    
    public final void read (InputStream is) throws IOException {
        byte [] data = new byte [12];
        NativeReader nr = NativeReader.getInstance(true);
        if (IO.readFully(is, data) < 12) throw new StreamCorruptedException("Insufficient header bytes.");
        m_hasMultigrams = nr.implReadInt(data, 0) > 0;
        final int slots = nr.implReadInt(data, 4);
        m_max = slots - 1;
        m_useAlphaCompression = nr.implReadInt(data, 8) > 0;
        if (m_useAlphaCompression) {
            m_alphaMap = new CharacterMappedReference(m_comparator).read(is);
            m_alphaNull = m_alphaMap.map((char) 0);
        }
        else m_alphaNull = 0;
        
        // Read in the trie itself.
        resize(slots);
        // Array is presized to all slots before the slot data is filled in.
        for (int i = 0; i < slots; i++) {
            if (is.readNBytes(data, 0, 8) < 8) throw new StreamCorruptedException ("Missing trie data.");
            resize(i);
            base(i,  nr.implReadInt(data, 0));
            check(i, nr.implReadInt(data, 4));
        }
        // A read trie has no keys; add() asserts and iterator() is empty.
        m_keys = null;
        invalidateUsed();
    }

    // =========================================================================
    // Internal implementation.
    // =========================================================================

    /**
     * Reads or writes the base value of a double array slot.
     */
    protected int base (int index) { return m_array [index << 1]; }
    /**
     * This setter never resizes. The slot must already exist through check(index, value) or
     * resize().
     */
    protected void base (int index, int value) {
        m_array[index << 1] = value;
        m_max = Math.max(m_max, index);
    }

    // Slots beyond the array report -1 so they never match a state.
    protected int check (int index) {
        int idx = (index << 1) + 1;
        return idx < m_array.length ? m_array[idx] : -1;
    }

    protected void check (int index, int value) {
        resize(index + 1);
        m_array[(index << 1) + 1] = value;
        m_max = Math.max(m_max, index);
    }
    
    protected int length () { return m_array.length >> 1; }
    
    private int insert (List<Node> siblings) {
        final double SHRINK_RATIO  = 0.95;
        final double OVERALLOC     = 1.05;

        int begin, pos;
        int nonzeros = 0, first = 0;
        begin = 0;

        // Start scanning just below the first slot the siblings could occupy.
        pos = Math.max (siblings.get(0).m_code + 1, m_nextCheckPos) - 1;
        while (true) {
            // resize(pos + 1) keeps pos inside the array; otherwise check() reports -1 past the
            // end, the slot counts as occupied forever and the scan never ends.
            begin = (++pos + 1);
            resize (begin);

            if (check (pos) != 0) {
                // The position corresponds to a nonempty array slot.
                nonzeros++;
                continue;
            }
            else 
                if (first == 0) {
                    // The first free slot after m_nextCheckPos.
                    m_nextCheckPos = pos;
                    first = 1;
                }

            // The first sibling lands at pos, so the state number (base) is pos minus its code.
            // The root siblings land at begin 1 on an empty array, matching base(0) = 1.
            begin = pos - siblings.get(0).m_code;
            // Siblings come out of the sorted keys in ascending code order, so the last one holds
            // the highest slot. Growing 5% past it leaves room for later scans.
            resize ((int) (OVERALLOC * (begin + siblings.get(siblings.size() - 1).m_code)));

            // Each begin may serve only one parent. Two parents sharing a begin would both pass
            // check == begin on each other's slots.
            if (used (begin) == false) {
                // Make sure all the siblings correspond to a placeable position.
                boolean stop = false;
                for (int i = 1, max = siblings.size(); i < max; i++)
                    if (check (begin + siblings.get(i).m_code) != 0) {
                        stop = true; break;
                    }
                if (stop == false) break;
            }
        }

        // Update the m_nextCheckPos value if needed.
        if ((1.0 * nonzeros) / (pos - m_nextCheckPos + 1) >= SHRINK_RATIO) m_nextCheckPos = pos;
        // Reserve this begin before recursing so no child group can reuse it.
        markAsUsed(begin);

        // Claim the siblings' slots for this base.
        for (Node n : siblings) check (begin + n.m_code, begin);

        // Try, recursively, to put the children of the siblings in.
        for (Node n : siblings) {
            List<Node> children = new ArrayList<Node>();
            // Only code-0 nodes, which mark the end of a key, have no children, so every leaf sits
            // at slot begin + 0 = begin.
            if (fetch (n, children) == false) { // node has no children. accepting index with no left edges
                // Leaf base is -(first key index) - 1, always negative: key 0 gives -1 and key 5
                // gives -6. Non-leaf bases are begin values, which are at least 1.
                base (begin + n.m_code,  -n.m_left - 1);
                if (m_listener != null) {
                    // The slot passed here equals the index later returned by State.getIndex().
                    // With duplicate keys only the first of the range is reported.
                    m_listener.notifiyAcceptingState (begin + n.m_code, m_keys.get(n.m_left));
                }
            }
            else {
                // The sibling slots were claimed above first, so the recursive search cannot place
                // children over them.
                int code = insert (children);
                base (begin + n.m_code, code);
            }
        }
        return begin;
    }

    private boolean fetch (Node parent, List<Node> children) {
        int prev = 0;
        for (int i = parent.m_left; i < parent.m_right; i++) {

            // Internal string is used for indexing into the trie.
            CharSequence chars = m_keys.get(i);
            int chars_length = chars.length();
            CharSequence normalized;
            if (m_useAlphaCompression) normalized = m_alphaMap.target  (chars);
            else normalized = m_normalized.target (m_keys.get(i));

            // Keys shorter than the depth already ended at a parent's code-0 node and are skipped.
            if (chars_length >= parent.m_depth) {
                int code = 0;
                // Codes are shifted by one so that 0 can mean end of key. For example, char 'a'
                // (97) becomes code 98.
                if (chars_length != parent.m_depth)
                    code = normalized.charAt(parent.m_depth) + 1;

                // Sorting keeps equal codes contiguous, so a new node starts only where the code
                // changes. The first key always starts one, even with code 0.
                if (code != prev || children.isEmpty()) {
                    Node newNode = new Node();
                    newNode.m_depth = parent.m_depth + 1;
                    newNode.m_code = code;
                    newNode.m_left = i;
                    if (!children.isEmpty()) 
                        children.get(children.size() - 1).m_right = i;
                    children.add(newNode);
                }
                prev = code;
            }
        }

        if (!children.isEmpty()) 
            children.get(children.size() - 1).m_right = parent.m_right;

        return (!children.isEmpty());
    }

    protected void resize (int size) {
        // Grows to twice the requested slot count. For example, size 300 on a 512-int array gives
        // 1200 ints (600 slots). It never shrinks.
        if (size << 1 >= m_array.length) {
            int [] tmp = new int [size << 2];
            System.arraycopy (m_array, 0, tmp, 0, m_array.length);
            m_array = tmp;
        }
    }

    private void tokenize (CharArrayReference key) throws TLException {
        FTLanguage language = m_comparator.getLanguage();
        StaticTextIterator lexer = new StaticTextIterator();
        UnsyncStringBuffer b = new UnsyncStringBuffer();
        TextBreak tbreak = new TextBreak();
        Word word = new Word(tbreak);

        int words = 0;
        lexer.initialize(null, TokenizerOptions.DEFAULT, language);
        lexer.bind(key);

        b.clear();
        for (CharArrayReference t = lexer.next(tbreak); t != null; t = lexer.next(tbreak)) {
            words++;
            word.assume(t);
            m_comparator.normalize (word);
            b.append (word.getNormalized ());
            // Char 0 separates words; match finds it through m_alphaNull.
            b.append((char) 0);
        }

        // Drop the trailing separator: words "new" and "york" give "new\0york". With no words, an
        // empty key is still added.
        if (b.length() > 0) b.deleteLastChar();
        m_keys.add (b.copy (true));
        m_hasMultigrams |= (words > 1);
    }

    /**
     * A node covers the sorted key range [m_left, m_right) at a given depth. Code is char + 1, or
     * 0 where the key ends.
     */
    private static final class Node {
        private int m_code;
        private int m_depth; 
        private int m_right;
        private int m_left;
        public String toString () {
            return "(" + m_code + "," + m_depth + "," + m_right + "," + m_left + ")";
        }
    }
    
    // =========================================================================
    // Bit vector.
    // =========================================================================

    protected void allocateUsed () { m_used = new BitVector(); }
    protected void invalidateUsed () { m_used = null; }
    protected boolean used (int index) { return m_used.test(index); }
    protected void markAsUsed (int index) { m_used.set(index); }

    // =========================================================================
    // State representation class.
    // =========================================================================
    
    /**
     * The state object holds the current matcher's state (encoded as an integer).
     * Note that this <em>is</em> strongly related to the trie so don't change
     * the reference to the trie once a state object has been spawned off.  
     * <p/>
     * Note: All MSB and LSB-related semantics of the state integer are encoded
     * within this class.
     */
    public class State {

        // As the transition is deterministic, we need just numerical state
        // and the input stream position (encoded between MSB/LSB).
        private int  m_state;
        private int  m_base;
        private boolean m_prefix;
        
        // Accepted index's location.
        private int  m_index;        

        private final NormalizedCharSequence m_normalized;
        private final CharacterMappedReference m_alphaMap;

        /**
         * Flags use bits 30 and 29; the position uses the bits below, up to 2^29 - 1.
         */
        private final static int ACCEPTING_MASK = 1 << 30;
        private final static int INTERMEDIATE_MASK = 1  << 29;

        /**
         * The compression flag is read at construction, so states must be created after build() or
         * read().
         */
        public State () {

            // Normalize the buffer.
            m_normalized = (m_useAlphaCompression 
                               ? null 
                               : new NormalizedCharSequence (m_comparator));

            // alphanumeric mapping
            m_alphaMap = (m_useAlphaCompression ? Trie.this.m_alphaMap.cloneMe() : null);
        }

        public final boolean isAccepting () { return (m_state & ACCEPTING_MASK) != 0; }
        public final boolean isIntermediateAccepting () { return (m_state & INTERMEDIATE_MASK) != 0; }

        public final boolean matches () {
            return (m_state & (ACCEPTING_MASK | INTERMEDIATE_MASK)) != 0;
        }

        public final int getIndex () { return m_index; }

        public final void reset () { 
            m_state = 0; m_base = 0;
            m_prefix = false; 
        }
        public final int position () { return m_state & ~(ACCEPTING_MASK | INTERMEDIATE_MASK); }
    }
}
