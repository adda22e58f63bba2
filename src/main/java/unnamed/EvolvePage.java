package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 魂器页：背包“升级”打开，标签“喂养”（SoulFeedPanel）与“进化”（SoulEvolvePanel）。
 */
public final class EvolvePage {
	private static EvolvePage instance;
	private final String[] tabNames = { "喂养", "进化" };
	private Consumer owner;
	public ObjectId target;
	public ScrollableMenu tabPanel;
	public SoulFeedPanel growTab;
	private SoulEvolvePanel evolveTab;
	private MapRenderer renderer;

	public EvolvePage(Consumer owner, ObjectId target) {
		this.owner = owner;
		this.target = target;
		this.renderer = new MapRenderer("mf", "107.mf");
		this.tabPanel = new ScrollableMenu(this.tabNames);
		this.tabPanel.selectIndex((short) 0);
		this.tabPanel.setFocusable(true);
		this.growTab = new SoulFeedPanel(this, this.renderer, 0);
		instance = this;
	}

	public static EvolvePage getInstance() {
		return instance;
	}

	private void openTab() {
		if (this.tabPanel.selected == 1) {
			this.evolveTab = new SoulEvolvePanel(this, this.renderer, 0);
		} else {
			this.evolveTab = null;
			this.growTab.reload();
		}
	}

	public final void onKey(int key) {
		if (this.tabPanel.isFocusable()) {
			switch (key) {
			case -22:
				close();
				return;
			case 1:
				this.tabPanel.selectPrevious();
				openTab();
				return;
			case 3:
				this.tabPanel.selectNext();
				openTab();
				return;
			case 2:
			case 5:
				this.tabPanel.setFocusable(false);
				return;
			default:
				return;
			}
		}
		if (this.evolveTab != null) {
			this.evolveTab.onKey(key);
		} else if (key == 0 || key == -22) {
			this.tabPanel.setFocusable(true);
		} else {
			this.growTab.onKey(key);
		}
	}

	public final void onPacket(PacketReader packet) {
		if (this.evolveTab != null) {
			this.evolveTab.onPacket(packet);
		} else {
			this.growTab.onPacket(packet);
		}
	}

	public final void paint(Graphics g) {
		if (this.evolveTab != null) {
			this.evolveTab.paint(g);
		} else {
			this.growTab.render(g);
		}
		this.tabPanel.draw(g);
	}

	public final void onPointer(PointerState pointer) {
		short tab = this.tabPanel.selected;
		if (this.tabPanel.handleTouch(pointer)) {
			if (tab != this.tabPanel.selected) {
				openTab();
			}
			return;
		}
		if (this.evolveTab != null) {
			this.evolveTab.onPointer(pointer);
		} else {
			this.growTab.onMessage(pointer);
		}
	}

	/**
	 * 子标签退出时焦点回到标签栏。
	 */
	public final void onPanelExit(Object panel) {
		this.tabPanel.setFocusable(true);
	}

	public final void close() {
		this.owner.accept(this);
	}

	public final void onPause() {
		this.evolveTab = null;
		this.growTab = null;
		instance = null;
	}
}
