/*
 * Turns incoming packet bytes into game records, and writes one record back out. Each reader pulls
 * its fields from a PacketReader in a fixed order, and every read moves the reader's position
 * forward. Calls must therefore match the wire layout exactly, including reads whose values are
 * thrown away. The larger readers call the small ones inline: readPair, readBlock8,
 * readSpriteEntry and readSignature. A few readers also reorder their results (readEntryTable,
 * readSortedEntries) or attach a sprite built by ImageBank. serializeSignature writes the same
 * field shape that readSignature consumes.
 */
package unnamed;

// Reads game records from incoming packets; each method consumes its fields in wire order.
public final class PacketDecoder {
    /**
     * Group codes compared against MenuItem2.group; they are used only by readSortedEntries to
     * decide the order in which entries are output.
     */
    private static final int MENU_GROUP_FEATURED = 0;
    private static final int MENU_GROUP_BINDING = 1;
    private static final int MENU_GROUP_CC = 2;
    private static final int MENU_GROUP_ACTIVE = 3;

    /**
     * Reads a fixed-length record into a new HeaderInfo: 6 shorts, then 9 ints, then a run of 37
     * shorts, then 8 ints. Some of the shorts fill attributes[0..5] between the setter calls, and
     * 5 are read and dropped. Nothing here checks length, so the caller must supply a packet that
     * holds the whole block.
     */
    public static HeaderInfo readHeader(PacketReader packetReader) {
        HeaderInfo headerInfo = new HeaderInfo();

        headerInfo.setTypeCode(packetReader.readShort());
        headerInfo.setSubCode(packetReader.readShort());
        headerInfo.setLevelCode(packetReader.readShort());
        headerInfo.setRank(packetReader.readShort());
        headerInfo.setStatus(packetReader.readShort());
        headerInfo.setCount(packetReader.readShort());
        headerInfo.setHpLimit(packetReader.readInt());
        headerInfo.setMpLimit(packetReader.readInt());
        headerInfo.setAtk(packetReader.readInt());
        headerInfo.setDef(packetReader.readInt());
        headerInfo.setSpeed(packetReader.readInt());
        headerInfo.setHit(packetReader.readInt());
        headerInfo.setDodge(packetReader.readInt());
        headerInfo.setCrit(packetReader.readInt());
        headerInfo.setResist(packetReader.readInt());
        headerInfo.setExtraA(packetReader.readShort());
        headerInfo.setExtraB(packetReader.readShort());
        headerInfo.setExtraC(packetReader.readShort());
        headerInfo.setExtraD(packetReader.readShort());
        // Attribute slots are mixed in among the setter calls in wire order. Moving any of these
        // lines shifts every later field by one short.
        headerInfo.attributes[0] = packetReader.readShort();
        headerInfo.setExtraE(packetReader.readShort());
        headerInfo.setExtraF(packetReader.readShort());
        headerInfo.setExtraG(packetReader.readShort());
        headerInfo.setExtraH(packetReader.readShort());
        headerInfo.setExtraI(packetReader.readShort());
        headerInfo.attributes[1] = packetReader.readShort();
        headerInfo.setExtraJ(packetReader.readShort());
        headerInfo.setExtraK(packetReader.readShort());
        headerInfo.setExtraL(packetReader.readShort());
        headerInfo.setExtraM(packetReader.readShort());
        headerInfo.setExtraN(packetReader.readShort());
        headerInfo.attributes[2] = packetReader.readShort();
        headerInfo.attributes[3] = packetReader.readShort();
        headerInfo.attributes[4] = packetReader.readShort();
        headerInfo.attributes[5] = packetReader.readShort();
        headerInfo.setExtraO(packetReader.readShort());
        headerInfo.setExtraP(packetReader.readShort());
        headerInfo.setExtraQ(packetReader.readShort());
        headerInfo.setExtraR(packetReader.readShort());
        headerInfo.setExtraS(packetReader.readShort());
        headerInfo.setExtraT(packetReader.readShort());
        headerInfo.setExtraU(packetReader.readShort());
        headerInfo.setExtraV(packetReader.readShort());
        headerInfo.setExtraW(packetReader.readShort());
        // These dropped shorts, like those that follow, keep the reader aligned. Deleting one
        // would make every later setter receive its neighbour's value.
        packetReader.readShort();
        packetReader.readShort();
        packetReader.readShort();
        headerInfo.setExtraX(packetReader.readShort());
        packetReader.readShort();
        headerInfo.setExtraY(packetReader.readShort());
        headerInfo.setExtraZ(packetReader.readShort());
        packetReader.readShort();
        headerInfo.setTailA(packetReader.readInt());
        headerInfo.setTailB(packetReader.readInt());
        headerInfo.setTailC(packetReader.readInt());
        headerInfo.setTailD(packetReader.readInt());
        headerInfo.setTailE(packetReader.readInt());
        headerInfo.setTailF(packetReader.readInt());
        headerInfo.setTailG(packetReader.readInt());
        headerInfo.setTailH(packetReader.readInt());
        return headerInfo;
    }

