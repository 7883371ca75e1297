/*
 * Generates the bytecode for a full-text filter step in a physical query plan. Items from an
 * upstream provider are bound into a runtime filter input sequence, which also carries the match
 * topology, an optional static stop-word list and any dynamic operands. setup allocates the locals
 * and the stop-word field, and preamble must then create the sequence and set the start, update
 * and parent-status flags before render emits the per-item bind and next loop. resetProvider and
 * the operands share those flags: a reset re-arms the operand update, and each FullTextOperand
 * binds its values through pushFTOperator.
 */
package com.drabenix.xquery.plan.physical;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.FieldReference;
import com.drabenix.xquery.codegen.JavaUtil;
import com.drabenix.xquery.codegen.VarReference;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.FTOperator;
import com.drabenix.xquery.fulltext.filter.FTFilterInputSequence;
import com.drabenix.xquery.fulltext.stopwords.DynamicStopWords;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.language.XQueryExpression;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FullTextFilter extends AbstractRefinable implements FullTextOperator {
    private final Provider m_provider;
    private final XSString m_matchTopology;
    /**
     * Never null after construction, and each operand is associated with this filter so it binds
     * its values through it.
     */
    protected final FullTextOperand[] m_dynamicOperands;
    private List<StopWordsDefinition> m_stopWordsDefinition;

    /**
     * Passed to the runtime input sequence in preamble; require can switch it to 0 or 8.
     */
    private int m_inputMode;

    /**
     * Child references created by direct, kept so that a reset of this step also resets them.
     */
    private List<Reference> m_children;

    private VarReference m_ftFilterVar;
    /**
     * Holds the upstream status flag captured in render. It stays false when the provider is a
     * singleton, so the loop never hands control back in that case.
     */
    private VarReference m_parentStatusVar;
    /**
     * Static field holding the stop-word list; null when no definitions were given, and preamble
     * then pushes null instead.
     */
    private FieldReference m_stopWordsVar;
    /**
     * Set by preamble and by every reset, and cleared once the operands are updated, so the update
     * runs once per reset; allocated only when dynamic operands exist.
     */
    private VarReference m_updateVar;
    /**
     * True until the first render pass starts the sequence.
     */
    private VarReference m_startVar;

    public FullTextFilter(
        XQueryExpression origin,
        Provider provider,
        CharArrayReference matchTopology,
        FullTextOperand[] dynamicOperands,
        List<StopWordsDefinition> stopWordsDefinition,
        int inputMode) {
        super(origin);
        m_provider = provider;
        m_setsEntryPoint = true;
        m_matchTopology = new XSString(matchTopology);
        // A null operand array is taken as none, so the steps below need no null check.
        m_dynamicOperands = dynamicOperands != null ? dynamicOperands : new FullTextOperand[0];
        m_stopWordsDefinition = stopWordsDefinition;

        m_inputMode = inputMode;
        provider.require(8);

        // initialize dynamic operands
        for (int index = 0; dynamicOperands != null && index < dynamicOperands.length; index++) {
            dynamicOperands[index].associateWith(this);
        }
    }

    public void render(QNameTable qNameTable, OutputSequence sequence, int indentation) throws TLException {
        sequence.storeElement(
            1,
            Physical.NAMESPACE_PREFIX,
            qNameTable.get("http://www.vendor.example/xquery/physical-plan", "ftfilter"),
            indentation,
            null,
            true);

        // render identity
        sequence.storeAttribute(2, null, qNameTable.get(null, "id"), new XSInteger(hashCode()), indentation + 1, null, null, true);
    }

    /**
     * Non-null origins are merged. Provider A with operands A and null gives A; provider null with
     * operand B gives B; the first origin that differs from the one held returns MULTI_SOURCED at
     * once.
     */
    public Source getOrigin() {
        Source origin = m_provider.getOrigin();
        if (origin == Source.MULTI_SOURCED) {
            return origin;
        }

        // compute origins for dynamic operands
        if (m_dynamicOperands != null) {
            for (FullTextOperand operand : m_dynamicOperands) {
                Source operandOrigin = operand.getProvider().getOrigin();
                if (origin == null) {
                    origin = operandOrigin;
                } else if (operandOrigin != null && operandOrigin != origin) {
                    return Source.MULTI_SOURCED;
                }
            }
        }
        return origin;
    }

    /**
     * Collects origins from the provider and then from each operand's provider into the caller's
     * list.
     */
    public void addOrigins(List<Source> origin) {
        m_provider.addOrigins(origin);

        if (m_dynamicOperands != null) {
            for (FullTextOperand operand : m_dynamicOperands) {
                operand.getProvider().addOrigins(origin);
            }
        }
    }

    /**
     * Must run before preamble and render, because both use the variables allocated here.
     */
    public void setup(CompilerCache cache) {
        super.setup(cache);

        // allocate variables
        m_ftFilterVar = VarReference.create(FTFilterInputSequence.CLASS, cache);
        m_startVar = VarReference.create(ClassInfo.PRIMITIVE_BOOLEAN, cache);
        m_parentStatusVar = VarReference.create(ClassInfo.PRIMITIVE_BOOLEAN, cache);
        if (m_dynamicOperands.length > 0) {
            m_updateVar = VarReference.create(ClassInfo.PRIMITIVE_BOOLEAN, cache);
        }

        // allocate stop words list
        if (m_stopWordsDefinition != null && !m_stopWordsDefinition.isEmpty()) {
            // initialize stop words list
            FieldReference.Initializer initializer = new FieldReference.Initializer() {
                public final int getStackUsage() {
                    return 8;
                }

                // The emitted code stores a new ArrayList in the static field. For each definition
                // it serializes the definition to a string and adds the DynamicStopWords built
                // from that string.
                public final void initialize(FieldReference field, CompilerCache cache, ByteCodeOutputStream stream) {
                    // initialize stop word list
                    stream.newObject(JavaUtil.ARRAY_LIST);
                    stream.write(89); // dup
                    stream.invoke(JavaUtil.ARRAY_LIST_CONSTRUCTOR);
                    stream.store(m_stopWordsVar);

                    // create stop word objects
                    UnsyncStringBuffer buffer = new UnsyncStringBuffer();
                    for (StopWordsDefinition definition : m_stopWordsDefinition) {
                        buffer.clear();
                        definition.serialize(buffer);
                        stream.load(m_stopWordsVar);
                        stream.push(buffer);
                        stream.invoke(DynamicStopWords.NEW_INSTANCE);
                        stream.invoke(JavaUtil.LIST_ADD);
                        // Discards the boolean returned by List.add.
                        stream.pop();
                    }
                }

                // Clears the static field so the list is no longer referenced.
                public final void destroy(FieldReference field, CompilerCache cache, ByteCodeOutputStream stream) {
                    stream.push((Object) null);
                    stream.store(m_stopWordsVar);
                }
            };
            // The field name uses this step's hash code, the same value rendered as its id.
            m_stopWordsVar = cache.getField(Modifier.PUBLIC | Modifier.STATIC, "stopwords" + hashCode(), JavaUtil.LIST, initializer);
        }
    }

    /**
     * Emitted once before the loop. It builds the filter input sequence from the dynamic index,
     * match topology and stop-word list, configures it with this step's lexical form, input mode
     * and reset flag, calls USE_ITERATION with false and stores it. It then sets the flags so that
     * the first render pass starts the stream and updates the operands.
     */
    public ByteCodeOutputStream preamble(CompilerCache cache, ByteCodeOutputStream stream) {
        // allocate input sequence
        stream.load(XQueryClassInstance.DYNAMIC_INDEX);
        stream.dup();
        stream.push(m_matchTopology);
        if (m_stopWordsVar != null) {
            stream.load(m_stopWordsVar);
        } else {
            stream.push((Object) null);
        }
        stream.invoke(FTOperandFactory.CREATE);
        stream.push((Object) null);
        stream.invoke(FTFilterInputSequence.CREATE);
        stream.dup();
        stream.push(getLexicalForm());
        stream.push(7);
        stream.push(getInputMode());
        stream.push(isResetRequired());
        stream.invoke(InputSequence.CREATE);
        stream.dup();
        stream.push(0);
        stream.push(0);
        stream.invoke(InputSequence.INCLUDE_META_NODE);
        stream.dup();
        stream.checkCast(com.drabenix.xquery.io.Iterable.CLASS);
        stream.push(false);
        stream.invoke(com.drabenix.xquery.io.Iterable.USE_ITERATION);
        stream.checkCast(FTFilterInputSequence.CLASS);
        stream.store(m_ftFilterVar);
        // Parent status starts false, so without a stored status the loop never returns control to
        // the provider.
        stream.push(false);
        stream.store(m_parentStatusVar);
        stream.push(true);
        stream.store(m_startVar);

        // initialize update
        if (m_dynamicOperands.length > 0) {
            stream.push(true);
            stream.store(m_updateVar);
        }

        return stream;
    }

    public ByteCodeOutputStream render(CompilerCache cache, ByteCodeOutputStream stream) {
        cache.addInitializer(this);

        // update dynamic operands before the stream is started
        if (m_dynamicOperands.length > 0) {
            stream.load(m_updateVar);
            int id = stream.ifEqualToZero();
            stream.load(m_ftFilterVar);
            stream.invoke(FTOperator.UPDATE);
            stream.push(false);
            stream.store(m_updateVar);
            stream.land(id);
        }

        // touch stream
        stream.load(m_startVar);
        int id = stream.ifEqualToZero();
        stream.load(m_ftFilterVar);
        stream.invoke(InputSequence.START);
        stream.push(false);
        stream.store(m_startVar);
        stream.land(id);

        // determine refinable state
        if (!m_provider.isSingleton()) {
            stream.dup();
            stream.store(m_parentStatusVar);
        } else {
            stream.push(true);
        }

        // bind
        stream.load(m_ftFilterVar);
        stream.dupX2();
        stream.pop();
        stream.push(false);
        stream.invoke(FTFilterInputSequence.BIND);

        // set entry point
        setEntryPoint(stream, cache);

        // loop over nodes
        stream.load(m_ftFilterVar);
        stream.dup();
        stream.invoke(InputSequence.NEXT);
        stream.dup();

        int next = stream.ifNotEqualToZero();
        stream.load(m_parentStatusVar);
        int store = stream.ifEqualToZero();
        stream.pop2();
        stream.takeControl(m_provider);
        stream.land(store);
        stream.land(next);

        return stream;
    }

    /**
     * Peak operand-stack depth reported for the code this step emits.
     */
    public short getStackUsage() {
        return 10;
    }

    /**
     * A singleton provider supplies no status flag, and render pushes a constant true for it,
     * hence one extra value.
     */
    public short getStackNetUsage() {
        return (short) (m_provider.isSingleton() ? 1 : 0);
    }

    public boolean isRefinable() {
        return m_provider.isRefinable();
    }

    public int getType() {
        return m_provider.getType();
    }

    public boolean isSingleton() {
        return false;
    }

    /**
     * Leaves the filter and a flag that is 1 when the sequence is not empty: the result of
     * IS_EMPTY is xor-ed with 1.
     */
    public void push(CompilerCache cache, ByteCodeOutputStream stream) {
        stream.load(m_ftFilterVar);
        stream.dup();
        stream.invoke(InputSequence.IS_EMPTY);
        stream.push(1);
        stream.write(-126); // ixor
    }

    public int getInputMode() {
        return m_inputMode;
    }

    /**
     * Modes 0 and 1 set the input mode to 0 and 8; any other mode leaves it unchanged.
     */
    public void require(int mode) {
        super.require(mode);
        switch (mode) {
            case 0:
                m_inputMode = 0;
                break;
            case 1:
                m_inputMode = 8;
                break;
        }
    }

    public Provider mutates() {
        return m_provider;
    }

    /**
     * Resets the provider, then the filter sequence and every child reference when a reset is
     * required. Finally it re-arms the flag so that the next render pass calls UPDATE again.
     */
    public void resetProvider(CompilerCache cache, ByteCodeOutputStream stream) {
        m_provider.reset(cache, stream);

        if (isResetRequired()) {
            // reset context node
            stream.load(m_ftFilterVar);
            stream.invoke(InputSequence.RESET);

            if (m_children != null) {
                for (Reference reference : m_children) {
                    reference.reset(cache, stream);
                }
            }
        }

        // update dynamic operands
        if (m_dynamicOperands.length > 0) {
            stream.push(true);
            stream.store(m_updateVar);
        }
    }

    public Refinable getParent() {
        return this;
    }

    /**
     * Each call adds a new child reference, which resetProvider later resets.
     */
    public ChildReference direct(XQueryExpression origin, int hints, int type, MetaReferenceSet metaReference, int scope) {
        Reference reference = new Reference(origin, hints, metaReference, this, scope, type, false, false);

        if (m_children == null) {
            m_children = new ArrayList<Reference>();
        }
        m_children.add(reference);

        return reference;
    }

    public void reference(ByteCodeOutputStream stream, CompilerCache cache) {
        stream.load(m_ftFilterVar);
    }

    /**
     * Loads the same sequence as reference; operands bind their values into it through this call.
     */
    public void pushFTOperator(CompilerCache cache, ByteCodeOutputStream stream) {
        stream.load(m_ftFilterVar);
    }

    public CharArrayReference getMatchTopology() {
        return m_matchTopology;
    }

    public final FullTextOperand[] getDynamicOperands() {
        return m_dynamicOperands;
    }
}
