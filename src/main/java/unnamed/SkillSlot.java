/*
 * Extends a shortcut entry with skill data and an optional requirement record that decides whether
 * the skill can be used now. Visibility needs the base check to pass and, when a requirement is
 * set, the right weapon type equipped and every listed scroll present in the player's bags.
 * getHint checks the same rules in a fixed order (weapon, scrolls, base check) and explains the
 * first one that fails, returning an empty string when none does.
 */
package unnamed;

import java.util.Vector;

public final class SkillSlot extends ShortcutEntry {
    public SkillCastData player;
    public byte[] requirements = new byte[2];
    public byte minLevel;
    public byte maxLevel;
    public byte costLevel;
    public byte flag;
    public int cost;
    public int cooldown;
    public short range;
    public ItemInfo skillInfo;
    private AnimationData condition;

    public final void setCondition(AnimationData cond) {
        condition = cond;
    }

    /**
     * Sets x to the slot index and y to the larger of the slot index and 100 times the player's
     * posX; with posX 3 and slot 250, y becomes 300.
     */
    public final void update(int slotIndex) {
        setPosX(slotIndex);
        if (slotIndex > player.posX * 100) {
            setPosY(slotIndex);
        } else {
            setPosY(player.posX * 100);
        }
    }

    @Override
    public final boolean isVisible() {
        if (!super.isVisible()) {
            return false;
        }
        return condition == null || meetsEquipRequirement(condition) && hasScrolls(condition);
    }

    private static boolean meetsEquipRequirement(AnimationData cond) {
        // A loop mode of zero or less means no weapon is required.
        byte required = cond.getLoopMode();
        return required <= 0 || GameContext.getInstance().getStats().getWeaponType() == required;
    }

    /**
     * Each id in the frames array must match some bag item whose index equals that id and whose
     * slot is at least the level at the same position. One missing id fails the whole check, while
     * a null or empty id list passes.
     */
    private boolean hasScrolls(AnimationData cond) {
        int[] skillIds = cond.getFrames();
        byte[] levels = cond.getFrameIndexes();
        if (skillIds == null || skillIds.length <= 0) {
            return true;
        }
        int[] ids = skillIds;
        byte[] lvls = levels;
        Vector[] bags = GameContext.getInstance().getEffectLists();
        for (int i = 0; i < ids.length; i++) {
            int scrollId = ids[i];
            byte requiredLevel = lvls[i];
            boolean found = false;
            for (int j = 0; j < bags.length; j++) {
                int k = 0;
                while (true) {
                    if (k >= bags[j].size()) break;
                    ItemEntry item = (ItemEntry) bags[j].elementAt(k);
                    if (scrollId == item.index && item.slot >= requiredLevel) {
                        found = true;
                        break;
                    }
                    k++;
                }
                if (found) break;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    public final String getHint() {
        String weaponName;
        if (condition != null && !meetsEquipRequirement(condition)) {
            byte weaponType = condition.getLoopMode();
            // Weapon types outside 1 to 4 get the generic weapon word instead of a looked-up name.
            if (weaponType <= 0 || weaponType >= 5) {
                weaponName = "武器";
            } else {
                weaponName = UiHelper.getWeaponTypeName(weaponType);
            }
            return new StringBuffer("技能需要装备").append(weaponName).append("才能使用").toString();
        }
        if (condition != null && !hasScrolls(condition)) {
            return "没有足够的印记释放该技能";
        }
        if (!super.isVisible()) {
            return "不能使用该技能";
        }
        return "";
    }
}