    /**
     * Reads a point as two shorts via readPair, then one direction byte. Any direction above 3 is
     * replaced by 0; for example, a byte of 5 is stored as 0. The test is done on the signed byte,
     * so values from -128 to 3 are kept exactly as read.
     */
    public static MapCell readSignature(PacketReader packetReader) {
        MapCell signature = new MapCell();

        signature.setPoint(readPair(packetReader));
        signature.setDirection(packetReader.readByte());
        if (signature.getDirection() > 3) {
            signature.setDirection((byte) 0);
        }
        return signature;
    }

    /**
     * Copies 8 raw bytes straight out of the reader's backing array at the current position,
     * without using a typed read. Because of that, the position must be advanced by hand. If fewer
     * than 8 bytes remain, System.arraycopy throws an IndexOutOfBoundsException. The new position
     * is cast to short, so the arithmetic wraps for positions above 32767.
     */
    public static ObjectId readBlock8(PacketReader packetReader) {
        byte[] blockData = new byte[8];

        System.arraycopy(packetReader.data, packetReader.getPosition(), blockData, 0, 8);
        packetReader.setPosition((short) (packetReader.getPosition() + 8));
        return new ObjectId(blockData);
    }

    /**
     * Reads X first and then Y, each as one short. readSignature depends on this order.
     */
    public static ShortPoint readPair(PacketReader packetReader) {
        ShortPoint pair = new ShortPoint();

        pair.setOffsetX(packetReader.readShort());
        pair.setOffsetY(packetReader.readShort());
        return pair;
    }

    /**
     * Builds a byte array from getX, then getY (each converted with ByteCodec.shortToBytes), then
     * the single direction byte. This is the same field order that readSignature reads back.
     */
    public static byte[] serializeSignature(MapCell mapCell) {
        byte[] codeBytes = ByteCodec.shortToBytes(mapCell.getX());
        byte[] idBytes = ByteCodec.shortToBytes(mapCell.getY());
        byte[] layerBytes = new byte[]{mapCell.getDirection()};

        return NetSender.concatBytes(new byte[][] { codeBytes, idBytes, layerBytes });
    }

    /**
     * Reads one item entry in full: an 8-byte owner, fixed scalar fields, a counted list of
     * attribute pairs, and a fixed tail. If the owner block is all zero, it returns null. That
     * check comes only after every field has been read, so the reader ends past the entry either
     * way. Callers such as readGroups and readItem can therefore receive null and still carry on
     * reading.
     */
    public static ItemInfo2 readSpriteEntry(PacketReader packetReader) {
        ItemInfo2 itemInfo2 = new ItemInfo2();

        itemInfo2.owner = readBlock8(packetReader);
        itemInfo2.slot = packetReader.readShort();
        itemInfo2.label = packetReader.readString();
        itemInfo2.flag = packetReader.readByte();
        itemInfo2.bits = packetReader.readInt();
        itemInfo2.tier = packetReader.readByte();
        itemInfo2.setIconId(packetReader.readShort());

        itemInfo2.stats[0] = packetReader.readShort();
        itemInfo2.stats[1] = packetReader.readShort();
        itemInfo2.score = packetReader.readInt();
        itemInfo2.category = packetReader.readByte();
        itemInfo2.price = packetReader.readInt();
        itemInfo2.extraBits = packetReader.readInt();
        itemInfo2.kind = packetReader.readByte();
        itemInfo2.sortKey = packetReader.readByte();

        // The count is a signed byte. Each entry on the wire is one int id followed by one short
        // value, and the two values are split into the parallel arrays attrIds and attrValues.
        byte attrCount = packetReader.readByte();
        itemInfo2.attrIds = new int[attrCount];
        itemInfo2.attrValues = new short[attrCount];
        for (int i = 0; i < attrCount; i++) {
            itemInfo2.attrIds[i] = packetReader.readInt();
            itemInfo2.attrValues[i] = packetReader.readShort();
        }

        itemInfo2.count = packetReader.readInt();
        itemInfo2.extra = packetReader.readInt();
        itemInfo2.rank = packetReader.readInt();
        itemInfo2.state = packetReader.readByte();
        itemInfo2.time = packetReader.readInt();

        // An all-zero owner marks an empty entry. Moving this test before the remaining reads
        // would leave the reader in the middle of the record.
        if (UiHelper.isAllZero(itemInfo2.owner)) {
            return null;
        }

        return itemInfo2;
    }

