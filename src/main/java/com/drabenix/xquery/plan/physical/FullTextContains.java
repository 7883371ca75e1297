/*
 * Generates bytecode that tests whether an operand's text matches a constant full-text query, with
 * optional stop words and dynamic operands. setup() allocates the locals and the stop-words field.
 * preamble() builds the search object, a text model chosen from the operand's static type and a
 * word iterator. render() binds each operand value to the iterator, asks the search object whether
 * it matches, and stores a boolean result. For a sequence operand, a false match hands control
 * back to the operand for the next item, and a true match or an exhausted sequence leaves the
 * loop. optimize() can switch to streaming node iteration when the operand's queriable supports
 * it, and cleanUp() releases the search object.
 */
package com.drabenix.xquery.plan.physical;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.XQueryFeatureSupport;
import com.drabenix.xquery.XQueryFeatures;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.ConstructorInfo;
import com.drabenix.xquery.codegen.FieldReference;
import com.drabenix.xquery.codegen.JavaUtil;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.codegen.VarReference;
import com.drabenix.xquery.codegen.XMLIO;
import com.drabenix.xquery.codegen.XMLTypes;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.types.Item;
import com.drabenix.xquery.compile.types.ItemType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.fulltext.FTContains;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.FTSearch;
import com.drabenix.xquery.fulltext.FTUtility;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.io.AtomizedTextIterator;
import com.drabenix.xquery.fulltext.io.StreamingTextIterator;
import com.drabenix.xquery.fulltext.model.MixedElementModel;
import com.drabenix.xquery.fulltext.model.MixedNodeModel;
import com.drabenix.xquery.fulltext.model.SimpleTextModel;
import com.drabenix.xquery.fulltext.stopwords.DynamicStopWords;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.io.pushdown.FieldSet;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.operator.FTContainsOperator;

import java.lang.reflect.Modifier;
import java.util.List;

