/*
 * Provides a single shared binding method named ftoperand that binds external string-typed
 * parameters to the FTOperand Java class. isLegal accepts a parameter only when it is external and
 * its item type matches xs:string. Both getConverter overloads return a new
 * FTOperandArgumentConverter built from the operand type and inner provider, and ignore
 * preserveOrder and argIndex.
 */
package com.drabenix.xquery.codegen;

import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.plan.physical.Provider;
import com.drabenix.xquery.plan.physical.conversion.ArgumentConverter;
import com.drabenix.xquery.plan.physical.conversion.FTOperandArgumentConverter;

public class FTOperandBinding implements BindingMethod {
	/**
	 * Created eagerly when the class loads; the private constructor means getInstance always
	 * returns this one object.
	 */
	private static final FTOperandBinding INSTANCE = new FTOperandBinding();

	private FTOperandBinding() {
	}

	public static FTOperandBinding getInstance() {
		return INSTANCE;
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xquery.codegen.BindingMethod#getName()
	 */
	public String getName() {
		return "ftoperand";
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xquery.codegen.BindingMethod#getBinding(com.drabenix.xquery.compile.types.SequenceType)
	 */
	public Class<?> getBinding(SequenceType operand) {
		// The binding is the same class whatever sequence type is passed in.
		return FTOperand.class;
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xquery.codegen.BindingMethod#isLegal(boolean, com.drabenix.xquery.compile.types.SequenceType)
	 */
	public boolean isLegal(boolean isExternal, SequenceType operand) {
		// A non-external operand is rejected whatever its type, and the type test runs only for
		// external ones.
		return isExternal && operand.matchesItemType(BaseAtomicType.XS_STRING, false);
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xquery.codegen.BindingMethod#getConverter(com.drabenix.xquery.compile.types.SequenceType, com.drabenix.xquery.plan.physical.Provider, boolean)
	 */
	public ArgumentConverter getConverter(SequenceType operand, Provider inner, boolean preserveOrder) {
		return new FTOperandArgumentConverter(operand, inner);
	}

	public ArgumentConverter getConverter(SequenceType operand, Provider inner, boolean preserveOrder, int argIndex) {
		return new FTOperandArgumentConverter(operand, inner);
	}

}
