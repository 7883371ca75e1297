/*
 * Emits bytecode that turns an argument value into a run-time FTOperand by calling
 * FTOperandParser.PARSE on it, with the value loaded from DYNAMIC_INDEX as a second argument.
 */
package com.drabenix.xquery.plan.physical.conversion;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.fulltext.operand.FTOperandParser;
import com.drabenix.xquery.plan.physical.Provider;

/**
 * Implements the converter needed to parse an XQuery FT expression into a run-time FTOperand.
 *
 */
public class FTOperandArgumentConverter extends AbstractArgumentConverter {
    public FTOperandArgumentConverter(SequenceType type, Provider provider) {
        super(type, provider, true);
    }
    
    /**
     * Two stack slots are needed because the input value and the loaded DYNAMIC_INDEX value sit on
     * the stack together just before the call.
     */
    public short getStackUsage() {
        return 2;
    }

    public ClassInfo getConversionClass() {
        return FTOperand.CLASS;
    }

    public int getReturnDimension() {
        return 0;
    }

    public void reference(CompilerCache cache, ByteCodeOutputStream stream) {
        assert false: "Not refinable.";
    }

    protected void inputRender(CompilerCache cache, ByteCodeOutputStream stream) {
        stream.load(XQueryClassInstance.DYNAMIC_INDEX);
        // The swap puts the loaded value beneath the input already on the stack, so PARSE takes
        // them in that order; without it the two arguments would be reversed.
        stream.swap();
        stream.invoke(FTOperandParser.PARSE);
    }
}
