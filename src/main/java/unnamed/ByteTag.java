/*
 * Empty type whose constructors take a byte, defaulting to zero, and store nothing.
 */
package unnamed;

public final class ByteTag
{
  public ByteTag(byte t) {}
  
  public ByteTag()
  {
    this((byte)0);
  }
}
