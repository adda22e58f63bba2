/*
 * Runs a question-and-answer screen from the "mf" layout file. Its first render uses a null
 * Graphics as a layout pass, and only the back button is built then; the areas, region and close
 * button come from the first real paint. That paint renders the layout before it sends the scene
 * request and shows the waiting indicator, so any region from layout kind 4 exists before a reply
 * is parsed. A reply of type 20225 or 20227 is parsed into helpA or helpB and stored in pageId.
 * pageId then decides which menu receives keys, paint calls, touches and button actions.
 */
package unnamed;

import com.evrabex.king.Control.MapScene;
import javax.microedition.lcdui.Graphics;

/**
 * 答题界面
 */
public final class MfScreen extends MenuScreen implements ItemRenderer, ActionListener {
	
	/**
	 * Holds the type of the last successful reply, 20225 or 20227, and 0 before any reply. It
	 * routes input and painting to helpA or helpB.
	 */
	private int pageId;
	private HelpMenu helpA;//问题
	private HelpMenu helpB;
	public String title;
	public int index;
	public byte flag = 0;
    
	private Region region;
	
    private MapRenderer loader;
    private StatValues state;
    
    private boolean pageAreaReady;
    private boolean listAreaReady;
    public Rect pageArea;
    public Rect listArea;
    public int lineHeight;
    private boolean initialized;
	private ImageButton backButton;
	private CloseButton dialog;
	
	private int sceneId = 0;
	private byte sceneType = 0;
	
    public MfScreen(int lineId, byte sceneType, byte sceneId) {
        this.sceneType = sceneType;
        this.sceneId = sceneId;
        this.reload();
    }


    @Override
    public final void reload() {
        // Reloading replaces the loader and state and runs a layout pass with a null Graphics. The
        // draw callbacks rely on that pass to create the back button.
        this.loader = new MapRenderer("mf", "120.mf");
        this.state = new StatValues();
        this.loader.render((Graphics)null, this, this.state);
    }

    @Override
    public final void onKey(int k) {
    	// Key -21 marks the screen finished without returning, so the same key is still passed to
    	// the active menu.
    	switch(k) {
    		case -21:
    			finished = true;
    			break;
    	}
        switch(this.pageId) {
            case 20225:
            	if (this.helpA != null) {
            		this.helpA.onKey(k);
            	}
                return;
            case 20227:
            	if (this.helpB != null) {
                	this.helpB.onKey(k);
            	}
                return;
        }
    }

    @Override
    public final void paint(Graphics g) {
        this.loader.render(g, this, this.state);
    	// The request is sent once, on the first paint rather than at construction, and only after
    	// the layout has been rendered.
    	if (!this.initialized) {
    		this.initialized = true;
    		Navigator.sendRequest(this.sceneType, this.sceneId, 0, (byte)0);
    		PanelRegistry.getCanvas().showWaiting();
    	}
    	switch(this.pageId) {
        	case 20225:
        		if (this.helpA != null) {
        			this.helpA.paint(g);
        		}
                return;
        	case 20227:
        		if (this.helpB != null) {
        			this.helpB.paint(g);
        		}
                return;
    	}
    }

    /**
     * 读数据包
     */
    @Override
    public final void onPacket(PacketReader st) {
    	// The pending message is hidden before the reply is checked, whatever the reply's type or
    	// status.
    	MapScene.hideMessage();
        switch (st.getMsgType()) {
            case 20225:
            	switch (st.getStatus()) {
        			case 0: // 成功
        				// pageId is switched only on status 0. A failure shows a message and
        				// leaves the current page as it was.
        				helpA = HelpMenu.parseHelp(st,region,this);
		                this.pageId = st.getMsgType();
        				break;
        			case 1:
                        PanelRegistry.getCanvas().showMessage("失败(找不到分类)");
        				break;
        			case 2: // 找不到问题
        				PanelRegistry.getCanvas().showMessage("找不到问题");
        				break;
        			case 3:
        				PanelRegistry.getCanvas().showMessage("没有这个类型");
        				break;        		
            	}
                return;
            case 20227:
            	switch (st.getStatus()) {
        			case 0:
        				helpB = HelpMenu.parseSearch(st,region,this);
        				// Sets the search menu's host back to this screen, which it also passed to
        				// parseSearch.
        				this.helpB.host = this;
		                this.pageId = st.getMsgType();
        				break;
        			case 1:
        				PanelRegistry.getCanvas().showMessage("失败，非法字符串");
        				break;        		
            	}
                return;
        }
    }

