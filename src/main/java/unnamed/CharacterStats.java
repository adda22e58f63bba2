/*
 * Plain mutable data holder of public int, short, byte and String fields, with no methods or
 * validation, so every holder of a reference reads and writes the same state directly.
 */
package unnamed;

public final class CharacterStats {
    public int attack;
    public int attackMax;
    public int defense;
    public int defenseMax;
    public int accuracy;
    public int evasion;
    public int critical;
    public int hitPoints;
    public int magic;
    public short speed;
    public short luck;
    public short level;
    public byte rank;
    public int exp;
    public int gold;
    public byte sex;
    public short head;
    public byte body;
    public String name;
    public short weapon;
    public short armor;
    public short accessory;
    public String guild;
    public int x;
    public int y;
    public byte flags;
    public byte state;
}
