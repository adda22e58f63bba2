/*
 * Tracks the movement state of one map marker whose key is a fixed eight-byte ObjectId. setData
 * stores the marker's title, content, NPC id, rewards and timeout. setState then records the
 * target coordinates and mode. A change to state 2 adds a marker at the target point to the game
 * context, and a change to 0 or 1 removes it and clears the moving flag.
 */
package unnamed;

import com.evrabex.king.Control.GameLoop;

/**
 * 动态设置&清除自己的定位
 */
public final class MoveState {
    
	private byte mode; // 类型
    private int timeout = 5000;
    private int npcId; // NPCID
    private String title; // 标题
    private String content;
    private short rewardA;
    private short rewardB;
    
    /**
     * Every instance builds this key from the same bytes, so addSign, findByKey and removeByKey
     * all act on the same single marker entry.
     */
    private final ObjectId schedule;
    private byte state;
    private short targetX; // x
    private short targetY; // y

    public MoveState() {
        byte[] data;
        (data = new byte[8])[0] = 1;
        data[1] = 2;
        data[2] = 3;
        data[3] = 4;
        data[4] = 5;
        data[5] = 6;
        data[6] = 7;
        data[7] = 5;
        schedule = new ObjectId(data);
    }


    /**
     * 记录数据
     */
    public final void setData(int timeout, int npcId, String title, String content, short a, short b) {
        // Call this before setState with state 2, because the marker reads these values only when
        // it is added.
        this.timeout = timeout;
        this.npcId = npcId;
        this.title = title;
        this.content = content;
        this.rewardA = a;
        this.rewardB = b;
    }


    public final byte getState() {
        return state;
    }


    public final short getTargetX() {
        return this.targetX;
    }


    public final short getTargetY() {
        return this.targetY;
    }


    /**
     * 更新状态
     * @param state
     * @param x
     * @param y
     * @param mode
     */
    public final void setState(byte state, short x, short y, byte mode) {
        this.targetX = x;
        this.targetY = y;
        this.mode = mode;
        // Repeating the current state only updates the coordinates and mode. A state other than 0,
        // 1 or 2 is stored without side effects.
        if (state != this.state) {
            switch (state) {
                case 0:
                case 1:
                    this.removeTask();
                    GameContext.getInstance().setMoving(false);// 移动状态
                    break;
                case 2:
                    MapCell cell = new MapCell();
                    ShortPoint point;
                    (point = new ShortPoint()).setOffsetX(this.targetX);
                    point.setOffsetY(this.targetY);
                    cell.setPoint(point);
                    cell.setDirection((byte) 1);
                    // 添加到管理器中
                    GameLoop.getContext().addSign(this.schedule, cell, this.title, this.rewardA, this.rewardB, this.content, this.npcId);
                    Actor baseCtrl;
                    // If the added marker is found, it is cast to Sprite, set to kind 10,
                    // selected, and given the timeout as its level.
                    if ((baseCtrl = GameLoop.getContext().findByKey(this.schedule)) != null) {
                        ((Sprite)baseCtrl).kind = 10;
                        ((Sprite)baseCtrl).setSelected(true);
                        ((Sprite)baseCtrl).setLevel(this.timeout);
                    }
                    break;
            }
            this.state = state;
        }
    }

    public final boolean isModeOne() {
        if (this.mode == 1) return true;
        return false;
    }

    public final boolean isModeTwo() {
        if (this.mode == 2) return true;
        return false;
    }


    /**
     * 移除定位
     */
    private void removeTask() {
        GameLoop.getContext().removeByKey(this.schedule);
    }


    /**
     * 重置
     */
    public final void reset() {
        // Setting state 0 first lets a later setState with state 2 add the marker again; the
        // moving flag is left unchanged.
        this.state = 0;
        this.removeTask();
    }

    
}
