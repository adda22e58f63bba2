package unnamed;

/** The role attribute record filled by PacketDecoder.readHeader. */
public final class HeaderInfo {

    public int hp;
    public int mp;
    public int exp;
    public int maxExp;
    public byte vip;
    public int honor;
    public int honorKills;
    public int evil;
    public short typeCode;
    public short subCode;
    public short levelCode;
    public short rank;
    public short status;
    public short count;
    /** 力量 敏捷 体质 智力 精神 专注 (GameConfig.attributeNames order): the first six shorts readHeader used to pass over */
    public short[] attributes = new short[6];
    public int hpLimit;
    public int mpLimit;
    public int atk;
    public int def;
    public int speed;
    public int hit;
    public int dodge;
    public int crit;
    public int resist;
    public short extraA;
    public short extraB;
    public short extraC;
    public short extraD;
    public short extraE;
    public short extraF;
    public short extraG;
    public short extraH;
    public short extraI;
    public short extraJ;
    public short extraK;
    public short extraL;
    public short extraM;
    public short extraN;
    public short extraO;
    public short extraP;
    public short extraQ;
    public short extraR;
    public short extraS;
    public short extraT;
    public short extraU;
    public short extraV;
    public short extraW;
    public short extraX;
    public short extraY;
    public short extraZ;
    public int tailA;
    public int tailB;
    public int tailC;
    public int tailD;
    public int tailE;
    public int tailF;
    public int tailG;
    public int tailH;

    public final void setTypeCode(short typeCode) {
        this.typeCode = typeCode;
    }

    public final void setSubCode(short subCode) {
        this.subCode = subCode;
    }

    public final void setLevelCode(short levelCode) {
        this.levelCode = levelCode;
    }

    public final void setRank(short rank) {
        this.rank = rank;
    }

    public final void setStatus(short status) {
        this.status = status;
    }

    public final void setCount(short count) {
        this.count = count;
    }

    public final void setHpLimit(int hpLimit) {
        this.hpLimit = hpLimit;
    }

    public final void setMpLimit(int mpLimit) {
        this.mpLimit = mpLimit;
    }

    public final void setAtk(int atk) {
        this.atk = atk;
    }

