package com.drabenix.xquery.fulltext.thesaurus;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.common.URI;
import com.drabenix.xquery.io.QueryIOException;
import com.drabenix.xquery.io.URIManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * Represents a singleton accessor of full-text thesauri defined in a query.
 * </p>
 */
public final class FTThesauri
{

    /** Map of loaded thesauri in the system. */
    private final Map<CharArrayReference,FTThesaurus> m_thesauri =
            new HashMap<CharArrayReference, FTThesaurus>();
    
    /** The singleton instance. */
    private static final FTThesauri INSTANCE = new FTThesauri();
    
    /** The local thesaurus prefix. */
    private static final String LOCAL_THESAURUS_PREFIX = "xquery:fulltext:thesaurus:";
    
    /**
     * Cannot be instantiated by user, only by this class.
     */
    private FTThesauri()
    {
        // Runs once, when the class initializes INSTANCE.
        registerAlgorithmicThesauri();
    }
    
    /**
     * Get's the singleton instance of this class.
     */
    public static FTThesauri getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * Register the thesaurus with this module and in effect make it available
     * to the rest of the system.
     * @param thesaurus The thesaurus to register.
     */
    public final synchronized void register(FTThesaurus thesaurus)
    {
        // With assertions off, a second registration for the same namespace replaces the first.
        assert !m_thesauri.containsKey(thesaurus.getTargetNamespace());
        m_thesauri.put(thesaurus.getTargetNamespace(), thesaurus);
    }
    
    /**
     * <p>
     * Will try to find and retrieve the full-text thesaurus instance
     * represented by the given targetNamespace. First it looks in its cache
     * of thesauri. Next it looks for an importable thesaurus. If none found,
     * then it checks whether this targetNamespace names a local thesaurus
     * resource.
     * </p>
     * <p>
     * If found, the thesaurus entry is returned. Otherwise
     * <code>null</code> is returned.
     * </p>
     * @param runtime The runtime to use.
     * @param targetNamespace The target namespace.
     * @return The thesaurus or <code>null</code> if the thesaurus
     * cannot be found.
     * @throws TLException Any problems occurring while trying to get
     * or load the thesaurus.
     */
    public final FTThesaurus retrieve(QueryRuntime runtime,
            CharArrayReference targetNamespace)
        throws TLException
    {
        assert runtime != null;
        assert targetNamespace != null;

        // Step: Try to retrieve the thesaurus from the cache.
        CharArrayReference tgtNS = new URI(runtime, targetNamespace).getURI();
        FTThesaurus ref;
        
        synchronized(this) {
            ref = m_thesauri.get(tgtNS);
        }
        
        /*
         * ref will not be null if the thesaurus was registered or loaded
         * previously and placed in the table.
         */
        if(ref == null) {
            // Step #1: Look in uriManager for an importable entry.
            Queriable thesaurusEntry;
            
            // Step: See if we can find in the URI table.
            thesaurusEntry = null;
            // Candidates are tried in order. One that throws is skipped, and the loop stops at the
            // first Queriable found.
            Iterator it = URIManager.lookup(tgtNS);
            while((thesaurusEntry == null) && it.hasNext()) {
                try {
                    thesaurusEntry = runtime.getQueriable((CharArrayReference) it.next());
                } catch(TLException ignoreMe) {
                    // try the next candidate.
                }
            }
            
            /*
             * If the entry is still null, then we have a local
             * thesaurus that should be loaded.
             */
            if(thesaurusEntry == null) {
                // Step: Check for a local thesaurus.
                if(Strings.startsWith(tgtNS, LOCAL_THESAURUS_PREFIX)) {
                    // "xquery:fulltext:thesaurus:a:b" becomes "a/b.xml", a name that
                    // Class.getResourceAsStream resolves relative to this class's package.
                    final String fn = tgtNS.toString().substring(
                            LOCAL_THESAURUS_PREFIX.length()).
                        replace(':','/') + ".xml";
                    final InputStream inputStream =
                        getClass().getResourceAsStream(fn);
                    // A missing resource leaves ref null, so null is returned and nothing is
                    // cached.
                    if(inputStream != null) {
                        ThesaurusParser parser = new ThesaurusParser(inputStream);
                        try {
                            parser.parse();
                        } catch (IOException e) {
                            // Read failures are rethrown as a query I/O error rather than
                            // returning null.
                            throw QueryIOException.streamError(e);
                        }
                        ref = parser.getThesaurus();
                    }
                } else { // failed.
                    // Step: Check to see if we can find a queriable with his
                    // target namespace.
                    thesaurusEntry = runtime.getQueriable(tgtNS);
                }
            }
            
            // Step: Cache the thesaurus if one was loaded.
            if(ref != null) {
                // Only a thesaurus parsed from a local resource reaches the cache here. Later
                // calls for tgtNS return it without parsing again.
                synchronized(this) {
                    m_thesauri.put(tgtNS, ref);
                }
            }
        }

        // The thesaurus, or null if none was found.
        return ref;
    }

    /**
     * Hook for registering algorithmic thesauri; none are registered.
     */
    private void registerAlgorithmicThesauri()
    {
    }
}
