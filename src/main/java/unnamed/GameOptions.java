package unnamed;

/** The display settings (DisplaySettings, kept in StateFlags) as a monster's drawing asks them. */
public final class GameOptions {

    /** 技能效果 shown for every character. */
    public static boolean isEffectsOn() {
        return StateFlags.isTypeZero();
    }

    /** 血量显示: all, or enemies. */
    public static boolean showOwnHp() {
        return StateFlags.isRankBelowTwo();
    }

    /** 血量显示: all, or friends. */
    public static boolean showOtherHp() {
        return StateFlags.isRankZero() || StateFlags.isRankTwo();
    }

    /** 血量显示: all. */
    public static boolean showAllHp() {
        return StateFlags.isRankZero();
    }

    /** 目标显示: 详细. */
    public static boolean isDetailOn() {
        return StateFlags.isGradeZero();
    }

    /** 怪物名字 shown. */
    public static boolean showNames() {
        return StateFlags.isRoleZero();
    }
}
