package com.drabenix.util.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for streams.
 */
public final class IO
{
   private IO()
   {
   }

   /**
    * Read from a stream until the buffer is full or the stream ends.
    *
    * @return the number of bytes read, less than the buffer's length only
    *         when the stream ended first
    */
   public static int readFully( InputStream in, byte[] buffer)
      throws IOException
   {
      return in.readNBytes( buffer, 0, buffer.length);
   }

   /**
    * Close a stream, ignoring null and any error on closing.
    */
   public static void close( Closeable stream)
   {
      if (stream != null)
      {
         try
         {
            stream.close();
         }
         catch (IOException ignored)
         {
            // nothing more can be done with a stream that fails to close
         }
      }
   }
}