    /**
     * Reads a row count as a short, then that many rows. Each row holds an int id, a byte kind, a
     * name, a flag byte, a type byte passed through UiHelper.log2Of, a short score and a label. A
     * count of 0 returns null, leaving the reader just past the count; the TableData built before
     * that check is discarded.
     */
    public static TableData readEntryTable(PacketReader packetReader) {
        short size = packetReader.readShort();
        TableData tableData = new TableData(size);

        if (size == 0) {
            return null;
        }

        for (byte i = 0; i < tableData.size; i++) {
            tableData.ids[i] = packetReader.readInt();
            tableData.kinds[i] = packetReader.readByte();
            tableData.names[i] = packetReader.readString();
            // Only a byte of exactly 1 sets the flag. Any other value leaves the entry as
            // TableData created it.
            if (packetReader.readByte() == 1) {
                tableData.flags[i] = true;
            }
            tableData.types[i] = UiHelper.log2Of(packetReader.readByte());
            tableData.scores[i] = packetReader.readShort();
            tableData.labels[i] = packetReader.readString();
        }

        // Move flagged rows to the front by swapping.
        int rowLimit = 0;
        // Flagged rows are packed to the front by swapping each one with the row at rowLimit.
        // Flagged rows keep their relative order, but unflagged rows may not. Example: rows
        // A,B,C,D with B and D flagged. At i=1, A and B swap, giving B,A,C,D with rowLimit 1. At
        // i=3, the rows at index 1 and 3 swap, giving B,D,C,A. So A and C end up reversed.
        for (short i = 0; i < tableData.size; i++) {
            if (tableData.flags[i]) {
                // All seven parallel arrays are swapped together so each row stays intact. A new
                // column added to TableData needs its own swap here, or its values will drift away
                // from their rows.
                int id = tableData.ids[rowLimit];
                String name = tableData.names[rowLimit];
                boolean flag = tableData.flags[rowLimit];
                short score = tableData.scores[rowLimit];
                byte type = tableData.types[rowLimit];
                byte kind = tableData.kinds[rowLimit];
                String label = tableData.labels[rowLimit];

                tableData.ids[rowLimit] = tableData.ids[i];
                tableData.names[rowLimit] = tableData.names[i];
                tableData.flags[rowLimit] = tableData.flags[i];
                tableData.scores[rowLimit] = tableData.scores[i];
                tableData.types[rowLimit] = tableData.types[i];
                tableData.kinds[rowLimit] = tableData.kinds[i];
                tableData.labels[rowLimit] = tableData.labels[i];

                tableData.ids[i] = id;
                tableData.names[i] = name;
                tableData.flags[i] = flag;
                tableData.scores[i] = score;
                tableData.types[i] = type;
                tableData.kinds[i] = kind;
                tableData.labels[i] = label;

                rowLimit++;
            }
        }

        return tableData;
    }

