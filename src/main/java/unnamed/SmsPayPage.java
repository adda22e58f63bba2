/*
 * Runs a screen for buying diamond coins by SMS or WAP: the player pages through goods, picks a
 * price option and ticks the agreement box, then confirms twice before an order goes out. The
 * layout renderer calls drawItem, drawTextBlock and drawItemExt first with a null Graphics to
 * build buttons and regions, then again to paint. onAction opens a confirm dialog, and a yes in
 * onResult sends the order through NetSender. The server reply in onPacket starts either an
 * SmsSender, which reports back through onValueChanged, or a PaymentClient, whose state paint
 * polls. While agreementPage is set, it takes all painting and input until onIndexChanged clears
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

/*
 * 短信购买钻石
 */
public final class SmsPayPage extends StateBehavior implements ItemRenderer, ByteActionListener, ChangeListener, ActionListener, DialogCallback {
	private MapRenderer gameCanvas;
	private StatValues viewState;
	/**
	 * Holds the type of the last pressed region, 5 for the checkbox or 6 for the terms button; it
	 * picks which one is highlighted, and a tap acts only when released over a region of the same
	 * type.
	 */
	private byte payMode;
	/**
	 * goodsIndex picks an entry here; optionIndex indexes that entry's parallel arrays getCounts,
	 * getPositions, getIds and getLabels, and is reset to 0 whenever goodsIndex changes.
	 */
	private ItemData2[] goods;
	private int goodsIndex;
	private int optionIndex;
	/**
	 * Stays false until the first press on a minus or plus region; until then the amount box shows
	 * a prompt and onAction refuses to pay.
	 */
	private boolean optionSelected;
	/**
	 * Set after an SMS is sent successfully, so the next yes on dialog id 0 only clears it instead
	 * of sending another order.
	 */
	private boolean smsPending;
	/**
	 * Scroll state of the goods name label; drawScrollingLabel takes it in and returns the new
	 * value, and it is reset to 0 when the goods change.
	 */
	private int hintTick;
	private RichTextView payPanel;
	private PaymentClient payTask;
	private ContractPanel agreementPage;
	/**
	 * Recorded in the build pass for item 1/4; paint needs it to create payPanel once a payment
	 * reaches state 5.
	 */
	private Region buttonRect;
	private RichTextView confirmPanel;
	private HitRegionMap keyMapper;
	/**
	 * Slot 0 holds the confirm button (id 1) and slot 1 holds the back button (id 2).
	 */
	private ImageButton[] popButtons;
	/**
	 * 按下时命中了某个区域
	 */
	private boolean keyConsumed;
	private CloseButton overlayButton;

	public SmsPayPage(MapRenderer gameCanvas, int mode, ItemData2[] goods) {
		this.goods = goods;
		this.gameCanvas = gameCanvas;
		viewState = new StatValues();
		viewState.mode = 2;
		// Rendering with a null Graphics runs the build pass of the item callbacks, which creates
		// popButtons, buttonRect and the other objects that paint and onPointer use later.
		gameCanvas.render(null, this, viewState);

		keyMapper = new HitRegionMap(gameCanvas, viewState, 4, 0, 0);
	}

	/**
	 * Builds the purchase text from the current entry and option: the count, a bonus only when
	 * getPositions is above 0, the price from getIds, then the label. It does nothing until the
	 * first paint of item 1/3 has created confirmPanel.
	 */
	private void showGoodsInfo() {
		if (confirmPanel != null) {
			String buyWords = "尊敬的用户，点击下一步即同意向10650000发送短信以确认购买" + goods[goodsIndex].getCounts()[optionIndex]
					+ "钻石币,";

			if (goods[goodsIndex].getPositions()[optionIndex] > 0) {
				buyWords += "赠" + goods[goodsIndex].getPositions()[optionIndex] + "钻石币,";
			}
			buyWords += "费用为" + goods[goodsIndex].getIds()[optionIndex] + "元，不含通信费。";
			buyWords += goods[goodsIndex].getLabels()[optionIndex];
			buyWords += "客服021-00000000";
			confirmPanel.setText(buyWords);
		}
	}

	public final void onShow() {
		this.reload();
	}

	public final void reload() {
		// The agreement checkbox state lives as a static on ContractPanel; reloading ticks it
		// again and returns to the first goods entry with no option chosen.
		ContractPanel.setEnabled(true);
		goodsIndex = 0;
		optionIndex = 0;
		optionSelected = false;

	}

