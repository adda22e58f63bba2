/*
 * Holds process-wide static settings: client and server flags, network endpoints, screen and
 * timing values, and display-name tables that other code indexes by numeric code. Everything is
 * static and most fields are mutable, so any class can read or change them at any time. It extends
 * DisplayConfig, and fields inherited from there are also reached through this class, as
 * CorpsScreen does with GameConfig.posX.
 */
package unnamed;

public final class GameConfig extends DisplayConfig {
    public static int unusedCounter = 0;


    public static int clientVersion = 120906;
    public static int serverFlagJ = 0;
    public static int serverFlagK = 0;
    public static int serverFlagL = 0;
    public static int serverFlagM = 0;
    public static short serverShortN = 0;
    public static boolean debugEnabled = true;
    public static boolean soundEnabled = true;

    public static int loginState = 0;
    public static int serverRegion = 1;
    public static String playerName = null;

    public static byte platformType = 0;


    public static String servicePhone = "000-00000000";
    public static String officialSite = "http://site.example";
    public static String forumSite = "http://site.example";
    public static String gameSocketAddress = "socket://203.0.113.11:41765";
    public static String chatSocketAddress = "socket://game.site.example:13101";

    public static short screenWidth;
    public static short screenHeight;
    public static boolean loading;
    public static boolean monitorEnabled;
    /**
     * Starts as an empty array rather than null, so length checks and loops work before any ids
     * are stored.
     */
    public static int[] serverIds = new int[0];
    public static long lastLatency;
    public static final int baseRange = 64;


    public static byte buildFlag = 0;

    public static final int[] colorPaletteA = {0x888888, 0xe7e7e7, 0x01de01, 0x70dd, 0xa335ee, 0xffdd00,};
    public static final int[] colorPaletteB = {0xff0000, 0x747474, 0xdeb701, 0xffff97,};
    public static final int[] colorPaletteC = {0xffff, 0xe7e7e7, 0x462e60, 0xde00, 0x777777, 0x362926,};
    public static final int[] colorPaletteD = {0xe7e7e7, 0xd27900, 0xff00ff, 0xccff, 0x6d01e, 0xf7e7e7, 0xff3366, 0xff0000};

    /**
     * Chat channel labels in index order: map, nation, private, team, legion, whole server,
     * announcement.
     */
    public static final String[] chatChannelNames = {"地图", "国家", "私聊", "队伍", "军团", "全服", "公告"};


    public static int tabCount = 3;
    public static int gridColumns = 8;


    /**
     * The first four entries repeat basicProfessionNames in the same order, and the remaining
     * eight are advanced profession names.
     */
    public static final String[] professionNames = {
        "战士",
        "法师",
        "萨满",
        "骑士",
        "狂暴战士",
        "剑师",
        "元素法师",
        "神圣法师",
        "诅咒萨满",
        "通灵萨满",
        "冰锋骑士",
        "守护骑士",
    };

    public static final String[] basicProfessionNames = {
        "战士",
        "法师",
        "萨满",
        "骑士",
    };

    /**
     * Legion titles, from leader at index 0 down to applicant at index 7.
     */
    public static final String[] corpsTitleNames = {
        "团长",
        "副团",
        "元老",
        "队长",
        "分队长",
        "精英",
        "士兵",
        "申请团员"
    };

    /**
     * Legion operation labels; entry 0 is the same text CorpsScreen uses for its disband menu row.
     */
    public static final String[] corpsOperationNames = {
        "解散军团",
        "转让军团",
        "升职降职",
        "升级军团",
        "研究技能",
        "修改公告",
        "开除成员",
        "招收成员"
    };

    /**
     * Column headers for the two member tables. They differ only in the second and third columns:
     * profession and level versus position and contribution.
     */
    public static final String[] memberColumnNames = {"角色名", "职业", "等级", "上线"};
    public static final String[] positionColumnNames = {"角色名", "职位", "贡献", "上线"};

    /**
     * Fourteen rank titles, starting from commoner at index 0.
     */
    public static final String[] rankNames = {
        "平民",
        "斥候",
        "步兵",
        "队长",
        "先锋",
        "石守卫",
        "血卫士",
        "百夫长",
        "勇士",
        "领主",
        "中将",
        "将军",
        "督军",
        "大元帅"
    };

    /**
     * Item quality tiers, from junk at index 0 to epic at index 4.
     */
    public static final String[] itemQualityNames = {
        "垃圾",
        "普通",
        "优秀",
        "精良",
        "史诗",
    };

    public static long lastSyncTime;
    public static long lastPingTime;
    public static long lastPlayTime;
    public static long lastLoginTime;

    /**
     * Twelve mail type labels; 节日 appears at both index 7 and index 11.
     */
    public static final String[] mailTypeNames = {
        "普通", "送信", "团队", "副本", "每日",
        "每周", "季节", "节日", "世界", "史诗",
        "对话", "节日"
    };

    public static final String[] statusEffectNames = {
        "无法移动",
        "无法攻击",
        "无法使用技能",
        "无法控制",
        "无法使用物品",
        "无法转换目标",
        "被致盲",
        "物理免疫",
        "恐惧中",
        "疯狂",
        "魔法免疫",
        "免疫控制技能",
        "生命锁定",
        "法力锁定"
    };

    public static final String[] attributeNames = {
        "力量", "敏捷", "体质", "智力", "精神", "专注"
    };


    /**
     * Skill failure texts indexed by error code. Codes 7, 10 and 11 share the same text, and code
     * 9 reports an action already in progress.
     */
    public static String[] skillErrorMessages = {
        "",
        "该技能尚未学习",
        "被动技能不能使用",
        "技能还没有准备好",
        "目标不正确",
        "不在攻击距离内",
        "沉默状态不能施展技能",
        "未达到技能使用需求",
        "未满足技能消耗",
        "动作正在进行中",
        "未达到技能使用需求",
        "未达到技能使用需求"
    };

    /**
     * Nation labels; the camp bytes 0 to 4 below follow this same order.
     */
    public static final String[] nationNames = {
        "神圣帝国", "自由同盟", "部族联盟", "中立", "未知"
    };
    public static byte campHoly = (byte) 0;
    public static byte campFreeAlliance = (byte) 1;
    public static byte campTribal = (byte) 2;
    public static byte campNeutral = (byte) 3;
    public static byte campUnknown = (byte) 4;
    public static byte campExtra = (byte) 5;

}
