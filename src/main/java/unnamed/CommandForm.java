package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class CommandForm extends Form {
    public Command okCommand;
    public Command cancelCommand;

    public CommandForm() {
        super("");
    }
}
