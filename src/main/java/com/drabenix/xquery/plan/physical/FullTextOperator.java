/*
 * Contract a full-text step offers its operands: it pushes its runtime operator for binding and
 * exposes its match topology, queriable index and lexical form.
 */
package com.drabenix.xquery.plan.physical;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.language.XQueryExpression;

public interface FullTextOperator {
    public void pushFTOperator(CompilerCache cache, ByteCodeOutputStream stream);

    public CharArrayReference getMatchTopology();

    public int getQueriableIndex();

    public XQueryExpression getLexicalForm();
}
