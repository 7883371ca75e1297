/*
 * Declares a full-text search operator that is initialized with an operand, tests a WordIterator
 * for a match, and can be reset and released. The static ClassInfo and MethodInfo values mirror
 * each method's name, parameters and return type for the codegen package. Note that initialize
 * returns an FTSearch, so calls can be chained.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.fulltext.operand.FTOperand;

public interface FTSearch extends FTOperator {
    //
    // Public Static Data Member(s)
    //

    ClassInfo CLASS = new ClassInfo(FTSearch.class);
    MethodInfo INITIALIZE = new MethodInfo(CLASS, "initialize",
            new Class[]{QueryRuntime.class, FTOperand.class}, FTSearch.class);
    MethodInfo CONTAINS = new MethodInfo(CLASS, "contains",
            WordIterator.class, XSBoolean.class);
    MethodInfo RESET = new MethodInfo(CLASS, "reset", void.class);
    MethodInfo RELEASE = new MethodInfo(CLASS, "release", void.class);

    //
    // Public Method(s)
    //

    FTSearch initialize(QueryRuntime queryRuntime, FTOperand ftOperand) throws TLException;

    XSBoolean contains(WordIterator wordIterator) throws TLException;

    void reset();

    void release();
}
