package au.com.pridetra.diskDOM.helpers;

/**
 * Converts between an int and the first four bytes of an array, little-endian:
 * 0x12345678 becomes 78 56 34 12.
 */
public class IntToBytes
{
  /**
   * Writes bytes 0 to 3 of the array; any later bytes are left as they are.
   */
  public static void intToBytes( int i, byte[] b )
  {
    b[0] = (byte) (i & 0x000000FF);
    b[1] = (byte) ((i >> 8) & 0x000000FF);
    b[2] = (byte) ((i >> 16) & 0x000000FF);
    b[3] = (byte) ((i >> 24) & 0x000000FF);
  }

  /**
   * Reads bytes 0 to 3 back; the masks stop sign extension, so -1 round-trips.
   */
  public static int bytesToInt( byte[] b )
  {
    return (((int) b[0]) & 0x000000FF) |
    ((((int) b[1]) & 0x000000FF) << 8) |
    ((((int) b[2]) & 0x000000FF) << 16) |
    ((((int) b[3]) & 0x000000FF) << 24);
  }
}
