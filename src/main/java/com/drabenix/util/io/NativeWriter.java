package com.drabenix.util.io;

/**
 * Writes ints into byte arrays in one byte order.  There is one instance per
 * byte order.
 */
public final class NativeWriter
{
   private static final NativeWriter LITTLE_ENDIAN = new NativeWriter( true);

   private static final NativeWriter BIG_ENDIAN = new NativeWriter( false);

   private final boolean m_littleEndian;

   private NativeWriter( boolean littleEndian)
   {
      m_littleEndian = littleEndian;
   }

   /**
    * Get the writer for a byte order.
    */
   public static NativeWriter getInstance( boolean littleEndian)
   {
      return littleEndian ? LITTLE_ENDIAN : BIG_ENDIAN;
   }

   /**
    * Write a value as 4 bytes at buffer[offset].
    */
   public void implWriteInt( int value, byte[] buffer, int offset)
   {
      for (int i = 0; i < 4; i++)
      {
         int shift = m_littleEndian ? i << 3 : (3 - i) << 3;

         buffer[offset + i] = (byte) (value >>> shift);
      }
   }
}
