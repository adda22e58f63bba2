/*
 * Skill research screen laid out by a MapRenderer through callbacks. A render pass with null
 * Graphics creates the list and tip button, and later passes paint them. reload requests the skill
 * list. Packet 14419 fills skills and cooldown, sizes the list and requests detail for the cursor
 * row, and 14421 turns that detail into a SkillInfoPanel. refreshTip sets the tip button from the
 * cursor skill's flags, and pressing it sends a study request or shows a dialog. A 14437
 * confirmation then leads onResult to send requestResult. tick counts the cooldown down and asks
 * for an update when it runs out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 研究技能
 */
public final class SkillPanel extends MenuScreen
        implements SelectListener, Updatable, ItemRenderer, DrawCallback, ActionListener, DialogCallback {

    private MapRenderer context;
    /**
     * Mode 4 is passed with every render call, both the creating pass and each paint.
     */
    private StatValues options;
    private ScrollList4 skillList;
    private SkillInfoPanel detailView;
    /**
     * Null until the first 14419 packet; row index in skillList equals array index.
     */
    private ItemTemplate[] skills;
    /**
     * Set by a successful 14437 reply and sent back unchanged in requestResult.
     */
    private int targetId;
    private byte targetType;
    /**
     * Null whenever no cooldown remains; tick pushes it into the detail view.
     */
    private String cooldownText;
    /**
     * Milliseconds; the server sends whole seconds, which are multiplied by 1000.
     */
    private int cooldownMs;
    /**
     * Row height is the font height plus 16, used both when creating the list and in rowAt.
     */
    private final int lineHeight = TextUtil.font.getHeight() + 16;
    private int scrollOffset;

    private ImageButton tipBubble;
    /**
     * Bit 1 marks research and bit 2 study, and 0 hides the button. Bits are only ORed in, so
     * moving from a research row to a study row gives 3: still shown, with the study label.
     */
    private byte tipState;// 按钮状态

    public SkillPanel(MapRenderer _parent, int _mode) {
        context = _parent;
        options = new StatValues();
        options.mode = 4;
        // This null-Graphics render creates skillList and tipBubble through the draw callbacks
        // before any packet arrives.
        _parent.render(null, this, options);
    }

    private void refreshTip() {
        // Skipped until both the button and the list exist.
        if (tipBubble == null || skills == null) {
            return;
        }
        if (skills.length == 0) {
            tipState = 0;
            return;
        }
        // A skill with the first flag hides the button; one without the second flag offers
        // research (action 1); otherwise study (action 2).
        ItemTemplate pi = skills[this.skillList.getCursor()];
        if (pi.isFirstFlag()) {
            tipState = 0;
        } else if (!pi.isSecondFlag()) {
            tipState |= 1;
            tipBubble.setLabel("研究技能");
            tipBubble.setActionCode((byte) 1);
        } else {
            tipState |= 2;
            tipBubble.setLabel("学习技能");
            tipBubble.setActionCode((byte) 2);
        }
    }

    public final void tick() {
        super.tick();
        // Only the largest whole unit is shown, rounded down. For example, 3,725,000 ms gives 1小时,
        // 90,000 gives 1分钟 and 45,000 gives 45秒.
        if (cooldownMs > 0) {
            cooldownMs -= TextUtil.frameDelta;
            cooldownText = null;
            if (cooldownMs > 0) {
                String text = null;
                int hour, min, sec;
                if ((hour = cooldownMs / (1000 * 60 * 60)) != 0) {
                    text = hour + "小时";
                } else if ((min = cooldownMs / (1000 * 60)) != 0) {
                    text = min + "分钟";
                } else {
                    sec = cooldownMs / (1000);
                    text = sec + "秒";
                }
                cooldownText = "距下一次研究还需" + text;
            }
            if (detailView != null) {
                detailView.setResourceText(cooldownText);
            }
            // Fires once per expiry, because the outer cooldownMs > 0 guard stops later ticks; by
            // then cooldownText is null, which clears the detail view's text.
            if (cooldownMs <= 0) {
                NetSender.requestSkillUpdate();
            }
        }
    }

    public final void onKey(int k) {
    }

    public final void paint(Graphics g) {
        context.render(g, this, options);
        if (detailView != null) {
            detailView.paint(g);
        }
    }

    public final void drawItem(Graphics _g, short _x, short _y, short _w, short _h, int[] p) {
    }

    public final void drawTextBlock(Graphics _g, String[] _textBlock, short _x, short _y, short _w, short _h,
            short _itemIndex, short _drawIndex, int _lineSpace, int _pargSpace, int _maxCol, int _oneColWidth,
            int[] p) {
        // With null Graphics and p[0] 1, the button is created at (x+w, y+h); in paint passes it
        // is drawn only while tipState is non-zero.
        if (_g == null) {
            switch (p[0]) {
                case 1:
                    tipBubble = new ImageButton("", _x + _w, _y + _h, (byte) 0);
                    tipBubble.setListener(this);
                    break;
                default:
                    break;
            }
            return;
        }
        switch (p[0]) {
            case 1:// 提示
                if (tipState > 0) {
                    tipBubble.paint(_g);
                }
                break;
            default:
                break;
        }
    }

    public final void drawItemExt(Graphics _g, short _x, short _y, short _w, short _h, short _itemIndex,
            short _drawIndex, int[] p) {
        // The null-Graphics pass creates the list for p = {2, 0}. In paint passes, p[0] 1 draws a
        // frame in style p[1], and {2, 0} paints the list.
        if (_g == null) {
            switch (p[0]) {
                case 2:
                    switch (p[1]) {
                        case 0:// 列表
                            skillList = new ScrollList4(_x + _w, _y + _h, _itemIndex, _drawIndex, 0, lineHeight, false, true,
                                    this);
                            skillList.setTouchListener(this);
                            skillList.setCursorListener(this);
                            skillList.setStyle((byte) 0);
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
        switch (p[0]) {
            case 1:
                UiHelper.drawFrame(_g, _x + _w, _y + _h, _itemIndex, _drawIndex, p[1]);
                break;
            case 2:
                switch (p[1]) {
                    case 0:// 列表
                        skillList.paint(_g);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public final void onPacket(PacketReader packet) {
        switch (packet.getMsgType()) {
            case 14353:
                // Resets only the cooldown, leaving the list untouched.
                this.cooldownMs = packet.readInt() * 1000;
                break;
            case 14419: {
                com.evrabex.king.Control.MapScene.hideMessage();
                byte count;
                // count is read as a byte; the order of records in the packet becomes the row
                // order.
                ItemTemplate[] list = new ItemTemplate[count = packet.readByte()];
                for (int i = 0; i < count; i++) {
                    list[i] = new ItemTemplate();
                    list[i].value = packet.readInt();
                    list[i].name = packet.readString();
                    list[i].flags = packet.readByte();
                    list[i].type = packet.readByte();
                    list[i].level = packet.readShort();
                }
                skills = list;
                // The cooldown follows the skill records in this reply.
                cooldownMs = packet.readInt() * 1000;
                if (skills.length > 0) {
                    // The list is resized before the cursor is read, then detail is requested for
                    // that row. An empty list shows a hint and keeps any earlier detail view.
                    skillList.rowAt(skills.length, lineHeight);
                    NetSender.requestDetail(skills[skillList.getCursor()].value, skills[skillList.getCursor()].type);
                } else {
                    PanelRegistry.getCanvas().showHint("技能尚未研究");
                }
                // Recomputed because skills was replaced and the cursor row may have different
                // flags.
                refreshTip();
                break;
            }
            case 14421:
                com.evrabex.king.Control.MapScene.hideMessage();
                if (packet.getStatus() == 0) {
                    // Fields must be read in exactly the order the server writes them.
                    SkillResearchDetail detail = new SkillResearchDetail();
                    detail.name = packet.readString();
                    detail.type = packet.readByte();
                    detail.description = packet.readString();
                    detail.extra = packet.readString();
                    detail.enabled = packet.readByte() == 1;
                    detail.count = packet.readInt();
                    detail.level = packet.readByte();
                    detail.x = packet.readInt();
                    detail.y = packet.readInt();
                    detail.z = packet.readInt();
                    // Replaces the previous detail view; a non-zero status keeps the old one.
                    detailView = new SkillInfoPanel(detail, context, 8);
                }
                break;
            case 14437: {
                com.evrabex.king.Control.MapScene.hideMessage();
                // The message is read before the status check, so it is present for both outcomes.
                // Success stores the target and asks with OK as dialog 1; failure shows a
                // cancel-only dialog 2.
                String message = packet.readString();
                if (packet.getStatus() == 0) {
                    targetId = packet.readInt();
                    targetType = packet.readByte();
                    showConfirm(message, true, true, (byte) 1);
                } else {
                    showConfirm(message, false, true, (byte) 2);
                }
                break;
            }
            case 14439:
                com.evrabex.king.Control.MapScene.hideMessage();
                // Dialog 2, so closing it with cancel reloads the skill list in onResult.
                showConfirm(packet.readString(), false, true, (byte) 2);
                break;
            default:
                break;
        }
    }

    public final void reload() {
        NetSender.requestSkillList();
        PanelRegistry.getCanvas().showWaiting();
    }

    public final void onPause() {
    }

    public final void accept(Object t) {
        reconnect();
    }

    /**
     * Touch goes first to the list, then to the tip button if it is visible, then to the detail
     * view.
     */
    public final void onPointer(PointerState ps) {
        if (skillList.handleTouch(ps)) {
            return;
        }
        if (tipBubble != null && tipState > 0 && tipBubble.handleTouch(ps)) {
            return;
        }
        if (detailView != null) {
            detailView.handleTouch(ps);
        }
    }

    /**
     * Selected rows get a tiled background before the clip is reset to the full screen. A divider
     * is drawn below each row and above row 0, and the icon is chosen by level.
     */
    public final void draw(Graphics g, int index, int x, int y, int w, int h, boolean isSel) {
        if (isSel) {
            UiHelper.clipAndDrawTiles(g, x, y, w, h);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        g.drawImage(ImageBank.getXianImage(), x + w / 2, y + h, Graphics.HCENTER | Graphics.VCENTER);
        if (index == 0) {
            g.drawImage(ImageBank.getXianImage(), x + w / 2, y, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.drawImage(ImageBank.getSSkillImage(skills[index].level), x, y + h / 2, Graphics.VCENTER | Graphics.LEFT);

        int textY = y + (h - g.getFont().getHeight()) / 2;
        int rgb = 0;
        // White for skills with the first flag; otherwise grey, plus an arrow icon when the third
        // flag is set.
        if (skills[index].isFirstFlag()) {
            rgb = 0xffffff;
        } else {
            rgb = 0x646464;
            if (skills[index].isThirdFlag()) {
                g.drawImage(ImageBank.getSkillArrowIconImage(), x + w - 2, textY + 2, Graphics.TOP | Graphics.RIGHT);
            }
        }
        String text = skills[index].name;
        if (!skills[index].isSecondFlag()) {// 未研究
            text += "-未研究";
        } else if (!skills[index].isFirstFlag()) {// 未学习
            text += "-未学习";
        }
        // The LV number comes from type, not level. For example, a skill named A with the second
        // flag set and the first unset reads A-未学习LV3 when type is 3.
        text += "LV" + String.valueOf(skills[index].type);

        // Text starts 40 px in, within w minus 58; the selected row scrolls and others are
        // truncated.
        if (isSel) {
            scrollOffset = UiHelper.drawScrollingLabel(g, text, x + 40, textY, w - 40 - 2 - 11 - 5, rgb, scrollOffset,
                    true, false);
        } else {
            g.setColor(rgb);
            g.drawString(UiHelper.truncateText(text, w - 40 - 2 - 11 - 5), x + 40, textY, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void showConfirm(String message, boolean isOk, boolean isCancel, byte id) {
        ReviveMenu cmd = new ReviveMenu(this, new MessageDialog(message, isOk, true), id);
        com.evrabex.king.Control.ActionController.getMapScene().dialogQueue.push(cmd);
    }

    /**
     * Dialog 1 with OK sends requestResult with 1 if the cursor skill has the second flag, else 0.
     * Dialog 2 reloads the list only when isCancel is true. Dialogs with id 0 do nothing.
     */
    public final void onResult(boolean isOK, boolean isCancel, byte id) {
        if (id == 1) {
            if (isOK) {
                int type = skills[skillList.getCursor()].isSecondFlag() ? 1 : 0;
                NetSender.requestResult(targetId, targetType, (byte) type);
                PanelRegistry.getCanvas().showWaiting();
                return;
            }
        } else if (id == 2) {
            if (isCancel) {
                NetSender.requestSkillList();
                PanelRegistry.getCanvas().showWaiting();
            }
        }
    }

    /**
     * Group 0 is the list moving its cursor: detail is re-requested for the new row and the tip
     * button is refreshed.
     */
    public final void onAction(PointerState ps, byte group, int index) {
        switch (group) {
            case 0:
                NetSender.requestDetail(skills[skillList.getCursor()].value,
                        skills[skillList.getCursor()].type);
                refreshTip();
                break;
            default:
                break;
        }
    }

    public final void onAction(byte index) {
        switch (index) {
            case 1:// 研究技能
                // Research needs the third flag and an expired cooldown; each blocked case shows a
                // cancel-only dialog with id 0.
                if (skills[skillList.getCursor()].isThirdFlag()) {
                    if (cooldownMs > 0) {
                        showConfirm("技能研究时间未冷却。", false, true, (byte) 0);
                        return;
                    }
                    NetSender.requestStudy(skills[skillList.getCursor()].value,
                            skills[skillList.getCursor()].type, (byte) 0);
                    PanelRegistry.getCanvas().showWaiting();
                } else {
                    showConfirm("研究技能所需的军团资源不足。", false, true, (byte) 0);
                }
                break;
            case 2:// 学习
                // Study is sent only when the first flag is unset and the second and third are
                // set. Of the blocked cases, only a missing third flag shows a message.
                boolean can = true;
                // 如果已学习
                ItemTemplate pi = skills[skillList.getCursor()];
                if (pi.isFirstFlag()) {
                    can = false;
                } else if (!pi.isSecondFlag()) {
                    can = false;
                } else if (!pi.isThirdFlag()) {
                    can = false;
                }
                if (can) {
                    NetSender.requestStudy(skills[skillList.getCursor()].value,
                            skills[skillList.getCursor()].type, (byte) 1);
                    PanelRegistry.getCanvas().showWaiting();
                } else if (!skills[skillList.getCursor()].isThirdFlag()) {
                    showConfirm("您的贡献值不足,暂时无法学习。", false, true, (byte) 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the offset that draw passes to drawScrollingLabel for the selected row.
     */
    public final void update() {
        scrollOffset = 0;
    }

}