    /**
     * Reads a group count byte, then for each group an enabled byte and a count of filled slots.
     * Each filled slot is a slot index byte followed by a full item entry. The index is used
     * directly as the array position, so it must fall inside the slots array built by SlotGroup.
     * Slots not listed stay as SlotGroup left them. A listed entry with an all-zero owner stores
     * null.
     */
    public static SlotGroup[] readGroups(PacketReader packetReader) {
        byte groupCount = packetReader.readByte();
        SlotGroup[] slotGroups = new SlotGroup[groupCount];

        for (byte i = 0; i < slotGroups.length; i++) {
            boolean enabled = packetReader.readByte() != 0;

            slotGroups[i] = new SlotGroup((byte) 24, (byte) 0, enabled);

            byte enabledCount = packetReader.readByte();
            for (byte j = 0; j < enabledCount; j++) {
                byte slot = packetReader.readByte();

                slotGroups[i].slots[slot] = readSpriteEntry(packetReader);
            }
        }

        return slotGroups;
    }

    /**
     * Fills a Stats record. The caller's tabType becomes its priority, and the owner sprite comes
     * from ImageBank using a short id read from the packet. The position is derived by swapping
     * the axes: valueB times 100 gives posX, and valueA times 100 gives posY. Example: valueA 2
     * and valueB 3 give posX 300 and posY 200.
     */
    public static Stats readLayout(PacketReader packetReader, byte tabType) {
        Stats layoutBlock = new Stats();

        layoutBlock.priority = tabType;
        layoutBlock.setVisible(packetReader.readByte() != 0);
        layoutBlock.zOrder = packetReader.readInt();
        // This 8-byte block is read only to move the position past it; its value is not kept.
        readBlock8(packetReader);
        layoutBlock.setOwner(ImageBank.createBItemSprite(packetReader.readShort()));
        layoutBlock.setValueA(packetReader.readInt());
        layoutBlock.setValueB(packetReader.readInt());
        layoutBlock.setValueC(packetReader.readInt());
        layoutBlock.setPosX(layoutBlock.getValueB() * 100);
        layoutBlock.setPosY(layoutBlock.getValueA() * 100);
        return layoutBlock;
    }

    /**
     * Builds a SkillSlot with priority fixed at 0, filling a nested ItemInfo and a nested
     * SkillCastData inline in wire order. The slot's position is the cast data's posX and posY
     * multiplied by 100. Its sprite comes from ImageBank, keyed by the ItemInfo sortOrder.
     */
    public static SkillSlot readFrame(PacketReader packetReader) {
        SkillSlot skillSlot = new SkillSlot();

        skillSlot.priority = 0;
        skillSlot.setVisible(packetReader.readByte() != 0);
        skillSlot.zOrder = packetReader.readInt();
        ItemInfo skillInfo = new ItemInfo();
        skillInfo.category = packetReader.readByte();
        skillInfo.name = packetReader.readString();
        skillInfo.sortOrder = packetReader.readShort();
        skillSlot.skillInfo = skillInfo;
        skillSlot.minLevel = packetReader.readByte();
        skillSlot.maxLevel = packetReader.readByte();
        skillSlot.costLevel = packetReader.readByte();
        skillSlot.flag = packetReader.readByte();
        skillSlot.requirements[0] = packetReader.readByte();
        skillSlot.requirements[1] = packetReader.readByte();
        SkillCastData player = new SkillCastData();
        player.value = packetReader.readShort();
        player.slotA[0] = packetReader.readShort();
        player.slotA[1] = packetReader.readShort();
        player.width = packetReader.readShort();
        player.slotB[0] = packetReader.readShort();
        player.slotB[1] = packetReader.readShort();
        player.posX = packetReader.readShort();
        player.posY = packetReader.readShort();
        player.slotC[0] = packetReader.readShort();
        player.slotC[1] = packetReader.readShort();
        // The cast data must be attached here, before range, cost and cooldown are read. The later
        // slotD and flip reads reach it through skillSlot.player, so moving this assignment below
        // them would dereference a null reference.
        skillSlot.player = player;
        skillSlot.range = packetReader.readShort();
        skillSlot.cost = packetReader.readInt();
        skillSlot.cooldown = packetReader.readInt();
        skillSlot.player.slotD[0] = packetReader.readShort();
        skillSlot.player.slotD[1] = packetReader.readShort();
        skillSlot.player.flip = packetReader.readByte();
        skillSlot.setPosY(skillSlot.player.posY * 100);
        skillSlot.setPosX(skillSlot.player.posX * 100);
        skillSlot.setOwner(ImageBank.createSSkillSprite(skillSlot.skillInfo.sortOrder));
        return skillSlot;
    }

