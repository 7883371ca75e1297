/*
 * Base type and registry for full-text filter algorithms. Subclasses report the URIs they answer
 * to and build an output model either from a URI, whose query string carries options, or from a
 * FilterAlgorithm. Algorithms are registered from deployment properties with the
 * fulltext.filter.algorithm. prefix, and lookup strips any query string before searching the map.
 */
package com.drabenix.xquery.fulltext.filter.algorithm;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.XQueryOptions;
import com.drabenix.xquery.framework.deployment.ObjectDeploymentListener;
import com.drabenix.xquery.fulltext.filter.FTFilter;
import com.drabenix.xquery.fulltext.filter.FilterAlgorithm;
import com.drabenix.xquery.fulltext.operand.FTOperand;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @see FilterAlgorithm
 */
public abstract class FTFilterAlgorithm
{
     /**
     * The URI used to designate the filter algorithm in XQuery option statements.
     */
    public static final QName FILTER_ALGORITHM
        = XQueryOptions.addURIOption("http://www.vendor.example/namespaces/tig", "ftalgorithm");

    /**
     * Suffix that subclasses look for at the end of the URI, or just before '?', to treat chunks
     * as contexts.
     */
    protected static final String ALL = ":all";

    /**
     * Maps each URI to its algorithm; it is read and written only inside the two synchronized
     * static methods.
     */
    private static final Map<CharArrayReference, FTFilterAlgorithm> ALGORITHMS
        = new HashMap<CharArrayReference, FTFilterAlgorithm>();

    public abstract Iterator<CharArrayReference> getURIs();

    public abstract FTFilter.OutputModel newInstance(QueryRuntime runtime, FTFilter filter, FTOperand operand, CharArrayReference uri) throws TLException;

    public abstract FTFilter.OutputModel newInstance(QueryRuntime runtime, FTFilter filter, FTOperand operand, FilterAlgorithm algorithm) throws TLException;

    /**
     * Maps every URI the algorithm reports to it; a URI already present passes to the later
     * algorithm.
     */
    public static synchronized void register(FTFilterAlgorithm algorithm)
    {
        Iterator it = algorithm.getURIs();

        while (it.hasNext())
        {
            ALGORITHMS.put((CharArrayReference) it.next(), algorithm);
        }
    }

    /**
     * Looks up by the URI up to the first '?', e.g. xquery:fulltext:filter:best?limit=5 is found
     * under xquery:fulltext:filter:best. Returns null for an unregistered URI.
     */
    public synchronized static FTFilterAlgorithm getInstance(CharArrayReference uri)
    {
        CharArrayReference key = CharArrayReference.NULL_REFERENCE;
        int pos = uri.indexOf('?');

        try
        {
            if (pos > 0)
            {
                // The subsequence made here is released in the finally block once the map lookup
                // is done.
                uri = key = uri.getSubSequence(0, pos);
            }

            return ALGORITHMS.get(uri);
        }
        finally
        {
            key.release();
        }
    }

    static
    {
        // Each matching deployment property value is cast to FTFilterAlgorithm and registered, so
        // a value of another type raises ClassCastException.
        XQueryEngine.getDeploymentProperties(new ObjectDeploymentListener() {
            public String getPrefix()
            {
                return "fulltext.filter.algorithm.";
            }

            protected void onProperty(String name, Object value)
            {
                FTFilterAlgorithm.register((FTFilterAlgorithm) value);
            }
        });
    }
}