    public final void setDef(int def) {
        this.def = def;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setHit(int hit) {
        this.hit = hit;
    }

    public final void setDodge(int dodge) {
        this.dodge = dodge;
    }

    public final void setCrit(int crit) {
        this.crit = crit;
    }

    public final void setResist(int resist) {
        this.resist = resist;
    }

    public final void setExtraA(short extraA) {
        this.extraA = extraA;
    }

    public final void setExtraB(short extraB) {
        this.extraB = extraB;
    }

    public final void setExtraC(short extraC) {
        this.extraC = extraC;
    }

    public final void setExtraD(short extraD) {
        this.extraD = extraD;
    }

    public final void setExtraE(short extraE) {
        this.extraE = extraE;
    }

    public final void setExtraF(short extraF) {
        this.extraF = extraF;
    }

    public final void setExtraG(short extraG) {
        this.extraG = extraG;
    }

    public final void setExtraH(short extraH) {
        this.extraH = extraH;
    }

    public final void setExtraI(short extraI) {
        this.extraI = extraI;
    }

    public final void setExtraJ(short extraJ) {
        this.extraJ = extraJ;
    }

    public final void setExtraK(short extraK) {
        this.extraK = extraK;
    }

    public final void setExtraL(short extraL) {
        this.extraL = extraL;
    }

    public final void setExtraM(short extraM) {
        this.extraM = extraM;
    }

    public final void setExtraN(short extraN) {
        this.extraN = extraN;
    }

    public final void setExtraO(short extraO) {
        this.extraO = extraO;
    }

    public final void setExtraP(short extraP) {
        this.extraP = extraP;
    }

    public final void setExtraQ(short extraQ) {
        this.extraQ = extraQ;
    }

    public final void setExtraR(short extraR) {
        this.extraR = extraR;
    }

    public final void setExtraS(short extraS) {
        this.extraS = extraS;
    }

    public final void setExtraT(short extraT) {
        this.extraT = extraT;
    }

    public final void setExtraU(short extraU) {
        this.extraU = extraU;
    }

    public final void setExtraV(short extraV) {
        this.extraV = extraV;
    }

    public final void setExtraW(short extraW) {
        this.extraW = extraW;
    }

    public final void setExtraX(short extraX) {
        this.extraX = extraX;
    }

    public final void setExtraY(short extraY) {
        this.extraY = extraY;
    }

    public final void setExtraZ(short extraZ) {
        this.extraZ = extraZ;
    }

    public final void setTailA(int tailA) {
        this.tailA = tailA;
    }

    public final void setTailB(int tailB) {
        this.tailB = tailB;
    }

    public final void setTailC(int tailC) {
        this.tailC = tailC;
    }

    public final void setTailD(int tailD) {
        this.tailD = tailD;
    }

    public final void setTailE(int tailE) {
        this.tailE = tailE;
    }

    public final void setTailF(int tailF) {
        this.tailF = tailF;
    }

    public final void setTailG(int tailG) {
        this.tailG = tailG;
    }

    public final void setTailH(int tailH) {
        this.tailH = tailH;
    }

    public final int getHp() {
        return this.hp;
    }

    public final int getMp() {
        return this.mp;
    }

    public final int getExp() {
        return this.exp;
    }

    public final int getMaxExp() {
        return this.maxExp;
    }

    public final int getMaxHp() {
        return this.hpLimit;
    }

    public final int getMaxMp() {
        return this.mpLimit;
    }

    public final short getProfessionId() {
        return this.typeCode;
    }

    public final short getWeaponType() {
        return this.subCode;
    }

    public final short getLevel() {
        return this.levelCode;
    }

    public final short getLevelValue() {
        return this.levelCode;
    }

    public final short getSkillPoints() {
        return this.count;
    }

    public final short getSpeed() {
        return (short) speed;
    }

    public final short getMoveSpeed() {
        return (short) speed;
    }

    public final short getCurrentValue() {
        return (short) speed;
    }

    public final int getAttackMin() {
        return this.atk;
    }

    public final int getAttackMax() {
        return this.def;
    }

    public final int getMagicBase() {
        return this.hit;
    }

    public final int getDefenseBase() {
        return this.dodge;
    }

    public final int getResistBase() {
        return this.crit;
    }

    public final int getDefenseTotal() {
        return this.resist;
    }

    public final short getAttackSpeed() {
        return this.extraA;
    }

    public final short getAttackBonus() {
        return this.extraB;
    }

    public final short getAttackExtra() {
        return this.extraC;
    }

    public final short getAttackSpecial() {
        return this.extraD;
    }

    public final short getMagicBonus() {
        return this.extraE;
    }

    public final short getMagicPower() {
        return this.extraF;
    }

    public final short getMagicExtra() {
        return this.extraG;
    }

    public final short getMagicSpecial() {
        return this.extraH;
    }

    public final short getMagicPlus() {
        return this.extraI;
    }

    public final short getMagicLimit() {
        return this.extraJ;
    }

    public final short getMagicTotal() {
        return this.extraK;
    }

    public final short getDefenseBonus() {
        return this.extraL;
    }

    public final short getDefenseExtra() {
        return this.extraM;
    }

    public final short getDefenseLimit() {
        return this.extraN;
    }

    public final short getDefensePlus() {
        return this.extraO;
    }

    public final short getDefensePower() {
        return this.extraP;
    }

    public final short getDefenseSpecial() {
        return this.extraQ;
    }

    public final short getResistBonus() {
        return this.extraR;
    }

    public final short getSharedBonus() {
        return this.extraS;
    }

    public final short getSharedPercent() {
        return this.extraT;
    }

    public final short getDefensePercent() {
        return this.extraU;
    }

    public final short getResistPercent() {
        return this.extraV;
    }

    public final int getAttackRatio() {
        return this.tailA;
    }

    public final int getMagicRatio() {
        return this.tailB;
    }

    public final int getDefenseRatio() {
        return this.tailC;
    }

    public final int getResistRatio() {
        return this.tailD;
    }

    public final int getSharedRatio() {
        return this.tailE;
    }

    public final void setHp(int value) {
        this.hp = value;
    }

    public final void setMp(int value) {
        this.mp = value;
    }

    public final void setExp(int value) {
        this.exp = value;
    }

    public final void setMaxExp(int value) {
        this.maxExp = value;
    }

    public final void setVip(byte value) {
        this.vip = value;
    }

    public final void setMaxHp(int value) {
        this.hpLimit = value;
    }

    public final void setMaxMp(int value) {
        this.mpLimit = value;
    }

    public final void setLevel(byte value) {
        this.levelCode = value;
    }

    public final void setSkillPoints(short value) {
        this.count = value;
    }

    public final void setCurrentValue(short value) {
        this.speed = value;
    }

    public final void setExperience(short value) {
        this.exp = value;
    }

    public final void setHonor(int value) {
        this.honor = value;
    }

    public final void setHonorKills(int value) {
        this.honorKills = value;
    }

    public final void setEvil(int value) {
        this.evil = value;
    }
}