    /**
     * Reads one short as zOrder, with priority fixed at 3. The sprite id is one less than zOrder,
     * cast to short; for example, zOrder 5 builds set sprite 4.
     */
    public static StubHandler readAction(PacketReader packetReader) {
        StubHandler button = new StubHandler();

        button.priority = 3;
        button.zOrder = packetReader.readShort();
        button.setOwner(ImageBank.createSetSprite((short) (button.zOrder - 1)));
        return button;
    }

    /**
     * Reads the full form of a class record. When kind is 1, a long block follows: type bytes,
     * attributes, a variant-dependent bonus, and several counted lists. Any other kind carries two
     * offset shorts instead. Both shapes then share an optional suffix, two name lists and a fixed
     * row tail. After reading, the reader's message type is set to 0.
     */
    public static ClassInfo readClassFile(PacketReader packetReader) {
        ClassInfo classInfo = new ClassInfo();

        classInfo.name = packetReader.readString();
        classInfo.category = packetReader.readByte();
        classInfo.sprite = packetReader.readShort();
        classInfo.grade = packetReader.readByte();
        classInfo.quality = packetReader.readByte();
        classInfo.kind = packetReader.readByte();

        if (classInfo.kind == 1) {
            classInfo.typeA = packetReader.readByte();
            classInfo.typeB = packetReader.readByte();
            classInfo.typeC = packetReader.readByte();
            classInfo.typeD = packetReader.readByte();
            classInfo.attrA = packetReader.readShort();
            classInfo.attrB = packetReader.readShort();
            classInfo.valueA = packetReader.readInt();
            classInfo.valueB = packetReader.readInt();
            classInfo.valueC = packetReader.readInt();
            classInfo.hasExtra = packetReader.readByte();
            classInfo.variant = packetReader.readByte();

            // Variant 0 carries one bonus short, variant 1 carries five, and any other variant
            // carries none. The next read starts immediately after whichever case applied.
            if (classInfo.variant == 0) {
                classInfo.bonus = packetReader.readShort();
            } else if (classInfo.variant == 1) {
                classInfo.bonusS = packetReader.readShort();
                classInfo.bonusT = packetReader.readShort();
                classInfo.bonusU = packetReader.readShort();
                classInfo.bonusQ = packetReader.readShort();
                classInfo.bonusV = packetReader.readShort();
            }

            // The count byte sizes three parallel arrays. Each entry on the wire is a name, then
            // an int value, then an int extra.
            classInfo.attrCount = packetReader.readByte();
            classInfo.attrNames = new String[classInfo.attrCount];
            classInfo.attrValues = new int[classInfo.attrCount];
            classInfo.attrExtras = new int[classInfo.attrCount];
            for (byte i = 0; i < classInfo.attrCount; i++) {
                classInfo.attrNames[i] = packetReader.readString();
                classInfo.attrValues[i] = packetReader.readInt();
                classInfo.attrExtras[i] = packetReader.readInt();
            }

            classInfo.descCount = packetReader.readByte();
            classInfo.descLines = new String[classInfo.descCount];
            for (byte i = 0; i < classInfo.descCount; i++) {
                classInfo.descLines[i] = packetReader.readString();
            }

            classInfo.extraText = packetReader.readString();
            classInfo.reqCount = packetReader.readByte();
            classInfo.reqIds = new int[classInfo.reqCount];
            classInfo.reqTypes = new byte[classInfo.reqCount];
            classInfo.reqNames = new String[classInfo.reqCount];
            classInfo.reqValues = new short[classInfo.reqCount];
            classInfo.reqSubCount = new byte[classInfo.reqCount];
            // The requirement arrays are jagged: each row's inner arrays are sized from that row's
            // own reqSubCount, which is read before them on the wire.
            classInfo.reqSubNames = new String[classInfo.reqCount][];
            classInfo.reqSubA = new int[classInfo.reqCount][];
            classInfo.reqSubB = new int[classInfo.reqCount][];
            for (byte i = 0; i < classInfo.reqCount; i++) {
                classInfo.reqIds[i] = packetReader.readInt();
                classInfo.reqNames[i] = packetReader.readString();
                classInfo.reqTypes[i] = packetReader.readByte();
                classInfo.reqValues[i] = packetReader.readShort();
                classInfo.reqSubCount[i] = packetReader.readByte();
                classInfo.reqSubNames[i] = new String[classInfo.reqSubCount[i]];
                classInfo.reqSubA[i] = new int[classInfo.reqSubCount[i]];
                classInfo.reqSubB[i] = new int[classInfo.reqSubCount[i]];

                for (byte j = 0; j < classInfo.reqSubCount[i]; j++) {
                    classInfo.reqSubNames[i][j] = packetReader.readString();
                    classInfo.reqSubA[i][j] = packetReader.readInt();
                    classInfo.reqSubB[i][j] = packetReader.readInt();
                }
            }

            // Here the count comes before a single optText string, and only after that come the
            // counted name and kind pairs. The other lists in this record do not follow this
            // order.
            classInfo.optCount = packetReader.readByte();
            classInfo.optText = packetReader.readString();
            classInfo.optNames = new String[classInfo.optCount];
            classInfo.optKinds = new byte[classInfo.optCount];
            for (byte i = 0; i < classInfo.optCount; i++) {
                classInfo.optNames[i] = packetReader.readString();
                classInfo.optKinds[i] = packetReader.readByte();
            }

            classInfo.tagCount = packetReader.readByte();
            classInfo.tagNames = new String[classInfo.tagCount];
            classInfo.tagKinds = new byte[classInfo.tagCount];
            for (byte i = 0; i < classInfo.tagCount; i++) {
                classInfo.tagNames[i] = packetReader.readString();
                classInfo.tagKinds[i] = packetReader.readByte();
            }

            classInfo.tailText = packetReader.readString();
            classInfo.tailInt = packetReader.readInt();
            classInfo.tailFlagA = packetReader.readByte();
            classInfo.tailFlagB = packetReader.readByte();

            // The three ints are present only when this flag byte is exactly 1. Note their wire
            // order is extraA, then extraC, then extraB.
            if (packetReader.readByte() == 1) {
                classInfo.extraA = packetReader.readInt();
                classInfo.extraC = packetReader.readInt();
                classInfo.extraB = packetReader.readInt();
            }

            classInfo.extraD = packetReader.readInt();
            classInfo.extraE = packetReader.readInt();
            classInfo.extraStr = packetReader.readString();
        }

        // This is the shape for every kind other than 1, where two offset shorts stand in for the
        // long block.
        if (classInfo.kind != 1) {
            classInfo.offsetA = packetReader.readShort();
            classInfo.offsetB = packetReader.readShort();
        }

        // Any non-zero value means the suffix string, the suffix byte and the second suffix string
        // all follow.
        classInfo.hasSuffix = packetReader.readByte();

        if (classInfo.hasSuffix != 0) {
            classInfo.suffixA = packetReader.readString();
            classInfo.suffixB = packetReader.readByte();
            classInfo.suffixC = packetReader.readString();
        }

        byte ownerCount = packetReader.readByte();
        classInfo.ownerNames = new String[ownerCount];
        for (byte i = 0; i < ownerCount; i++) {
            classInfo.ownerNames[i] = packetReader.readString();
        }

        classInfo.listCount = packetReader.readByte();
        classInfo.listNames = new String[classInfo.listCount];
        for (byte i = 0; i < classInfo.listCount; i++) {
            classInfo.listNames[i] = packetReader.readString();
        }

        classInfo.rowA = packetReader.readInt();
        classInfo.rowB = packetReader.readInt();
        classInfo.rowText = packetReader.readString();
        classInfo.rowFlag = packetReader.readByte();
        classInfo.rowC = packetReader.readInt();
        // This int is read and dropped to keep rowD and everything after it aligned.
        packetReader.readInt();
        classInfo.rowD = packetReader.readInt();
        classInfo.rowE = packetReader.readInt();
        classInfo.rowStrA = packetReader.readString();
        classInfo.rowStrB = packetReader.readString();
        classInfo.rowStrC = packetReader.readString();
        // The reader's message type is reset only once the whole record has been read.
        packetReader.setMsgType((short) 0);

        return classInfo;
    }

