package unnamed;

import javax.microedition.lcdui.Font;

public abstract class DisplayConfig {
    public static boolean enabled = false;
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static {
        // the underlined font is requested once but not kept
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
    }

    public static short posX = 0, posY = 0;
    public static boolean paused = false, visible = true;
    public static int[] itemWidths = {300, -1, 1000,
            1000, -1, 300,
            300, -1, 300,
            -1, 1000, 300
    };
}
