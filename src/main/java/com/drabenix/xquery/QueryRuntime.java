// Stand-in for the XQuery engine's dynamic context: only the members the full-text extension calls.
package com.drabenix.xquery;

import com.drabenix.error.TLException;
import com.drabenix.error.XqException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;

/**
 * Stand-in for the engine's per-query dynamic context: the query's options,
 * its error reporting, its name table and its documents.
 */
public interface QueryRuntime
{
   /**
    * Get the value of a declared query option, or null when it is unset.
    */
   public CharArrayReference getOption( QName name);

   /**
    * Report a query error; the stand-in throws it.
    */
   public void error( XqException e) throws TLException;

   /**
    * Get the log for failures that do not stop the query.
    */
   public SystemLog getSystemLog();

   /**
    * Get the table that interns every name of the query and its documents.
    */
   public QNameTable getNameTable();

   /**
    * Get the engine that runs the query, or null when there is none.
    */
   public XQueryEngine getXQueryEngine();

   /**
    * Get a document (or other source) by URI.
    */
   public Queriable getQueriable( CharArrayReference uri) throws TLException;

   /**
    * Get a writable document target by URI.
    */
   public Writeable getWriteable( CharArrayReference uri) throws TLException;

   /**
    * The log of a query runtime.
    */
   public interface SystemLog
   {
      /**
       * Log a failure.
       */
      public void error( String message);

      /**
       * Log a failure and its cause.
       */
      public void error( String message, TLException e);
   }
}
