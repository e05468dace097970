/*
 * Creates the game canvas and a text-entry form, shows the canvas, and routes the form's two
 * commands back into the canvas. The field state selects what the form is collecting: 0 for a
 * name, any other value for the message recipient and title. commandAction writes the entered text
 * and a target screen number into public fields of MainCanvas. It then reloads the canvas images
 * and makes the canvas the full-screen display again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Abreact extends MIDlet implements CommandListener {

    Display display;
    private MainCanvas canvas;

    //-------Form框体表单----
    public Form inputForm;
    public Command okCommand; //确定命令
    public Command mainMenuCommand;//主菜单命令
    public TextField nameField;
    public TextField phoneField;
    String[] prompts = {"请在下面输入你要发泄对象的名字：", "折磨的状态将发到对方的手机上，请输入对方的手机号"};
    public int state;

    public Abreact() {
        display = Display.getDisplay(this);
        canvas = new MainCanvas(this);

        inputForm = new Form("输入姓名");
        // Built while state is still 0, so the label is the first prompt; input is capped at 9
        // characters.
        nameField = new TextField(prompts[state], "李四", 9, TextField.ANY);
        phoneField = new TextField("彩信标题", "", 20, TextField.ANY);
        okCommand = new Command("确定", Command.OK, 1);
        mainMenuCommand = new Command("主菜单", Command.EXIT, 0);
        inputForm.append(nameField);
        inputForm.addCommand(okCommand);
        inputForm.addCommand(mainMenuCommand);
        inputForm.setCommandListener(this);
        // The application opens on the canvas, not on the form.
        display.setCurrent(canvas);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            if (state == 0) {
                canvas.playerName = nameField.getString();   //接受表单里输入的姓名
                System.out.println(nameField.getString());
                canvas.subIndex = 0;
                canvas.state = 3;
                // The group comes from the score by integer division, e.g. a score of 9 gives
                // group 2.
                canvas.selectedGroup = canvas.score / 4;
                canvas.scrollOffset = 0;
            } else {
                // Reset to 0 before the values are read, so the next OK on the form is again taken
                // as name entry.
                state = 0;
                // In this branch the recipient number is read from nameField and the title from
                // phoneField.
                canvas.phoneNumber = nameField.getString();
                canvas.messageTitle = phoneField.getString();
                System.out.println(canvas.phoneNumber);
                System.out.println(canvas.messageTitle);
                canvas.frameCount = 0;
                canvas.state = 9;
            }
        } else if (c == mainMenuCommand) {
            if (state == 0) {
                canvas.scrollOffset = 0;
                canvas.menuIndex = 0;
                canvas.state = 2;
            } else {
                canvas.subIndex = 0;
                state = 0;
                canvas.scrollOffset = 0;
                canvas.state = 3;
            }
        } else {
            // Any other command leaves the current screen as it is.
            return;
        }
        // Images are freed and loaded again after the canvas state changes and before the canvas
        // is shown.
        canvas.unloadImages();
        canvas.loadImages();
        display.setCurrent(canvas);
        canvas.setFullScreenMode(true);
    }

    public void startApp() {
        canvas.showNotify();
    }

    public void pauseApp() {
        canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

}
