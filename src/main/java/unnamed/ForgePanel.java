/*
 * Builds and draws the recast screen for the owner's forge target from a layout rendered by
 * MapRenderer. The constructor runs one render pass with null Graphics, in which the callbacks
 * create widgets; each later paint renders again with real Graphics. The layout then calls
 * drawItem, drawTextBlock and drawItemExt with int codes in data[0] and data[1]. Together these
 * draw the target's icon, recast count and name, plus a list of forge entries whose rows are drawn
 * by the owner. Touches go first to the tip button and then to the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ForgePanel extends MenuScreen implements ItemRenderer, DrawCallback, ActionListener {
	private StatValues context;
	private MapRenderer resources;
	private ReforgePanel owner;
	private ScrollList4 forgeView;
	private ImageButton tipView;

	public ForgePanel(ReforgePanel owner, MapRenderer resources) {
		this.owner = owner;
		this.resources = resources;
		this.context = new StatValues();
		this.context.mode = 2;
		// In the null-Graphics pass, the null branch of drawTextBlock creates tipView, so paint
		// and onPointer rely on this call having run.
		resources.render(null, this, this.context);
	}

	public final void paint(Graphics out) {
		resources.render(out, this, this.context);
	}

	public final void reload() {
	}

	public final void onKey(int key) {
	}

	public final void onPacket(PacketReader r) {
	}

	public final void onPause() {
	}

	public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] data) {
		if (g != null) {
			if (data[0] == 11) {
				if (data[1] == 0) {
					UiHelper.drawPanelCorner(g, x + offsetX, y + offsetY, 0);
				} else if (data[1] == 1) {
					UiHelper.drawPanelCorner(g, x + offsetX, y + offsetY, 1);
				} else if (data[1] == 2) {
					// Draws the slot frame, then the target's icon 1 px inside it, but only when a
					// target exists.
					g.drawImage(ImageBank.getTouchPointImage(4), x + offsetX, y + offsetY, 20);
					if (this.owner.forge.getTarget() != null) {
						g.drawImage(ImageBank.getIcon(this.owner.forge.getTarget().getIcon()), x + offsetX + 1, y + offsetY + 1, 20);
					}
				}
			} else if (data[0] == 12) {
				if (data[1] == 0) {
					// Anchor 3 is HCENTER|VCENTER, so the image is centred on the point.
					g.drawImage(ImageBank.getRecastResultImage(), x + offsetX, y + offsetY, 3);
				} else if (data[1] == 2) {
					g.setColor(UiHelper.getRarityColor(this.owner.forge.getTarget().rank));
					// With rank 3 the line reads "本装备已重铸3次" ("this equipment has been recast 3
					// times"). A rank of 0 or below shows the "not yet recast" text instead,
					// centred at the top by anchor 17.
					if (this.owner.forge.getTarget().rank > 0) {
						g.drawString(
							new StringBuffer("本装备已重铸").append(this.owner.forge.getTarget().rank).append("次").toString(),
							x + offsetX,
							y + offsetY,
							17
						);
					} else {
						g.drawString("本装备尚未重铸", x + offsetX, y + offsetY, 17);
					}
				}
			} else if (data[0] == 13) {
				g.drawImage(ImageBank.getXianImage(), x + offsetX, y + offsetY, 3);
			}
		}
	}

	/**
	 * During the null-Graphics pass, code 12 builds tipView from text[0] with action code 1, which
	 * onAction handles; with real Graphics the same codes draw instead.
	 */
	public final void drawTextBlock(Graphics g, String[] text, short x, short y, short offsetX, short offsetY, short width, short height, int color, int outlineColor, int anchor, int flags, int[] data) {
		if (g == null) {
			if (data[0] == 12) {
				this.tipView = new ImageButton(text[0], x + offsetX, y + offsetY, (byte)1);
				this.tipView.setListener(this);
			}

		} else {
			if (data[0] == 11) {
				UiHelper.drawTextWithAlign(g, text[0], x + offsetX, y + offsetY, 4, 1);
			} else if (data[0] == 12) {
				this.tipView.paint(g);
			}

		}
	}

	public final void drawItemExt(Graphics g, short left, short top, short x, short y, short width, short height, int[] animation) {
		if (g != null) {
			if (animation[0] == 11) {
				if (animation[1] == 0) {
					UiHelper.drawFrame(g, left + x, top + y, width, height, 0);
				} else if (animation[1] == 1) {
					UiHelper.drawFrame(g, left + x, top + y, width, height, 1);
				} else if (animation[1] == 2) {
					UiHelper.drawFrame(g, left + x, top + y, width, height, 1);
				} else if (animation[1] == 3) {
					// The list is made on the first paint that finds at least one forge entry, so
					// nothing shows in that frame. After that it is never rebuilt, and a later
					// change in the count does not resize it.
					if (this.forgeView != null) {
						this.forgeView.paint(g);
					} else if (this.owner.forge.getCount() > 0) {
						// Row height is the font height plus 4. Rows are painted through draw,
						// which hands them to the owner.
						this.forgeView = new ScrollList4(
							left + x,
							top + y,
							width,
							height,
							this.owner.forge.getCount(),
							TextUtil.font.getHeight() + 4,
							false,
							true,
							this
						);
						// The list is disabled right after creation, though onPointer still passes
						// touches to it.
						this.forgeView.setEnabled(false);
					}
				}
			} else if (animation[0] == 5 && this.owner.forge.getTarget() != null) {
				// Scrolls the target's label in the palette colour for its tier, centred
				// vertically in the box.
				this.owner.drawScrollText(
					g,
					this.owner.forge.getTarget().label,
					GameConfig.colorPaletteA[this.owner.forge.getTarget().tier],
					left + x,
					top + y + height / 2,
					width
				);
			}

		}
	}

	/**
	 * Code 1 comes from tipView; the panel marks itself finished and then hands itself back to the
	 * owner.
	 */
	public final void onAction(byte code) {
		if (code == 1) {
			this.finished = true;
			this.owner.accept(this);
		}

	}

	public final void draw(Graphics g, int x, int y, int width, int height, int data, boolean advance) {
		this.owner.draw(g, x, y, width, height, data, advance);
	}

	public final void onPointer(PointerState p) {
		// The list gets a touch only when there is no tip button or the button did not consume it.
		if ((this.tipView == null || !this.tipView.handleTouch(p)) && this.forgeView != null) {
			this.forgeView.handleTouch(p);
		}
	}
}
