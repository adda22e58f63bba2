package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 角色数据类.
 */
public final class UnitPanel extends Card {
    private int cooldown = -1;

    public UnitPanel(GameContext2 in) {
        super(in);
    }

    public final void tickCooldown() {
        if (cooldown > 0) {
            cooldown--;
        }
    }

    public final void paintOverlay(Graphics g) {
    }

    public final void paint(Graphics g) {
        int camX = Camera.getOffsetX();
        int camY = Camera.getOffsetY();
        x = (short) (worldX - camX - (width >> 1));
        y = (short) (worldY - camY - height);
        super.paint(g);
    }

    public final void loadFrom(PlayerState state, SpriteManager spriteManager) {
        codec = state.codec;
        typeA = state.typeA;
        levelB = state.levelB;
        typeB = state.typeB;
        posX = state.posX;
        posY = state.posY;
        setFlagsA(state.flagsA);
        flagsB = state.flagsB;
        setActive(state.active);
        worldX = state.sizeX;
        worldY = state.sizeY;
        kindA = state.kindA;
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
        getParts().addSlots(state.slotsA);
        getParts().addSlots(state.slotsB);
        height = state.extraX;
        width = state.extraY;
        getParts().addItems(state.itemsA);
        getParts().addItems(state.itemsB);
        getParts().addItems(state.levelA);
        spriteManager.sortLink(spriteManager.getSprites(), this, spriteManager.listHeads);
    }
}
