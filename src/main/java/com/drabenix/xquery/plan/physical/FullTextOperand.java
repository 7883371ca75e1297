/*
 * Emits the bytecode that binds the value of one dynamic full-text operand, at a fixed index, into
 * the runtime operator of the full-text step it is associated with. associateWith must run before
 * render, because render calls that operator. FullTextFilter does this for each operand in its
 * constructor.
 */
package com.drabenix.xquery.plan.physical;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.XMLTypes;
import com.drabenix.xquery.fulltext.FTOperator;

public class FullTextOperand extends AbstractPhysicalStep {
    private final int m_index;
    private final Provider m_provider;

    private FullTextOperator m_fullTextOperator;

    public FullTextOperand(int index, Provider provider) {
        m_index = index;
        m_provider = provider;

        provider.require(2);
    }

    public final void render(QNameTable qNameTable, OutputSequence sequence, int indentation)
        throws TLException {
        sequence.storeElement(
            1,
            Physical.NAMESPACE_PREFIX,
            qNameTable.get("http://www.vendor.example/xquery/physical-plan", "ftoperand"),
            indentation,
            null,
            true);
    }

    public final short getStackUsage() {
        return 0;
    }

    public final short getStackNetUsage() {
        // Consumes the value and, for a non-singleton provider, its status flag as well.
        return ((short) (m_provider.isSingleton() ? -1 : -2));
    }

    /**
     * For a non-singleton provider, ifeq consumes the status flag. Zero jumps to the pop that
     * drops the leftover value; otherwise the typed value is bound and control goes back to the
     * provider for the next item. In both cases the provider is reset at the end.
     */
    public final ByteCodeOutputStream render(CompilerCache cache, ByteCodeOutputStream stream) {
        int catchPoint = -1;
        boolean singleton = m_provider.isSingleton();
        if (!singleton) {
            stream.write(-103); // ifeq
            catchPoint = stream.leap();
            stream.invoke(XMLTypes.GET_TYPED_VALUE);
        }
        m_fullTextOperator.pushFTOperator(cache, stream); // value, fto
        stream.swap(); // fto, value
        cache.pushQueryRuntime(stream); // fto, value, runtime
        stream.swap(); // fto, runtime, value
        stream.push(m_index); // fto, runtime, value, index
        stream.swap(); // fto, runtime, index, value
        stream.push(m_fullTextOperator.getLexicalForm()); // fto, runtime, index, value, expr
        stream.invoke(FTOperator.BIND);
        if (!singleton) {
            stream.write(-89); // goto
            m_provider.takeControl(stream);
            stream.land(catchPoint);
            stream.write(87); // pop
        }
        m_provider.reset(cache, stream);
        return stream;
    }

    public final void associateWith(FullTextOperator fullTextOperator) {
        m_fullTextOperator = fullTextOperator;
    }

    public final int getIndex() {
        return m_index;
    }

    public final Provider getProvider() {
        return m_provider;
    }
}