	public final void tick() {

	}

	public final void paint(Graphics g) {
		// The agreement page covers the whole screen, so nothing else is drawn while it is open.
		if (agreementPage != null) {
			agreementPage.paint(g);
			return;
		}
		gameCanvas.render(g, this, viewState);

		if (payTask != null) {
			// State 5 shows the payment message in a panel, created only once. States 8 and 7 show
			// a message and drop the task, so the next paint falls back to the plain page. Other
			// states draw nothing extra.
			if (payTask.getState() == 5) {
				MapScene.hideMessage();
				if (payPanel == null) {
					payPanel = new RichTextView(null, buttonRect.posX, buttonRect.posY, buttonRect.width, buttonRect.height,
							true, false);
					payPanel.setStyle((byte) 4);
					payPanel.addText(payTask.getMessage());
				}
			} else if (payTask.getState() == 8) {
				MapScene.hideMessage();
				PanelRegistry.getCanvas().showMessage("与充值中心链接失败，请确认您使用的是wap接入点后再次尝试连接。或选择其他充值方式进行充值。");
				payTask = null;
				payPanel = null;
			} else if (payTask.getState() == 7) {
				MapScene.hideMessage();
				PanelRegistry.getCanvas().showMessage(payTask.getMessage());
				payTask = null;
				payPanel = null;
			}
			if (payPanel != null) {
				payPanel.paint(g);
			}
		}
	}

	/**
	 * 一级1绘制分隔线，一级3绘制条款图片，一级4为确定/返回按钮；g 为 null 时创建按钮。
	 */
	public final void drawItem(Graphics g, short x, short y, short width, short height, int data[]) {
		// Build pass: only type 4 creates buttons, and data[1] of 1 or 2 fills slot data[1] - 1.
		// In these callbacks the drawing position is always x + width, y + height.
		if (g == null) {
			if (data[0] == 4) {
				if (popButtons == null) {
					popButtons = new ImageButton[2];
				}
				switch (data[1]) {
				case 1:
					if (popButtons[0] == null) {
						popButtons[0] = new ImageButton("确定", x + width, y + height, (byte) 1);
						popButtons[0].setListener(this);
					}
					break;
				case 2:
					if (popButtons[1] == null) {
						popButtons[1] = new ImageButton("返回", x + width, y + height, (byte) 2);
						popButtons[1].setListener(this);
					}
					break;
				}
			}
			return;
		}
		if (data[0] == 1) {// 绘制分割线
			g.drawImage(ImageBank.getXianImage(), x + width, y + height, 3);
		} else if (data[0] == 3) {// 条款图片
			g.drawImage(ImageBank.getAgreeTxtImage(), x + width, y + height, Graphics.LEFT | Graphics.TOP);
			g.drawImage(ImageBank.getContractTxtImage(), x + width + ImageBank.getContractTxtImage().getWidth() - 5,
					y + height, Graphics.LEFT | Graphics.TOP);
		} else if (data[0] == 4) {
			// This relies on the build pass having already created popButtons.
			if (popButtons[data[1] - 1] != null) {
				popButtons[data[1] - 1].paint(g);
			}
		}
	}

