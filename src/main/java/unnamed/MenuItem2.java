/*
 * Task entry node in a scrolling tree list; it carries the task data as public fields, reacts to
 * selection and paints its own row. Selection mode 0 hands the node to the owning QuestScreen.
 * Mode 1 sends a Navigator request for targetId and shows a waiting indicator. paintRow highlights
 * the node when it is the layout's selected one, draws an expand marker for nodes with children,
 * right-aligns a status text, and draws the label and count through a scrolling helper that keeps
 * its position in lastDrawState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem2 extends TreeNode {
  private QuestScreen screen;
  public int targetId;
  public String label;
  public short count;
  public byte style;
  public byte tier;
  public byte stage;
  public short lowerBound;
  public short upperBound;
  public byte group;
  public int extra;
  public int progress;
  public String description;
  public String hint;
  public short score;
  public byte priority;
  public boolean finished;
  public byte[] rewardKinds;
  public String[] rewardNames;
  public String[] options;
  public byte[] optionKinds;
  public short type;
  public boolean fromLog;
  public int submitMapId;
  public short submitX;
  public short submitY;
  public String submitNpc;
  public String[] goals;
  public byte[] goalStates;
  public String[] requirements;
  public byte[] requirementStates;
  public byte canGo;
  public int goMapId;
  public byte goTargetKind;
  public String goTarget;
  public short goX;
  public short goY;
  /**
   * Scroll position returned by drawScrollingLabel and passed back on the next paint; it is reset
   * to 0 whenever the row is not selected, so the label restarts from its beginning.
   */
  private int lastDrawState;

  /**
   * Leaves screen null, so selection mode 0 does nothing on such a node.
   */
  public MenuItem2() {
  }

  public MenuItem2(ScrollList3 parent, QuestScreen screen) {
    super(parent);
    this.screen = screen;
  }

  public final void onSelect(byte selectMode) {
    if (selectMode == 0) {
      if (screen != null) screen.selectTask(this);
    } else if (selectMode == 1) {
      activate();
    }
  }

  public final void activate() {
    // finished chooses which of the two Navigator requests is sent.
    if (finished) Navigator.showTask(targetId);
    else Navigator.showTaskDone(targetId);
    PanelRegistry.getCanvas().showWaiting();
  }

  public final void paintRow(Graphics g, int x, int y) {
    int ty = y + getRowY();
    int textX = x;
    g.setColor(defaultColor);
    boolean isSelected = false;
    if (layout.selected.index == this.index) {
      // The highlight runs from textX to the layout's right edge, one font height tall, starting a
      // pixel above the text.
      UiHelper.clipAndDrawTiles(g, x, ty - 1, layout.width - (textX - layout.originX), g.getFont().getHeight());
      isSelected = true;
    } else {
      lastDrawState = 0;
    }
    if (children != null) {
      if (expanded) {
        g.drawString("-", x, ty, 20);
        // A node with children moves its label right by the marker width: '-' when expanded, '+'
        // when collapsed.
        textX += g.getFont().stringWidth("-");
      } else {
        g.drawString("+", x, ty, 20);
        textX += g.getFont().stringWidth("+");
      }
    }
    g.setColor(defaultColor);
    String status = UiHelper.buildStatusSuffix(this, finished);
    // Anchor 24 is RIGHT|TOP, so the status text ends at the layout's right edge.
    g.drawString(status, layout.originX + layout.width, ty, 24);
    String name = new StringBuffer(String.valueOf(label)).append("[").append(count).append("]").toString();
    // The label is drawn as label[count], for example "Hunt[3]", in the width left to the right of
    // textX.
    lastDrawState = UiHelper.drawScrollingLabel(g, name, textX, ty, layout.width - g.getFont().stringWidth("") - (textX - layout.originX), defaultColor, lastDrawState, isSelected, false);
  }
}