public class FullTextContains
    extends Compare
    implements FullTextOperator
{
    //  an AtomicType or a refinable provider 
    private final Provider m_operand;
    
    /**
     * Static type of the operand; defineFullTextModel() uses it to choose the text model.
     */
    private final SequenceType m_operandType;

    //  the bound full text topology
    private final XSString m_matchTopology;
    
    //  the dynamic variables in the query
    private final FullTextOperand [] m_dynamicOperands;
    
    //  flag indicating whether the operand is an Iterable
    private boolean m_isIterable;
    
    /**
     * Set only through setStopWords(), which must happen before setup() for the stop-words field
     * to be created.
     */
    private List<StopWordsDefinition> m_stopWordsDefinitions;
    
    //  the variable index for the full text search object
    private VarReference m_ftContainsIndex;
    
    //  the variable index for the comparison result
    private VarReference m_resultIndex;
    
    //  the word iterator variable index
    private VarReference m_wordIteratorIndex;

    //  the variable index for the flag 
    //  that indicates if there is any update of the patterns
    private VarReference m_updateFlagIndex;
    /**
     * Stays null unless setup() saw a non-empty definition list; preamble() then pushes null in
     * its place.
     */
    private FieldReference m_stopWordsVar;

    /* 
     * Initialization.
     */
    public FullTextContains
    (
        final XQueryExpression expression, 
        final Provider operand,
        final SequenceType sequenceType,
        final CharArrayReference matchTopology,
        final FullTextOperand[] operands
    )
    {
        // Both comparison operands are passed as null; the tested value comes from m_operand, and
        // the match query from the topology and dynamic operands.
        super 
        (
            expression, 
            null, 
            null, 
            FTContainsOperator.getInstance(), 
            1
        );
        m_operand = operand;
        m_operandType = sequenceType;
        m_setsEntryPoint = true;
        // Kept as an XSString so preamble() can push it as a constant and getMatchTopology() can
        // return it as a TypedValue.
        m_matchTopology = new XSString (matchTopology);
        // A null argument becomes an empty array, so later length checks and loops need no null
        // test.
        m_dynamicOperands = operands != null ? operands : new FullTextOperand [0];
        m_operand.require (4);
        for (int i = 0; operands != null && i < operands.length; ++i) {
            operands[i].associateWith (this);
        }
    }


    public boolean isGeneral ()
    {
        return false;
    }

    /* 
     * Serialization/rendering.
     */
    public final void render 
    (
        final QNameTable qNameTable, 
        final OutputSequence os, 
        final int depth
    ) 
    throws TLException
    {
        os.storeElement
            (
             1,
             Physical.NAMESPACE_PREFIX, 
             qNameTable.get ("http://www.rainingdata.com/xquery/physical-plan", "ftcontains"), 
             depth, 
             null, 
             true
            );
    }//render(QNameTable,OutputSequence,int)
        

    /* 
     * Query planning.
     */
    public final char getDisposition ()
    {
        return '?';
    }//getDisposition()
    
    public void setup (final CompilerCache compilerCache) 
    {
        super.setup (compilerCache);
        // This goes through the lazy getter, so a search variable already created by an earlier
        // pushFTOperator() call is reused instead of replaced.
        m_ftContainsIndex = getFTContainsIndex (compilerCache);
        m_resultIndex = VarReference.create (XMLTypes.getClassInfo (12), compilerCache);
        m_wordIteratorIndex = VarReference.create (WordIterator.CLASS, compilerCache);
        if (m_dynamicOperands.length > 0) {
            // The update flag exists only when there are dynamic operands; render() and
            // resetProvider() touch it only under the same condition.
            m_updateFlagIndex = VarReference.create (ClassInfo.PRIMITIVE_BOOLEAN, compilerCache);
        }

        // set up the stopwords
        if (m_stopWordsDefinitions != null && !m_stopWordsDefinitions.isEmpty()) {
            // Same field scheme as the filter's begin step: one static ArrayList that holds one
            // DynamicStopWords per definition, in order, filled when the generated class is
            // initialized and cleared to null on destroy.
            FieldReference.Initializer initializer = new FieldReference.Initializer() {

                @Override
                public final int getStackUsage()
                {
                    return 8;
                }

                @Override
                public final void initialize (FieldReference fieldRef, 
                                              CompilerCache compilerCache,
                                              ByteCodeOutputStream byteCodeOutputStream)
                {
                    byteCodeOutputStream.newObject (JavaUtil.ARRAY_LIST);
                    byteCodeOutputStream.dup();
                    byteCodeOutputStream.invoke (JavaUtil.ARRAY_LIST_CONSTRUCTOR);
                    byteCodeOutputStream.store (m_stopWordsVar);

                    UnsyncStringBuffer buffer = new UnsyncStringBuffer();
                    for (StopWordsDefinition stopWordsDefinition : m_stopWordsDefinitions) {
                        buffer.clear();
                        stopWordsDefinition.serialize (buffer);
                        byteCodeOutputStream.load (m_stopWordsVar);
                        byteCodeOutputStream.push (buffer);
                        byteCodeOutputStream.invoke (DynamicStopWords.NEW_INSTANCE);
                        byteCodeOutputStream.invoke (JavaUtil.LIST_ADD);
                        // Discards the boolean returned by List.add so each loop pass leaves the
                        // stack as it found it.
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
                    byteCodeOutputStream.store (m_stopWordsVar);
                }
            };

            // The hash code in the name keeps this instance's static field apart from those of
            // other full-text steps.
            m_stopWordsVar = compilerCache.getField (Modifier.PUBLIC | Modifier.STATIC,
                                                     "stopwords" + hashCode(), 
                                                     JavaUtil.LIST, 
                                                     initializer);
        }
    }

    /*
     * Compile-time code generation.
     */
    public final short getStackUsage ()
    {
        return 3;
    }//getStackUsage()

    public final short getStackNetUsage ()
    {
        // A sequence operand leaves one more value on the stack that render() consumes, hence the
        // net usage of -1; a singleton leaves the stack balanced.
        return m_operand.isSingleton() ? (short) 0 : (short) -1;
    }//getStackNetUsage()
    
    /**
     * Prepare the current frame variable and comparison result for streaming.
     */
    public final ByteCodeOutputStream preamble (CompilerCache compilerCache, 
                                                ByteCodeOutputStream byteCodeOutputStream)
    {
        assert (m_ftContainsIndex != null) : "FullTextContains::preamble(): FTContains local variable index not initialized.";
        // instantiate the object
        byteCodeOutputStream.invoke (FTContains.CREATE);
        byteCodeOutputStream.load (XQueryClassInstance.DYNAMIC_INDEX);// ctx
        byteCodeOutputStream.dup ();// ctx, ctx
        byteCodeOutputStream.push (m_matchTopology);// ctx, ctx, query
        if (m_stopWordsVar != null) {
            byteCodeOutputStream.load (m_stopWordsVar);// ctx, ctx, query, stopwords
        } else {
            byteCodeOutputStream.push (null);// ctx, ctx, query, null
        }
        byteCodeOutputStream.invoke (FTOperandFactory.CREATE);// ctx, ftop
        // INITIALIZE consumes the search object, a context and the full-text operand, and returns
        // the initialized search object, which is stored for render() and cleanUp().
        byteCodeOutputStream.invoke (FTSearch.INITIALIZE);// FTContains object
        byteCodeOutputStream.store (m_ftContainsIndex);
        
        assert (m_wordIteratorIndex != null) : "FullTextContains::preamble(): WordIterator local variable index not initialized.";

        // initialize word iterator
        if (m_isIterable) {
            assert (m_operand.isRefinable()) : "FullTextContains::preamble(): iterable operand is not also refinable.";
            ((Refinable)m_operand).reference (byteCodeOutputStream, compilerCache);
            byteCodeOutputStream.checkCast (getLexicalForm(), com.drabenix.xquery.io.Iterable.CLASS);// iterable
            defineFullTextModel (byteCodeOutputStream);// iterable, fulltextmodel
            byteCodeOutputStream.dupX1 ();// fulltextmodel, iterable, fulltextmodel
            byteCodeOutputStream.swap ();// fulltextmodel, fulltextmodel, iterable
            byteCodeOutputStream.newObject (StreamingTextIterator.CLASS);// fulltextmodel, fulltextmodel, iterable, streamingtextiterator
            // The two dupX2 calls plus the pop slide the new iterator below the model and the
            // iterable, so the constructor receives its own reference and arguments, with a second
            // reference left beneath.
            byteCodeOutputStream.dupX2 ();// fulltextmodel, streamingtextiterator, fulltextmodel, iterable, streamingtextiterator
            byteCodeOutputStream.dupX2 ();// fulltextmodel, streamingtextiterator, streamingtextiterator, fulltextmodel, iterable, streamingtextiterator
            byteCodeOutputStream.pop ();// fulltextmodel, streamingtextiterator, streamingtextiterator, fulltextmodel, iterable
            byteCodeOutputStream.invoke (StreamingTextIterator.CONSTRUCTOR);// fulltextmodel, streamingtextiterator
        } else {
            if (m_operand.isRefinable ()) {
                ((Refinable)m_operand).reference (byteCodeOutputStream, compilerCache);// PropertyAccessor
                byteCodeOutputStream.checkCast (getLexicalForm(), XMLIO.PROPERTY_ACCESSOR);// PropertyAccessor
            } else {
                byteCodeOutputStream.invoke (XMLIO.NULL_PROPERTY_ACCESSOR_GET_INSTANCE);// NullPropertyAccessor
            }
            byteCodeOutputStream.newObject (AtomizedTextIterator.CLASS);// PropertyAccessor, atomizedtextiterator
            byteCodeOutputStream.dupX1 ();// atomizedtextiterator, PropertyAccessor, atomizedtextiterator
            byteCodeOutputStream.swap ();// atomizedtextiterator, atomizedtextiterator, PropertyAccessor
            defineFullTextModel (byteCodeOutputStream);// atomizedtextiterator, atomizedtextiterator, PropertyAccessor, fulltextmodel
            // After this copy of the model is tucked under, the constructor consumes the iterator,
            // accessor and model, leaving a spare iterator reference and the model, which the next
            // swap reorders.
            byteCodeOutputStream.dupX2 ();// atomizedtextiterator, fulltextmodel, atomizedtextiterator, PropertyAccessor, fulltextmodel
            byteCodeOutputStream.invoke (AtomizedTextIterator.CONSTRUCTOR);// atomizedtextiterator, fulltextmodel
            byteCodeOutputStream.swap ();// fulltextmodel, atomizedtextiterator
        }
        // Both branches end with the model under a text iterator. This duplicate keeps one
        // text-iterator reference on the stack after FTUtility.INITIALIZE consumes the model, the
        // other reference and the context.
        byteCodeOutputStream.dupX1 ();// atomizedtextiterator/streamingtextiterator, fulltextmodel, atomizedtextiterator/streamingtextiterator
        byteCodeOutputStream.load (XQueryClassInstance.DYNAMIC_INDEX);// atomizedtextiterator/streamingtextiterator, fulltextmodel, atomizedtextiterator/streamingtextiterator, ctx
        byteCodeOutputStream.invoke (FTUtility.INITIALIZE);// atomizedtextiterator/streamingtextiterator, iterator
        // The word iterator built from the model and text iterator is what FTSearch.CONTAINS later
        // reads.
        byteCodeOutputStream.store (m_wordIteratorIndex);// atomizedtextiterator/streamingtextiterator

        assert (m_resultIndex != null) : "FullTextContains::preamble(): result local variable index not initialized.";
        // initially reset the result
        resetProvider (compilerCache, byteCodeOutputStream);
        return byteCodeOutputStream;
    }//preamble(CompilerCache, ByteCodeOutputStream)
    
    /* 
     * Run-time code generation.
     */
    public final ByteCodeOutputStream render (CompilerCache compilerCache, 
                                              ByteCodeOutputStream byteCodeOutputStream)
    {
        // Registers this step with the compiler cache, so its initializer work (such as the
        // stop-words field) is part of the generated class.
        compilerCache.addInitializer (this);

        if (m_dynamicOperands.length > 0) {
            // The update runs only while the flag is zero; it sets the flag to 1 first, and the
            // decrement after the resets brings it back to zero for the next evaluation.
            byteCodeOutputStream.load (m_updateFlagIndex);// updateflag
            int jumpCodeIndex = byteCodeOutputStream.ifNotEqualToZero();// --
            byteCodeOutputStream.increment (m_updateFlagIndex, 1);
            byteCodeOutputStream.load (m_ftContainsIndex);// --, ft-contains-object
            byteCodeOutputStream.invoke (FTSearch.UPDATE);// --
            byteCodeOutputStream.land (jumpCodeIndex);// --
        }

        final int jumpTabJumpCodeIndex;
        
        // For a sequence operand the top of the stack is an int that is zero once there is no next
        // item. In that case the value below is popped, FALSE is stored as the result, and
        // execution jumps straight to the reset code.
        if (!m_operand.isSingleton()) 
        {
            int jumpCodeIndex = byteCodeOutputStream.ifNotEqualToZero();// --
            byteCodeOutputStream.pop();// --
            byteCodeOutputStream.getStatic (XMLTypes.FALSE);// Boolean.FALSE
            byteCodeOutputStream.store (m_resultIndex);// --
            jumpTabJumpCodeIndex = byteCodeOutputStream.jumpTo();// --
            byteCodeOutputStream.land (jumpCodeIndex);// --
        }
        else
        {
            jumpTabJumpCodeIndex = -1;
        }
        
        
        if (!m_isIterable)
        {
            MethodInfo bindMethod;
            // A singleton binds one value and a sequence binds its current item through the
            // sequence variant; either way the word iterator is swapped beneath the operand values
            // so the bind call gets its arguments in the expected order.
            if (m_operand.isSingleton()) {
                bindMethod = AtomizedTextIterator.BIND_VALUE;// String, AtomizedValueTransform[, Iterator]
            } else {
                bindMethod = AtomizedTextIterator.BIND_SEQUENCE;// String, AtomizedValueTransform[, Iterator]
            }
            byteCodeOutputStream.load (m_wordIteratorIndex);// String, AtomizedValueTransform[, Iterator], tokenizer
            byteCodeOutputStream.swap ();// String, tokenizer, AtomizedValueTransform[, Iterator]
            byteCodeOutputStream.invoke (bindMethod);// --
        }
        else 
        {
            // In iterable mode the streaming iterator already reads the nodes, so the value pushed
            // by the operand is discarded.
            byteCodeOutputStream.pop ();
        }
    
        byteCodeOutputStream.load (m_ftContainsIndex);// ft-contains-object
        byteCodeOutputStream.load (m_wordIteratorIndex);// ft-contains-object, word-iterator
        byteCodeOutputStream.invoke (FTSearch.CONTAINS);// boolean
        // The boxed result is stored for push() and for the final load, while the copy is unboxed
        // to decide the branch.
        byteCodeOutputStream.dup ();
        byteCodeOutputStream.store (m_resultIndex);
        
        byteCodeOutputStream.invoke (XMLTypes.GET_BOOLEAN_VALUE);// primitive boolean
        
        // for a single-item sequence operand, just carry on
        final int jumpCodeIndex = byteCodeOutputStream.ifNotEqualToZero();
        
        
        // A false match on a sequence hands control back to the operand to fetch the next item.
        // Example: for the items "a" and "b" where only "b" matches, "a" yields false and loops,
        // "b" yields true and jumps past this point with result TRUE.
        if (!m_operand.isSingleton())
        {
            byteCodeOutputStream.takeControl (m_operand);// --
        }
        
        byteCodeOutputStream.land (jumpCodeIndex);       // --
        
        // This is the landing for the exhausted-sequence branch, where FALSE was stored; a
        // singleton has no such jump.
        if (jumpTabJumpCodeIndex != -1) {
            // for a multi-item sequence operand, last value == false, immediate short-circuit
            byteCodeOutputStream.land (jumpTabJumpCodeIndex);    //
        }
        
        // reset the operand
        m_operand.reset (compilerCache, byteCodeOutputStream);
        // Resetting the operand and every dynamic operand provider readies them for the next
        // evaluation of the enclosing expression.
        for (FullTextOperand operand : m_dynamicOperands) {
            operand.getProvider().reset (compilerCache, byteCodeOutputStream);
        }
        if (m_dynamicOperands.length > 0) {
            byteCodeOutputStream.increment (m_updateFlagIndex, -1);
        }
        
        setEntryPoint (byteCodeOutputStream, compilerCache);
        // Leaves the stored boolean on the stack as the value of this step, whichever path reached
        // here.
        byteCodeOutputStream.load (m_resultIndex);       // token

        return byteCodeOutputStream;
    }//render(CompilerCache,ByteCodeOutputStream)
    
    public final PhysicalStep optimize ()
    {
        // Streaming iteration is chosen only when the refinable operand has a queriable (a
        // non-negative index) that fully supports node iteration over the included fields;
        // otherwise the atomized path stays.
        if (m_operand.isRefinable()) 
        {
            final int providerIndex = m_operand.getQueriableIndex();
            if (providerIndex >= 0)
            {
                FieldSet fieldSet = ((Refinable)m_operand).getIncluded().asFieldSet();
                if (XQueryFeatureSupport.isFullySupported
                    (
                     StaticContext.getInstance().getQueriable (providerIndex), 
                     XQueryFeatures.NODE_ITERATION,
                     null, 
                     fieldSet
                    )
                   )
                {
                    useIterable ();
                }
            }
        }
        
        return this;
    }//optimize()
    
    /* 
     * Execution.
     */
    public void cleanUp (final CompilerCache compilerCache, 
                         final ByteCodeOutputStream byteCodeOutputStream)
    {
        byteCodeOutputStream.load (m_ftContainsIndex);        // ft-contains-object
        // The release is skipped when the search variable still holds null, so cleanup is harmless
        // when preamble() never stored a search object.
        final int jumpCodeIndex = byteCodeOutputStream.ifNull();// --
        byteCodeOutputStream.load (m_ftContainsIndex);        // ft-contains-object
        byteCodeOutputStream.invoke (FTSearch.RELEASE);      // --
        byteCodeOutputStream.land (jumpCodeIndex);             // --
    }//cleanUp(CompilerCache,ByteCodeOutputStream)
    
    /*
     * Result type
     */
    public final int getType ()
    {
        // This must agree with the type code setup() used to create the result variable.
        return 12;
    }//getType()
    
    public final void push 
    (
        final CompilerCache compilerCache,
        final ByteCodeOutputStream byteCodeOutputStream
    )
    {
        // result index
        byteCodeOutputStream.load (m_resultIndex);
    }
    
    public final boolean isSingleton ()
    {
        return true;
    }//isSingleton()
    
    public Source getOrigin ()
    {
        // Sources are merged in order: the operand's origin first, then each dynamic operand's
        // provider.
        Source source = m_operand.getOrigin();
        for (FullTextOperand operand : m_dynamicOperands) {
            source = mergeSources (source, operand.getProvider());
        }
        return source;
    }

    /**
     * Clear down and reset running state
     */
    public void resetProvider (CompilerCache compilerCache, 
                               ByteCodeOutputStream byteCodeOutputStream)
    {
        // EMPTY marks that no match result exists yet, as opposed to TRUE or FALSE.
        byteCodeOutputStream.getStatic (XMLTypes.EMPTY);// empty
        byteCodeOutputStream.store (m_resultIndex);
        if (m_dynamicOperands.length > 0) {
            byteCodeOutputStream.push (false);// false
            byteCodeOutputStream.store (m_updateFlagIndex);
        }
    }

    public void require (int requirements)
    {
        super.require (requirements);
        // If this runs before the constructor has assigned the array, for example from the
        // superclass constructor, the field is still null and propagation to the dynamic operands
        // is skipped.
        if (m_dynamicOperands != null) {
            for (FullTextOperand operand : m_dynamicOperands) {
                operand.getProvider().require (requirements);
            }
        }
    }

	public final void setStopWords 
	(
        final List<StopWordsDefinition> stopWordsDefinitions
	)
    {
		m_stopWordsDefinitions = stopWordsDefinitions;
	}
    
    public final List<StopWordsDefinition> getStopWords ()
    {
        return m_stopWordsDefinitions;
    }

    public final void useIterable ()
    {
        // This must be set before preamble() and render() run, since both branch on it; the
        // operand's requirement is also raised again here.
        m_isIterable = true;
        m_operand.require (4);
    }
    
    public final Provider getOperand()
    {
        return m_operand;
    }
    
    public final SequenceType getOperandType(){
    	return m_operandType;	
    }
    
    public final TypedValue getMatchTopology ()
    {
        return m_matchTopology;
    }

    public final void pushFTOperator (CompilerCache compilerCache, 
                                      ByteCodeOutputStream byteCodeOutputStream)
    {
        // This goes through the lazy getter, so it works even when called before setup(), and
        // setup() later reuses the same variable.
        byteCodeOutputStream.load (getFTContainsIndex (compilerCache));
    }

    /**
     * @return the dynamicOperands
     */
    public final FullTextOperand[] getDynamicOperands()
    {
        return m_dynamicOperands;
    }

    protected final VarReference getFTContainsIndex (CompilerCache compilerCache)
    {
        if (m_ftContainsIndex == null) {
            m_ftContainsIndex = VarReference.create (FTSearch.CLASS, compilerCache);
        }
        return m_ftContainsIndex;
    }

    //  do the work to define the item, based on its lowest common ancestor type
    private void defineFullTextModel (ByteCodeOutputStream byteCodeOutputStream)
    {
        // check if no type information has been provided
        boolean unknownType = m_operandType.isEmpty();
        // The lowest common ancestor of the operand's sequence type decides the model. Because the
        // check below short-circuits, getNodeType() is not consulted when the type is empty.
        ItemType defaultItem = m_operandType.lowestCommonAncestor();
        
        ClassInfo modelClass;
        ConstructorInfo constructor;
        
        // An untyped operand, the generic item type or one particular node type gets the
        // mixed-node model; two other node types get the mixed-element model; anything else is
        // read as simple text.
        if (unknownType
            || defaultItem == Item.ITEM
            || defaultItem.getNodeType() == 17) {

            // Use mixed-node model (all node types)
            modelClass = MixedNodeModel.CLASS;
            constructor = MixedNodeModel.CONSTRUCTOR;
        } else if (defaultItem.getNodeType() == 1
                   || defaultItem.getNodeType() == 9) {
            modelClass = MixedElementModel.CLASS;
            constructor = MixedElementModel.CONSTRUCTOR;
        } else {
            modelClass = SimpleTextModel.CLASS;
            constructor = SimpleTextModel.CONSTRUCTOR;
        }
        
        // Emits new, dup and constructor, which leaves exactly one model instance on the stack, as
        // both preamble branches expect.
        byteCodeOutputStream.newObject (modelClass);
        byteCodeOutputStream.dup();
        byteCodeOutputStream.invoke (constructor);
    }
}