	public final void drawTextBlock(Graphics g, String[] text, short x, short y, short width, short height, short linew,
			short lineh, int totalh, int down, int align, int marginBottom, int data[]) {
		if (g == null) {
			return;
		}
		// Style 1 uses the helper alignment; style 2 draws white text centred on half of linew.
		if (data[0] == 1) {
			UiHelper.drawTextWithAlign(g, text[0], x + width, y + height, 4, 0);
		} else if (data[0] == 2) {
			g.setColor(0xffffff);
			g.drawString(text[0], x + width + linew / 2, y + height, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * 一级1：面板项；一级2：勾选框与条款按钮(目标 {@link SmsPayPage#payMode})；一级7：进度条；一级30：关闭按钮
	 */
	public final void drawItemExt(Graphics g, short x, short y, short width, short height, short clipw, short cliph,
			int data[]) {
		if (g == null) {
			// Only item 1/4 needs the build pass, and its rectangle is recorded once.
			if (data[0] == 1 && data[1] == 4) {
				if (buttonRect == null) {
					buttonRect = new Region((short) (x + width), (short) (y + height), clipw, cliph);
				}
			}
			return;
		}
		// 一级1
		if (data[0] == 1) {
			switch (data[1]) {
			case 0:
				// 选择充值方式那个框
				UiHelper.drawFrame(g, x + width, y + height, clipw, cliph, 0);
				break;
			case 1:
				// :选择充值
				ButtonScreen.drawFrame(g, x + width, y + height, clipw, cliph, 0, 0x717172, 0x4545b8);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				// The arrows shift outward by 0 to 2 pixels following TextUtil.ticks % 3; for
				// example, tick 7 gives an offset of 1.
				int abc_animation = TextUtil.ticks % 3;
				TextUtil.drawRegion(g, ImageBank.getByArrowImage(), 0, 0, 12, 21, 0, x + width - 8 - abc_animation, y
						+ height + cliph / 2, Graphics.RIGHT | Graphics.VCENTER);
				TextUtil.drawRegion(g, ImageBank.getByArrowImage(), 0, 0, 12, 21, 2, x + width + 8 + clipw
						+ abc_animation, y + height + cliph / 2, Graphics.LEFT | Graphics.VCENTER);
				hintTick = UiHelper.drawScrollingLabel(g, goods[goodsIndex].getName(), x + width, y + height + (cliph + 1 - TextUtil.font.getHeight()) / 2, clipw, 0xffffff, hintTick, true, true);
				break;
			case 2:
				// 选择充值金额
				ButtonScreen.drawFrame(g, x + width, y + height, clipw, cliph, 0, 0x717172, 0x4545b8);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				abc_animation = TextUtil.ticks % 3;
				TextUtil.drawRegion(g, ImageBank.getByArrowImage(), 0, 0, 12, 21, 0, x + width - 8 - abc_animation, y
						+ height + cliph / 2, Graphics.RIGHT | Graphics.VCENTER);
				TextUtil.drawRegion(g, ImageBank.getByArrowImage(), 0, 0, 12, 21, 2, x + width + 8 + clipw
						+ abc_animation, y + height + cliph / 2, Graphics.LEFT | Graphics.VCENTER);
				g.setColor(0xffffff);

				if (!optionSelected) {
					// The subtraction binds before >> 1, so with clipw 100 and a text width of 40
					// the text starts 30 pixels in.
					g.drawString("请选择", x + width + (clipw - g.getFont().stringWidth("请选择") >> 1), y + height
							+ (cliph + 1 - TextUtil.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawString(goods[goodsIndex].getIds()[optionIndex] + "元",
							x + width
									+ (clipw - g.getFont().stringWidth(goods[goodsIndex].getIds()[optionIndex] + "元") >> 1),
							y + height + (cliph + 1 - TextUtil.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

				}
				break;
			case 3:
				// 购买说明
				if (confirmPanel == null) {
					confirmPanel = new RichTextView(null, (short) (x + width), (short) (y + height), clipw, cliph,
							false, true);
				}

				if (optionSelected) {
					confirmPanel.paint(g);
				}
				break;
			}
		} else if (data[0] == 2) {
			// 一级2：勾选框与条款按钮
			if (data[1] == 0) {
				// 勾选框
				ContractPanel.drawFrame(g, x + width, y + height, clipw, cliph);
				// The highlight marks whichever region was pressed last.
				if (payMode == 5) {
					UiHelper.drawSelectionCornersSized(g, x + width - 2, y + height - 2, clipw + 4, cliph + 4);
				}
			} else if (data[1] == 1) {
				if (payMode == 6) {
					UiHelper.drawSelectionCornersSized(g, x + width - 2, y + height - 2, clipw + 4, cliph + 4);
					return;
				}
			}
		} else if (data[0] == 7) {
			// 一级7:p2进度条
			UiHelper.drawHorizontalTrack(g, x + width, y + height, clipw);
		} else if (data[0] == 30) {
			// :关闭按钮
			if (overlayButton == null) {
				overlayButton = new CloseButton(x + width, y + height, (byte) 30);
				overlayButton.setListener(this);
			}
			overlayButton.paint(g);
		}
	}

	public final void onKey(int key) {
		if (agreementPage != null) {
			agreementPage.onCommand(key);
			return;
		}

		switch (key) {
		// Key -22 leaves the screen.
		case -22:
			close();
			break;
		}
	}

	public final void onPointer(PointerState pointerEvent) {
		if (agreementPage != null) {
			// Input goes to the first taker in this order: agreement page, close button, confirm,
			// back, the payment panel, then the hit regions. popButtons must already exist.
			agreementPage.handleInput(pointerEvent);
		} else if (overlayButton != null && overlayButton.handleTouch(pointerEvent)) {

		} else if (popButtons[0] != null && popButtons[0].handleTouch(pointerEvent)) {

		} else if (popButtons[1] != null && popButtons[1].handleTouch(pointerEvent)) {

		} else {
			if (payPanel != null) {
				if (payPanel.handleEvent(pointerEvent)) {
					return;
				}
			} else {
				int[] rect;
				int type;
				// A press on a region acts at once. Types 1 and 2 cycle the goods with
				// wrap-around; with 3 goods, stepping back from 0 gives 2. Types 3 and 4 cycle
				// options, but the first press only sets optionSelected.
				if (pointerEvent.pressed) {
					if ((rect = keyMapper.regionAt(pointerEvent.startPos[0], pointerEvent.startPos[1])) != null) {
						switch (type = rect[0]) {
						case 1:
							// 上一面板
							goodsIndex = goodsIndex > 0 ? goodsIndex - 1 : goods.length - 1;
							optionIndex = 0;
							hintTick = 0;
							showGoodsInfo();
							break;
						case 2:
							// 下一面板
							optionIndex = 0;
							goodsIndex = goodsIndex < (goods.length - 1) ? goodsIndex + 1 : 0;
							hintTick = 0;
							showGoodsInfo();
							break;
						case 3:
							// 选择项减
							if (optionSelected) {
								optionIndex = optionIndex > 0 ? optionIndex - 1
										: goods[goodsIndex].getIds().length - 1;
								// 选择项最小值为0，最大值为len-1
							} else {
								optionSelected = true;
							}
							showGoodsInfo();
							break;
						case 4:
							// 选择项加
							if (optionSelected) {
								optionIndex = optionIndex < (goods[goodsIndex].getIds().length - 1) ? optionIndex + 1
										: 0;
								// 选择项最小值为0，最大值为len-1
							} else {
								optionSelected = true;
							}
							showGoodsInfo();
							break;
						case 5:
						case 6:
							// The checkbox and terms button only record the press here; they act
							// on the tap below.
							payMode = (byte) type;
							break;
						}
						// Marks that the press began on a region, so the tap is checked at its
						// hold position.
						keyConsumed = true;
					}
				}

				if (keyConsumed) {
					if (pointerEvent.tapped) {
						if ((rect = keyMapper.regionAt(pointerEvent.holdPos[0], pointerEvent.holdPos[1])) != null) {
							if (rect[0] != 0) {
								// The action happens only if the release lands on the same type as
								// the press. Type 5 toggles the checkbox; type 6 opens the terms
								// page, with this screen as its navigator.
								if (payMode == rect[0]) {
									switch (type = rect[0]) {
									case 5:
										ContractPanel.setEnabled(!ContractPanel.isEnabled());
										break;
									case 6:
										agreementPage = new ContractPanel(gameCanvas, 1, 2);
										agreementPage.setNavigator(this);
										break;
									}
								}
							}
						}
						keyConsumed = false;
					}
				}
			}
		}
	}

	public final void onResult(boolean yes, boolean finished, byte data) {
		// Dialog 1 is the second confirmation of a WAP payment; dialog 0 is the order
		// confirmation.
		switch (data) {
		case 1:
			// 确定支付
			if (yes) {
				payTask.confirmPayment();
				PanelRegistry.getCanvas().showWaiting();
			}
			break;
		case 0:
			if (yes) {
				if (!smsPending) {
					// Sends the price from getIds and the goods level cast to a byte; the reply
					// arrives in onPacket.
					NetSender.sendOrder(goods[goodsIndex].getIds()[optionIndex], (byte) goods[goodsIndex].getLevel());
					PanelRegistry.getCanvas().showWaiting();
				} else {
					smsPending = false;
				}
			}
			break;
		}
	}

	public final void onAction(byte id) {
		switch (id) {
		// Close and back act alike: a payment in progress is dropped first, and only a second
		// press closes the screen.
		case 30:
			if (payTask != null) {
				payTask = null;
			} else {
				close();
			}
			break;
		case 2:
			// 返回
			if (payTask != null) {
				payTask = null;
			} else {
				close();
			}
			break;
		case 1:
			// 确定支付
			if (payTask != null && payTask.getState() == 5) {
				MessageDialog confirmText = new MessageDialog("您确定按条款支付 ?", true, true);
				ReviveMenu confirmDialog = new ReviveMenu(this, confirmText, (byte) 1);
				ActionController.getMapScene().dialogQueue.push(confirmDialog);
			} else {
				if (!optionSelected) {
					PanelRegistry.getCanvas().showMessage("请选择您的充值金额");
					return;
				} else if (!ContractPanel.isEnabled()) {
					PanelRegistry.getCanvas().showMessage("请阅读君王充值条款后选中勾选框");
					return;
				}
				NetSender.prepareSend();

				String buyWords = "尊敬的用户，再次点击下一步即同意向10650000发送短信以完成支付"
						+ goods[goodsIndex].getCounts()[optionIndex] + "钻石币," + "费用为"
						+ goods[goodsIndex].getIds()[optionIndex] + "元，不含通信费。" + "客服4000000000";

				// Level 2 adds a red hint about the connection type, using the colour markup that
				// the dialog text understands.
				if (goods[goodsIndex].getLevel() == 2) {
					buyWords += "<br><color=0xff0000|请始终选择“wap服务”连接>";
					buyWords += "（<color=0xff0000|如移动梦网>）以免充值失败。";
				}
				MessageDialog confirmText = new MessageDialog(buyWords, true, true);
				ReviveMenu confirmDialog = new ReviveMenu(this, confirmText, (byte) 0);
				ActionController.getMapScene().dialogQueue.push(confirmDialog);
			}
			break;
		}
	}

	public final void onIndexChanged(int index) {
		switch (index) {
		case 1:
			// Index 1 from the terms page closes it and gives input back to this screen.
			agreementPage = null;
			break;
		}
	}

	public final void onPacket(PacketReader pr) {
		switch (pr.getMsgType()) {
		case 19471:
			MapScene.hideMessage();

			// The reads must follow the packet layout: order type, prompt, then for status 0 an
			// unused int, the sub type, the target number and the content.
			byte orderType = pr.readByte();
			String prompt = pr.readString();
			if (pr.getStatus() == 0) { // 短信充值
				pr.readInt();
				byte subType = pr.readByte();
				String smsnum = pr.readString();
				String smscontent = pr.readString();
				if (orderType == 0) {
					if (orderType == 0) {
						// Sub type 1 sends an SMS whose progress arrives in onValueChanged with id
						// 1. Sub type 2 resets any old PaymentClient and starts a new one, which
						// paint then polls.
						if (subType == 1) {// 短信自动发送
							SmsSender sender = new SmsSender();
							sender.setListener(this, (byte) 1);
							sender.send(smscontent, smsnum, 1);
							return;
						} else if (subType == 2) {
							// WAP充值
							if (payTask != null) {
								payTask.reset();
								payTask = null;
							}
							payPanel = null;
							payTask = new PaymentClient();
							payTask.requestPayment(smsnum, "25", "example-partner", smscontent);
							PanelRegistry.getCanvas().showWaiting();
							return;
						}
					}
					break;
				}
			}
			// This is reached for a non-zero status or order type. Order type 0 with any other sub
			// type breaks without a message.
			PanelRegistry.getCanvas().showMessage(prompt);
			break;
		}
	}

	public final void onPause() {

	}

	public final void close() {
		// The inherited finished flag ends this state.
		finished = true;
	}

	public final void onValueChanged(byte id, byte value) {
		switch (id) {
		case 1:
			// onSMSValueChanged
			if (value == 0) {
				PanelRegistry.getCanvas().showNoticeText("开始发送短信");
				return;
			}
			if (value == -1) {
				PanelRegistry.getCanvas().showNoticeText("正在发送短信");
				return;
			}
			if (value == 2) {
				PanelRegistry.getCanvas().showMessage("短信发送失败");
				return;
			}
			if (value == 1) { // 发送成功
				MapScene.hideMessage();
				smsPending = true;
				MessageDialog text_dialog = new MessageDialog("充值申请提交成功!稍后您将在游戏外收到一条短信，请按照回复提示信息，完成充值。", true, true);
				ReviveMenu dialog = new ReviveMenu(this, text_dialog);
				ActionController.getMapScene().dialogQueue.push(dialog);
			}
			break;
		}
	}
}
