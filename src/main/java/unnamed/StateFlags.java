/*
 * Keeps a set of static byte settings that follow from one level value. setLevel copies one column
 * of each of the fifteen rows of tableA into its own field. The getters, setters and zero or range
 * checks then read or override those fields until the next setLevel. getStageRow uses levelI to
 * pick an entry of stageTable.
 */
package unnamed;

public final class StateFlags {
    /**
     * Fifteen rows of four columns, one column per level 0 to 3. The row order is kindD, typeE,
     * modeF, levelI, gradeG, rankH, classJ, stateK, roleL, tierM, sideN, slotO, phaseP, tempQ,
     * codeR, as setLevel assigns them.
     */
    public static final byte[][] tableA = new byte[][]{{0, 0, 1, 2}, {0, 1, 1, 2}, {0, 0, 1, 1}, {0, 0, 1, 2}, {0, 0, 0, 1}, {0, 1, 2, 3},
            new byte[4], {1, 1, 1, 1}, {1, 1, 1, 1}, new byte[4], new byte[4], new byte[4],
            {0, 0, 0, 1}, new byte[4], {0, 0, 1, 1}};
    public static byte level;
    public static final byte[] tableC = {3, 2, 1, 0};
    private static byte kindD;
    private static byte typeE;
    private static byte modeF;
    private static byte gradeG;
    private static byte rankH;
    private static byte levelI;
    private static byte classJ;
    private static byte stateK;
    private static byte roleL;
    private static byte tierM;
    private static byte sideN;
    private static byte slotO;
    private static byte phaseP;
    private static byte tempQ;
    private static byte codeR;
    
    /**
     * Entry 0 holds four two-value pairs, entry 1 holds one pair and entry 2 holds none; levelI
     * picks the entry.
     */
    private static byte[][][] stageTable = new byte[][][]{{{0, -1}, {0, 1}, {1, 0}, {-1, 0}}, {{1, 1}}, null};

    public static byte getCodeR() {
        return codeR;
    }

    public static void setCodeR(byte codeR) {
        StateFlags.codeR = codeR;
    }

    public static byte[][] getStageRow() {
        // From tableA row 3, levels 0 and 1 give levelI 0 and the four pairs, and level 2 gives
        // the single pair. Level 3 gives levelI 2 and thus null, and a levelI of 3 or more also
        // yields null.
        if (levelI < stageTable.length) {
            return stageTable[levelI];
        }
        return null;
    }

    public static void setLevel(byte xx) {
        // Level 4 is stored but leaves every field at its previous value, since only columns 0 to
        // 3 exist; 5 and above change nothing.
        if (xx < 5) {
            level = xx;
            if (xx < 4) {
                // Example for level 2: kindD 1, typeE 1, modeF 1, levelI 1, gradeG 0, rankH 2,
                // stateK 1, roleL 1, codeR 1, and every other field 0.
                kindD = (byte) tableA[0][xx];
                typeE = (byte) tableA[1][xx];
                modeF = (byte) tableA[2][xx];
                levelI = (byte) tableA[3][xx];
                gradeG = (byte) tableA[4][xx];
                rankH = (byte) tableA[5][xx];
                classJ = (byte) tableA[6][xx];
                stateK = (byte) tableA[7][xx];
                roleL = (byte) tableA[8][xx];
                tierM = (byte) tableA[9][xx];
                sideN = (byte) tableA[10][xx];
                slotO = (byte) tableA[11][xx];
                phaseP = (byte) tableA[12][xx];
                tempQ = (byte) tableA[13][xx];
                codeR = (byte) tableA[14][xx];
            }
        }
    }

    public static boolean isCodeZero() {
        if (codeR == 0) {
            return true;
        }
        return false;
    }

    public static boolean isPhaseZero() {
        if (phaseP == 0) {
            return true;
        }
        return false;
    }

    /**
     * tempQ and classJ come from all-zero rows, so isTempZero and isClassZero hold after any
     * setLevel until a setter changes them.
     */
    public static boolean isTempZero() {
        if (tempQ == 0) {
            return true;
        }
        return false;
    }

