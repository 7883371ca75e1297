// Stand-in for the XQuery engine's default system context: only the members the full-text extension calls.
package com.drabenix.xquery.framework;

import com.drabenix.error.TLException;
import com.drabenix.error.XqException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.XMLSerializer;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.Writeable;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.common.URI;
import com.drabenix.xquery.io.QueryIOException;
import com.drabenix.xquery.streaming.StreamingQueriable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * A query runtime for work done outside any query, with no engine behind
 * it: it has no options unless they are set, reports errors by throwing
 * them, logs to the standard error stream, reads documents by URI and
 * writes documents to files.  All system contexts share one name table,
 * which also holds the names of the query options.
 */
public class DefaultSystemContext implements QueryRuntime
{
   private static final QNameTable NAME_TABLE = new QNameTable();

   private static final DefaultSystemContext INSTANCE = new DefaultSystemContext();

   private static final SystemLog LOG = new SystemLog()
   {
      public void error( String message)
      {
         System.err.println( message);
      }

      public void error( String message, TLException e)
      {
         System.err.println( message + ": " + e.getMessage());
      }
   };

   private final Map<QName, CharArrayReference> m_options = new HashMap<QName, CharArrayReference>();

   /**
    * Create a context with no options.
    */
   public DefaultSystemContext()
   {
   }

   /**
    * Get the shared context.
    */
   public static DefaultSystemContext getInstance()
   {
      return INSTANCE;
   }

   public synchronized CharArrayReference getOption( QName name)
   {
      return m_options.get( NAME_TABLE.add( name));
   }

   /**
    * Set the value of an option, or unset it with null.
    */
   public synchronized void setOption( QName name, CharArrayReference value)
   {
      if (value == null)
      {
         m_options.remove( NAME_TABLE.add( name));
      }
      else
      {
         m_options.put( NAME_TABLE.add( name), value.copy( true));
      }
   }

   /**
    * Throw the error.
    */
   public void error( XqException e) throws TLException
   {
      throw e;
   }

   public SystemLog getSystemLog()
   {
      return LOG;
   }

   public QNameTable getNameTable()
   {
      return NAME_TABLE;
   }

   /**
    * There is no engine behind this context.
    *
    * @return null
    */
   public XQueryEngine getXQueryEngine()
   {
      return null;
   }

   /**
    * Get a document by its URI, a URL or a path relative to the working
    * directory.
    *
    * @throws TLException when the URI is no URL
    */
   public Queriable getQueriable( CharArrayReference uri) throws TLException
   {
      try
      {
         return new StreamingQueriable( this, locate( uri).toURL());
      }
      catch (MalformedURLException | IllegalArgumentException e)
      {
         throw QueryIOException.uriNotLoaded( e, uri.toString());
      }
   }

   /**
    * Get a file to write, by its URI, a file: URL or a path relative to the
    * working directory.
    *
    * @throws TLException when the URI names no file
    */
   public Writeable getWriteable( CharArrayReference uri) throws TLException
   {
      try
      {
         return new FileWriteable( Paths.get( locate( uri)));
      }
      catch (IllegalArgumentException | FileSystemNotFoundException e)
      {
         throw QueryIOException.uriNotLoaded( e, uri.toString());
      }
   }

   /**
    * Make a URI absolute.
    *
    * @throws IllegalArgumentException when it is no URI
    */
   private java.net.URI locate( CharArrayReference uri)
   {
      return java.net.URI.create( new URI( this, uri).getURI().toString());
   }

   /**
    * A file that is written as XML, replacing what it held, whatever the
    * mode.
    */
   private static final class FileWriteable implements Writeable
   {
      private final Path m_path;

      private Writer m_writer;

      FileWriteable( Path path)
      {
         m_path = path;
      }

      public OutputSequence getOutputSequence( QueryRuntime runtime, int mode, XSString name)
         throws TLException
      {
         try
         {
            m_writer = Files.newBufferedWriter( m_path, StandardCharsets.UTF_8);
         }
         catch (IOException e)
         {
            throw QueryIOException.streamError( e);
         }
         name.attach( m_path.toUri().toString());
         return new XMLSerializer( m_writer, runtime.getNameTable());
      }

      public void release( QueryRuntime runtime, OutputSequence output)
      {
         try
         {
            m_writer.close();
         }
         catch (IOException e)
         {
            throw new UncheckedIOException( e);
         }
      }
   }
}
