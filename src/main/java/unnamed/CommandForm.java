package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public final class CommandForm extends Form {
    public Command okCommand;
    public Command cancelCommand;

    public CommandForm() {
        super("");
    }

    /** GameLoop.createMenu shows the form before its callers fill it; show it again so the new item can take the focus. */
    public int append(Item item) {
        int index = super.append(item);
        if (com.evrabex.king.Control.GameLoop.getMenu() == this) {
            com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(this);
        }
        return index;
    }
}
