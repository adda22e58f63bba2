/*
 * Plain holder of public fields for one skill research entry, with no behavior.
 */
package unnamed;

public final class SkillResearchDetail
{
  public String name;
  public byte type;
  public int count;
  public byte level;
  public String description;
  public String extra;
  public boolean enabled;
  public int x;
  public int y;
  public int z;
}
