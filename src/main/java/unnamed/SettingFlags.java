/*
 * Process-wide settings held as static byte fields, so every part of the program reading them sees
 * the same values. Each getter returns its field and each setter stores the value as given, with
 * no range check. Every field starts at 0 until it is set. That means isStageStart already reports
 * true before setStage has been called.
 */
package unnamed;

/**
 * 设置标记
 * 
 *  
 */
public final class SettingFlags {

	private static byte mode;

	private static byte rank;

	private static byte vip;

	private static byte gold;
	private static byte step;
	private static byte camp;
	private static byte style;
	private static byte tier;

	private static byte zone;
	    
	private static byte stage;
	
    /**
     * 获取参与方式标志
     * @return 参与方式标志
     */
    public static byte getMode() {
        return mode;
    }

    /**
     * 设置参与方式标志
     * @param mode 参与方式标志
     */
    public static void setMode(byte mode) {
        SettingFlags.mode = mode;
    }

    public static byte getRank() {
        return rank;
    }

    public static void setRank(byte rank) {
        SettingFlags.rank = rank;
    }

    public static byte getVip() {
        return vip;
    }

    public static void setVip(byte vip) {
        SettingFlags.vip = vip;
    }

    public static byte getStep() {
        return step;
    }

    public static void setStep(byte step) {
        SettingFlags.step = step;
    }


    public static byte getCamp() {
        return camp;
    }

    public static void setCamp(byte camp) {
    	
        SettingFlags.camp = camp;
    }

    public static byte getStyle() {
        return style;
    }

    public static void setStyle(byte style) {
        SettingFlags.style = style;
    }
    
    public static byte getTier() {
        return tier;
    }

    public static void setTier(byte tier) {
        SettingFlags.tier = tier;
    }
    
    public static byte getGold() {
        return gold;
    }

    public static void setGold(byte gold) {
        SettingFlags.gold = gold;
    }
    
    
    public static byte getZone() {
		return zone;
	}

	public static void setZone(byte zone) {
		SettingFlags.zone = zone;
	}
    
    public static byte getStage() {
        return stage;
    }
    
    public static void setStage(byte stage) {
    	SettingFlags.stage = stage;
    }
    
    /**
     * 阶段是否为0
     */
    public static boolean isStageStart() {
        // True only when stage is 0, which is also its starting value.
        return (stage == 0) ? true : false;
    }
    
}