    /**
     * Reads the compact form of a class record into the same ClassInfo type. It begins with an
     * 8-byte owner and reads rowC near the start. The branch on kind mirrors readClassFile, but
     * uses a pair list in place of the attribute and requirement lists. Fields this form does not
     * carry keep whatever ClassInfo set them to.
     */
    public static ClassInfo readCompactClass(PacketReader packetReader) {
        ClassInfo classInfo = new ClassInfo();

        classInfo.owner = readBlock8(packetReader);
        classInfo.name = packetReader.readString();
        classInfo.grade = packetReader.readByte();
        classInfo.rowC = packetReader.readInt();
        classInfo.kind = packetReader.readByte();

        if (classInfo.kind == 1) {
            classInfo.typeA = packetReader.readByte();
            classInfo.typeB = packetReader.readByte();
            classInfo.typeC = packetReader.readByte();
            classInfo.typeD = packetReader.readByte();
            classInfo.attrA = packetReader.readShort();
            classInfo.attrB = packetReader.readShort();
            classInfo.valueA = packetReader.readInt();
            classInfo.valueB = packetReader.readInt();
            classInfo.valueC = packetReader.readInt();
            classInfo.variant = packetReader.readByte();

            if (classInfo.variant == 0) {
                classInfo.bonus = packetReader.readShort();
            } else if (classInfo.variant == 1) {
                classInfo.bonusS = packetReader.readShort();
                classInfo.bonusT = packetReader.readShort();
                classInfo.bonusU = packetReader.readShort();
                classInfo.bonusQ = packetReader.readShort();
                classInfo.bonusV = packetReader.readShort();
            }

            classInfo.descCount = packetReader.readByte();
            classInfo.descLines = new String[classInfo.descCount];
            for (byte i = 0; i < classInfo.descCount; i++) {
                classInfo.descLines[i] = packetReader.readString();
            }

            classInfo.extraText = packetReader.readString();
            // Each pair entry on the wire is a name followed by two ints, stored as pairs[i][0]
            // and pairs[i][1].
            classInfo.pairCount = packetReader.readByte();
            classInfo.pairs = new int[classInfo.pairCount][2];
            classInfo.pairNames = new String[classInfo.pairCount];
            for (byte i = 0; i < classInfo.pairCount; i++) {
                classInfo.pairNames[i] = packetReader.readString();
                classInfo.pairs[i][0] = packetReader.readInt();
                classInfo.pairs[i][1] = packetReader.readInt();
            }
        }

        if (classInfo.kind != 1) {
            classInfo.offsetA = packetReader.readShort();
            classInfo.offsetB = packetReader.readShort();
        }

        classInfo.listCount = packetReader.readByte();
        classInfo.listNames = new String[classInfo.listCount];
        for (byte i = 0; i < classInfo.listCount; i++) {
            classInfo.listNames[i] = packetReader.readString();
        }

        // The order here (rowB, rowA, rowE) differs from readClassFile, so the two readers cannot
        // share this tail.
        classInfo.rowB = packetReader.readInt();
        classInfo.rowA = packetReader.readInt();
        classInfo.rowE = packetReader.readInt();
        classInfo.rowStrA = packetReader.readString();
        classInfo.rowStrB = packetReader.readString();
        // Only the short requirement values are carried in this form. The other requirement arrays
        // are not allocated here.
        classInfo.reqCount = packetReader.readByte();
        classInfo.reqValues = new short[classInfo.reqCount];
        for (int i = 0; i < classInfo.reqCount; i++) {
            classInfo.reqValues[i] = packetReader.readShort();
        }

        return classInfo;
    }

