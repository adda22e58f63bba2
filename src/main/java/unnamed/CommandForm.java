package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import com.evrabex.king.Control.GameLoop;

/**
 * A form that is shown once. The shown flag keeps append and run from both making it current.
 */
public final class CommandForm extends Form implements Runnable {
    public Command okCommand;
    public Command cancelCommand;
    private boolean shown;

    public CommandForm() {
        super("");
    }

    /** Shows the form as its first item is added: the phone (MicroEmulator) gives the focus to a form's first item only when it
     *  shows the form, and keys typed before it shows go to the game's canvas and are lost. */
    public int append(Item item) {
        int index = super.append(item);
        // Index 0 is the first item. The menu check keeps a form that GameLoop no longer holds
        // from being shown.
        if (index == 0 && !this.shown && GameLoop.getMenu() == this) {
            this.shown = true;
            GameLoop.getMidlet().setCurrentDisplayable(this);
        }
        return index;
    }

    /** Shows a form GameLoop.createMenu's caller has not filled with an item. */
    public void run() {
        try {
            // Gives the caller 100 ms to append an item first.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }
        if (GameLoop.getMenu() == this && !this.shown) {
            this.shown = true;
            GameLoop.getMidlet().setCurrentDisplayable(this);
        }
    }
}
