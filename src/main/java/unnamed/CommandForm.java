package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import com.evrabex.king.Control.GameLoop;

public final class CommandForm extends Form implements Runnable {
    public Command okCommand;
    public Command cancelCommand;

    public CommandForm() {
        super("");
    }

    /** GameLoop.createMenu shows the form before its caller fills it, and the phone (MicroEmulator) gives the focus to a
     *  form's first item only when the form is shown after being hidden: with the first item, hide it and show it again. */
    public int append(Item item) {
        int index = super.append(item);
        if (index == 0 && GameLoop.getMenu() == this) {
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
            new Thread(this).start();
        }
        return index;
    }

    /** Shows the form again once the phone has hidden it. */
    public void run() {
        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
        }
        if (GameLoop.getMenu() == this) {
            GameLoop.getMidlet().setCurrentDisplayable(this);
        }
    }
}