    /**
     * Moves the reader past four ints and one signature (two shorts and a direction byte). It
     * returns a new EmptyStub that holds none of those values.
     */
    public static EmptyStub readEmptyBlock(PacketReader packetReader) {
        EmptyStub emptyStub = new EmptyStub();

        packetReader.readInt();
        packetReader.readInt();
        packetReader.readInt();
        packetReader.readInt();
        readSignature(packetReader);
        return emptyStub;
    }

    /**
     * Reads an item template block and then a nested item entry, which is null when that entry's
     * owner is all zero. The remaining fields are read either way, so the record stays aligned.
     */
    public static ItemDetail readItem(PacketReader packetReader) {
        ItemDetail itemDetail = new ItemDetail();

        itemDetail.itemTemplate = readBlock8(packetReader);
        itemDetail.item = readSpriteEntry(packetReader);
        itemDetail.count = packetReader.readInt();
        itemDetail.name = packetReader.readString();
        itemDetail.price = packetReader.readInt();
        itemDetail.requiredLevel = packetReader.readInt();
        itemDetail.maxLevel = packetReader.readInt();
        itemDetail.description = packetReader.readString();
        itemDetail.kind = packetReader.readByte();
        itemDetail.duration = packetReader.readInt();
        itemDetail.quality = packetReader.readByte();
        return itemDetail;
    }

