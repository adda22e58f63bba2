/*
 * Map card for a unit whose state comes from a PlayerState snapshot. loadFrom copies the snapshot
 * into this card and its avatar, then relinks the card in the sprite manager's lists. paint turns
 * the world position into a screen position each frame before the base Card draws. tickTimer
 * counts cooldown down to zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 角色数据类.
 */
public final class UnitPanel extends Card {
    private int cooldown = -1;
    private byte typeA;
    private byte typeB;
    private byte levelB;
    private boolean active;
    private byte kindA;
    private ResourceLoader2 slotA;
    private short offsetX;
    private short offsetY;
    private ImageHolder slotB;
    private int counter;
    private byte kindB;
    private short delayTime;
    private byte stateA;

    public UnitPanel(ObjectId in) {
        super(in);
    }

    /**
     * Only positive values count down, so the initial -1 stays until something sets it.
     */
    public final void tickTimer() {
        if (cooldown > 0) {
            cooldown--;
        }
    }

    public final void paintOverlay(Graphics g) {
    }

    /**
     * Anchors at bottom centre: posX 200, camera x 50 and width 40 give x = 200 - 50 - 20 = 130.
     * posY 300, camera y 100 and height 60 give y = 140.
     */
    public final void paint(Graphics g) {
        int camX = Camera.getOffsetX();
        int camY = Camera.getOffsetY();
        x = (short) (posX - camX - (width >> 1));
        y = (short) (posY - camY - height);
        super.paint(g);
    }

    public final void loadFrom(PlayerState state, SpriteManager spriteManager) {
        map = state.codec;
        typeA = state.typeA;
        levelB = state.levelB;
        typeB = state.typeB;
        posX = state.posX;
        posY = state.posY;
        setFacingState(state.flagsA);
        frameTick = state.flagsB;
        setActive(state.active);
        posX = state.sizeX;
        posY = state.sizeY;
        kindA = state.kindA;
        // Screen position is zeroed here and recomputed by paint.
        x = 0;
        y = 0;
        slotA = state.slotA;
        offsetX = state.offsetX;
        offsetY = state.offsetY;
        slotB = state.slotB;
        setCounter(state.counter);
        setKindB(state.kindB);
        setDelay(state.delay);
        stateA = state.stateA;
        getAvatar().setHorcruxBins(state.slotsA);
        getAvatar().setHorcruxImages(state.slotsB);
        height = state.extraX;
        width = state.extraY;
        getAvatar().setEquipBins(state.itemsA);
        getAvatar().setEquipImages(state.itemsB);
        getAvatar().setQuality(state.levelA);
        // Relinking comes last, after every field has been copied.
        spriteManager.sortLink(spriteManager.getSprites(), this, spriteManager.listHeads);
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setCounter(int counter) {
        this.counter = counter;
    }

    public final void setKindB(byte kindB) {
        this.kindB = kindB;
    }

    public final void setDelay(short delay) {
        this.delayTime = delay;
    }
}
