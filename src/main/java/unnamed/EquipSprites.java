/*
 * Holds and draws the layered equipment sprites of one figure. Each layer is an ImageHolder plus a
 * ResourceLoader2 bin, and the Card passed in draws them. Load methods build resource paths from
 * branch and numeric ids and store the holders in fixed slots; an id of zero or less clears the
 * slot instead. Most paths include branch, so setBranch has to come before the other loads. The
 * weapon layer, its slip overlay gated by quality, the horcrux layers and the shine animation are
 * then drawn either by the painter as is or at a given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipSprites {
    /**
     * Card that performs every layer draw in this class.
     */
    private Card painter;
    public ImageHolder[] getShineImages() {
        return this.shineImages;
    }

    public void setShineImages(ImageHolder[] shineImages) {
        this.shineImages = shineImages;
    }

    public ResourceLoader2[] getShineBins() {
        return this.shineBins;
    }

    public void setShineBins(ResourceLoader2[] shineBins) {
        this.shineBins = shineBins;
    }

    Animation effect = new Animation(true);
    /**
     * Slot 0 holds the weapon bin; setEquipPair can replace the whole array.
     */
    private ResourceLoader2[] equipBins = new ResourceLoader2[1];
    private ImageHolder[] equipImages = new ImageHolder[1];
    /**
     * 光效动画
     */
    private Animation shineEffect = new Animation(true);
    /**
     * 光效位图
     */
    private ImageHolder[] shineImages = new ImageHolder[1];

    /**
     * 光效Bin
     */
    private ResourceLoader2[] shineBins = new ResourceLoader2[1];
    /**
     * Slots 0-2 are filled by loadEquipBin and loadEquipImage and then drawn; slot 3 is filled by
     * loadHorcrux.
     */
    ResourceLoader2[] horcruxBins = new ResourceLoader2[4];
    /**
     * Overlay loaded by setBranch and drawn over the weapon when quality is above 0.
     */
    private ResourceLoader2 slipBin;
    ImageHolder[] horcruxImages = new ImageHolder[4];
    private ImageHolder slipImage;

    private byte quality;

    private byte branch;

    /**
     * Stored hitFrame from setShineState, which drawShine compares with the animation's frame
     * count.
     */
    private short shineFrame;

    public byte getQuality() {
        return quality;
    }

    public void setQuality(byte quality) {
        this.quality = quality;
    }

    public ResourceLoader2[] getEquipBins() {
        return equipBins;
    }

    public void setEquipBins(ResourceLoader2[] equipBins) {
        this.equipBins = equipBins;
    }

    public ImageHolder[] getEquipImages() {
        return equipImages;
    }

    public void setEquipImages(ImageHolder[] equipImages) {
        this.equipImages = equipImages;
    }

    public ResourceLoader2[] getHorcruxBins() {
        return horcruxBins;
    }

    public void setHorcruxBins(ResourceLoader2[] horcruxBins) {
        this.horcruxBins = horcruxBins;
    }

    public ImageHolder[] getHorcruxImages() {
        return horcruxImages;
    }

    public void setHorcruxImages(ImageHolder[] horcruxImages) {
        this.horcruxImages = horcruxImages;
    }

    public EquipSprites(Card painter) {
        this.painter = painter;
    }

    /**
     * Any non-zero branch is stored as 1, so paths only ever use 0 or 1; the matching slip overlay
     * is loaded as well.
     */
    public void setBranch(byte branch) {
        if (branch == 0) {
            loadSlipImage(0);//武器特效光
            loadSlipBin(0);
            this.branch = 0;
        } else{
            loadSlipImage(1);//武器特效光
            loadSlipBin(1);
            this.branch = 1;
        }
    }

    private void loadSlipImage(int res) {
        String path = "sprite/img/slip/" + res + ".png";
        slipImage = new ImageHolder(path, true, (byte) 11);
        // The image is requested right away, whereas the equipment loaders only construct their
        // holders.
        slipImage.getImage();
    }

    private void loadSlipBin(int res) {
        String path = "sprite/bin/slip/" + res + ".bin";
        slipBin = new ResourceLoader2(path, true, (byte) 11);
        slipBin.getResource();
    }

    /**
     * Entry i goes to horcrux slot i with folder i + 5, so the array can hold at most four
     * entries.
     */
    public void loadEquipBins(short[] equipSprites) {
        for (byte i = 0; i < equipSprites.length; i++) {
            loadEquipBin(i, equipSprites[i]);
        }
    }

    public void loadEquipImages(short[] equipSprites) {
        for (byte i = 0; i < equipSprites.length; i++) {
            loadEquipImage(i, equipSprites[i]);
        }
    }

    public void setEquipPair(ImageHolder[] images, ResourceLoader2[] bins) {
        this.equipImages = images;
        this.equipBins = bins;
    }

    /**
     * Sets quality, then the weapon bin and image; a quality above 0 makes drawWeapon add the slip
     * overlay.
     */
    public void setEquipSet(byte quality, short weaponImgId, short weaponBinId) {
        this.quality = quality;
        loadWeaponBin(weaponBinId);
        loadWeaponImage(weaponImgId);
    }

    public void loadWeaponBin(short res) {
        if (res > 0) {
            // Weapon paths use folder 1: branch 0 and res 12 give sprite/bin/equip/0/1/12.bin.
            String path = "sprite/bin/equip/" + branch + "/1/" + res + ".bin";
            equipBins[0] = new ResourceLoader2(path, false, (byte) 10);
        } else
            equipBins[0] = null;
    }

    public void loadWeaponImage(short res) {
        if (res > 0) {
            String path = "sprite/img/equip/" + branch + "/1/" + res + ".png";
            equipImages[0] = new ImageHolder(path, false, (byte) 10);
        } else
            equipImages[0] = null;
    }

    public void loadHorcrux(short imgId, short binId) {
        // imgId may be 0, but binId must be positive; otherwise both slot-3 entries are cleared
        // together.
        if (imgId >= 0 && binId > 0) {
            String path = "sprite/horcrux/";
            horcruxImages[3] = new ImageHolder(path + imgId + ".png", false, (byte) 3);
            horcruxBins[3] = new ResourceLoader2(path + binId + ".bin", false, (byte) 3);
        } else {
            horcruxImages[3] = null;
            horcruxBins[3] = null;
        }
    }

    public void loadEquipSet(byte index, short imgId, short binId) {
        loadEquipBin(index, binId);
        loadEquipImage(index, imgId);
    }

    /**
     * True only for quality 2 or 3.
     */
    public boolean isAdvanced() {
        if (quality == 2 || quality == 3) {
            return true;
        }
        return false;
    }

    private void loadEquipImage(byte index, short res) {
        if (index >= 0) {
            if (res > 0) {
                // The folder is index + 5: branch 1, index 2 and res 40 give
                // sprite/img/equip/1/7/40.png. A negative index leaves the slot untouched.
                String path = "sprite/img/equip/" + branch + "/" + (index + 5) + "/" + res + ".png";
                horcruxImages[index] = new ImageHolder(path, false, (byte) 3);
            } else
                horcruxImages[index] = null;
        }
    }

    private void loadEquipBin(byte index, short res) {
        if (index >= 0) {
            if (res > 0) {
                String path = "sprite/bin/equip/" + branch + "/" + (index + 5) + "/" + res + ".bin";
                horcruxBins[index] = new ResourceLoader2(path, false, (byte) 3);
            } else
                horcruxBins[index] = null;
        }
    }

    public void drawEquipLayers(Graphics g) {
        // Slots are drawn in the order 1, 0, 2, so slot 2 lands on top; slot 3 is not drawn here.
        painter.drawLayer(g, horcruxImages[1], horcruxBins[1]);
        painter.drawLayer(g, horcruxImages[0], horcruxBins[0]);
        painter.drawLayer(g, horcruxImages[2], horcruxBins[2]);
    }

    public void drawWeapon(Graphics g) {
        // Both weapon parts must be loaded; the slip overlay also needs quality above 0 and an
        // earlier setBranch.
        if (equipImages[0] != null && equipBins[0] != null) {
            painter.drawLayer(g, equipImages[0], equipBins[0]);
            if (quality > 0) {
                if (slipImage != null && slipBin != null) {
                    painter.drawLayer(g, slipImage, slipBin);
                }
            }
        }
    }

    public void drawEquipLayersAt(Graphics g, int x, int y, byte dir, byte actionId) {
        painter.drawLayerAt(g, horcruxImages[1], horcruxBins[1], x, y, dir, actionId);
        painter.drawLayerAt(g, horcruxImages[0], horcruxBins[0], x, y, dir, actionId);
        painter.drawLayerAt(g, horcruxImages[2], horcruxBins[2], x, y, dir, actionId);
    }

    public void drawWeaponAt(Graphics g, int x, int y, byte dir, byte actionId, boolean shine) {
        if (equipBins[0] != null && equipImages[0] != null) {
            painter.drawLayerAt(g, equipImages[0], equipBins[0], x, y, dir, actionId);
            if (quality > 0) {
                if (slipImage != null && slipBin != null) {
                    painter.drawLayerAt(g, slipImage, slipBin, x, y, dir, actionId);
                }
            }
        }
        // The shine is drawn whether or not a weapon is loaded.
        if (shine) {
            drawShine(g, x, y, actionId);
        }
    }


    public void loadShineImage(short res) {
        if (res > 0) {
            String path = "sprite/shine/" + res + ".png";
            shineImages[0] = new ImageHolder(path, false, (byte) 10);
        } else
            shineImages[0] = null;
    }


    public void loadShineBin(short res) {
        if (res > 0) {
            // Shine bins depend on branch but shine images do not: res 3 with branch 1 gives
            // sprite/shine/1/3.bin and sprite/shine/3.png.
            String path = "sprite/shine/" + branch + "/" + res + ".bin";
            shineBins[0] = new ResourceLoader2(path, false, (byte) 10);
        } else
            shineBins[0] = null;
    }

    /**
     * Draws only when both shine parts are loaded. When the stored hitFrame + 1 equals the
     * animation's frame count, the frame is set to actionId and drawSprite is used; otherwise draw
     * is used. For example, hitFrame 5 with 6 frames takes the first path.
     */
    public void drawShine(Graphics g, int x, int y, short actionId) {
        if (shineImages[0] != null && shineBins[0] != null) {
            if ((shineFrame + 1) == shineEffect.getFrameCount()) {
                shineEffect.setFrame(actionId);
                shineEffect.drawSprite(g, shineImages[0].getImage(), shineBins[0].getResource(), (short) x, (short) y);
            } else {
                shineEffect.draw(g, shineImages[0].getImage(), shineBins[0].getResource(), (short) x, (short) y);
            }
        }
    }

    /**
     * Selects animation actionId and sets its frame to plays. Once the shine bin is loaded, the
     * frame count is taken from the bin's part count for that action, and hitFrame is kept for
     * drawShine.
     */
    public void setShineState(byte actionId, short plays, short hitFrame) {
        shineEffect.setAnimIndex(actionId);
        shineEffect.setFrame(plays);
        if (shineImages[0] != null && shineBins[0] != null && shineBins[0].getResource() != null) {
            shineEffect.setFrameCount(shineBins[0].getResource().getPartCount(actionId));
        }
        shineFrame = hitFrame;
    }
}
