package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Every field is static, so all instances share one set of helpers, and a null field means that
 * helper is not active.
 */
public final class SceneManager extends MenuScreen {
    private static AutoPlayer autoPlayer;
    private static AutoFollow autoFollow;
    private static AutoRoutine autoRoutine;
    private static BattleWaitState battleWait;
    private static TargetSelector targetSelector;
    private static ActivityChecker activityChecker;
    private static boolean paused;
    private static NpcSelectPanel equipPanel;
    private static ServicePanel servicePanel;
    private static ArmorSetScreen armorSetScreen;
    private static byte currentTab;

    public final void reload() {
    }

    /**
     * Runs one frame. While the game context reports busy, it shuts down follow, dialog and map
     * through onPause and skips all helpers for that frame.
     */
    public final void tick() {
        if (GameContext.getInstance().isBusy()) {
            this.onPause();
            return;
        }
        // Helpers tick in a fixed order: panels first, then follow, routine, player, battle wait,
        // target selector and activity checker.
        if (servicePanel != null) {
            servicePanel.tick();
        }
        if (armorSetScreen != null) {
            armorSetScreen.tick();
        }
        if (autoFollow != null) {
            autoFollow.tick();
        }
        if (autoRoutine != null) {
            autoRoutine.execute();
        }
        if (autoPlayer != null) {
            autoPlayer.tick();
        }
        if (battleWait != null) {
            battleWait.tick();
        }
        if (targetSelector != null) {
            targetSelector.refresh();
        }
        if (activityChecker != null) {
            activityChecker.tick();
        }
        // While paused, the shared sprite's speed is forced to 120 on every tick, so other code
        // that changes speed is overridden each frame.
        if (paused) {
            GameContext ctx = (GameContext)GameContext.getInstance();
            BattleSprite sprite = ctx;
            int speedValue = 120;
            sprite.speed = (short) speedValue;
        }
    }

    /**
     * Each call flips the panel. Closing calls onPause on it before the reference is dropped, and
     * opening builds a fresh one.
     */
    public static void toggleStatusPanel() {
        if (servicePanel == null) {
            servicePanel = new ServicePanel();
        } else {
            servicePanel.onPause();
            servicePanel = null;
        }
    }

    /**
     * Reopening takes the shared ArmorSetScreen instance and initializes it again rather than
     * creating a new object.
     */
    public static void toggleBattlePanel() {
        if (armorSetScreen == null) {
            (armorSetScreen = ArmorSetScreen.getInstance()).initialize();
        } else {
            armorSetScreen.onPause();
            armorSetScreen = null;
        }
    }

    /**
     * True exactly while autoPlayer exists; the other has-methods below check their own field the
     * same way.
     */
    public static boolean hasDialog() {
        if (autoPlayer != null) {
            return true;
        }
        return false;
    }

    public static boolean hasChat() {
        if (battleWait != null) {
            return true;
        }
        return false;
    }

    public static boolean hasTip() {
        if (activityChecker != null) {
            return true;
        }
        return false;
    }

    public static boolean hasMap() {
        if (autoRoutine != null) {
            return true;
        }
        return false;
    }

    public static boolean hasItem() {
        if (targetSelector != null) {
            return true;
        }
        return false;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Closing the dialog also deactivates autoFollow but keeps it, so follow mode stays attached
     * with no dialog behind it.
     */
    public static void closeDialog() {
        if (autoPlayer != null) {
            autoPlayer.onPause();
            autoPlayer = null;
            if (autoFollow != null) {
                autoFollow.deactivate();
            }
        }
    }

    
    public static void closeMap() {
        if (autoRoutine != null) {
            autoRoutine.stop();
            autoRoutine = null;
        }
    }

    /**
     * Requires targetSelector to be set; with it null this throws NullPointerException after
     * currentTab has already been stored.
     */
    public static void setTab(final int tab) {
        currentTab = (byte) tab;
        targetSelector.setMode(currentTab);
    }

    public static byte getTab() {
        return currentTab;
    }

    /**
     * The assignment flips paused first. Only when it becomes false is the speed restored from the
     * player's stats, undoing the 120 forced in tick.
     */
    public static void togglePaused() {
        if (!(paused = !paused)) {
            GameContext ctx = (GameContext)GameContext.getInstance();
            BattleSprite sprite = ctx;
            short s = GameContext.getInstance().getStats().getSpeed();
            sprite.speed = s;
        }
    }

    @Override
    public final void onKey(final int n) {
        if (autoFollow != null) {
            autoFollow.onKey(n);
            return;
        }
        if (autoPlayer != null) {
            autoPlayer.onKey(n);
        }
    }

    @Override
    public final void onPacket(final PacketReader packetReader) {
        if (autoFollow != null) {
            autoFollow.onPacket(packetReader);
        }
        else if (autoPlayer != null) {
            autoPlayer.onPacket(packetReader);
        }
        else if (battleWait != null) {
            battleWait.onPacket(packetReader);
        }
        if (activityChecker != null) {
            activityChecker.onPacket(packetReader);
        }
    }

    /**
     * Order matters: autoFollow is cleared before closeDialog, so closeDialog finds no follow to
     * deactivate.
     */
    public final void onPause() {
        if (autoFollow != null) {
            autoFollow.onPause();
            autoFollow = null;
        }
        closeDialog();
        closeMap();
    }

    public final void onPauseChanged(final boolean b) {
        // Restarts autoPlayer on the follow's current target and type, and only when both helpers
        // exist.
        if (autoFollow != null && autoPlayer != null) {
            autoPlayer.start(b, autoFollow.getTarget(), autoFollow.getType());
        }
    }

    public final void onFocus(final boolean b) {
        // When follow mode is active it is deactivated and the routine is not resumed.
        if (autoFollow != null) {
            autoFollow.deactivate();
        }
        else if (autoRoutine != null) {
            autoRoutine.resume();
        }
    }

    public final void onRefresh() {
        if (autoFollow != null) {
            autoFollow.activate();
        }
    }

    public final void onShowDialog() {
        // Creates autoPlayer lazily and reuses an existing one. The start call passes true, no
        // target and type 1.
        if (autoPlayer == null) {
            autoPlayer = new AutoPlayer();
        }
        autoPlayer.start(true, null, (byte)1);
    }

    public final void paint(final Graphics graphics) {
        // The service panel is drawn first, so the armor set screen appears on top of it when both
        // are open.
        if (servicePanel != null) {
            servicePanel.paint(graphics);
        }
        if (armorSetScreen != null) {
            armorSetScreen.paint(graphics);
        }
    }

    public static void clearShop() {
        equipPanel = null;
    }

    /**
     * Unlike toggleStatusPanel, this only closes and does nothing when the panel is already
     * closed.
     */
    public static void closeStatus() {
        if (servicePanel != null) {
            servicePanel.onPause();
            servicePanel = null;
        }
    }

    public static void closeBattle() {
        if (armorSetScreen != null) {
            armorSetScreen.onPause();
            armorSetScreen = null;
        }
    }
}
