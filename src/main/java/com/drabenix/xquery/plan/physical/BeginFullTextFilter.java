/*
 * Generates the bytecode that opens a full-text filter region: a redirect that routes the output
 * sequence through an FTFilterOutputSequence built from a constant match topology, optional stop
 * words and dynamic operands. setup() must run before preamble() and redirect(), because it
 * allocates the local variable that holds the filter object and, when stop-word definitions exist,
 * a static List field that is filled when the generated class initializes. preamble() builds the
 * filter object once and stores it. redirect() then optionally updates it from the dynamic
 * operands and makes it the redirect target. A matching EndFullTextFilter later reaches the same
 * object through pushFTOperator() and the protected operand array to reset the operands and mark
 * the filter complete.
 */
package com.drabenix.xquery.plan.physical;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.FieldReference;
import com.drabenix.xquery.codegen.JavaUtil;
import com.drabenix.xquery.codegen.VarReference;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.FTOperator;
import com.drabenix.xquery.fulltext.filter.FTFilterOutputSequence;
import com.drabenix.xquery.fulltext.stopwords.DynamicStopWords;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.module.custom.RedirectOutputSequence;

import java.lang.reflect.Modifier;
import java.util.List;

public class BeginFullTextFilter
    extends Redirect
    implements FullTextOperator
{
    // the provider for FullTextSearch
    private Provider m_provider;
    /**
     * Wrapped as an XSString so preamble() can push it as a constant and getMatchTopology() can
     * return it without another copy.
     */
    private final XSString m_matchTopology;
    /**
     * Never null, because a null argument becomes an empty array; redirect() and EndFullTextFilter
     * can therefore loop or test the length without a null check. It is protected so the matching
     * end step can reset each operand's provider.
     */
    protected final FullTextOperand [] m_dynamicOperands;
    /**
     * When null or empty, setup() creates no stop-words field, and preamble() passes null to the
     * operand factory instead.
     */
    private List<StopWordsDefinition> m_stopWordsDefinitions;
    /**
     * Local variable that holds the generated FTFilterOutputSequence; it stays null until setup()
     * runs.
     */
    private VarReference m_ftFilterVar;
    /**
     * Stays null unless setup() found stop-word definitions; preamble() uses that null to decide
     * between loading the field and pushing null.
     */
    private FieldReference m_stopWordsVar;

    /**
     * Instantiates a new begin full text filter.
     *
     * @param expression the expression
     * @param matchTopology the match topology
     * @param dynamicOperands the dynamic operands
     * @param stopWordsDefinitions the stop words definitions
     */
    public BeginFullTextFilter (XQueryExpression expression, 
                                CharArrayReference matchTopology,
                                FullTextOperand [] dynamicOperands,
                                List<StopWordsDefinition> stopWordsDefinitions)
    {
        super (expression);        
        m_matchTopology = new XSString (matchTopology);
        m_dynamicOperands = dynamicOperands != null ? dynamicOperands : new FullTextOperand [0];
        m_stopWordsDefinitions = stopWordsDefinitions;

        // The loop tests the parameter rather than the field, so a null argument simply skips
        // association while the field still gets an empty array.
        for (int i = 0; dynamicOperands != null && i < dynamicOperands.length; ++i) 
        {
            dynamicOperands[i].associateWith (this);
        }
    }

    /**
     *  Serialization and rendering
     */
    public void render (QNameTable qNameTable, 
                        OutputSequence outputSequence, 
                        int depth)
        throws TLException
    {
        outputSequence.storeElement (1,
                                     Physical.NAMESPACE_PREFIX, 
                                     qNameTable.get ("http://www.rainingdata.com/xquery/physical-plan", "ftfilter-begin"), 
                                     depth, 
                                     null, 
                                     true);
    }

    /**
     * Once a provider has been bound through bind(), its queriable index takes precedence; before
     * that, the superclass answer is used.
     */
    public int getQueriableIndex()
    {
        return m_provider != null ? m_provider.getQueriableIndex() : super.getQueriableIndex();
    }

    @Override
    public void setup (CompilerCache compilerCache)
    {
        super.setup (compilerCache);
        // This must exist before preamble() stores into it and before redirect() or
        // pushFTOperator() load from it.
        m_ftFilterVar = VarReference.create (FTFilterOutputSequence.CLASS, compilerCache);

        // set up the stopwords
        if (m_stopWordsDefinitions != null && !m_stopWordsDefinitions.isEmpty()) {
            // The initializer emits code that runs when the generated class sets up the static
            // field. It builds one ArrayList that holds a DynamicStopWords instance per
            // definition, in list order.
            FieldReference.Initializer initializer = new FieldReference.Initializer() {

                @Override
                public final int getStackUsage()
                {
                    return 4;
                }

                @Override
                public final void initialize (FieldReference fieldRef, 
                                              CompilerCache compilerCache,
                                              ByteCodeOutputStream byteCodeOutputStream)
                {
                    // The new list is stored into the field first, so each loop pass can reload it
                    // from the field rather than keep it on the stack.
                    byteCodeOutputStream.newObject (JavaUtil.ARRAY_LIST);
                    byteCodeOutputStream.write (89);
                    byteCodeOutputStream.invoke (JavaUtil.ARRAY_LIST_CONSTRUCTOR);
                    byteCodeOutputStream.store (m_stopWordsVar);

                    UnsyncStringBuffer buffer = new UnsyncStringBuffer();
                    // The buffer is cleared on each pass, so every definition's serialized text is
                    // pushed on its own and not appended to the previous one.
                    for (StopWordsDefinition stopWordsDefinition : m_stopWordsDefinitions) {
                        buffer.clear();
                        stopWordsDefinition.serialize (buffer);
                        byteCodeOutputStream.load (m_stopWordsVar);
                        byteCodeOutputStream.push (buffer);
                        byteCodeOutputStream.invoke (DynamicStopWords.NEW_INSTANCE);
                        byteCodeOutputStream.invoke (JavaUtil.LIST_ADD);
                        // List.add returns a boolean that is not needed, so it is popped to keep
                        // the stack balanced between passes.
                        byteCodeOutputStream.pop();
                    }
                }

                @Override
                public final void destroy (FieldReference fieldRef, 
                                           CompilerCache compilerCache,
                                           ByteCodeOutputStream byteCodeOutputStream)
                {
                    // clear the field
                    byteCodeOutputStream.push (null);
                    // Storing null releases the list held by the static field when the field is
                    // torn down.
                    byteCodeOutputStream.store (m_stopWordsVar);
                }
            };

            // Adding this object's hash code to the name ties the public static field to this
            // filter instance rather than sharing one name across all filters.
            m_stopWordsVar = compilerCache.getField (Modifier.PUBLIC | Modifier.STATIC,
                                                     "stopwords" + hashCode(), 
                                                     JavaUtil.LIST, 
                                                     initializer);
        }
    }

    /**
     * Preamble
     */
    public ByteCodeOutputStream preamble (CompilerCache compilerCache, 
                                          ByteCodeOutputStream byteCodeOutputStream)
    {
        // create and assign the ftfilterOutputSequence first
        byteCodeOutputStream.load (XQueryClassInstance.DYNAMIC_INDEX);
        // The context is duplicated because both factory calls need it: one copy goes into the
        // operand factory and the other stays below for the filter's own CREATE call.
        byteCodeOutputStream.dup();    // context, context
        byteCodeOutputStream.push (m_matchTopology); // context, context, query
        if (m_stopWordsVar != null) {
            byteCodeOutputStream.load (m_stopWordsVar);// context, context, query, stopwords
        } else {
            byteCodeOutputStream.push (null); // context, context, query, null
        }

        // The factory takes the context, topology and stop words (or null) and leaves a single
        // operand above the remaining context.
        byteCodeOutputStream.invoke (FTOperandFactory.CREATE); // context, ftoperand
        byteCodeOutputStream.push (null); // context, ftoperand, null
        // Consumes the context, operand and null, leaving one filter sequence; it is stored right
        // away so later steps can reload it.
        byteCodeOutputStream.invoke (FTFilterOutputSequence.CREATE); // ftfilter sequence

        // and assign
        byteCodeOutputStream.store (m_ftFilterVar); 

        return byteCodeOutputStream;
    }


    /**
     * Four is the deepest the stack gets in redirect(): filter, filter, output sequence and depth
     * before TARGET is invoked.
     */
    @Override
    protected short getRedirectStackUsage()
    {
        return 4;
    }

    protected void redirect (CompilerCache compilerCache, 
                             ByteCodeOutputStream byteCodeOutputStream)
    {
        // streaming case:
        byteCodeOutputStream.load (m_ftFilterVar); // ftfilter-sequence-object
        // UPDATE is emitted only when dynamic operands exist; it uses a duplicate, so the original
        // filter reference stays on the stack.
        if (m_dynamicOperands.length > 0) {
            byteCodeOutputStream.dup();    // ftfilter-sequence-object, ftfilter-sequence-object
            byteCodeOutputStream.invoke (FTOperator.UPDATE); // ftfilter-sequence-object
        }

        // TARGET consumes one filter reference, the output sequence and the depth, so this
        // duplicate leaves one filter reference on the stack after the call.
        byteCodeOutputStream.dup(); // ftfilter-object, ftfilter-object
        byteCodeOutputStream.load (XQueryClassInstance.OUTPUT_INDEX); // ftfilter-object, ftfilter-object, outputsequence
        pushOriginalDepth (byteCodeOutputStream);      // ftfilter-object, ftfilter-object, outputsequence, depth
        byteCodeOutputStream.invoke (RedirectOutputSequence.TARGET); // ftfilter-object
    }

    /**
     * Pushes the full text filter output sequence.
     */
    public void pushFTOperator (CompilerCache compilerCache, 
                                ByteCodeOutputStream byteCodeOutputStream)
    {
        // EndFullTextFilter calls this to load the same filter object that preamble() stored.
        byteCodeOutputStream.load (m_ftFilterVar);
    }

    /**
     * Returns the bound full text topology.
     */
	public CharArrayReference getMatchTopology ()
    {
		return m_matchTopology;
	}

    /**
     * The bound provider changes what getQueriableIndex() reports from then on.
     */
    public final void bind (Provider provider)
    {
        m_provider = provider;
    }
}
