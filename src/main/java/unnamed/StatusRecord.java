/*
 * Plain record of a text and three byte codes; text starts as an empty string.
 */
package unnamed;

public final class StatusRecord {
  public String text;
  public byte state;
  public byte tier;
  public byte kind;

  public StatusRecord() {
    this.text = "";
  }
}