    @Override
    public final void onPointer(PointerState pointerstate) {
    	// The close button gets the touch first, then the back button, then the active menu; the
    	// first handler that consumes it stops the chain.
    	if (this.dialog != null && dialog.handleTouch(pointerstate)) return;
        if(this.backButton != null && this.backButton.handleTouch(pointerstate)) return;
        switch(this.pageId) {
            case 20225:
            	if (helpA != null) {
            		helpA.handleTouch(pointerstate);
            	}
                return;
            case 20227:
            	if (helpB != null) {
                	helpB.handleTouch(pointerstate);
            	}
                return;
        }
    }


	@Override
	public void onPause() {
	}


	@Override
	public final void drawItem(Graphics g, short x, short y, short w, short h, int[] st) {
		// On the null-Graphics layout pass, only the back button is created, at that pass's
		// position; nothing is drawn.
		if (g == null) {
    		if (st[0] == 3 && this.backButton == null) {
    			this.backButton = new ImageButton("返回", x+w, y+h, (byte)1);
    			this.backButton.setListener(this);
    		}
    		return;
    	}
    	if (st[0] == 1) {
    		UiHelper.drawIcon(g, x+w, y+h);
    		return;
    	} else if (st[0] == 2) {
			g.drawImage(ImageBank.getXianImage(), x+w, y+h, 17);
			return;
    	} else if (st[0] == 3) {
    		// Relies on the layout pass having built the back button for kind 3.
    		this.backButton.paint(g);
    	}
	}


	@Override
	public final void drawTextBlock(Graphics g, String[] s1, short x, short y, short arcW, short arcH, short tx, short ty, int stringwidth, int l1, int l2, int fontsize, int[] st) {
		if (g == null) {
    		return;
    	}
		if(st[0] == 1) {
			if (st[1] == 0) {
				UiHelper.drawTextWithAlign(g, s1[0], x + arcW, y + arcH, 4, 0);
			}
		}
		return;
	}


	@Override
	public final void drawItemExt(Graphics g, short x, short y, short w, short h, short as3, short as31, int[] st) {
    	// Returns at once on the layout pass, so the areas, region and close button below are all
    	// built during the first real paint.
    	if (g == null) {
    		return;
    	}
		if(st[0] == 1) {
		   	if(st[1] == 0) {
                UiHelper.drawFrame(g, x + w, y + h, as3, as31, 0);
		   	}
		    if(st[1] == 1) {
		    	UiHelper.drawFrame(g, x + w, y + h, as3, as31, 1);
		    }
			return;
		} else if (st[0] == 2) {
	        UiHelper.drawHorizontalTrack(g, x + w, y + h, as3);
			return;
		} else if (st[0] == 3) {
			// The page area is recorded only once; later paints at other positions do not update
			// it.
			if (!this.pageAreaReady) {
    			this.pageAreaReady = true;
    			this.pageArea = new Rect((short)(x+w), (short)(y+h), (short)as3, (short)as31);
	   		}
			return;
		} else if (st[0] == 4) {
		    if (st[1] == 0) {
		    	// The region is created only once and is later handed to the help menu parsers.
		    	if (this.region == null) {
		    		this.region = new Region((short)(w+x), (short)(h+y), (short)as3, (short)as31);
		    		return;
		    	}
	        }
	        return;
		} else if (st[0] == 5) {
		   	if (!this.listAreaReady) {
			    this.listAreaReady = true;
		    	this.listArea = new Rect((short)(x+w), (short)(y+h), (short)as3, (short)as31);
			    // This stores how many text lines fit rather than a pixel height: for example 90 /
			    // 18 = 5.
			    this.lineHeight = as31 / g.getFont().getHeight();
		    }
			return;
		} else if (st[0] == 30) {
           	// The close button is created once with id 30, and each paint draws it again.
           	if(this.dialog == null) {
				this.dialog = new CloseButton(w + x, h + y, (byte)30);
           		this.dialog.setListener(this);
           	}
        	this.dialog.paint(g);
		}
	}


	@Override
	public void onAction(byte btnId) {
        switch(this.pageId) {
    		case 20225:
    			helpA.confirm();
                return;
    		case 20227:
    			helpB.confirm();
    			return;
    		default:
    			return;
    	}
	}
}
