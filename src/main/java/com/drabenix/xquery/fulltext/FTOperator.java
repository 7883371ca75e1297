package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;

/**
 * The FTOperator interface describes an operator that accepts run time information as it
 * becomes available, to update various parts of the operator state.
 */
public interface FTOperator
{
  /**
   * Descriptors used by generated code to call bind() and update() through this interface.
   */
  public final static ClassInfo CLASS =
    new ClassInfo(FTOperator.class);
  /**
   * The parameter classes and void return must match the bind() signature exactly, or the
   * generated call will not resolve.
   */
  public final static MethodInfo BIND =
    new MethodInfo(CLASS, "bind", new Class[] {QueryRuntime.class, int.class,
                                               TypedValue.class, String.class},
    void.class);
  public final static MethodInfo UPDATE =
    new MethodInfo(CLASS, "update", void.class);

  /**
   * Binds externals by causing them to bind the given runtime object. The method
   * will be called any time a variable state has changed (such as the state of the context
   * selected by a for or let) and a call site must notify other call sites of an update.
   */
  void bind(QueryRuntime runtime, int sourceRTI, TypedValue target, String debugInformation)
  throws TLException;

  /**
   * Updates any cache values that the operator has. Usually means that the underlying
   * values needing this update have changed.
   */
  void update()
  throws TLException;
}
