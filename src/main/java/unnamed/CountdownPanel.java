/*
 * Shows a message dialog with a seconds countdown and replies to a target id with 0 or 1. The
 * constructor hides the map message, builds the dialog and pushes itself onto the map scene's
 * dialog queue. tick counts down by the frame delta and at zero acts as key -22, which confirms. A
 * key, a dialog result or the timeout each end in cancel or confirm, which reply and mark the
 * screen finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CountdownPanel
  extends MenuScreen
  implements DialogCallback
{
  private int targetId;
  private String title;
  private int remainingMs;
  private MessageDialog dialog;
  
  public CountdownPanel(String title, int seconds, int targetId)
  {
    com.evrabex.king.Control.MapScene.hideMessage();
    // Kept in milliseconds so frame deltas can be subtracted, e.g. 5 seconds gives 5000.
    this.remainingMs = (seconds * 1000);
    this.title = title;
    this.targetId = targetId;
    this.dialog = new MessageDialog(this.title, true, true);
    this.dialog.setListener(this);
    this.dialog.setSeconds(this.remainingMs / 1000);
    this.dialog.showSeconds(true);
    this.currentState = 0;
    com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(this);
  }
  
  public void reload() {}
  
  public void applyState()
  {
    // Moves the pending stateValue into currentState and keeps the old one; tick calls this when
    // dirty is set.
    this.previousState = this.currentState;
    this.currentState = this.stateValue;
    this.changed = true;
    this.resetPending = false;
    this.dirty = false;
  }
  
  public void tick()
  {
    if (this.dirty) {
      applyState();
    }
    // Once the count is clamped to zero this block is skipped, so the timeout fires only once.
    if (this.remainingMs > 0)
    {
      this.remainingMs -= TextUtil.frameDelta;
      if (this.remainingMs <= 0)
      {
        this.remainingMs = 0;
        onKey(-22);
      }
      this.dialog.setSeconds(this.remainingMs / 1000);
    }
  }
  
  public void onKey(int key)
  {
    // Keys act only in state 0, which the constructor sets.
    switch (this.currentState)
    {
    case 0: 
      switch (key)
      {
      case -21: 
        cancel();
        break;
      case -22: 
        confirm();
      }
      break;
    }
  }
  
  private void cancel()
  {
    Navigator.reply(this.targetId, (byte)0);
    this.finished = true;
  }
  
  private void confirm()
  {
    Navigator.reply(this.targetId, (byte)1);
    this.finished = true;
  }
  
  public void onPacket(PacketReader packet) {}
  
  public void paint(Graphics g)
  {
    this.dialog.paint(g);
  }
  
  public void onPointer(PointerState e)
  {
    this.dialog.handleInput(e);
  }
  
  public void onPause()
  {
    this.dialog = null;
  }
  
  public void onResult(boolean cancel, boolean confirm, byte id)
  {
    // Cancel wins if both flags are set; with neither set nothing happens.
    if (cancel) {
      cancel();
    } else if (confirm) {
      confirm();
    }
  }
}
