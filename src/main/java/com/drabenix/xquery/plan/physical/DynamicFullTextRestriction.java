package com.drabenix.xquery.plan.physical;

import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.io.pushdown.SimpleRestriction;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.operator.Operator;
import com.drabenix.xquery.plan.physical.pushdown.RestrictSimple;

import java.util.List;

/**
 * This extension of {@link RestrictSimple} generates the definitions of the operator's dynamic operands 
 * as well as push-down declarations for an {@link com.drabenix.xquery.io.Queriable} object.
 */
public class DynamicFullTextRestriction
    extends RestrictSimple
{
    /**
     * Kept so defineConstantValues can read the operand's type id and value.
     */
    private final TypedValue m_operand;
    private final List<External> m_externals;

    /**
     * Constructs the object with the given parameters.
     * 
     * @param expression The expression. 
     * @param item The item. 
     * @param conditions Additional conditions. 
     * @param comparisonOperand Comparison operand. 
     * @param operator The comparison operator.
     * @param dataTypeID The data type ID.
     * @param references The meta references.
     * @param startIndex The start index.
     * @param endIndex The end index.
     * @param operand The data type instance.
     * @param externals List of dynamic variables.
     */
    public DynamicFullTextRestriction 
    (
        XQueryExpression expression, 
        int startIndex, 
        int endIndex, 
        Refinable item, 
        int conditions, 
        int comparisonOperand, 
        final MetaReferenceSet references, 
        int dataTypeID, 
        Operator operator, 
        TypedValue operand,
        List<External> externals
    )
    {
        super 
            (
             expression, 
             startIndex, 
             endIndex, 
             item, 
             conditions, 
             comparisonOperand, 
             references, 
             true, 
             dataTypeID, 
             operator, 
             operand
            );
        m_operand = operand;
        m_externals = externals;
    }//DynamicFullTextRestriction(XQueryExpression,int,int,Refinable,int,int,MetaReferenceSet,int,Operator,TypedValue,List)
    
    /**
     * Pushes the constant operand, applies each dynamic variable to it and emits the push-down 
     * declaration for the object.
     * 
     * @param byteCodeOutputStream A stream.
     * @param compilerCache The cache.
     */
    protected void defineConstantValues (ByteCodeOutputStream byteCodeOutputStream,
                                         CompilerCache compilerCache)
    {
        // The constant operand stays on the stack across the loop. Each pass swaps the context
        // beneath it, pushes the external's typed value and index, and relies on
        // APPLY_DYNAMIC_OPERANDS leaving one operand for the next pass.
        Constant.push (byteCodeOutputStream, getLexicalForm(), m_operand.getTypeId(), m_operand);
        final int n = m_externals.size();
        for (int i = 0; i < n; i++)
        {
            External op_i = m_externals.get (i);
            byteCodeOutputStream.load (XQueryClassInstance.DYNAMIC_INDEX);
            byteCodeOutputStream.swap();
            op_i.accessTypedValue (compilerCache, byteCodeOutputStream);
            typeCheck (compilerCache, byteCodeOutputStream, op_i);
            // The loop index is passed as the position, so externals are applied in list order
            // starting at 0. For example, the second external is applied with 1.
            byteCodeOutputStream.push (i);
            byteCodeOutputStream.invoke (FTOperandFactory.APPLY_DYNAMIC_OPERANDS); 
        }
        // With an empty externals list, DEFINE receives the constant operand unchanged.
        byteCodeOutputStream.invoke (SimpleRestriction.DEFINE);
    }//defineConstantValues(ByteCodeOutputStream,CompilerCache)
}//class DynamicFullTextRestriction