    /**
     * rankH comes from row 5, {0, 1, 2, 3}, so after setLevel it equals the level itself.
     */
    public static boolean isRankZero() {
        if (rankH == 0) {
            return true;
        }
        return false;
    }

    public static boolean isRankThree() {
        if (rankH == 3) {
            return true;
        }
        return false;
    }

    public static boolean isRankBelowTwo() {
        if (rankH < 2) {
            return true;
        }
        return false;
    }

    public static boolean isRankTwo() {
        if (rankH == 2) {
            return true;
        }
        return false;
    }

    public static boolean isTypeZero() {
        if (typeE == 0) {
            return true;
        }
        return false;
    }

    public static boolean isTypeBelowTwo() {
        if (typeE < 2) {
            return true;
        }
        return false;
    }

    public static boolean isTypeBelowThree() {
        if (typeE < 3) {
            return true;
        }
        return false;
    }

    public static boolean isKindZero() {
        if (kindD == 0) {
            return true;
        }
        return false;
    }

    public static boolean isKindBelowTwo() {
        if (kindD < 2) {
            return true;
        }
        return false;
    }

    public static boolean isKindBelowThree() {
        if (kindD < 3) {
            return true;
        }
        return false;
    }

    public static boolean isGradeZero() {
        if (gradeG == 0) {
            return true;
        }
        return false;
    }

    /**
     * modeF is 0 for levels 0 and 1 and 1 for levels 2 and 3, unless setModeF overrides it.
     */
    public static byte getModeF() {
        return modeF;
    }

    public static void setModeF(byte value) {
        modeF = value;
    }

    public static byte getKindD() {
        return kindD;
    }

    public static void setKindD(byte value) {
        kindD = value;
    }

    public static byte getRankH() {
        return rankH;
    }

    public static void setRankH(byte value) {
        rankH = value;
    }

    public static byte getTypeE() {
        return typeE;
    }

    public static void setTypeE(byte value) {
        typeE = value;
    }

    public static byte getGradeG() {
        return gradeG;
    }

    public static void setGradeG(byte type) {
        gradeG = type;
    }

    public static byte getLevelI() {
        return levelI;
    }

    public static void setLevelI(byte value) {
        levelI = value;
    }

    public static byte getRoleL() {
        return roleL;
    }

    public static void setRoleL(byte value) {
        roleL = value;
    }

    public static byte getClassJ() {
        return classJ;
    }

    public static void setClassJ(byte value) {
        classJ = value;
    }

    public static byte getStateK() {
        return stateK;
    }

    public static void setStateK(byte value) {
        stateK = value;
    }

    public static byte getTierM() {
        return tierM;
    }

    public static void setTierM(byte value) {
        tierM = value;
    }

    public static byte getSideN() {
        return sideN;
    }

    public static void setSideN(byte value) {
        sideN = value;
    }

    public static byte getSlotO() {
        return slotO;
    }

    public static void setSlotO(byte value) {
        slotO = value;
    }

    /**
     * tierM, sideN and slotO also come from all-zero rows, so their checks are true after any
     * setLevel until a setter changes them.
     */
    public static boolean isTierZero() {
        if (tierM == 0) {
            return true;
        }
        return false;
    }

    /**
     * stateK and roleL come from rows of all ones, so these two checks are false after any
     * setLevel.
     */
    public static boolean isStateZero() {
        if (stateK == 0) {
            return true;
        }
        return false;
    }

    public static boolean isRoleZero() {
        if (roleL == 0) {
            return true;
        }
        return false;
    }

    public static boolean isSlotZero() {
        if (slotO == 0) {
            return true;
        }
        return false;
    }

    public static boolean isClassZero() {
        if (classJ == 0) {
            return true;
        }
        return false;
    }

    public static boolean isSideZero() {
        if (sideN == 0) {
            return true;
        }
        return false;
    }

    public static byte getTempQ() {
        return tempQ;
    }

    public static void setTempQ(byte value) {
        tempQ = value;
    }

    /**
     * phaseP is 1 only for level 3, from row 12.
     */
    public static byte getPhaseP() {
        return phaseP;
    }

    public static void setPhaseP(byte value) {
        phaseP = value;
    }
}
