/*
 * Presents one activity sign-up screen. create runs a null-Graphics layout pass, in which the
 * render callbacks capture the text area region and create the buttons. It then decodes the
 * activity packet and builds a RichTextView whose description gains status, date, count and
 * condition lines, plus a ChoiceList whose options depend on signupOpen. Keys, touch and packets
 * go to an open sub-screen if there is one, and otherwise to the dialog, text box and buttons.
 * close hands control to returnTarget or an ActivityPanel parent and clears the static instance
 * returned by getInstance.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import javax.microedition.lcdui.Graphics;

public final class SignUpPanel implements Consumer, ItemRenderer, ActionListener {
	/**
	 * Set by the constructor and cleared by close, so it refers to the latest panel until that
	 * panel closes.
	 */
	private static SignUpPanel instance;
	private MapRenderer ui;
	private StatValues state;
	private StateBehavior parent;
	private int activityId;
	private String activityName;
	private String description;
	private short rankValue;
	private byte rankUnit;
	private byte rankSuffix;
	private short status;
	private byte flagA;
	private byte flagB;
	private byte signupOpen;
	private int signupCount;
	private int signupLimit;
	private short startYear;
	private byte startMonth;
	private byte startDay;
	private short endYear;
	private byte endMonth;
	private byte endDay;
	private String condition;
	private RichTextView textBox;
	private Region areaInfo;
	private int scrollOffset;
	private ChoiceList dialog;
	private boolean dialogOpen;
	private byte signupMode;
	private int signupParam;
	private ImageButton[] buttons;
	private CloseButton closeButton;
	private StateBehavior returnTarget;
	/**
	 * When set, this screen takes over paint, keys, touch and packets. accept clears it.
	 */
	private StateBehavior subScreen;

	private SignUpPanel() {
		this.dialogOpen = false;
		instance = this;
		// Slot 0 is created with action 1, slot 1 with action 2, and slot 2 with action 3 from the
		// text-block layout.
		this.buttons = new ImageButton[3];
	}

	public static SignUpPanel getInstance() {
		return instance;
	}

	public static SignUpPanel create(PacketReader reader, StateBehavior parent, MapRenderer ui, int unused) {
		SignUpPanel panel = new SignUpPanel();
		panel.ui = ui;
		panel.state = new StatValues();
		panel.state.mode = 1;
		// the layout pass creates areaInfo and the buttons through the render callbacks
		ui.render((Graphics) null, panel, panel.state);
		panel.activityId = reader.readInt();
		panel.activityName = reader.readString();
		// This byte is read and discarded to keep the following fields aligned.
		reader.readByte();
		panel.description = reader.readString();
		panel.rankValue = reader.readShort();
		panel.rankUnit = reader.readByte();
		panel.rankSuffix = reader.readByte();
		panel.status = reader.readShort();
		panel.flagA = reader.readByte();
		panel.flagB = reader.readByte();
		panel.signupOpen = reader.readByte();
		panel.signupCount = reader.readInt();
		panel.signupLimit = reader.readInt();
		panel.startYear = reader.readShort();
		panel.startMonth = reader.readByte();
		panel.startDay = reader.readByte();
		panel.endYear = reader.readShort();
		panel.endMonth = reader.readByte();
		panel.endDay = reader.readByte();
		panel.condition = reader.readString();
		panel.signupMode = reader.readByte();
		// During layout signupMode was still 0, so drawTextBlock's mode-3 check did not stop slot
		// 2 from being created. Slot 2 is dropped here for modes 0 and 3, and relabelled for modes
		// 1 and 2. Modes 2 and 3 carry an extra int parameter.
		switch (panel.signupMode) {
			case 0:
				panel.buttons[2] = null;
				break;
			case 1:
				panel.buttons[2].setLabel("\u53C2\u52A0");
				break;
			case 2:
				panel.buttons[2].setLabel("\u53C2\u52A0");
				panel.signupParam = reader.readInt();
				break;
			case 3:
				panel.buttons[2] = null;
				panel.signupParam = reader.readInt();
				break;
			default:
				break;
		}

		panel.parent = parent;
		// The position and size come from the region captured by drawItemExt during the layout
		// pass.
		panel.textBox = new RichTextView((String) null, panel.areaInfo.posX, panel.areaInfo.posY,
				panel.areaInfo.width, panel.areaInfo.height, false, false);
		// A status of 0 appends only an ended notice. Otherwise, an open sign-up appends the date
		// range as year.month.day - year.month.day, the count as count/limit (for example 12/50)
		// and the condition.
		if (panel.status == 0) {
			panel.description = panel.description + "<br>\u6D3B\u52A8\u5DF2\u7ED3\u675F!";
		} else if (panel.signupOpen == 1) {
			panel.description = panel.description + "<br>\u62A5\u540D\u65E5\u671F:";
			panel.description = panel.description + "<br>" + panel.startYear + "." + panel.startMonth + "."
					+ panel.startDay + " - " + panel.endYear + "." + panel.endMonth + "." + panel.endDay;
			panel.description = panel.description + "<br>\u62A5\u540D\u4EBA\u6570:";
			panel.description = panel.description + "<br>" + panel.signupCount + "/" + panel.signupLimit;
			panel.description = panel.description + "<br>\u62A5\u540D\u6761\u4EF6:";
			panel.description = panel.description + "<br>" + panel.condition;
		}

		panel.textBox.addColoredText(panel.description, 15198183);
		panel.dialog = new ChoiceList();
		// Two options are placed 60 px left of the area's centre, and a single option 30 px left.
		// Either way they sit just below the text box.
		if (panel.signupOpen == 1) {
			panel.dialog.setItemsAt(new String[] { "\u62A5\u540D", "\u53D6\u6D88" },
					panel.areaInfo.posX + panel.areaInfo.width / 2 - 60, (short) (panel.textBox.posY + panel.textBox.height));
		} else {
			panel.dialog.setItemsAt(new String[] { "\u53D6\u6D88" }, panel.areaInfo.posX + panel.areaInfo.width / 2
					- 30, (short) (panel.textBox.posY + panel.textBox.height));
		}

		return panel;
	}

	public final void setReturnTarget(StateBehavior target) {
		this.returnTarget = target;
	}

	public final void paint(Graphics graphics) {
		if (this.subScreen != null) {
			this.subScreen.paint(graphics);
		} else {
			this.ui.render(graphics, this, this.state);
			this.textBox.paint(graphics);
			// The dialog is drawn only with more than one option, which happens only when
			// signupOpen is 1.
			if (this.dialogOpen && this.dialog.items.length > 1) {
				this.dialog.paint(graphics);
			}
		}

	}

	public final void onKey(int key) {
		if (this.subScreen != null) {
			this.subScreen.onKey(key);
		} else {
			if (this.dialogOpen) {
				// A true result from syncSelection turns the key into 5, so the selection is
				// confirmed at once.
				if (this.dialog.syncSelection(key)) {
					key = 5;
				}

				if (key == 5) {
					// Index 0 sends the sign-up when sign-up is open, then falls through to close
					// the dialog. Any other index just closes it.
					switch (this.dialog.selectedIndex) {
					case 0:
						if (this.signupOpen == 1) {
							NetSender.sendSignUp(this.activityId);
						}
					default:
						this.dialogOpen = false;
						return;
					}
				}
			} else {
				// Key -22 closes the panel. Key 5 opens the dialog only when it has two options;
				// any other key scrolls the text.
				if (key == -22) {
					this.close();
					return;
				}

				if (key == 5) {
					if (this.dialog.items.length > 1) {
						this.dialogOpen = true;
						return;
					}
				} else if (this.textBox != null) {
					this.textBox.navigate(key);
					return;
				}
			}

		}
	}

	public final void drawTextBlock(Graphics graphics, String[] lines, short x, short y, short boxX, short boxY,
			short width, short height, int a, int b, int c, int d, int[] uiData) {
		if (graphics == null) {
			// In the layout pass, slot 2 is created from the block's first line, but only once.
			if (uiData[0] == 2 && uiData[1] == 0 && this.signupMode != 3 && this.buttons[2] == null) {
				this.buttons[2] = new ImageButton(lines[0], x + boxX, y + boxY, (byte) 3);
				this.buttons[2].setListener((ActionListener) this);
			}
		} else if (uiData[0] == 1) {
			if (uiData[1] == 0) {
				UiHelper.drawTextWithAlign(graphics, lines[0], x + boxX, y + boxY, 4, 0);
			} else if (uiData[1] == 1) {
				UiHelper.drawPlainText(graphics, lines[0], x + boxX, y + boxY);
			}
		} else if (uiData[0] == 2) {
			if (this.buttons[2] != null) {
				this.buttons[2].paint(graphics);
			}
		}

	}

	public final void drawItem(Graphics graphics, short x, short y, short z, short offsetY, int[] uiData) {
		if (graphics == null) {
			if (uiData[0] == 5) {
				switch (uiData[1]) {
				case 1:
					if (this.buttons[0] == null) {
						this.buttons[0] = new ImageButton("\u62A5\u540D", x + z, y + offsetY, (byte) 1);
						this.buttons[0].setListener((ActionListener) this);
					}
					break;
				case 2:
					if (this.buttons[1] == null) {
						this.buttons[1] = new ImageButton("\u8FD4\u56DE", x + z, y + offsetY, (byte) 2);
						this.buttons[1].setListener((ActionListener) this);
					}
				}
			}
		} else if (uiData[0] == 1) {
			UiHelper.drawIcon(graphics, x + z, y + offsetY);
		} else if (uiData[0] != 2) {
			if (uiData[0] == 3) {
				graphics.drawImage(ImageBank.getXianImage(), x + z, y + offsetY, 17);
			} else if (uiData[0] == 4) {
				if (uiData[1] == 0) {
					// Draws rankValue, rankUnit and rankSuffix joined by ".", then a glyph cut
					// from the number image. Next come status, flagA and flagB, starting 12 px
					// past the x returned by the first call.
					int nextX = UiHelper.drawThreeValues(graphics, this.rankValue, this.rankUnit, this.rankSuffix,
							x + z, y + offsetY, ".");
					TextUtil.drawRegion(graphics, ImageBank.getNumImage(), 70, 0, 7, 8, 0, nextX, y + offsetY + 2,
							20);
					UiHelper.drawThreeValues(graphics, this.status, this.flagA, this.flagB, nextX + 12, y + offsetY,
							".");
				}
			} else if (uiData[0] == 5) {
				switch (uiData[1]) {
				case 1:
					// The sign-up button is painted only while sign-up is open.
					if (this.signupOpen == 1 && this.buttons[0] != null) {
						this.buttons[0].paint(graphics);
					}

					return;
				case 2:
					if (this.buttons[1] != null) {
						this.buttons[1].paint(graphics);
					}
				}
			}
		}

	}

	public final void drawItemExt(Graphics graphics, short x, short y, short z, short offsetY, short width, short height,
			int[] uiData) {
		if (graphics == null) {
			// The text area region is captured once, on the first layout pass.
			if (uiData[0] == 3 && uiData[1] == 0 && this.areaInfo == null) {
				this.areaInfo = new Region((short) (x + z), (short) (y + offsetY), width, height);
			}

		} else if (uiData[0] == 1) {
			if (uiData[1] == 0) {
				UiHelper.drawFrame(graphics, x + z, y + offsetY, width, height, 0);
			}

			if (uiData[1] == 1) {
				UiHelper.drawFrame(graphics, x + z, y + offsetY, width, height, 1);
			}

		} else {
			if (uiData[0] == 2) {
				UiHelper.drawHorizontalTrack(graphics, x + z, y + offsetY, width);
			} else if (uiData[0] == 3) {
				if (uiData[1] == 1) {
					// The scroll offset is kept between frames, so the activity name keeps
					// scrolling from where it was.
					this.scrollOffset = UiHelper.drawScrollingLabel(graphics, this.activityName, x + z, y + offsetY,
							width, 16239949, this.scrollOffset, true, true);
				}
			} else if (uiData[0] == 30) {
				if (this.closeButton == null) {
					this.closeButton = new CloseButton(x + z, y + offsetY, (byte) 30);
					this.closeButton.setListener(this);
				}

				this.closeButton.paint(graphics);
			}

		}
	}

	/**
	 * Touch priority runs sub-screen, close button, text box, slot 2 and slot 1, then slot 0 only
	 * while sign-up is open.
	 */
	public final void handleTouch(PointerState pointer) {
		if (this.subScreen != null) {
			this.subScreen.onPointer(pointer);
		} else if ((this.closeButton == null || !this.closeButton.handleTouch(pointer))
				&& (this.textBox == null || !this.textBox.handleEvent(pointer))) {
			if (this.buttons[2] != null && this.buttons[2].handleTouch(pointer)) {
				;
			} else if ((this.buttons[1] == null || !this.buttons[1].handleTouch(pointer)) && this.signupOpen == 1
					&& this.buttons[0] != null) {
				this.buttons[0].handleTouch(pointer);
			}
		}
	}

	/**
	 * Action ids match the button constructors: 1 signs up, 2 and 30 close. Action 3 either queues
	 * a RechargeScreen4 built with this panel (mode 1), or sends a join with signupParam and shows
	 * the waiting indicator (mode 2).
	 */
	public final void onAction(byte action) {
		switch (action) {
		case 1:
			NetSender.sendSignUp(this.activityId);
			break;
		case 2:
			this.close();
			break;
		case 3:
			if (this.signupMode == 1) {
				RechargeScreen4 mailDialog = new RechargeScreen4(this);
				ActionController.getMapScene().dialogQueue.push(mailDialog);
				ActionController.getMapScene();
				new ChoiceList();
				return;
			} else if (this.signupMode == 2) {
				NetSender.sendJoin(this.signupParam);
				PanelRegistry.getCanvas().showWaiting();
				return;
			}
			break;
		case 30:
			this.close();
		}

	}

	/**
	 * Packets are forwarded only while a sub-screen is open; otherwise they are ignored.
	 */
	public final void handleData(PacketReader reader) {
		if (this.subScreen != null) {
			this.subScreen.onPacket(reader);
		}

	}

	/**
	 * Called back by the sub-screen through the listener set in openSubScreen. It notifies the
	 * parent according to its type, then drops the sub-screen so this panel draws itself again.
	 */
	public final void accept(Object value) {
		ActionController.getMapScene();
		new ChoiceList();
		if (this.parent != null) {
			if (this.parent instanceof ActivityPanel) {
				((ActivityPanel) this.parent).showList(15361);
			} else if (this.parent instanceof ActivityGuideScreen) {
				((ActivityGuideScreen) this.parent).onConfirm();
			}
		}

		this.subScreen = null;
	}

	/**
	 * Registers this panel as the screen's Consumer before calling onShow, so the screen can
	 * report back through accept.
	 */
	public final void openSubScreen(TaskAcceptPanel screen) {
		this.subScreen = screen;
		screen.setListener((Consumer) this);
		this.subScreen.onShow();
	}

	/**
	 * returnTarget takes precedence over the parent. With neither present, close only clears the
	 * static instance.
	 */
	private void close() {
		if (this.returnTarget != null) {
			this.returnTarget.accept(this);
		} else if (this.parent != null && this.parent instanceof ActivityPanel) {
			((ActivityPanel) this.parent).showList(15361);
		}

		instance = null;
	}
}
