/*
 * Shows a task offer in a MapOverlay and lets the player browse its entries, accept the task or
 * navigate to a listed target. Keys and pointer events go to panel.menu; accepting goes out
 * through NetSender.sendAcceptTask, and the server's answer arrives in onPacket as message 9987.
 * Navigation replies (17923) or menu entries with code 4 fill the shared ids/names/values/counts
 * arrays and push a confirm dialog. onResult then reads those arrays, so they must be filled
 * before the dialog is answered. finish() marks the panel done and notifies the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.MapScene;

public final class TaskAcceptPanel extends StateBehavior implements ChangeListener, ActionListener, DialogCallback {

    private static final byte PAGE_NAVIGATE = 0;
	/**
	 * Indexes into keyMenu.checked. Index 0 gates the key-6 focus toggle, and index 1 gates
	 * sending acceptance on keys 5 and 7.
	 */
	private static final byte FLAG_CANCEL = 1;
	private static final byte FLAG_OK = 0;
    
    private MapOverlay panel;
    private Consumer listener;
    private ItemData owner;
    private ChoiceList keyMenu; // "查看"/"接受" 两项及其启用状态

	private String npcName;
	
    public final void setListener(Consumer listener) {
        this.listener = listener;
    }
    
    public TaskAcceptPanel(ItemData owner) {
        panel = new MapOverlay(owner, (short) 0,(short) 0, 1);
		this.owner = owner;
		
		// This button's action 0 comes back through onAction(0), which sends the acceptance
		// request.
		panel.addButton("接受", 0, (byte) 0, this);
		panel.attachListener(this);
		keyMenu = new ChoiceList();
		keyMenu.items = new String[] { "查看", "接受" };
		keyMenu.checked = new boolean[] { true, true };
		
		finished = false;
		MapScene.hideMessage();
		
		currentState = PAGE_NAVIGATE;
	}
    
	/**
	 * State is committed only on ticks where dirty is set, not on every frame.
	 */
	public final void tick() {
		if (dirty) {
			commitState();
		}
	}
	
	public final void reload() {
	}
	
	public final void onKey(int keyType) {
	    switch (currentState) {
	    	case PAGE_NAVIGATE : {
		        final int key = keyType;
		        // Every key reaches the menu's own navigation first; the switch below adds
		        // panel-level handling on top of it.
		        panel.menu.navigate(key);
		        
		        switch (key) {
			        case 1: {
						break;
					}
			        case 3: {
						break;
					}
		            // For these two keys, pressing once in focus mode leaves focus mode, and
		            // pressing again outside it closes the panel. selectedIndex is 0 while focus
		            // mode is on and -1 otherwise.
		            case -22:
		            case -21:
				        if (panel.menu.linkMode) {
				        	panel.menu.toggleLinkMode();
				        	if (panel.menu.linkMode) {
				        		keyMenu.selectedIndex = 0;
				        	} else {
				        		keyMenu.selectedIndex = -1;
				        	}
				        } else {
				        	finish();
				        }
		                break;
		            case 6: {
	                    if (keyMenu.checked[FLAG_OK]) {
							// If toggleLinkMode returns false, nothing can take focus, so the
							// message is shown and the method returns before selectedIndex is
							// touched.
							if (!panel.menu.toggleLinkMode()) {
					            PanelRegistry.getCanvas().showMessage("无可查看内容，无法切换到焦点模式");
	                            return;
	                        }
	                        if (panel.menu.linkMode) {
	                            keyMenu.selectedIndex = 0;
	                        } else {
	                            keyMenu.selectedIndex = -1;
	                        }
	                    }
	                    break;
	                }
		            // With no break when linkMode is off, key 5 falls through into case 7 and
		            // sends acceptance.
		            case 5: {
		            	if (panel.menu.linkMode) {
		            		showNavConfirm();
		            		break;
		            	}
		            	// 未就绪时按接受处理
		            }
	            case 7:
	                if (keyMenu.checked[FLAG_CANCEL]) {
	                    NetSender.sendAcceptTask(owner.count);
	                    PanelRegistry.getCanvas().showWaiting();
	                    keyMenu.selectedIndex = FLAG_CANCEL;
	                }
	                break;
		        }
	        }
        default : {
        	break;
        }
	    }
	}
	
	/**
	 * Filled either by a 17923 reply or by showNavConfirm for code 4; onResult reads only index 0.
	 */
	private short[] ids;
	private short[] levels;
	private String[] descriptions;
	
	private String[] names;
	private short[] values;
	private short[] counts;
	
	public final void paint(Graphics g) {
		panel.paint(g);
	}
	
	public final void onPacket(PacketReader packet) {
		if (packet.getMsgType() == 9987) {
			byte result = packet.getStatus();
			MapScene.hideMessage();
			// Each status maps to a fixed message except 3, which shows a server string, and 5,
			// which reads a name and a byte count. For example, name "X" with count 3 gives
			// "你没有3个X".
			if (result == 0) {
				PanelRegistry.getCanvas().showHint("接受任务成功");
			} else if (result == 1) {
				PanelRegistry.getCanvas().showMessage("这个任务已经在当前任务列表");
			} else if (result == 2) {
				PanelRegistry.getCanvas().showMessage("当前任务数已满");
			} else if (result == 3) {
                PanelRegistry.getCanvas().showMessage(packet.readString());
			} else if (result == 4) {
                PanelRegistry.getCanvas().showMessage("目前没有足够空间存放任务物品");
			} else if (result == 5) {
				String name = packet.readString();
				byte count = packet.readByte();
				//{record:[{type:"S"},{type:"B"},]}
                PanelRegistry.getCanvas().showMessage("你没有" + count + "个" + name);
			} else if (result == 6) {
                PanelRegistry.getCanvas().showMessage("金钱不够");
			} else if (result == 7) {
                PanelRegistry.getCanvas().showMessage("活力不够");
			} else if (result == 8) {
                PanelRegistry.getCanvas().showMessage("暂时不能接任务");
			} else if (result == 9) {
                PanelRegistry.getCanvas().showMessage("魔石不足");
			} else if (result == 10) {
                PanelRegistry.getCanvas().showMessage("军团积分不足");
			} else if (result == 11) {
                PanelRegistry.getCanvas().showMessage("荣耀积分不足");
			} else if (result == 12) {
                PanelRegistry.getCanvas().showMessage("军团等级不符");
			} else {
                PanelRegistry.getCanvas().showMessage("接受任务失败");
			}
			
			// Every 9987 reply closes the panel, whether it reports success or failure.
			finish();
		} else if (packet.getMsgType() == 17923) {
			MapScene.hideMessage();
			if (packet.getStatus() == 0) {
				int id = packet.readInt();
				// A reply is dropped unless it matches the entry now selected: same aux id and
				// selected code 2.
				if (id != panel.menu.getSelectedAux() || panel.menu.getSelectedCode() != 2) {
					return;
				}
				
				npcName = packet.readString();
			
				String test = "国国国国国国10";
				TextUtil.font.stringWidth(test);
				TextUtil.font.getHeight();
				
				// total is one signed byte, so a byte above 127 reads as negative and the array
				// allocation would throw.
				final int total = packet.readByte();
				ids = new short[total];
				names = new String[total];
				
				levels = new short[total];
				descriptions = new String[total];
				
				values = new short[total];
				counts = new short[total];			
				for (int i = 0; i < total; i++) {
					levels[i] = packet.readShort();
					descriptions[i] = packet.readString();
					ids[i] = packet.readShort();
					names[i] = packet.readString();
					// Masking keeps the byte unsigned. A raw byte of -56 (0xC8) is stored as 200.
					values[i] = (short) (packet.readByte() & 0xff);
					counts[i] = (short) (packet.readByte() & 0xff);
				}
			
		        // userData 2 makes onResult navigate using npcName and entry 0 of the arrays just
		        // read, so it relies on total being at least 1.
		        ReviveMenu menu = new ReviveMenu(this, new MessageDialog(
		    	        ("是否寻找<color=0x00de00|" + npcName + ">"),
		                true, true), (byte) 2);
		        ActionController.getMapScene().dialogQueue.push(menu);
			} else {
                PanelRegistry.getCanvas().showMessage("无法找到这个人");
			}
			
			// Rewriting the type means any later check on this packet no longer sees 17923.
			packet.setMsgType((short) 4096);
			
		}
	}

	public final void onPointer(PointerState event) {
		panel.hitTest(event);
	}

	public final void onHide() {
	}
	

    public final void onPause() {
		// This closes every queued dialog, including confirm dialogs this panel pushed, so their
		// onResult never runs.
		ActionController.getMapScene().dialogQueue.closeAll();
    }

    
    private void showNavConfirm() {
    	// Selected code 3 requests tracking, 255 looks up an NPC by text, and 2 requests going to
    	// an NPC. These three only send and wait; code 4 is handled locally with a confirm dialog.
    	if (panel.menu.getSelectedCode() == 3) {
    		NetSender.sendTrackTask(panel.menu.getSelectedAux());
    		PanelRegistry.getCanvas().showWaiting();
    	}else if (panel.menu.getSelectedCode() == 255) {
        	// 查询这个人
        	NetSender.sendFindNpc(owner.count, panel.menu.getSelectedText());
        	PanelRegistry.getCanvas().showWaiting();
        } else if (panel.menu.getSelectedCode() == 2) {
	        NetSender.sendGoToNpc(panel.menu.getSelectedAux());
	        PanelRegistry.getCanvas().showWaiting(); 
	    } else if (panel.menu.getSelectedCode() == 4) {
	    	
	    	// Builds one-entry arrays for onResult's userData 1 path. If the entry has no points,
	    	// the coordinates default to 0,0.
	    	ids = new short[1];
			names = new String[1];
			ids[0] = (short) panel.menu.getSelectedAux();
			names[0] = panel.menu.getSelectedText();
			short[] pos = panel.menu.getSelectedPoints();
			values = new short[1];
			counts = new short[1];
			if (pos != null) {
				values[0] = pos[0];
				counts[0] = pos[1];
			} else {
				values[0] = 0;
				counts[0] = 0;
			}
	    	
	    	ReviveMenu menu = new ReviveMenu(this,
	    	        new MessageDialog("是否前往<color=0x00de00|" + names[0] + ">",
	    	                true, true), (byte) 1);
	    	
		    ActionController.getMapScene().dialogQueue.push(menu);
	    }
    }
    
  
	
    /**
     * Action 0 sends acceptance and waits for the 9987 reply; action 2 closes the panel. Other
     * values are ignored.
     */
    public final void onAction(byte action) {
		if (action == 0) {
			NetSender.sendAcceptTask(owner.count);
			PanelRegistry.getCanvas().showWaiting();
		} else if (action == 2) {
			finish();
		}
    }

    /**
     * Index 0 reuses the same dispatch as key 5 in focus mode, and 99 closes the panel.
     */
    public final void onIndexChanged(int index) {
        switch (index) {
        	case 0: {
				showNavConfirm();
        		break;
        	}
        	case 99 : {
				finish();
        		break;
        	}
        default : {
        	break;
        }
        }
    }

    /**
     * Only a positive answer acts. It closes the panel, navigates using entry 0 of the shared
     * arrays, and switches the map scene to state 0. userData 1 passes the entry name, and 2
     * passes npcName.
     */
    public final void onResult(boolean relive, boolean auto, byte userData) {
    	if (userData == 1) {
	    	if (relive) {
	    		finish();
	    		UiHelper.navigateOrBlock(ids[0], values[0], counts[0], names[0], null);
	    		ActionController.getMapScene().changeTo(0);
	    	}
    	} else if (userData == 2) {
    		if (relive) {
	    		finish();
	    		UiHelper.navigateOrBlock(ids[0], values[0], counts[0], null, npcName);
	    		ActionController.getMapScene().changeTo(0);
	    	}
    	}
    }

    private void finish() {
		// Setting finished before calling the listener lets it see the panel as already done.
		this.finished = true;
		if (listener != null) {
		    listener.accept(this);
		}
    }
    
}
