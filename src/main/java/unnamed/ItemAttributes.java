/*
 * Mutable holder for one item's attributes: kind, level, type, category, amount, two short values
 * and an owner, each reached through plain accessors. Types 1 and 2 have their own tests.
 */
package unnamed;

public final class ItemAttributes {
  private int amount;
  private byte kind;
  private short level;
  private short[] values;
  private byte type;
  private byte category;
  /**
   * Package-visible and set directly; there is no setter.
   */
  MoveState owner;

  public ItemAttributes() {
    String[] costLabels = new String[2];
    costLabels[0] = "";
    costLabels[1] = "";
    values = new short[2];
  }

  public final byte getKind() {
    return kind;
  }

  public final void setKind(byte kind) {
    this.kind = kind;
  }

  public final short getLevel() {
    return level;
  }

  public final void setLevel(short level) {
    this.level = level;
  }

  public final short getValueAt(int index) {
    return values[index];
  }

  /**
   * The setter takes a 1-based index while getValueAt takes a 0-based one, so setValueAt(1, v) is
   * read back by getValueAt(0); only 1 and 2 are valid here.
   */
  public final void setValueAt(byte index, short value) {
    values[index - 1] = value;
  }

  public final byte getType() {
    return type;
  }

  public final void setType(byte type) {
    this.type = type;
  }

  public final boolean isTypeOne() {
    if (type == 1) return true;
    else return false;
  }

  public final boolean isTypeTwo() {
    if (type == 2) return true;
    else return false;
  }

  public final void setCategory(byte category) {
    this.category = category;
  }

  public final int getAmount() {
    return amount;
  }

  public final void setAmount(int amount) {
    this.amount = amount;
  }

  public final MoveState getOwner() {
    return owner;
  }
}
