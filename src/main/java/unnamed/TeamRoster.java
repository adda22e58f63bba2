/*
 * Holds the team roster: members as NamedRef entries in a Vector, the leader, the team id and the
 * player's own index. readFrom rebuilds the whole list from a packet by calling readMember once
 * per member. readMember reuses an existing player Card from SpriteManager when one is found, or
 * creates a new one. findMember scans the list by id and is used to pick the leader, skip
 * duplicates and apply single-field updates in updateMember. removeMember and clearMembers reset
 * the inTeam flag of each card they drop.
 */
package unnamed;

import java.util.Vector;

/**
 * 队伍管理
 */
public final class TeamRoster {
    
	private Vector members = new Vector(); // 队伍成员
    private NamedRef leader; // 队长
    private short teamId;
    
    /**
     * Written only when a read member matches the player's id; otherwise it keeps its earlier
     * value.
     */
    private int selfIndex; // 自己在队伍中的索引


    /**
     * 获取队长
     * @return
     */
    public final NamedRef getLeader() {
        return leader;
    }


    /**
     * 设置队长
     * @param entryExt
     */
    public final void setLeader(NamedRef entryExt) {
        this.leader = entryExt;
    }


    /**
     * 获取队伍人数
     * @return
     */
    public final int getCount() {
        // Returns 0 when the list is null, so callers may loop over the count safely.
        if (members == null) return 0;
        return members.size();
    }

    public final Vector getMembers() {
        return members;
    }


    /**
     * 获取自己的索引
     * @return
     */
    public final int getSelfIndex() {
        return selfIndex;
    }


    /**
     * 读取数据包
     * @param st
     */
    public final void readFrom(PacketReader st) {
        // Packet order is leader id, team id, member count and then the member records. The old
        // list is discarded before reading.
        int LeaderId = st.readInt();//队长ID
        this.members = new Vector();
        this.teamId = st.readShort();
        // 队伍长度
        short memberCount = st.readShort();
        for (int i = 0; i < memberCount; ++i) {
            {
                NamedRef entryExt;
            	readMember(st);
                // 自己在队伍中时记录索引
                if ((entryExt = (NamedRef)members.lastElement()).entry.getId() == GameContext.getInstance().getId()) {
                    selfIndex = this.members.size() - 1;
                }
            }
        } 
        
        NamedRef memberExt;
        // The leader is replaced only when the leader id names a member just read; otherwise the
        // previous leader stays.
        if (!((memberExt = this.findMember(LeaderId)) == null)) {
            this.leader = memberExt;
        }
    }


    /**
     * 队伍成员数据
     * @param is
     */
    public final void readMember(PacketReader is) {
        if (this.members == null) {
            this.members = new Vector();
        }
        NamedRef entryExt = new NamedRef();
        int CardId = is.readInt();
        Card CardControl;
        // A player already known to SpriteManager is reused and marked inTeam; any other member
        // gets a new Card with a fixed generated key.
        if ((CardControl = SpriteManager.getInstance().findPlayer(CardId)) == null) {
            byte[] data;
            (data = new byte[8])[7] = 3;
            ObjectId ref = new ObjectId(data);
            entryExt.entry = new Card(ref);
        } else {
            (entryExt.entry = CardControl).inTeam = true; // 已加入队伍
        }

        // Every field is read in packet order before the duplicate check, so the reader stays
        // aligned even when the record is dropped. One string after the name is read and
        // discarded.
        entryExt.entry.setId(CardId);
        entryExt.entry.name = is.readString();//名字
        entryExt.entry.professionIndex = UiHelper.log2Of(is.readByte());
        entryExt.entry.setLevel(is.readByte());
        entryExt.entry.star = is.readByte();
        entryExt.entry.setHp(is.readInt());
        entryExt.entry.setMaxHp(is.readInt());
        entryExt.entry.setMp(is.readInt());
        entryExt.entry.setMaxMp(is.readInt());
        entryExt.entry.status = is.readShort();
        entryExt.flags = is.readShort();
        entryExt.name = is.readString();
        is.readString();
        PacketDecoder.readEmptyBlock(is);
        // Duplicate ids are dropped and the first entry is kept, although a reused Card has
        // already been updated by the read above.
        if (this.findMember(entryExt.entry.getId()) != null) {
            return;
        }
        this.members.addElement(entryExt); 
    }


    /**
     * 通过ID查找队员
     * @param memberId
     * @return
     */
    public final NamedRef findMember(int memberId) {
        if (this.members == null) return null;
        for (int i = 0; i < this.members.size(); ++i) {
            NamedRef entryExt;
            if (memberId == (entryExt = (NamedRef)this.members.elementAt(i)).entry.getId())
                return entryExt;
        } 
        return null;
    }


    /**
     * 通过ID删除队员
     * @param memberId
     */
    public final void removeMember(int memberId) {
        NamedRef entryExt;
        if (this.members == null) {
            return;
        }
        for (int i = 0; i < this.members.size(); ++i) {
            if (memberId == (entryExt = (NamedRef)this.members.elementAt(i)).entry.getId()) {
                entryExt.entry.inTeam = false;
                // Logs the departure in yellow and removes only the first matching entry.
                PanelRegistry.getCanvas().addLogMessage(entryExt.entry.name + "离队", 0xFFFF00);
                this.members.removeElementAt(i);
                return;
            } 
        } 
    }


    /**
     * 清理队员数据
     */
    public final void clearMembers() {
        // Walks backwards so that removeElementAt does not shift entries that have not yet been
        // visited.
        for (int i = this.getCount() - 1; i >= 0; --i) {
            NamedRef entryExt = (NamedRef)this.members.elementAt(i);
            entryExt.entry.inTeam = false;
            this.members.removeElementAt(i);
        }
    }


    /**
     * 获取队伍ID
     * @return
     */
    public final short getTeamId() {
        return this.teamId;
    }


    /**
     * 设置队伍ID
     * @param teamId
     */
    public final void setTeamId(short teamId) {
        this.teamId = teamId;
    }


    /**
     * 更新队员状态
     * @param st
     */
    public final void updateMember(PacketReader st) {
        // Id, action code and value are always read, even for an unknown member, keeping the
        // reader aligned. Codes 0 to 5 set hp, mp, status, flags, max hp and max mp; any other
        // code is ignored. Status and flags are cast down to short.
        NamedRef NamedRef = this.findMember(st.readInt());
        byte ActionCode = st.readByte();
        int value = st.readInt();
        if (NamedRef != null) {
            switch (ActionCode) { // 更新什么数据
                case 0:
                    NamedRef.entry.setHp(value);
                    return;
                case 1:
                    NamedRef.entry.setMp(value);
                    return;
                case 2:
                    NamedRef.entry.status = (short)value;
                    return;
                case 3:
                    NamedRef.flags = (short)value;
                    return;
                case 4:
                    NamedRef.entry.setMaxHp(value);
                    return;
                case 5:
                    NamedRef.entry.setMaxMp(value);
                    break;
            }    
        }
    }

    
}
