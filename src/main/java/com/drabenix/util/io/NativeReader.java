package com.drabenix.util.io;

import java.nio.ByteOrder;

/**
 * Reads ints and shorts from byte arrays in one byte order.  There is one
 * instance per byte order, so instances may be compared by identity.
 */
public final class NativeReader
{
   private static final NativeReader LITTLE_ENDIAN = new NativeReader( true);

   private static final NativeReader BIG_ENDIAN = new NativeReader( false);

   private final boolean m_littleEndian;

   private NativeReader( boolean littleEndian)
   {
      m_littleEndian = littleEndian;
   }

   /**
    * Get the reader for the platform's native byte order.
    */
   public static NativeReader getInstance()
   {
      return getInstance( ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN);
   }

   /**
    * Get the reader for a byte order.
    */
   public static NativeReader getInstance( boolean littleEndian)
   {
      return littleEndian ? LITTLE_ENDIAN : BIG_ENDIAN;
   }

   /**
    * Read the 4-byte int at buffer[offset].
    */
   public int implReadInt( byte[] buffer, int offset)
   {
      int b0 = buffer[offset] & 0xFF;
      int b1 = buffer[offset + 1] & 0xFF;
      int b2 = buffer[offset + 2] & 0xFF;
      int b3 = buffer[offset + 3] & 0xFF;

      return m_littleEndian
         ? b3 << 24 | b2 << 16 | b1 << 8 | b0
         : b0 << 24 | b1 << 16 | b2 << 8 | b3;
   }

   /**
    * Read the 2-byte short at buffer[offset].
    */
   public short implReadShort( byte[] buffer, int offset)
   {
      int b0 = buffer[offset] & 0xFF;
      int b1 = buffer[offset + 1] & 0xFF;

      return (short) (m_littleEndian ? b1 << 8 | b0 : b0 << 8 | b1);
   }
}
