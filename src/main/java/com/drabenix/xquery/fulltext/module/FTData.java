/*
 * Declares the full-text data function as a redirection with one, two or five arguments. getMethod
 * picks the matching Java signature by argument count. A single shared instance is returned by
 * getInstance, and isStateful reports true.
 */
package com.drabenix.xquery.fulltext.module;

import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.XQueryModule;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.module.custom.GeneralRedirection;

public class FTData extends GeneralRedirection
{
    /**
     * The three MethodInfo entries describe data overloads of FullTextFunctions that return an
     * OutputSequence and take the item as Object, followed by zero, one or four XSString
     * arguments.
     */
    public static final ClassInfo CLASS = new ClassInfo(FullTextFunctions.class);
    public static final MethodInfo DATA_1 = new MethodInfo(CLASS, "data", Object.class, OutputSequence.class);
    public static final MethodInfo DATA_2 = new MethodInfo(CLASS, "data", new Class[] { Object.class, XSString.class }, OutputSequence.class);
    public static final MethodInfo DATA_5 = new MethodInfo(CLASS, "data", new Class[] { Object.class, XSString.class, XSString.class, XSString.class, XSString.class }, OutputSequence.class);

    private static final FTData INSTANCE = new FTData();

    private FTData()
    {
        super(DATA_1);
    }

    public boolean isStateful()
    {
        return true;
    }

    protected XQueryModule getAssociatedModule()
    {
        return FullTextFunctions.getInstance();
    }

    protected MethodInfo getMethod(SequenceType[] arguments)
    {
        // Any count other than 2 or 5, including 1 and unexpected counts, falls through to the
        // one-argument DATA_1, which is also passed to the constructor.
        switch (arguments.length)
        {
            case 2:
                return DATA_2;

            case 5:
                return DATA_5;
        }

        return DATA_1;
    }

    public static FTData getInstance()
    {
        return INSTANCE;
    }
}