    /**
     * Reads a fixed-length sprite record. The visible flag is true only when its byte is exactly
     * 1; the short pairs fill the offset, size, clipRect and extent arrays in that order.
     */
    public static SpriteData readStats(PacketReader packetReader) {
        SpriteData spriteData = new SpriteData();

        spriteData.index = packetReader.readInt();
        spriteData.visible = packetReader.readByte() == 1;
        spriteData.name = packetReader.readString();
        spriteData.kind = packetReader.readByte();
        spriteData.setSource(packetReader.readShort());
        spriteData.x = packetReader.readShort();

        spriteData.offset[0] = packetReader.readShort();
        spriteData.offset[1] = packetReader.readShort();
        spriteData.anchorY = packetReader.readShort();
        spriteData.size[0] = packetReader.readShort();
        spriteData.size[1] = packetReader.readShort();

        spriteData.clipRect[0] = packetReader.readShort();
        spriteData.clipRect[1] = packetReader.readShort();
        spriteData.extent[0] = packetReader.readShort();
        spriteData.extent[1] = packetReader.readShort();

        spriteData.frameIndex = packetReader.readByte();
        spriteData.layer = packetReader.readByte();

        return spriteData;
    }

    /**
     * Reads a short count, then that many entries. Each entry's stage starts equal to its group.
     */
    public static MenuItem2[] readSortedEntries(PacketReader packetReader) {
        short itemCount = packetReader.readShort();
        MenuItem2[] sprites = new MenuItem2[itemCount];

        for (int i = 0; i < itemCount; i++) {
            sprites[i] = new MenuItem2();
            sprites[i].targetId = packetReader.readInt();
            sprites[i].group = packetReader.readByte();
            sprites[i].stage = sprites[i].group;
            sprites[i].label = packetReader.readString();
            sprites[i].count = packetReader.readShort();
            sprites[i].extra = packetReader.readShort();
        }

        // Order entries by group: 0 first, then 3, then 1 and 2, then groups above 3.
        if (itemCount > 0) {
            // Four passes over src each append matching entries to the first free slot in sorted,
            // and each pass keeps the source order. Example: groups 1,0,4,3,2 become 0,3,1,2,4.
            // Groups 1 and 2 share a pass, so they stay interleaved in the order they arrived.
            MenuItem2[] src = sprites;
            MenuItem2[] sorted = new MenuItem2[sprites.length];

            for (int i = 0; i < src.length; i++) {
                if (src[i].group == MENU_GROUP_FEATURED) {
                    // Because sorted fills strictly from the front, the first null found is always
                    // the next free position.
                    for (int j = 0; j < sorted.length; j++) {
                        if (sorted[j] == null) {
                            sorted[j] = src[i];
                            break;
                        }
                    }
                }
            }

            for (int i = 0; i < src.length; i++) {
                if (src[i].group == MENU_GROUP_ACTIVE) {
                    for (int j = 0; j < sorted.length; j++) {
                        if (sorted[j] == null) {
                            sorted[j] = src[i];
                            break;
                        }
                    }
                }
            }

            for (int i = 0; i < src.length; i++) {
                if (src[i].group == MENU_GROUP_CC || src[i].group == MENU_GROUP_BINDING) {
                    for (int j = 0; j < sorted.length; j++) {
                        if (sorted[j] == null) {
                            sorted[j] = src[i];
                            break;
                        }
                    }
                }
            }

            for (int i = 0; i < src.length; i++) {
                if (src[i].group > MENU_GROUP_ACTIVE) {
                    for (int j = 0; j < sorted.length; j++) {
                        if (sorted[j] == null) {
                            sorted[j] = src[i];
                            break;
                        }
                    }
                }
            }

            sprites = sorted;
        }

        return sprites;
    }

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private PacketDecoder() {
    }
}
