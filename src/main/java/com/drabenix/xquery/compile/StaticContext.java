// Stand-in for the XQuery engine's static context: only the members the full-text extension calls.
package com.drabenix.xquery.compile;

import com.drabenix.error.TLException;
import com.drabenix.error.XqException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.Namespaces;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.framework.DefaultSystemContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The static context of the query being compiled: its declared options
 * and namespaces, its sources, and the items that language extensions keep
 * for the query (such as the global full-text match options).  The
 * context is a query runtime, so compile-time work (reading stop words,
 * for instance) can run in it.  Each thread compiles one query at a time;
 * {@link #getInstance()} gives the context of that query.
 */
public class StaticContext
    extends DefaultSystemContext
{
   private static final ThreadLocal<StaticContext> CURRENT = ThreadLocal.withInitial( StaticContext::new);

   private static final MetaReferenceSet VIRTUAL_BASE = new MetaReferenceSet();

   private final Map<CharArrayReference, CharArrayReference> m_prefixes =
      new HashMap<CharArrayReference, CharArrayReference>();

   private final Map<CharArrayReference, Object> m_extendedItems = new HashMap<CharArrayReference, Object>();

   private final List<Queriable> m_queriables = new ArrayList<Queriable>();

   /**
    * Create a context with the predeclared namespaces xml, xs, fn, local and
    * the engine's own.
    */
   public StaticContext()
   {
      declareNamespace( "xml", "http://www.w3.org/XML/1998/namespace");
      declareNamespace( "xs", "http://www.w3.org/2001/XMLSchema");
      declareNamespace( "fn", "http://www.w3.org/2005/xpath-functions");
      declareNamespace( "local", "http://www.w3.org/2005/xquery-local-functions");
      m_prefixes.put( Namespaces.TIG_PREFIX, Namespaces.TIG_URI);
   }

   /**
    * Get the context of the query that this thread compiles.
    */
   public static StaticContext getInstance()
   {
      return CURRENT.get();
   }

   /**
    * Make a context the one that this thread compiles in.
    *
    * @return the context it replaces, to be made current again afterwards
    */
   public static StaticContext setInstance( StaticContext context)
   {
      StaticContext previous = CURRENT.get();

      CURRENT.set( context);
      return previous;
   }

   /**
    * Get the references that every query may use.
    */
   public static MetaReferenceSet getVirtualBase()
   {
      return VIRTUAL_BASE;
   }

   /**
    * Report a static warning on the log; the query goes on.
    */
   public void warning( XqException e)
   {
      getSystemLog().error( "warning: " + e.getMessage());
   }

   /**
    * Report an error that ends the compilation.
    */
   public void fatal( XqException e) throws TLException
   {
      throw e;
   }

   /**
    * Keep an item for the query under a key, in place of the one it had.
    */
   public void mapExtendedItem( CharArrayReference key, Object item)
   {
      m_extendedItems.put( key, item);
   }

   /**
    * Get the item kept under a key, or null.
    */
   public Object getExtendedItem( CharArrayReference key)
   {
      return m_extendedItems.get( key);
   }

   /**
    * Bind a namespace prefix in the query.
    */
   public void declareNamespace( String prefix, String uri)
   {
      m_prefixes.put( new CharString( prefix), new CharString( uri));
   }

   /**
    * Get the namespace URIs of the query by their prefixes.
    */
   public Map<CharArrayReference, CharArrayReference> getPrefixMapping()
   {
      return m_prefixes;
   }

   /**
    * Add a source that the query reads.
    *
    * @return its index, see {@link #getQueriable(int)}
    */
   public int addQueriable( Queriable queriable)
   {
      m_queriables.add( queriable);
      return m_queriables.size() - 1;
   }

   /**
    * Get a source that the query reads by its index, or null when there is
    * none.
    */
   public Queriable getQueriable( int index)
   {
      return index < m_queriables.size() ? m_queriables.get( index) : null;
   }

   /**
    * The engine compiles the query.
    */
   @Override
   public XQueryEngine getXQueryEngine()
   {
      return XQueryEngine.getInstance();
   }
}
