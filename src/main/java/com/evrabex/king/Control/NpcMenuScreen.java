/*
 * Menu screen for the NPC selected in the shared MapScene. It forwards ticks, input, packets and
 * painting to an inner TaskOwner screen. It returns the scene to state 0 when the context's target
 * no longer matches that NPC's map.
 */
package com.evrabex.king.Control;

import javax.microedition.lcdui.Graphics;

import unnamed.GameContext;
import unnamed.MenuScreen;
import unnamed.NpcSprite;
import unnamed.PacketReader;
import unnamed.PointerState;
import unnamed.TaskOwner;

public class NpcMenuScreen extends MenuScreen {

	public MenuScreen screen;

	public NpcSprite npc;

	public NpcMenuScreen() {
		int npcId = ActionController.getMapScene().targetId;

		// Assumes the map scene's targetId indexes an NpcSprite in the sprite list; any other
		// element fails the cast.
		npc = (NpcSprite) GameLoop.getContext().getSprites().elementAt(npcId);

		screen = new TaskOwner(this);
	}

	public final void reload() {

	}

	public final void tick() {
		if (screen != null)
			screen.tick();
		//不能走导致返回
		//选取不到的点
		if ((GameContext.getInstance().targetKind == null)||!GameContext.getInstance().targetKind.matches(npc.map)) {
			// Switches only when the scene is not already in state 0, so the change is not
			// repeated every tick.
			if (ActionController.getMapScene().currentState != 0) {
				ActionController.getMapScene().changeTo(0);
			}
		}
	}

	public final void onPause() {
		if (screen != null) {
			screen.onPause();
			// Dropping the inner screen makes later ticks, keys, packets and paints do nothing.
			screen = null;
		}
	}

	public final void onKey(int keyCode) {
		if (screen != null)
			screen.onKey(keyCode);
	}

	public final void onPointer(PointerState pointer) {
		screen.onPointer(pointer);
	}

	public final void onPacket(PacketReader packet) {
		if (screen != null)
			screen.onPacket(packet);
	}

	public final void paint(Graphics g) {
		if (screen != null)
			screen.paint(g);
	}

	public final void commitState() {

	}

}
