/*
 * Static fields shared across the program for the current player and login: identity, level, gold,
 * server and account names, login state, item and skill rows, and the last selected slot, page and
 * index.
 */
package unnamed;

public final class GameSession {
    public static String playerName;
    public static int playerLevel;
    public static String playerTitle;
    public static String playerGuild;
    public static int selectedSlot;
    public static String serverName;
    public static int selectedIndex;
    public static String accountName;
    public static int selectedPage;
    /**
     * Starts at -1 before any login state is assigned.
     */
    public static byte loginState = -1;
    public static boolean loggedIn;
    public static AuctionItemRow playerItems;
    public static AuctionItemRow playerSkills;
    public static int playerGold;

    public static void loadSelection() {
        int[] saved;
        // The array returned by UiHelper.loadLastPlayer must hold at least three values, read in
        // the order slot, page, index.
        selectedSlot = (saved = UiHelper.loadLastPlayer())[0];
        selectedPage = saved[1];
        selectedIndex = saved[2];
    }
}
