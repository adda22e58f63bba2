/*
 * Builds one set of per-character skill tuning tables when an object is constructed. The
 * constructor reads the current nickname from GameContext and walks an else-if chain of exact-name
 * and substring tests. The first branch that matches fills whichever arrays and scalar limits it
 * names. Arrays a branch does not assign stay null, and byte slots it allocates but does not fill
 * stay 0. On a match, two private passes raise maxThreshold and maxExtra from thresholdValues and
 * extraValues, a success line is printed and the object is stored in the static instance field;
 * otherwise only a failure line is printed.
 */
package unnamed;

public final class SkillAiLoader
{
    /**
     * Only some presets set this, and several leave slots at 0. For example, the Player25 branch
     * allocates four entries and fills only indexes 1 to 3, so index 0 reads 0.
     */
    public byte slotOneLevels[];
    /**
     * Branches always assign this together with secondaryCounts, but the two lengths can differ:
     * the Player03/Player04 branch makes six primary and five secondary entries, and the Player34
     * branch makes four and two.
     */
    public byte primaryCounts[];
    public byte secondaryCounts[];
    /**
     * Some presets set this without setting skillNames (Player03, Player06, Player22, Player37,
     * Player39, Player41, Player47), so the two arrays cannot be assumed to have matching lengths.
     */
    public byte durations[];
    public String skillNames[];
    /**
     * Each branch that sets powerValues also sets buffNames with the same length, and branches
     * that null one null the other. Index i of the two arrays can therefore be read as a pair
     * without a length check against each other.
     */
    public byte powerValues[];
    public String buffNames[];
    /**
     * Not every preset sets this: the Player07/Player08 branch leaves it null, while the Player48
     * branch allocates one entry and leaves it at 0.
     */
    public byte chanceValues[];
    /**
     * After a successful load, computeMaxThreshold scans this array. Its largest entry replaces
     * maxThreshold only when it is strictly greater than the value already there.
     */
    public byte thresholdValues[];
    /**
     * Each branch allocates this array: one entry in most presets, two in the Player49 preset. It
     * is null only when no preset matched.
     */
    public byte cooldownValues[];
    /**
     * Only the Player49 branch fills this array. Everywhere else it stays null, and
     * computeMaxExtra returns without touching maxExtra.
     */
    public byte extraValues[];
    int baseLimit;
    /**
     * The final value is the larger of the preset's own setting (or the default 50) and the
     * largest thresholdValues entry.
     */
    int maxThreshold;
    /**
     * The final value is the larger of the preset's own setting (or the default 10) and the
     * largest extraValues entry. Only the Player49 preset has entries that can raise it.
     */
    int maxExtra;
    /**
     * No branch assigns this, so it is 1000 for every preset.
     */
    int capacity;
    boolean useDefaults;
    boolean isRanged;
    /**
     * Presets set 1 or 2. Branches that skip it (Player07/Player08, Player19, Player24, Player25,
     * Player39) leave the int default 0, so readers should expect three possible values.
     */
    public int loadMode;
    /**
     * Each branch that sets altLevels also sets altNames with the same length. In the Player15
     * branch altLevels[0] is left 0 beside a filled name.
     */
    byte altLevels[];
    String altNames[];
    /**
     * Only the Player05/Group01 branch fills the three tier arrays; every other preset leaves all
     * three null.
     */
    byte tierValues[];
    /**
     * In that branch this array has three slots but only two are filled, so tierNames[2] is null
     * while tierValues[2] and tierScores[2] hold numbers.
     */
    String tierNames[];
    byte tierScores[];
    /**
     * Assigned only at the end of a successful constructor run, so it refers to the most recently
     * built object whose nickname matched. A failed construction leaves it as it was before.
     */
    static SkillAiLoader instance;

