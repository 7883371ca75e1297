/*
 * Generates the closing step of a full-text filter region that a BeginFullTextFilter opened. At
 * the end of the region it resets the provider of every dynamic operand belonging to the begin
 * step, then loads that step's filter object and marks it complete. It reads the begin step's
 * operand array and filter variable directly, so the begin step must already have been set up.
 */
package com.drabenix.xquery.plan.physical;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.XMLIO;

public class EndFullTextFilter
    extends EndRedirect
{
    // the parent begin full text filter 
    private final BeginFullTextFilter m_beginFullTextFilter;

	/**
	 * Instantiates a new end full text filter.
	 *
	 * @param beginFullTextFilter the matching begin full text filter
	 */
	public EndFullTextFilter (BeginFullTextFilter beginFullTextFilter)
    {
        // The begin step's lexical form is reused, and the begin step is passed to the superclass
        // as the redirect being closed.
        super (beginFullTextFilter.getLexicalForm(), beginFullTextFilter);
        m_beginFullTextFilter = beginFullTextFilter;
    }

    /*
     * Serialization and rendering
     */
    public void render (QNameTable qNameTable, 
                        OutputSequence outputSequence, 
                        int depth)
        throws TLException
    {
        outputSequence.storeElement (1,
                                     Physical.NAMESPACE_PREFIX, 
                                     qNameTable.get ("http://www.rainingdata.com/xquery/physical-plan", "ftfilter-end"), 
                                     depth, 
                                     null, 
                                     true);
    }

    protected void end (CompilerCache compilerCache, 
                        ByteCodeOutputStream byteCodeOutputStream)
    {
        // reset all the operands
        for (FullTextOperand operand : m_beginFullTextFilter.m_dynamicOperands) {
            operand.getProvider().reset (compilerCache, byteCodeOutputStream);
        }

        // mark the filter complete
        m_beginFullTextFilter.pushFTOperator (compilerCache, byteCodeOutputStream);// ftfilter-object
        // SET_COMPLETE consumes the filter reference loaded from the begin step's variable.
        byteCodeOutputStream.invoke (XMLIO.SET_COMPLETE);
    }

    /**
     * Nothing extra is pushed during the redirect of this closing step, so zero is reported.
     */
    @Override
    protected short getRedirectStackUsage()
    {
        return 0;
    }

}
