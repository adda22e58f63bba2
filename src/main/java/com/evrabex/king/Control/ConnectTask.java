/*
 * Shows a message in a ReviveMenu pushed onto the map scene's dialog queue and, once the player
 * answers, sends the stored success and failure ids to the server. reload() builds the dialog with
 * this object as its callback, and onResult() ends the behavior.
 */
package com.evrabex.king.Control;

import unnamed.DialogCallback;
import unnamed.ObjectId;
import unnamed.StateBehavior;
import unnamed.PacketReader;
import unnamed.MessageDialog;
import unnamed.NetSender;
import unnamed.ReviveMenu;

public final class ConnectTask
	extends StateBehavior
	implements DialogCallback {
	private ObjectId onSuccess;
	private ObjectId onFailure;
	private String message;

	public ConnectTask(final ObjectId onSuccess, final ObjectId onFailure, final String message) {
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
		this.message = message;
	}

	public final void tick() {
	}

	public final void reload() {
		final ReviveMenu reviveMenu = new ReviveMenu(this, new MessageDialog(this.message, true, true));
		ActionController.getMapScene().dialogQueue.push(reviveMenu);
	}

	public final void onKey(final int n) {
	}

	public final void onPacket(final PacketReader inPacket) {
	}

	public final void onPause() {
	}

	public final void onResult(final boolean b, final boolean b2, final byte b3) {
		// Only a positive answer sends anything, but every answer marks the behavior finished.
		if (b) {
			NetSender.send(this.onSuccess, this.onFailure, (byte) 1);
		}
		this.finished = true;
	}
}
