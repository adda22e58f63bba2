/*
 * Draws and animates a non-player character from a PNG image and an optional frame-based sprite
 * resource, both loaded by setNpc. On the first full paint it checks which animation rows the
 * resource holds and records an idle layout in facing. tick then cycles the idle rows with random
 * waits. It switches to row 4 and then row 5 when the player comes within 48 units and group is
 * not negative, and to row 6 or idle once group turns negative. setFlags decodes the flag word
 * into icon slots, which drawOverlay paints above the sprite along with the name and label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcSprite extends Actor {
    private short npcId;
    private short spriteId;
    private int flags;
    /**
     * Six icon slots, where -1 means empty. Slot 0 holds a quest image index; each other slot
     * holds a value whose difference from 4 selects a sprite pool and icon.
     */
    private byte[] directions;
    /**
     * Number of animation rows in the resource, recorded when facing is first worked out.
     */
    private byte frameCount;
    /**
     * Current animation row: 0 to 3 are idle, 4 starts the proximity animation, 5 loops it and 6
     * is the exit.
     */
    private byte animState;
    /**
     * Stays -1 until the first full paint. It becomes 1 when idle rows 1 and 2 alternate, 2 when
     * row 3 also exists, and 0 otherwise.
     */
    private byte facing = -1;
    /**
     * Counts down the completed cycles of row 1 before idle alternation resumes.
     */
    private int waitTimer = 0;
    public int templateId;
    public byte style;

    public NpcSprite(ObjectId context) {
        super(context);
        this.directions = new byte[6];
        for (int i = 0; i < this.directions.length; i++) {
            this.directions[i] = -1;
        }
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The shadow is centred under the sprite, with its vertical middle on the sprite's bottom
        // edge; a 30-pixel shadow under a 20-pixel sprite starts 5 pixels left of x.
        if (ImageBank.getShadowImage(this.style) != null) {
            graphics.drawImage(ImageBank.getShadowImage(this.style),
                    this.x
                            - (ImageBank.getShadowImage(this.style).getWidth() - this.width >> 1),
                    this.y + this.height
                            - (ImageBank.getShadowImage(this.style).getHeight() >> 1),
                    20);
        }
        if (this.imageHolder.getImage() != null) {
            // A spriteId of zero or below draws the whole PNG as a still image.
            if (this.spriteId <= 0) {
                graphics.drawImage(this.imageHolder.getImage(), this.x, this.y, 20);
            } else if (this.imageHolder.getImage() == null || this.resourceLoader == null ||
                    this.resourceLoader.getResource() == null
                    || this.resourceLoader.getResource().getFrameParts() == null ||
                    this.resourceLoader.getResource().getPalette() == null
                    || this.resourceLoader.getResource().getFrameBoxes() == null) {
                // Falls back to the default NPC image while any part of the frame resource is
                // unavailable.
                graphics.drawImage(ImageBank.getNpcImage(), this.x, this.y, 20);
            } else {
                // One-time layout detection. Row 0 with parts gives facing 0. Otherwise rows 1 and
                // 2 with parts give 1, or 2 if row 3 also has parts. Every other case keeps 0.
                if (this.facing == -1) {
                    NpcSprite sprite = this;
                    if (this.resourceLoader.getResource() != null) {
                        sprite.frameCount = (byte) sprite.resourceLoader.getResource().getFrameParts().length;
                        sprite.facing = 0;
                        if (sprite.frameCount > 0) {
                            if (sprite.resourceLoader.getResource().getFrameParts()[0] != null &&
                                    sprite.resourceLoader.getResource().getFrameParts()[0].length > 0) {
                                sprite.facing = 0;
                            } else if (sprite.frameCount >= 4 && sprite.resourceLoader
                                    .getResource().getFrameParts()[1] != null &&
                                    sprite.resourceLoader.getResource()
                                            .getFrameParts()[1].length > 0 && sprite.resourceLoader.getResource()
                                    .getFrameParts()[2] != null &&
                                    sprite.resourceLoader.getResource().getFrameParts()[2].length > 0) {
                                if (sprite.resourceLoader.getResource().getFrameParts()[3] != null &&
                                        sprite.resourceLoader.getResource()
                                                .getFrameParts()[3].length > 0) {
                                    sprite.facing = 2;
                                } else {
                                    sprite.facing = 1;
                                }
                            }
                        }
                    }
                }
                byte state = this.animState;
                // Row 5 is drawn only when the resource has it; otherwise the idle row for the
                // facing is shown.
                if (this.animState == 5) {
                    if (this.resourceLoader.getResource().getFrameParts().length >
                            5 && this.resourceLoader
                            .getResource()
                            .getFrameParts()[5] != null && this.resourceLoader
                            .getResource().getFrameParts()[5].length > 0) {
                        state = 5;
                    } else if (this.facing == 0) {
                        state = 0;
                    } else {
                        state = 1;
                    }
                }
                // frameLimit is the last part index of the chosen row, and a frameTick left over
                // from a longer row is reset to 0.
                this.frameLimit =
                        (byte) (this.resourceLoader.getResource().getPartCount((short) state) - 1);
                if (this.frameTick > this.frameLimit) {
                    this.frameTick = 0;
                }
                Image spriteImage = this.imageHolder.getImage();
                FrameData frameData1 = this.resourceLoader.getResource();
                int i = 0;
                int i1 = 0;
                byte b = state;
                FrameData frameData2 = frameData1;
                Image image = spriteImage;
                Graphics graphics1 = graphics;
                Actor actor = this;
                if (this.frameTick < 0) {
                    actor.frameTick = 0;
                }
                // Drawn with zero offsets, using a frameTick that has been clamped to at least 0.
                actor.drawSpriteWithOffset(graphics1, image, frameData2, b, actor.frameTick, (short) 0, (short) 0,
                        (short) 0);
            }
        } else {
            // An image that has not loaded yet is replaced by the default NPC image.
            graphics.drawImage(ImageBank.getNpcImage(), this.x, this.y, 20);
        }
        // The clip is reset so that later drawing is not limited by the sprite drawing.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public final void drawOverlay(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The name is drawn only for an enabled NPC that has a name, and only if
        // StateFlags.isClassZero holds or group is not negative.
        if (this.isEnabled() && this.name != null &&
                (StateFlags.isClassZero() || this.group >= 0)) {
            Graphics graphics1 = graphics;
            Actor actor = this;
            int color = 56832;
            if (actor.name != null) {
                // Anchor 36 is BOTTOM|LEFT, so the name's bottom edge sits 5 pixels above the
                // sprite, centred over its width.
                UiHelper.drawShadowText(graphics1, actor.name,
                        actor.x + (actor
                                .width - TextUtil.font.stringWidth(actor.name) >> 1),
                        actor.y - 5,
                        color, 0, 36);
            }
            // The label also requires StateFlags.isGradeZero and a non-negative group; it sits one
            // font height above the name.
            if (this.group >= 0 && StateFlags.isGradeZero()) {
                Graphics graphics2 = graphics;
                Actor actor2 = this;
                int color1 = 56832;
                if (actor2.label != null) {
                    UiHelper.drawShadowText(graphics2, actor2.label,
                            actor2.x + (actor2
                                    .width - TextUtil.font.stringWidth(actor2.label)
                                    >> 1),
                            actor2.y - 5 - TextUtil.font.getHeight(), color1, 0, 36);
                }
            }
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        Graphics graphics1 = graphics;
        NpcSprite sprite = this;
        // Each non-empty slot draws one icon.
        for (byte i = 0; i < sprite.directions.length; i++) {
            if (sprite.directions[i] >= 0) {
                byte dir = sprite.directions[i];
                byte index = i;
                Graphics graphics2 = graphics1;
                Actor actor2 = sprite;
                if (index == 0) {
                    graphics2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    // The quest image is centred above the sprite and bobs. ticks % 12 / 2 runs
                    // from 0 to 5, and values above 2 are mirrored to 5 minus the value, so the
                    // offsets run 0,1,2,2,1,0 pixels below y - 20.
                    graphics2.drawImage(ImageBank.getQuestImage(dir),
                            actor2.x +
                                    (actor2.width - ImageBank.getQuestImage(dir)
                                            .getWidth() >> 1),
                            actor2.y - 20 + (TextUtil.ticks %
                                    12 / 2 > 2
                                    ? 5 - TextUtil.ticks % 12 / 2
                                    : TextUtil.ticks % 12 / 2),
                            20);
                } else {
                    // Other slots use their value minus 4 as the pool and icon index, so a value
                    // of 8 selects pool 4.
                    int i2 = dir - 4;
                    int i3 = 0;
                    int i4 = 0;
                    int i5 = 0;
                    if (index == 0) {
                        i3 = sprite.x + (sprite.getWidth2() >> 1);
                        i4 = sprite.y - 10;
                    } else if (index == 1) {
                        // Slots 1 and 3 sit 8 pixels left of the sprite, with background transform
                        // 2; slots 2 and 4 sit 8 pixels past its width. Slots 3 and 4 are 20
                        // pixels lower.
                        i5 = 2;
                        i3 = sprite.x - 8;
                        i4 = sprite.y;
                    } else if (index == 2) {
                        i3 = sprite.x + sprite.getWidth2() + 8;
                        i4 = sprite.y;
                    } else if (index == 3) {
                        i5 = 2;
                        i3 = sprite.x - 8;
                        i4 = sprite.y + 20;
                    } else if (index == 4) {
                        i3 = sprite.x + sprite.getWidth2() + 8;
                        i4 = sprite.y + 20;
                    }
                    graphics2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    // The background is drawn centred (anchor 3, HCENTER|VCENTER) on the slot
                    // point, and the icon sprite is drawn 2 pixels above that point.
                    TextUtil.drawRegion(graphics2, ImageBank.getDkIconImage(), 0, 0,
                            ImageBank.getDkIconImage().getWidth(),
                            ImageBank.getDkIconImage().getHeight(), i5, i3, i4, 3);
                    SpriteManager.pools[i2].drawSprite(graphics2, ImageBank.getNpcIconImage(i2),
                            AnimCache.getNpcIconSprite(i2), i3, i4 - 2);
                }
            }
        }
    }

    public final void tick() {
        // Nothing animates until the frame resource is loaded.
        if (this.resourceLoader.getResource() == null) {
            return;
        }
        // Entering: while idle (row below 4) with a non-negative group, a player within 48 units
        // on both axes starts row 4 from its first part, provided the resource has a non-empty row
        // 4.
        if (this.group >= 0 && this.animState < 4) {
            if (Math.abs(this.posX - GameContext.getInstance().posX) <= 48 &&
                    Math.abs(this.posY - GameContext.getInstance().posY) <= 48) {
                NpcSprite sprite = this;
                if ((sprite.facing >= 0 || sprite.resourceLoader.getResource() != null) &&
                        sprite.resourceLoader.getResource().getFrameParts().length > 4 &&
                        sprite.resourceLoader.getResource()
                                .getFrameParts()[4] != null &&
                        sprite.resourceLoader.getResource().getFrameParts()[4].length > 0) {
                    sprite.animState = 4;
                    sprite.frameTick = 0;
                    sprite.frameLimit = (byte) (sprite.resourceLoader.getResource()
                            .getPartCount((short) sprite.animState) - 1);
                }
            }
        } else if (this.animState >= 4 && this.animState < 6 && this.group < 0) {
            // Leaving: in row 4 or 5 with a negative group, row 6 plays if present; otherwise the
            // NPC drops straight to the idle row for its facing.
            if (this.resourceLoader
                    .getResource().getFrameParts().length > 6 && this.resourceLoader
                    .getResource().getFrameParts()[6] != null && this.resourceLoader
                    .getResource().getFrameParts()[6].length > 0) {
                this.animState = 6;
            } else if (this.facing == 0) {
                this.animState = 0;
            } else {
                this.animState = 1;
            }
            this.frameTick = 0;
            this.frameLimit = (byte) (this.resourceLoader.getResource()
                    .getPartCount((short) this.animState) - 1);
        }
        // Parts advance one per tick, and the decisions below run only when a row has finished its
        // last part.
        if (this.frameTick < this.frameLimit) {
            this.frameTick++;
        } else {
            this.frameTick = 0;
            NpcSprite sprite = this;
            // waitTimer drains only while row 1 is playing.
            if (this.animState == 1 && sprite.waitTimer > 0) {
                sprite.waitTimer--;
            }
            if (sprite.animState < 4) {
                // Facing 1 alternates rows 1 and 2. Entering row 1 sets a wait of 3 plus
                // TextUtil.randomInt(8) completed cycles before row 2 plays again. Facing 0 keeps
                // its current idle row.
                if (sprite.facing == 1) {
                    if (sprite.waitTimer <= 0) {
                        if (sprite.animState == 1) {
                            sprite.animState = 2;
                        } else {
                            sprite.animState = 1;
                            sprite.waitTimer = TextUtil.randomInt(8) + 3;
                        }
                    }
                } else if (sprite.facing == 2 && sprite.waitTimer <= 0) {
                    // Facing 2 moves from row 1 to row 2 plus TextUtil.randomInt(2). Any other
                    // idle row returns to row 1 with a new wait.
                    if (sprite.animState == 1) {
                        int rnd = TextUtil.randomInt(2);
                        sprite.animState++;
                        sprite.animState += rnd;
                    } else {
                        sprite.animState = 1;
                        sprite.waitTimer = TextUtil.randomInt(8) + 3;
                    }
                }
            } else if (sprite.animState == 4) {
                // Row 4 runs once and hands over to row 5, which repeats until the leaving branch
                // fires.
                sprite.animState = 5;
            } else if (sprite.animState == 6) {
                // After row 6, the NPC returns to idle row 0 or 1, depending on its facing.
                if (sprite.facing == 0) {
                    sprite.animState = 0;
                } else {
                    sprite.animState = 1;
                }
            }
        }
    }

    /**
     * Returns the raw flag word stored by setFlags.
     */
    public final int checkMoveable() {
        return this.flags;
    }

    /** The NPC offers interaction options (any function bit below the direction bits is set). */
    public final boolean hasSlots() {
        return (this.flags & 0x0FFFFFFF) != 0;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
        NpcSprite sprite = this;
        // Every slot is cleared before decoding, so flags from an earlier call leave no icons.
        for (int i = 0; i < sprite.directions.length; i++) {
            sprite.directions[i] = -1;
        }
        // slot 0 comes from the top bits, the other slots from single flag bits
        sprite.directions[0] = sprite.getDirection();
        // b is the next free slot. Bits 27 and 18 each take a slot if set, then at most one value
        // from the chain below fills the next slot.
        byte b = 1;
        if ((sprite.flags >> 27 & 1) == 1) {
            sprite.directions[1] = 4;
            b = 2;
        }
        if ((sprite.flags >> 18 & 1) == 1) {
            sprite.directions[b] = 8;
            b = (byte) (b + 1);
        }
        // Only the first matching bit in this chain is used. For example, with bits 27 and 24 set
        // and a top nibble of 0, slot 0 stays -1, slot 1 gets 4 and slot 2 gets 9.
        if ((sprite.flags >> 26 & 1) == 1) {
            sprite.directions[b] = 5;
        } else if ((sprite.flags >> 25 & 1) == 1) {
            sprite.directions[b] = 7;
        } else if ((sprite.flags >> 24 & 1) == 1) {
            sprite.directions[b] = 9;
        } else if ((sprite.flags >> 22 & 1) == 1) {
            sprite.directions[b] = 12;
        } else if ((sprite.flags >> 19 & 1) == 1) {
            sprite.directions[b] = 6;
        } else if ((sprite.flags >> 17 & 1) == 1) {
            sprite.directions[b] = 10;
        } else if ((sprite.flags >> 13 & 1) == 1) {
            sprite.directions[b] = 11;
        } else if ((sprite.flags >> 9 & 1) == 1) {
            sprite.directions[b] = 13;
        } else if ((sprite.flags >> 8 & 1) == 1) {
            sprite.directions[b] = 15;
        } else if ((sprite.flags >> 16 & 1) == 1) {
            sprite.directions[b] = 16;
        } else if ((sprite.flags >> 14 & 1) == 1) {
            sprite.directions[b] = 5;
        } else if ((sprite.flags >> 17 & 1) == 1) {
            sprite.directions[b] = 6;
        }

    }

    public final void checkLandBased() {
        // Only recomputed while enabled. The size comes from the hit box of the first part of row
        // 1 when facing is positive, and of row 0 otherwise, including facing -1.
        if (this.resourceLoader.getResource() != null &&
                this.resourceLoader.getResource().getHitBoxes() != null &&
                this.imageHolder.getImage() != null) {
            if (this.isEnabled()) {
                int i = 0;
                if (this.facing == 0) {
                    i = 0;
                } else if (this.facing > 0) {
                    i = 1;
                }
                // getFrameParts()[row][0] is a part index into getHitBoxes, whose entries hold the
                // width at 0 and the height at 1.
                this.width =
                        this.resourceLoader.getResource().getHitBoxes()[this.resourceLoader
                                .getResource().getFrameParts()[i][0]][0];
                this.height =
                        this.resourceLoader.getResource().getHitBoxes()[this.resourceLoader
                                .getResource().getFrameParts()[i][0]][1];
            }
        } else if (this.imageHolder.getImage() != null && this.spriteId == 0) {
            // Without a usable frame resource, a loaded still image with spriteId 0 supplies the
            // size. Every other case uses the default NPC image.
            this.width = (short) this.imageHolder.getImage().getWidth();
            this.height = (short) this.imageHolder.getImage().getHeight();
        } else {
            this.width = (short) ImageBank.getNpcImage().getWidth();
            this.height = (short) ImageBank.getNpcImage().getHeight();
        }
    }

    public final byte getDirection() {
        // The unsigned shift keeps only the top 4 bits, giving 0 to 15. Values 1 to 8 map to quest
        // image indexes and any other value gives -1, an empty slot. For example, flags 0x40000000
        // give 4, which maps to 2.
        byte dir = (byte) (this.flags >>> 28);
        int i = 0;
        int i1;
        if (dir == 1) {
            i1 = 0;
        } else if (dir == 2) {
            i1 = 5;
        } else if (dir == 3) {
            i1 = 7;
        } else if (dir == 4) {
            i1 = 2;
        } else if (dir == 5) {
            i1 = 6;
        } else if (dir == 6) {
            i1 = 8;
        } else if (dir == 7) {
            i1 = 1;
        } else if (dir == 8) {
            i1 = 3;
        } else {
            i1 = -1;
        }
        return (byte) i1;
    }

    public final void setNpc(short npcId, short spriteId) {
        this.npcId = npcId;
        this.spriteId = spriteId;
        // Paths are built from the ids, so npcId 12 loads "image/npc/12.png" and spriteId 7 loads
        // "sprite/bin/npc/7.bin".
        String imagePath = new StringBuffer("image/npc/").append(this.npcId).append(".png").toString();
        // Both loaders are replaced on each call, while facing, animState and the frame counters
        // keep their current values.
        this.imageHolder = new ImageHolder(imagePath, false, (byte) 1);
        String spritePath = new StringBuffer("sprite/bin/npc/").append(spriteId).append(".bin").toString();
        this.resourceLoader = new ResourceLoader2(spritePath, false, (byte) 1);

    }
}
