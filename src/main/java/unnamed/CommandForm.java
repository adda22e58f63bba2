package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import com.evrabex.king.Control.GameLoop;

public final class CommandForm extends Form implements Runnable {
    public Command okCommand;
    public Command cancelCommand;

    public CommandForm() {
        super("");
    }

    /** Shows the form once GameLoop.createMenu's caller has filled it: the phone (MicroEmulator) gives the focus to a
     *  form's first item only when it shows the form, so a form shown empty could never be typed into. */
    public void run() {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }
        if (GameLoop.getMenu() == this) {
            GameLoop.getMidlet().setCurrentDisplayable(this);
        }
    }
}