    /**
     * All loading happens here, and a new object is needed to pick up a different nickname. The
     * chain is ordered and exclusive: once one test matches, no later branch runs, so moving a
     * branch can change which preset a substring-matched name receives.
     */
    public SkillAiLoader()
    {
        // Defaults come first, so each branch states only what differs. A branch that sets none of
        // these fields keeps 50, 50, 10, 1000, true and false.
        baseLimit = 50;
        maxThreshold = 50;
        maxExtra = 10;
        capacity = 1000;
        useDefaults = true;
        isRanged = false;
        // Every branch sets this to true. It stays false only when the nickname matches none of
        // them, and it then decides between the finishing passes and the failure message.
        boolean success = false;
        // All branch tests compare against this one read of the nickname. equals is
        // case-sensitive, so a name differing only in letter case matches no exact-name branch.
        GameContext ctx = GameContext.getInstance();
        String name = ctx.nickname;
        // Skill AI presets are chosen by the current character's name
        if(name.equals("Player01"))
        {
            // With thresholds 50, 30 and 15 against the default maxThreshold of 50, no entry is
            // strictly greater, so computeMaxThreshold leaves the limit at 50.
            durations = new byte[1];
            durations[0] = 7;
            skillNames = new String[1];
            skillNames[0] = "\u56DE\u6625";
            chanceValues = new byte[3];
            chanceValues[0] = 14;
            chanceValues[1] = 11;
            chanceValues[2] = 12;
            thresholdValues = new byte[3];
            thresholdValues[0] = 50;
            thresholdValues[1] = 30;
            thresholdValues[2] = 15;
            cooldownValues = new byte[1];
            cooldownValues[0] = 15;
            // Raises baseLimit from the default 50, which no later step overrides.
            baseLimit = 95;
            buffNames = new String[2];
            buffNames[0] = "\u80FD\u91CF\u6CE8\u5165";
            buffNames[1] = "\u5148\u7956\u575A\u97E7";
            powerValues = new byte[2];
            powerValues[0] = 9;
            powerValues[1] = 8;
            altLevels = new byte[1];
            altLevels[0] = 7;
            altNames = new String[1];
            altNames[0] = "\u56DE\u6625";
            loadMode = 1;
            success = true;
        } else
        if(name.equals("Player02"))
        {
            // Index 1 of secondaryCounts is never assigned, so this preset reads 2, 0, 3 there
            // against 2, 1, 3 in primaryCounts.
            primaryCounts = new byte[3];
            primaryCounts[0] = 2;
            primaryCounts[1] = 1;
            primaryCounts[2] = 3;
            secondaryCounts = new byte[3];
            secondaryCounts[0] = 2;
            secondaryCounts[2] = 3;
            // A new object already has these fields null, so this assignment and the other null
            // assignments in the branch leave them as they were.
            durations = null;
            chanceValues = new byte[3];
            chanceValues[0] = 5;
            chanceValues[1] = 6;
            chanceValues[2] = 14;
            thresholdValues = new byte[3];
            thresholdValues[0] = 60;
            thresholdValues[1] = 40;
            thresholdValues[2] = 20;
            cooldownValues = new byte[1];
            cooldownValues[0] = 4;
            buffNames = null;
            powerValues = null;
            maxExtra = 15;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player03") || name.equals("Player04"))
        {
            // Either exact name selects this preset. Index 1 is left 0 in both count arrays, and
            // the two arrays end with 7 at indexes 5 and 4 respectively.
            primaryCounts = new byte[6];
            primaryCounts[0] = 4;
            primaryCounts[2] = 1;
            primaryCounts[3] = 2;
            primaryCounts[4] = 3;
            primaryCounts[5] = 7;
            secondaryCounts = new byte[5];
            secondaryCounts[0] = 4;
            secondaryCounts[2] = 1;
            secondaryCounts[3] = 2;
            secondaryCounts[4] = 7;
            durations = new byte[1];
            durations[0] = 6;
            baseLimit = 40;
            chanceValues = new byte[3];
            chanceValues[0] = 13;
            chanceValues[1] = 15;
            chanceValues[2] = 11;
            thresholdValues = new byte[3];
            // The first threshold, 80, is larger than the default 50, so computeMaxThreshold sets
            // maxThreshold to 80 for this preset.
            thresholdValues[0] = 80;
            thresholdValues[1] = 50;
            thresholdValues[2] = 20;
            cooldownValues = new byte[1];
            cooldownValues[0] = 12;
            maxExtra = 40;
            powerValues = new byte[1];
            powerValues[0] = 5;
            buffNames = new String[1];
            buffNames[0] = "\u75BE\u98CE\u4E4B\u901F";
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player05") || name.indexOf("Group01") != -1)
        {
            // indexOf makes this a substring test: any nickname containing Group01 lands here
            // unless an earlier exact-name branch matched. Because this test comes before the
            // Group02 to Group05 tests, a name containing both Group01 and Group04 gets this
            // preset. slotOneLevels[2] is left 0.
            slotOneLevels = new byte[3];
            slotOneLevels[0] = 1;
            slotOneLevels[1] = 2;
            durations = new byte[2];
            durations[0] = 5;
            durations[1] = 6;
            skillNames = new String[2];
            skillNames[0] = "\u77AC\u6D01\u672F";
            skillNames[1] = "\u5149\u4E4B\u795D\u798F";
            baseLimit = 75;
            chanceValues = new byte[1];
            chanceValues[0] = 6;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            powerValues = new byte[2];
            powerValues[0] = 4;
            powerValues[1] = 3;
            buffNames = new String[2];
            buffNames[0] = "\u5149\u4E4B\u62A4\u76FE";
            buffNames[1] = "\u5723\u4F51\u672F";
            // Together with the tier arrays below, this branch is the only one that sets every
            // table except the count arrays, thresholdValues and extraValues.
            useDefaults = false;
            maxExtra = 40;
            altLevels = new byte[2];
            altLevels[0] = 4;
            altLevels[1] = 3;
            altNames = new String[2];
            altNames[0] = "\u5149\u4E4B\u62A4\u76FE";
            altNames[1] = "\u5723\u4F51\u672F";
            // Three tier values and three scores are paired with only two tier names, so readers
            // indexing by tierValues.length meet a null name at index 2.
            tierValues = new byte[3];
            tierValues[0] = 11;
            tierValues[1] = 12;
            tierValues[2] = 8;
            tierNames = new String[3];
            tierNames[0] = "\u77AC\u6D01\u672F";
            tierNames[1] = "\u5149\u4E4B\u795D\u798F";
            tierScores = new byte[3];
            tierScores[0] = 80;
            tierScores[1] = 40;
            tierScores[2] = 30;
            loadMode = 1;
            success = true;
        } else
        if(name.equals("Player06"))
        {
            // No thresholdValues here, so maxThreshold keeps its default 50 and maxExtra ends at
            // the 20 set below.
            slotOneLevels = new byte[1];
            slotOneLevels[0] = 5;
            durations = new byte[1];
            durations[0] = 4;
            chanceValues = new byte[1];
            chanceValues[0] = 6;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            powerValues = new byte[1];
            powerValues[0] = 3;
            buffNames = new String[1];
            buffNames[0] = "\u5149\u4E4B\u62A4\u76FE";
            useDefaults = false;
            baseLimit = 50;
            maxExtra = 20;
            altLevels = new byte[1];
            altLevels[0] = 3;
            altNames = new String[1];
            altNames[0] = "\u5149\u4E4B\u62A4\u76FE";
            loadMode = 1;
            success = true;
        } else
        if(name.equals("Player07") || name.equals("Player08"))
        {
            // This branch sets no loadMode, chanceValues or thresholdValues, so loadMode stays 0,
            // chanceValues stays null and maxThreshold stays at 50.
            slotOneLevels = new byte[1];
            slotOneLevels[0] = 14;
            durations = new byte[1];
            durations[0] = 12;
            skillNames = new String[1];
            skillNames[0] = "\u77AC\u6D01\u672F";
            cooldownValues = new byte[1];
            cooldownValues[0] = 13;
            powerValues = new byte[1];
            powerValues[0] = 15;
            buffNames = new String[1];
            buffNames[0] = "\u5149\u4E4B\u62A4\u76FE";
            useDefaults = false;
            baseLimit = 50;
            maxExtra = 60;
            success = true;
        } else
        if(name.equals("Player09") || name.equals("Player10") || name.equals("Player11"))
        {
            // Any of the three exact names selects these values. The Player27 to Player33 branch
            // uses the same tables and adds isRanged.
            primaryCounts = new byte[3];
            primaryCounts[0] = 5;
            primaryCounts[1] = 2;
            primaryCounts[2] = 1;
            secondaryCounts = new byte[3];
            secondaryCounts[0] = 5;
            secondaryCounts[1] = 3;
            secondaryCounts[2] = 1;
            chanceValues = new byte[1];
            chanceValues[0] = 6;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            baseLimit = 40;
            maxExtra = 10;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player12") || name.equals("Player13"))
        {
            // Thresholds 60 and 30 make computeMaxThreshold raise maxThreshold from 50 to 60.
            slotOneLevels = new byte[2];
            slotOneLevels[0] = 1;
            slotOneLevels[1] = 4;
            durations = new byte[1];
            durations[0] = 2;
            skillNames = new String[1];
            skillNames[0] = "\u56DE\u6625";
            baseLimit = 80;
            chanceValues = new byte[2];
            chanceValues[0] = 13;
            chanceValues[1] = 14;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            thresholdValues = new byte[2];
            thresholdValues[0] = 60;
            thresholdValues[1] = 30;
            maxExtra = 40;
            buffNames = new String[4];
            buffNames[0] = "\u80FD\u91CF\u6CE8\u5165";
            buffNames[1] = "\u5148\u7956\u575A\u97E7";
            buffNames[2] = "\u5148\u7956\u52C7\u731B";
            buffNames[3] = "\u6218\u795E\u4E4B\u7075";
            powerValues = new byte[4];
            powerValues[0] = 8;
            powerValues[1] = 9;
            powerValues[2] = 10;
            powerValues[3] = 11;
            altLevels = new byte[1];
            altLevels[0] = 2;
            altNames = new String[1];
            altNames[0] = "\u56DE\u6625";
            useDefaults = false;
            loadMode = 1;
            success = true;
        } else
        if(name.equals("Player14"))
        {
            // Index 0 of slotOneLevels is left 0, so the array reads 0, 1.
            slotOneLevels = new byte[2];
            slotOneLevels[1] = 1;
            durations = null;
            chanceValues = new byte[1];
            chanceValues[0] = 14;
            cooldownValues = new byte[1];
            cooldownValues[0] = 15;
            buffNames = null;
            powerValues = null;
            maxExtra = 15;
            isRanged = true;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player15"))
        {
            // powerValues and altLevels are each allocated with one slot that is never filled, so
            // each holds 0 beside its filled name.
            chanceValues = new byte[1];
            chanceValues[0] = 14;
            cooldownValues = new byte[1];
            cooldownValues[0] = 15;
            powerValues = new byte[1];
            buffNames = new String[1];
            buffNames[0] = "\u5149\u4E4B\u62A4\u76FE";
            useDefaults = false;
            baseLimit = 50;
            maxExtra = 20;
            altLevels = new byte[1];
            altNames = new String[1];
            altNames[0] = "\u5149\u4E4B\u62A4\u76FE";
            loadMode = 1;
            success = true;
        } else
        if(name.equals("Player16") || name.equals("Player17"))
        {
            // Index 0 of both count arrays is left 0. Thresholds 50, 30 and 10 leave maxThreshold
            // at 50, because 50 is not strictly greater than 50.
            primaryCounts = new byte[6];
            primaryCounts[1] = 1;
            primaryCounts[2] = 2;
            primaryCounts[3] = 5;
            primaryCounts[4] = 3;
            primaryCounts[5] = 4;
            secondaryCounts = new byte[5];
            secondaryCounts[1] = 1;
            secondaryCounts[2] = 2;
            secondaryCounts[3] = 3;
            secondaryCounts[4] = 4;
            durations = null;
            chanceValues = new byte[3];
            chanceValues[0] = 13;
            chanceValues[1] = 7;
            chanceValues[2] = 14;
            thresholdValues = new byte[3];
            thresholdValues[0] = 50;
            thresholdValues[1] = 30;
            thresholdValues[2] = 10;
            cooldownValues = new byte[1];
            cooldownValues[0] = 12;
            buffNames = null;
            powerValues = null;
            maxExtra = 15;
            isRanged = true;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player18"))
        {
            // The lowest thresholdValues entry is 20, and the first, 60, lifts maxThreshold from
            // 50 to 60.
            primaryCounts = new byte[4];
            primaryCounts[0] = 8;
            primaryCounts[1] = 2;
            primaryCounts[2] = 1;
            secondaryCounts = new byte[4];
            secondaryCounts[0] = 8;
            secondaryCounts[1] = 3;
            secondaryCounts[2] = 1;
            chanceValues = new byte[2];
            chanceValues[0] = 6;
            chanceValues[1] = 4;
            thresholdValues = new byte[3];
            thresholdValues[0] = 60;
            thresholdValues[1] = 40;
            thresholdValues[2] = 20;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            buffNames = null;
            powerValues = null;
            maxExtra = 15;
            isRanged = true;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player19"))
        {
            // slotOneLevels gets a single slot left at 0. isRanged = false below only restates the
            // default.
            slotOneLevels = new byte[1];
            buffNames = new String[1];
            buffNames[0] = "\u80FD\u91CF\u6CE8\u5165";
            powerValues = new byte[1];
            powerValues[0] = 14;
            durations = new byte[1];
            durations[0] = 2;
            skillNames = new String[1];
            skillNames[0] = "\u56DE\u6625";
            chanceValues = new byte[1];
            chanceValues[0] = 11;
            cooldownValues = new byte[1];
            cooldownValues[0] = 12;
            isRanged = false;
            useDefaults = false;
            baseLimit = 40;
            // Lowers the limit below the default. thresholdValues stays null, so
            // computeMaxThreshold returns early and 10 is final.
            maxThreshold = 10;
            maxExtra = 20;
            success = true;
        } else
        if(name.equals("Player20"))
        {
            // Index 2 of both count arrays is left 0.
            primaryCounts = new byte[3];
            primaryCounts[0] = 3;
            primaryCounts[1] = 1;
            secondaryCounts = new byte[3];
            secondaryCounts[0] = 3;
            secondaryCounts[1] = 2;
            durations = null;
            chanceValues = new byte[1];
            chanceValues[0] = 14;
            cooldownValues = new byte[1];
            cooldownValues[0] = 15;
            buffNames = null;
            powerValues = null;
            maxExtra = 15;
            isRanged = true;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player21"))
        {
            // powerValues[0] is left 0 beside the first filled buff name. Thresholds 60, 40 and 20
            // lift maxThreshold to 60.
            durations = new byte[1];
            durations[0] = 2;
            skillNames = new String[1];
            skillNames[0] = "\u56DE\u6625";
            chanceValues = new byte[3];
            chanceValues[0] = 4;
            chanceValues[1] = 7;
            chanceValues[2] = 15;
            thresholdValues = new byte[3];
            thresholdValues[0] = 60;
            thresholdValues[1] = 40;
            thresholdValues[2] = 20;
            cooldownValues = new byte[1];
            cooldownValues[0] = 5;
            baseLimit = 90;
            buffNames = new String[4];
            buffNames[0] = "\u80FD\u91CF\u6CE8\u5165";
            buffNames[1] = "\u5148\u7956\u575A\u97E7";
            buffNames[2] = "\u5148\u7956\u52C7\u731B";
            buffNames[3] = "\u6218\u795E\u4E4B\u7075";
            powerValues = new byte[4];
            powerValues[1] = 1;
            powerValues[2] = 3;
            powerValues[3] = 6;
            altLevels = new byte[1];
            altLevels[0] = 2;
            altNames = new String[1];
            altNames[0] = "\u56DE\u6625";
            loadMode = 1;
            success = true;
        } else
        if(name.equals("Player22"))
        {
            // durations has two slots with index 1 left 0, and no skillNames are set. altNames[0]
            // holds a different literal from buffNames[0].
            durations = new byte[2];
            durations[0] = 2;
            baseLimit = 60;
            maxExtra = 20;
            // No thresholdValues are set, so this 40 is final rather than a floor.
            maxThreshold = 40;
            chanceValues = new byte[1];
            chanceValues[0] = 6;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            buffNames = new String[1];
            buffNames[0] = "\u5149\u4E4B\u62A4\u76FE";
            powerValues = new byte[1];
            powerValues[0] = 1;
            altLevels = new byte[1];
            altLevels[0] = 5;
            altNames = new String[1];
            altNames[0] = "\u5149\u4E4B\u795D\u798F";
            loadMode = 1;
            success = true;
        } else
        if(name.equals("Player23"))
        {
            // primaryCounts[3] is left 0. Thresholds 70 and 35 lift maxThreshold from 50 to 70.
            primaryCounts = new byte[5];
            primaryCounts[0] = 4;
            primaryCounts[1] = 1;
            primaryCounts[2] = 2;
            primaryCounts[4] = 3;
            secondaryCounts = new byte[4];
            secondaryCounts[0] = 4;
            secondaryCounts[1] = 1;
            secondaryCounts[2] = 2;
            maxExtra = 20;
            chanceValues = new byte[2];
            chanceValues[0] = 15;
            chanceValues[1] = 14;
            thresholdValues = new byte[2];
            thresholdValues[0] = 70;
            thresholdValues[1] = 35;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player24"))
        {
            // No loadMode is set here, so it stays 0.
            slotOneLevels = new byte[1];
            slotOneLevels[0] = 1;
            durations = new byte[1];
            durations[0] = 2;
            skillNames = new String[1];
            skillNames[0] = "\u56DE\u6625";
            baseLimit = 60;
            chanceValues = new byte[1];
            chanceValues[0] = 6;
            thresholdValues = new byte[1];
            thresholdValues[0] = 20;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            buffNames = new String[2];
            buffNames[0] = "\u80FD\u91CF\u6CE8\u5165";
            buffNames[1] = "\u5148\u7956\u575A\u97E7";
            powerValues = new byte[2];
            powerValues[0] = 3;
            powerValues[1] = 4;
            success = true;
        } else
        if(name.equals("Player25"))
        {
            // Only slotOneLevels, one chance entry, one threshold and one cooldown are set. The
            // threshold of 50 equals the default, so maxThreshold stays 50, and loadMode stays 0.
            slotOneLevels = new byte[4];
            slotOneLevels[1] = 1;
            slotOneLevels[2] = 2;
            slotOneLevels[3] = 3;
            chanceValues = new byte[1];
            chanceValues[0] = 4;
            thresholdValues = new byte[1];
            thresholdValues[0] = 50;
            cooldownValues = new byte[1];
            cooldownValues[0] = 5;
            success = true;
        } else
        if(name.equals("Player26"))
        {
            // Sets exactly the same values as the Player02 branch, so the two names behave alike.
            primaryCounts = new byte[3];
            primaryCounts[0] = 2;
            primaryCounts[1] = 1;
            primaryCounts[2] = 3;
            secondaryCounts = new byte[3];
            secondaryCounts[0] = 2;
            secondaryCounts[2] = 3;
            durations = null;
            chanceValues = new byte[3];
            chanceValues[0] = 5;
            chanceValues[1] = 6;
            chanceValues[2] = 14;
            thresholdValues = new byte[3];
            thresholdValues[0] = 60;
            thresholdValues[1] = 40;
            thresholdValues[2] = 20;
            cooldownValues = new byte[1];
            cooldownValues[0] = 4;
            buffNames = null;
            powerValues = null;
            maxExtra = 15;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player27") || name.equals("Player28") || name.equals("Player29") || name.equals("Player30") || name.equals("Player31") || name.equals("Player32") || name.equals("Player33"))
        {
            // Same tables and limits as the Player09 to Player11 branch, with isRanged set to
            // true.
            primaryCounts = new byte[3];
            primaryCounts[0] = 5;
            primaryCounts[1] = 2;
            primaryCounts[2] = 1;
            secondaryCounts = new byte[3];
            secondaryCounts[0] = 5;
            secondaryCounts[1] = 3;
            secondaryCounts[2] = 1;
            chanceValues = new byte[1];
            chanceValues[0] = 6;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            isRanged = true;
            baseLimit = 40;
            maxExtra = 10;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player34") || name.indexOf("Group02") != -1 || name.indexOf("Group03") != -1)
        {
            // The Group02 and Group03 substring tests run only after every earlier branch has
            // failed. loadMode is assigned mid-branch; the order of assignments inside a branch
            // does not matter because nothing is read until the chain ends. primaryCounts[2] is
            // left 0.
            primaryCounts = new byte[4];
            primaryCounts[0] = 1;
            primaryCounts[1] = 5;
            primaryCounts[3] = 3;
            secondaryCounts = new byte[2];
            secondaryCounts[0] = 1;
            secondaryCounts[1] = 3;
            durations = new byte[1];
            durations[0] = 4;
            skillNames = new String[1];
            skillNames[0] = "\u56DE\u6625";
            chanceValues = new byte[2];
            chanceValues[0] = 12;
            chanceValues[1] = 6;
            thresholdValues = new byte[2];
            thresholdValues[0] = 60;
            thresholdValues[1] = 30;
            cooldownValues = new byte[1];
            cooldownValues[0] = 13;
            baseLimit = 70;
            maxExtra = 10;
            loadMode = 1;
            altLevels = new byte[1];
            altLevels[0] = 4;
            altNames = new String[1];
            altNames[0] = "\u56DE\u6625";
            powerValues = new byte[4];
            powerValues[0] = 4;
            powerValues[1] = 8;
            powerValues[2] = 9;
            powerValues[3] = 10;
            buffNames = new String[4];
            buffNames[0] = "\u56DE\u6625";
            buffNames[1] = "\u80FD\u91CF\u6CE8\u5165";
            buffNames[2] = "\u5148\u7956\u575A\u97E7";
            buffNames[3] = "\u5148\u7956\u52C7\u731B";
            success = true;
        } else
        if(name.equals("Player35"))
        {
            // The count arrays match the Player18 branch. Here the first threshold, 80, lifts
            // maxThreshold to 80, and isRanged keeps its default false.
            primaryCounts = new byte[4];
            primaryCounts[0] = 8;
            primaryCounts[1] = 2;
            primaryCounts[2] = 1;
            secondaryCounts = new byte[4];
            secondaryCounts[0] = 8;
            secondaryCounts[1] = 3;
            secondaryCounts[2] = 1;
            chanceValues = new byte[3];
            chanceValues[0] = 6;
            chanceValues[1] = 4;
            chanceValues[2] = 5;
            thresholdValues = new byte[3];
            thresholdValues[0] = 80;
            thresholdValues[1] = 50;
            thresholdValues[2] = 20;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            buffNames = null;
            powerValues = null;
            maxExtra = 15;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player36"))
        {
            // slotOneLevels gets one slot left at 0, and there are no thresholds, so maxThreshold
            // stays 50.
            slotOneLevels = new byte[1];
            chanceValues = new byte[1];
            chanceValues[0] = 6;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            isRanged = true;
            baseLimit = 40;
            maxExtra = 10;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player37"))
        {
            // Both count arrays end with 11, the largest count in any preset. Thresholds 80, 50
            // and 30 lift maxThreshold to 80.
            primaryCounts = new byte[6];
            primaryCounts[0] = 4;
            primaryCounts[2] = 1;
            primaryCounts[3] = 2;
            primaryCounts[4] = 3;
            primaryCounts[5] = 11;
            secondaryCounts = new byte[5];
            secondaryCounts[0] = 4;
            secondaryCounts[2] = 1;
            secondaryCounts[3] = 2;
            secondaryCounts[4] = 11;
            durations = new byte[1];
            durations[0] = 13;
            baseLimit = 20;
            chanceValues = new byte[3];
            chanceValues[0] = 6;
            chanceValues[1] = 14;
            chanceValues[2] = 15;
            thresholdValues = new byte[3];
            thresholdValues[0] = 80;
            thresholdValues[1] = 50;
            thresholdValues[2] = 30;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            maxExtra = 40;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player38"))
        {
            // slotOneLevels[0] is left 0. Thresholds 70 and 40 lift maxThreshold to 70.
            slotOneLevels = new byte[4];
            slotOneLevels[1] = 1;
            slotOneLevels[2] = 2;
            slotOneLevels[3] = 3;
            durations = null;
            chanceValues = new byte[2];
            chanceValues[0] = 5;
            chanceValues[1] = 6;
            thresholdValues = new byte[2];
            thresholdValues[0] = 70;
            thresholdValues[1] = 40;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            buffNames = null;
            powerValues = null;
            maxExtra = 15;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player39"))
        {
            // No loadMode is set, so it stays 0. powerValues[0] is left 0 beside its filled buff
            // name. The single threshold of 50 leaves maxThreshold at 50.
            slotOneLevels = new byte[2];
            slotOneLevels[0] = 4;
            slotOneLevels[1] = 1;
            durations = new byte[1];
            durations[0] = 13;
            baseLimit = 20;
            powerValues = new byte[4];
            powerValues[1] = 2;
            powerValues[2] = 15;
            powerValues[3] = 14;
            buffNames = new String[4];
            buffNames[0] = "\u80FD\u91CF\u6CE8\u5165";
            buffNames[1] = "\u56DE\u6625";
            buffNames[2] = "\u5148\u7956\u575A\u97E7";
            buffNames[3] = "\u5148\u7956\u52C7\u731B";
            chanceValues = new byte[1];
            chanceValues[0] = 3;
            thresholdValues = new byte[1];
            thresholdValues[0] = 50;
            cooldownValues = new byte[1];
            cooldownValues[0] = 11;
            maxExtra = 5;
            success = true;
        } else
        if(name.equals("Player40"))
        {
            // slotOneLevels has six slots with index 5 left 0. The threshold of 35 is below 50, so
            // maxThreshold stays 50.
            slotOneLevels = new byte[6];
            slotOneLevels[0] = 6;
            slotOneLevels[1] = 4;
            slotOneLevels[2] = 7;
            slotOneLevels[3] = 3;
            slotOneLevels[4] = 1;
            powerValues = new byte[1];
            powerValues[0] = 12;
            buffNames = new String[1];
            buffNames[0] = "\u75BE\u98CE\u4E4B\u901F";
            chanceValues = new byte[1];
            chanceValues[0] = 10;
            thresholdValues = new byte[1];
            thresholdValues[0] = 35;
            cooldownValues = new byte[1];
            cooldownValues[0] = 11;
            maxExtra = 20;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player41"))
        {
            // The threshold of 35 is below the default, so maxThreshold stays 50 while maxExtra
            // ends at 20.
            slotOneLevels = new byte[3];
            slotOneLevels[0] = 6;
            slotOneLevels[1] = 2;
            slotOneLevels[2] = 4;
            powerValues = new byte[4];
            powerValues[0] = 8;
            powerValues[1] = 9;
            powerValues[2] = 10;
            powerValues[3] = 1;
            buffNames = new String[4];
            buffNames[0] = "\u80FD\u91CF\u6CE8\u5165";
            buffNames[1] = "\u5148\u7956\u575A\u97E7";
            buffNames[2] = "\u5148\u7956\u52C7\u731B";
            buffNames[3] = "\u56DE\u6625";
            durations = new byte[1];
            durations[0] = 5;
            baseLimit = 40;
            chanceValues = new byte[1];
            chanceValues[0] = 14;
            thresholdValues = new byte[1];
            thresholdValues[0] = 35;
            cooldownValues = new byte[1];
            cooldownValues[0] = 15;
            maxExtra = 20;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player42"))
        {
            // buffNames and powerValues are not assigned here, so both stay null, as in the
            // explicitly nulled branches.
            primaryCounts = new byte[3];
            primaryCounts[0] = 4;
            primaryCounts[1] = 2;
            primaryCounts[2] = 1;
            secondaryCounts = new byte[3];
            secondaryCounts[0] = 4;
            secondaryCounts[1] = 3;
            secondaryCounts[2] = 1;
            durations = null;
            chanceValues = new byte[3];
            chanceValues[0] = 5;
            chanceValues[1] = 14;
            chanceValues[2] = 15;
            thresholdValues = new byte[3];
            thresholdValues[0] = 80;
            thresholdValues[1] = 50;
            thresholdValues[2] = 20;
            cooldownValues = new byte[1];
            cooldownValues[0] = 6;
            maxExtra = 15;
            isRanged = true;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player43"))
        {
            // slotOneLevels[0] is left 0. The threshold of 10 is below 50, so maxThreshold stays
            // 50.
            slotOneLevels = new byte[4];
            slotOneLevels[1] = 1;
            slotOneLevels[2] = 2;
            slotOneLevels[3] = 4;
            powerValues = new byte[2];
            powerValues[0] = 14;
            powerValues[1] = 15;
            buffNames = new String[2];
            buffNames[0] = "\u72C2\u66B4";
            buffNames[1] = "\u6012\u543C";
            chanceValues = new byte[1];
            chanceValues[0] = 8;
            thresholdValues = new byte[1];
            thresholdValues[0] = 10;
            cooldownValues = new byte[1];
            cooldownValues[0] = 10;
            maxExtra = 10;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player44"))
        {
            // powerValues[0] is left 0 beside its filled buff name.
            slotOneLevels = new byte[4];
            slotOneLevels[0] = 5;
            slotOneLevels[1] = 4;
            slotOneLevels[2] = 6;
            slotOneLevels[3] = 7;
            powerValues = new byte[2];
            powerValues[1] = 1;
            buffNames = new String[2];
            buffNames[0] = "\u72C2\u66B4";
            buffNames[1] = "\u6012\u543C";
            chanceValues = new byte[1];
            chanceValues[0] = 2;
            thresholdValues = new byte[1];
            thresholdValues[0] = 10;
            cooldownValues = new byte[1];
            cooldownValues[0] = 3;
            maxExtra = 10;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player45"))
        {
            // Thresholds 60 and 35 lift maxThreshold from 50 to 60.
            slotOneLevels = new byte[3];
            slotOneLevels[0] = 3;
            slotOneLevels[1] = 4;
            slotOneLevels[2] = 1;
            powerValues = new byte[4];
            powerValues[0] = 7;
            powerValues[1] = 8;
            powerValues[2] = 9;
            powerValues[3] = 2;
            buffNames = new String[4];
            buffNames[0] = "\u80FD\u91CF\u6CE8\u5165";
            buffNames[1] = "\u5148\u7956\u575A\u97E7";
            buffNames[2] = "\u5148\u7956\u52C7\u731B";
            buffNames[3] = "\u56DE\u6625";
            chanceValues = new byte[2];
            chanceValues[0] = 10;
            chanceValues[1] = 11;
            thresholdValues = new byte[2];
            thresholdValues[0] = 60;
            thresholdValues[1] = 35;
            cooldownValues = new byte[1];
            cooldownValues[0] = 12;
            maxExtra = 20;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player46"))
        {
            // slotOneLevels[0] is left 0. The threshold of 50 equals the default, so maxThreshold
            // stays 50.
            slotOneLevels = new byte[2];
            slotOneLevels[1] = 1;
            powerValues = new byte[4];
            powerValues[0] = 4;
            powerValues[1] = 13;
            powerValues[2] = 14;
            powerValues[3] = 15;
            buffNames = new String[4];
            buffNames[0] = "\u56DE\u6625";
            buffNames[1] = "\u80FD\u91CF\u6CE8\u5165";
            buffNames[2] = "\u5148\u7956\u575A\u97E7";
            buffNames[3] = "\u5148\u7956\u52C7\u731B";
            chanceValues = new byte[1];
            chanceValues[0] = 8;
            thresholdValues = new byte[1];
            thresholdValues[0] = 50;
            cooldownValues = new byte[1];
            cooldownValues[0] = 2;
            maxExtra = 20;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player47"))
        {
            // powerValues[1] is left 0 beside its filled buff name.
            slotOneLevels = new byte[3];
            slotOneLevels[0] = 2;
            slotOneLevels[1] = 3;
            slotOneLevels[2] = 4;
            powerValues = new byte[4];
            powerValues[0] = 1;
            powerValues[2] = 8;
            powerValues[3] = 11;
            buffNames = new String[4];
            buffNames[0] = "\u56DE\u6625";
            buffNames[1] = "\u80FD\u91CF\u6CE8\u5165";
            buffNames[2] = "\u5148\u7956\u575A\u97E7";
            buffNames[3] = "\u5148\u7956\u52C7\u731B";
            durations = new byte[1];
            durations[0] = 13;
            baseLimit = 20;
            chanceValues = new byte[1];
            chanceValues[0] = 5;
            // thresholdValues stays null in this branch, so computeMaxThreshold returns early and
            // maxThreshold ends at 1.
            maxThreshold = 1;
            cooldownValues = new byte[1];
            cooldownValues[0] = 5;
            maxExtra = 20;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player48"))
        {
            // chanceValues gets a single slot left at 0. Both count arrays end with 13.
            primaryCounts = new byte[3];
            primaryCounts[0] = 2;
            primaryCounts[1] = 3;
            primaryCounts[2] = 13;
            secondaryCounts = new byte[3];
            secondaryCounts[0] = 2;
            secondaryCounts[1] = 4;
            secondaryCounts[2] = 13;
            chanceValues = new byte[1];
            thresholdValues = new byte[1];
            thresholdValues[0] = 50;
            cooldownValues = new byte[1];
            cooldownValues[0] = 1;
            buffNames = null;
            powerValues = null;
            maxExtra = 15;
            loadMode = 2;
            success = true;
        } else
        if(name.equals("Player49"))
        {
            // This is the only preset with extraValues and with two cooldownValues entries. Traced
            // through the passes, maxThreshold goes from 50 to 70 and maxExtra from 10 to 40.
            loadMode = 2;
            chanceValues = new byte[2];
            chanceValues[0] = 10;
            chanceValues[1] = 8;
            thresholdValues = new byte[2];
            thresholdValues[0] = 70;
            thresholdValues[1] = 45;
            cooldownValues = new byte[2];
            cooldownValues[0] = 11;
            cooldownValues[1] = 9;
            extraValues = new byte[2];
            extraValues[0] = 40;
            extraValues[1] = 10;
            success = true;
        } else
        if(name.indexOf("Group04") != -1)
        {
            // This test is reached only if no earlier test matched, so a name containing both
            // Group04 and Group01 uses the Group01 preset. Thresholds 75 and 50 lift maxThreshold
            // to 75.
            primaryCounts = new byte[3];
            primaryCounts[0] = 4;
            primaryCounts[1] = 2;
            primaryCounts[2] = 1;
            secondaryCounts = new byte[3];
            secondaryCounts[0] = 4;
            secondaryCounts[1] = 3;
            secondaryCounts[2] = 1;
            chanceValues = new byte[2];
            chanceValues[0] = 6;
            chanceValues[1] = 5;
            thresholdValues = new byte[2];
            thresholdValues[0] = 75;
            thresholdValues[1] = 50;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            maxExtra = 20;
            loadMode = 2;
            success = true;
        } else
        if(name.indexOf("Group05") != -1)
        {
            // This is the last test in the chain; a name that fails it leaves success false. The
            // threshold of 10 is below 50, so maxThreshold stays 50.
            slotOneLevels = new byte[1];
            slotOneLevels[0] = 1;
            chanceValues = new byte[1];
            chanceValues[0] = 6;
            thresholdValues = new byte[1];
            thresholdValues[0] = 10;
            cooldownValues = new byte[1];
            cooldownValues[0] = 7;
            maxExtra = 20;
            loadMode = 2;
            success = true;
        }
        if(success)
        {
            // These passes run after the branch so that a preset's own maxThreshold or maxExtra
            // acts as a floor that only a larger array entry can raise. The two passes touch
            // separate fields, so their order does not matter.
            computeMaxThreshold();
            computeMaxExtra();
            // Prints the nickname, read again from GameContext rather than from name, followed by
            // a fixed success text.
            System.out.println((new StringBuffer(String.valueOf(GameContext.getInstance().nickname))).append("\u6280\u80FDAI\u52A0\u8F7D\u6210\u529F").toString());
            // Publishing happens after both passes, so code reaching the object through instance
            // sees the final limits.
            instance = this;
        } else
        {
            // On failure every field keeps its default, every array stays null and instance is not
            // touched.
            System.out.println("\u6280\u80FDAI\u52A0\u8F7D\u5931\u8D25");
        }
    }

    /**
     * Scans thresholdValues once and keeps the largest entry that beats the current maxThreshold,
     * so the field can only rise. Example: entries 80, 50 and 20 against 50; 80 replaces 50 at i =
     * 0, and the later entries do not beat 80.
     */
    private void computeMaxThreshold()
    {
        // Presets without thresholdValues return here, leaving maxThreshold at the preset's own
        // value or the default 50.
        if(thresholdValues == null)
            return;
        // Each byte widens to int for the comparison. Every threshold set here is between 10 and
        // 80, so the sign of the byte never affects the result.
        for(int i = 0; i < thresholdValues.length; i++)
            if(thresholdValues[i] > maxThreshold)
                maxThreshold = thresholdValues[i];

    }

    /**
     * Works like computeMaxThreshold, but on extraValues and maxExtra; it can only raise maxExtra.
     */
    private void computeMaxExtra()
    {
        // Every preset except Player49 leaves extraValues null and returns here.
        if(extraValues == null)
            return;
        // For the Player49 entries 40 and 10 against the default 10, the value 40 replaces 10 at i
        // = 0, and 10 at i = 1 does not beat it, so maxExtra ends at 40.
        for(int i = 0; i < extraValues.length; i++)
            if(extraValues[i] > maxExtra)
                maxExtra = extraValues[i];

    }
}
