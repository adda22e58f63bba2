package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import com.evrabex.king.Control.GameLoop;

public final class CommandForm extends Form {
    public Command okCommand;
    public Command cancelCommand;

    public CommandForm() {
        super("");
    }

    /** GameLoop.createMenu shows the form before it is filled; the phone (MicroEmulator) gives the focus to a form's first
     *  item only when it shows the form (not again after a show that found no item), so each added item shows it anew. */
    public int append(Item item) {
        int index = super.append(item);
        if (GameLoop.getMenu() == this) {
            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
            GameLoop.getMidlet().setCurrentDisplayable(this);
        }
        return index;
    }
}
