/*
 * Lets the player choose a recharge type and an amount from the ListData array, shows a
 * description of the choice, and on confirm hands it to a RechargeScreen. The constructor's render
 * with null Graphics lets drawItem create the confirm and back buttons; drawItemExt creates the
 * close button and description view on the first painted pass. While rechargeScreen is set, paint,
 * onKey and onPointer forward to it, and onIndexChanged clears it to return here. Touches on four
 * hit regions cycle typeIndex and amountIndex, and onPacket reports the server's recharge result.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RechargePanel extends StateBehavior
    implements ItemRenderer, ChangeListener, ActionListener
{
	private MapRenderer renderer;
	private StatValues values;
	/**
	 * One entry per type; its count, id and level arrays are indexed in parallel by amountIndex.
	 */
	private ListData[] ld;
	private int typeIndex;
	private int amountIndex;
	private String str;
	/**
	 * False until the first touch on an amount region; until then the amount text and description
	 * stay hidden and confirming is refused.
	 */
	private boolean amountChosen;
	private RichTextView richTextView;
	private int textScroll;
	private RechargeScreen rechargeScreen;
	private HitRegionMap hitMap;
	private ImageButton[] bt;
	private boolean touchHeld;
	private CloseButton cb;
	
	public RechargePanel(MapRenderer renderer, int i, ListData[] ld, String str)
	{
		this.ld = ld;
		this.str = str;
		this.renderer = renderer;
		this.values = new StatValues();
		this.values.mode = 3;
		this.renderer.render(null, (ItemRenderer)this, this.values);
		this.hitMap = new HitRegionMap(this.renderer, this.values, 4, 0, 0);
	}

	/**
	 * Builds the count, the yuan unit, the id as coins received, and a positive level as bonus
	 * coins: count 10, id 100, level 0 gives text starting "10元获得100钻石币,". Does nothing until
	 * drawItemExt has created richTextView.
	 */
	private void updateDescription()
	{
		if (this.richTextView != null)
		{
			StringBuffer buffer = null;
			if (this.ld[this.typeIndex].getLevels()[this.amountIndex] <= 0)
			{
				buffer = new StringBuffer(String.valueOf(this.ld[this.typeIndex].getCounts()[this.amountIndex]));
				String detail = "元"+"获得"+this.ld[this.typeIndex].getIds()[this.amountIndex]+"钻石币,"+"请正确选择充值卡金额，以免造成充值失败。";
				buffer.append(detail);
			}
			else
			{
				buffer = new StringBuffer(String.valueOf(this.ld[this.typeIndex].getCounts()[this.amountIndex]));
				String detail ="元"+"获得"+this.ld[this.typeIndex].getIds()[this.amountIndex]+"钻石币,"+"赠"+this.ld[this.typeIndex].getLevels()[this.amountIndex]+"钻石币。请正确选择充值卡金额，以免造成充值失败。";
				buffer.append(detail);
			}
			this.richTextView.setText(buffer.toString());
		}
	}

	public void paint(Graphics g)
	{
		if (this.rechargeScreen != null)
		{
			this.rechargeScreen.paint(g);
		}
		else
		{
			this.renderer.render(g, this, this.values);
		}
	}

	public void drawItem(Graphics g, short x, short y, short dx, short dy, int[] args)
	{
		if (g == null) 
		{
			if (args[0] == 3)
			{
				if (this.bt == null) 
				{
					this.bt = new ImageButton[2];
				}
				// Sub-indexes 1 and 2 create the confirm and back buttons once; their ids 1 and 2
				// are cases in onAction.
				switch (args[1])
				{
					case 1:
						if (this.bt[0] == null) 
						{
							this.bt[0] = new ImageButton("确定", x + dx, y + dy, (byte)1);
							this.bt[0].setListener(this);
							return;
						}
						break;
					case 2:
						if (this.bt[1] == null) 
						{
							this.bt[1] = new ImageButton("返回", x + dx, y + dy, (byte)2);
							this.bt[1].setListener(this);
						}
						break;
				}
			}
			return;
		}
		// Anchor 3 centres the image on the point; button k is painted from bt[k-1].
		if (args[0] == 1)
			g.drawImage(ImageBank.getXianImage(), (x + dx), (y + dy), 3);
		else if ((args[0] == 3) && (this.bt[(args[1] - 1)] != null))
			this.bt[(args[1] - 1)].paint(g);
	}

	public void drawTextBlock(Graphics g, String[] lines, short x, short y, short dx, short dy, short width, short height, int startIndex, int count, int lineHeight, int color, int[] args)
	{
		if (g == null) 
		{
			return;
		}
		if (args[0] == 1)
		{
			UiHelper.drawTextWithAlign(g, lines[0], x + dx, y + dy, 4, 0);
		}
		else if (args[0] == 2)
		{
			g.setColor(16777215);
			// Anchor 17 is TOP|HCENTER, centring the line across the region width.
			g.drawString(lines[0], x + dx + width / 2, y + dy, 17);
		}
	}

	public void drawItemExt(Graphics g, short x, short y, short dx, short dy, short width, short height, int[] args)
	{
		if (g == null) 
		{
			return;
		}
		if (args[0] == 1)
		{
			switch (args[1])
			{
				case 0:
					UiHelper.drawFrame(g, x + dx, y + dy, width, height, 0);
					break;
				case 1:
				case 2:
					ButtonScreen.drawFrame(g, x + dx, y + dy, width, height, 0, 7434610, 4539832);
					if (args[1] == 1)
					{
						// The arrows shift outward by 0 to 2 pixels with the tick counter while
						// the title scrolls using textScroll.
						int shift = TextUtil.ticks % 3;
						TextUtil.drawRegion(g, ImageBank.getByArrowImage(), 0, 0, 12, 21, 0, x + dx - 8 - shift, y + dy + height / 2, 10);
						TextUtil.drawRegion(g, ImageBank.getByArrowImage(), 0, 0, 12, 21, 2, x + dx + 8 + width + shift, y + dy + height / 2, 6);

						this.textScroll = UiHelper.drawScrollingLabel(g, this.ld[this.typeIndex].getTitle(), x + dx, y + dy + (height + 1 - TextUtil.font.getHeight()) / 2, width, 16777215, this.textScroll, true, true);
					}

					if (args[1] == 2)
					{
						g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						int shift = TextUtil.ticks % 3;
						TextUtil.drawRegion(g, ImageBank.getByArrowImage(), 0, 0, 12, 21, 0, x + dx - 8 - shift, y + dy + height / 2, 10);
						TextUtil.drawRegion(g, ImageBank.getByArrowImage(), 0, 0, 12, 21, 2, x + dx + 8 + width + shift, y + dy + height / 2, 6);
						g.setColor(16777215);
						if (!this.amountChosen)
						{
							// Subtraction binds before the shift, so this centres the text: a
							// 100-pixel frame with 40-pixel text starts 30 pixels in.
							g.drawString("请选择", x + dx + (width - g.getFont().stringWidth("请选择") >> 1), y + dy + (height + 1 - TextUtil.font.getHeight()) / 2, 20);
						}
						else
						{
							g.drawString(new StringBuffer(String.valueOf(this.ld[this.typeIndex].getCounts()[this.amountIndex])).append("元").toString(), x + dx + (width - g.getFont().stringWidth(new StringBuffer(String.valueOf(this.ld[this.typeIndex].getCounts()[this.amountIndex])).append("元").toString()) >> 1), y + dy + (height + 1 - TextUtil.font.getHeight()) / 2, 20);
						}
					}
					break;
				case 3:
					// Created on the first painted pass and painted only once an amount has been
					// chosen.
					if (this.richTextView == null)
						this.richTextView = new RichTextView(null, (short)(x + dx), (short)(y + dy), width, height, false, true);
					if (this.amountChosen)
						this.richTextView.paint(g);
					break;
			}
		}
		else if (args[0] == 7)
		{
			UiHelper.drawHorizontalTrack(g, x + dx, y + dy, width);
		}
		else if (args[0] == 30)
		{
			if (this.cb == null)
			{
				// Its action 30 closes the panel through onAction.
				this.cb = new CloseButton(x + dx, y + dy, (byte)30);
				this.cb.setListener(this);
			}

			this.cb.paint(g);
		}
	}

	public void onKey(int key)
	{
		if (this.rechargeScreen != null)
		{
			this.rechargeScreen.onKey(key);
		}
		else
		{
			switch (key)
			{
				// Key code -22 closes the panel; other keys are ignored here.
				case -22:
					closePanel();
			}
		}
	}

	public void onPointer(PointerState pointer)
	{
		if (this.rechargeScreen != null)
		{
			this.rechargeScreen.handleTouch(pointer);
		}
		else
		{
			// Close, confirm and back buttons get the touch, in that order, before the regions are
			// tested.
			if ((this.cb != null) && (this.cb.handleTouch(pointer))) 
			{
				return;
			}
			if ((this.bt[0] != null) && (this.bt[0].handleTouch(pointer)))
			{
				return;
			}
			if ((this.bt[1] != null) && (this.bt[1].handleTouch(pointer)))
			{
				return;
			}

			int[] region;
			// The region is looked up from where the press started.
			if (pointer.pressed && (region = this.hitMap.regionAt(pointer.startPos[0], pointer.startPos[1])) != null)
			{
				// regions 1 and 2 switch the recharge type, 3 and 4 the amount
				switch (region[0])
				{
					case 1:
						this.amountIndex = 0;
						// Changing type wraps and resets amount and scroll; with 3 types, back
						// from 0 gives 2. amountChosen stays set, so the new type's first amount
						// shows at once.
						this.typeIndex = this.typeIndex > 0 ? this.typeIndex - 1 : this.ld.length - 1;
						this.textScroll = 0;
						updateDescription();
						break;
					case 2:
						this.amountIndex = 0;
						this.typeIndex = this.typeIndex < this.ld.length - 1 ? this.typeIndex + 1 : 0;
						this.textScroll = 0;
						updateDescription();
						break;
					case 3:
						// The first amount touch only reveals the current amount; later touches
						// step through this type's counts with wrap-around.
						if (this.amountChosen)
						{
							this.amountIndex = this.amountIndex > 0 ? this.amountIndex - 1 : this.ld[this.typeIndex].getCounts().length - 1;
						}
						else
						{
							this.amountChosen = true;
						}
						updateDescription();
						break;
					case 4:
						if (this.amountChosen)
						{
							this.amountIndex = this.amountIndex < this.ld[this.typeIndex].getCounts().length - 1 ? this.amountIndex + 1 : 0;
						}
						else
						{
							this.amountChosen = true;
						}
						updateDescription();
						break;
				}
				this.touchHeld = true;
			}
			if (this.touchHeld && pointer.tapped)
			{
				this.touchHeld = false;
			}
		}
	}

	public void onAction(byte action)
	{
		switch (action)
		{
			case 1:
				// Confirm needs a chosen amount; the child screen gets the current indices, str
				// and this panel as parent.
				if (!this.amountChosen)
				{
					PanelRegistry.getCanvas().showMessage("请选择您的充值金额");
					return;
				}

				this.rechargeScreen = new RechargeScreen(this.renderer, 4, this.ld, this.typeIndex, this.amountIndex, this.str);
				this.rechargeScreen.setParent(this);
				break;
			case 2:
			case 30:
				closePanel();
		}
	}

	public void onIndexChanged(int index)
	{
		switch (index)
		{
			case 1:
				// Dropping the child screen returns painting and input to this panel.
				this.rechargeScreen = null;
		}
	}

	public void tick()
	{
	}

	public void reload()
	{
		// Only the selection is reset; textScroll and any open child screen are kept.
		this.typeIndex = 0;
		this.amountIndex = 0;
		this.amountChosen = false;
	}

	public void onPacket(PacketReader packet)
	{
		switch (packet.getMsgType())
		{
			case 19459:
				// Status 0 is only logged; 1 to 3 show a message, and other statuses are ignored.
				if (packet.getStatus() == 0)
				{
					System.out.println("充值成功了");
				}
				else if (packet.getStatus() == 1)
				{
					PanelRegistry.getCanvas().showMessage("充值失败");
				}
				else if (packet.getStatus() == 2)
				{
					PanelRegistry.getCanvas().showMessage("格式不正确");
				}
				else if (packet.getStatus() == 3)
				{
					PanelRegistry.getCanvas().showMessage("服务器忙");
				}
				break;
		}
	}

	public void onPause()
	{
	}

	public void closePanel()
	{
		finished = true;
	}
}
