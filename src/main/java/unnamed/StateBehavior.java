/*
 * Abstract screen behaviour with lifecycle hooks and a two-step state change. setState only stages
 * a value and marks it dirty, and commitState then makes it current while keeping the old value in
 * previousState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class StateBehavior implements Consumer {
	public int stateValue;
	public int currentState;
	public int previousState;
	public boolean changed;
	public boolean resetPending;
	public boolean dirty;
	public PacketReader[] pendingPackets;
	public boolean hasPending;
	public boolean active;
	public boolean finished;
	public boolean opaque;

	public abstract void reload();

	public abstract void tick();

	public void paint(Graphics g) {
	}

	public abstract void onKey(int key);

	public void onPointer(PointerState ptr) {
	}

	public void processAll(PointerState[] pointers) {
	}

	public abstract void onPause();

	public abstract void onPacket(PacketReader packet);

	public void accept(Object arg) {
	}

	public void setState(int newState) {
		// A value equal to the current state is ignored, but a different staged value can be
		// overwritten before it is committed.
		if (newState != this.currentState) {
			this.stateValue = newState;
			this.dirty = true;
		}
	}

	public void commitState() {
		// commitState copies stateValue even when nothing is staged, and it always sets changed
		// and clears both pending flags.
		this.previousState = this.currentState;
		this.currentState = this.stateValue;
		this.changed = true;
		this.resetPending = false;
		this.dirty = false;
	}

	public void onEnter() {
	}

	public void onLeave() {
	}

	public void onExit() {
	}

	public void onShow() {
	}

	public void onHide() {
	}
}
