/*
 * Runs the game screen: a background thread advances the animation counters every 100 ms and, once
 * the state becomes 9, builds an MmsComposer and starts an MmsSender for it. paint draws the
 * current state into one off-screen image, then draws the scrolling hint line and copies the image
 * to the screen. keyPressed moves the screen between states, and showForm hands text input to the
 * MIDlet's single shared form. The picture for the current level lives in the picture field, which
 * loadImages and unloadImages manage. The ticking thread, paint and the key callbacks all read and
 * write the same public fields.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The game screen: state 2 is the main menu, 3 venting and 9 sending the MMS. Everything is drawn
 * into an off-screen image with BitmapFont and copied to the screen; a thread ticks every 100 ms.
 */
public class MainCanvas extends Canvas implements Runnable {

    public String playerName; // 发泄对象的名字
    public String phoneNumber; // 对方的手机号
    public String messageTitle; // 彩信标题
    /**
     * keyPressed only ever sets this to 2 or 3; the value starts at 2, so the menu is the first
     * thing shown.
     */
    public int state = 2;
    public int subIndex; // 选中的工具
    /**
     * Always score / 4, so with score capped at 23 it runs from 0 to 5 (23 / 4 = 5).
     */
    public int selectedGroup; // 折磨等级（图片编号）
    public int score; // 打击次数
    /**
     * Grows by one each tick; paint puts it back to 0 once the hint has scrolled fully off the
     * left edge.
     */
    public int scrollOffset; // 提示行滚动
    public int frameCount;
    public int menuIndex; // 选中的菜单项

    private static final String[] MENU = {"开始发泄", "退出"};
    private static final String[] TOOLS = {"拳头", "板砖", "皮鞭", "炸弹"};
    private static final String MENU_HINT = "上下键选择，确认键进入。发泄吧，把压力都释放出来！";
    private static final String VENT_HINT = "左右键换工具，确认键打，#键发彩信，*键回主菜单。";

    private final Abreact midlet;
    private final Image buffer;
    private final Graphics bufferGraphics;
    private final BitmapFont font;
    /**
     * Package-private so tests can reach the players it holds.
     */
    SoundPlayer sound = SoundPlayer.create();
    private Image picture;
    /**
     * A hit sets this to 3 and each tick takes one off, so the hit mark shows for about three
     * ticks.
     */
    private int hitFrames; // 打击标记还显示的帧数
    /**
     * Null means no send has started; run creates it in state 9, and keyPressed clears it after
     * the send ends, which allows the next send.
     */
    MmsComposer composer; // 正在发送的彩信

    public MainCanvas(Abreact midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        buffer = Image.createImage(getWidth(), getHeight());
        bufferGraphics = buffer.getGraphics();
        font = new BitmapFont(bufferGraphics);
        // This thread loops for as long as the program runs and never checks for an exit.
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            frameCount++;
            scrollOffset++;
            if (hitFrames > 0) {
                hitFrames--;
            }
            // The null check makes run build only one composer per visit to state 9, because
            // composer stays set until a key is pressed after the send is done.
            if (state == 9 && composer == null) {
                composer = new MmsComposer(this);
                composer.addText();
                composer.addImage(selectedGroup);
                new MmsSender(composer, phoneNumber, messageTitle).start();
            }
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics screen) {
        Graphics g = bufferGraphics;
        int w = getWidth();
        int h = getHeight();
        // The venting hint is also shown in state 9; only the menu swaps in its own hint.
        String hint = VENT_HINT;

        // paint leaves the clip at the bottom strip for the hint, so the clip must be reset before
        // the full clear.
        g.setClip(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setColor(0x000000);
        if (state == 2) {
            font.drawString("《发泄吧》", w / 2, 30, Graphics.HCENTER | Graphics.TOP);
            for (int i = 0; i < MENU.length; i++) {
                g.setColor(i == menuIndex ? 0xCC0000 : 0x000000);
                font.drawString(MENU[i], w / 2, 90 + 24 * i, Graphics.HCENTER | Graphics.TOP);
            }
            g.setColor(0x000000);
            hint = MENU_HINT;
        } else {
            font.drawString(playerName, w / 2, 4, Graphics.HCENTER | Graphics.TOP);
            if (picture != null) {
                g.drawImage(picture, w / 2, 22, Graphics.HCENTER | Graphics.TOP);
            }
            if (state == 9) {
                if (composer == null || !composer.done) {
                    // Shows 0 to 3 dots, cycling every four ticks; with frameCount 6 it shows 6 %
                    // 4 = 2 dots.
                    font.drawString("正在发送" + "...".substring(0, frameCount % 4), 8, 150, Graphics.LEFT | Graphics.TOP);
                } else {
                    font.drawString(composer.success ? "发送成功" : "发送失败", 8, 150, Graphics.LEFT | Graphics.TOP);
                    font.drawString("按任意键返回", 8, 168, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                font.drawString("工具：" + TOOLS[subIndex], 8, 150, Graphics.LEFT | Graphics.TOP);
                font.drawString("等级：" + selectedGroup, w - 8, 150, Graphics.RIGHT | Graphics.TOP);
                font.drawString("得分：" + score, 8, 168, Graphics.LEFT | Graphics.TOP);
                if (hitFrames > 0) {
                    g.setColor(0xCC0000);
                    // Over hitFrames 3, 2, 1 the x position goes w/2+10, w/2, w/2-10, so the mark
                    // slides left; each tool draws it 5 pixels lower.
                    font.drawString("砰！", w / 2 + 10 * hitFrames - 20, 60 + 5 * subIndex, Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        // 提示行从右向左滚动，走完后重新开始
        if (scrollOffset * 3 > w + 12 * hint.length()) {
            // The hint starts at x = w and moves 3 pixels per tick, with 12 pixels allowed per
            // character. On a 176-pixel screen the 25-character menu hint resets when
            // scrollOffset*3 > 476, which is at offset 159.
            scrollOffset = 0;
        }
        g.setColor(0x000000);
        // The clip keeps the scrolling hint inside the bottom 16-pixel strip.
        g.setClip(0, h - 16, w, 16);
        font.drawString(hint, w - scrollOffset * 3, h - 16, Graphics.LEFT | Graphics.TOP);
        screen.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    protected void keyPressed(int keyCode) {
        // The star and pound keys are compared by raw key code below, because they have no game
        // action.
        int action = getGameAction(keyCode);

        if (state == 2) {
            if (action == UP || action == DOWN) {
                // With two menu items, adding one mod 2 just toggles the selection, so UP and DOWN
                // do the same thing.
                menuIndex = (menuIndex + 1) % MENU.length;
            } else if (action == FIRE && menuIndex == 0) {
                showForm(0);
            } else if (action == FIRE) {
                midlet.destroyApp(true);
            }
        } else if (state == 3) {
            if (keyCode == KEY_STAR) {
                state = 2;
                menuIndex = 0;
                scrollOffset = 0;
                unloadImages();
            } else if (keyCode == KEY_POUND) {
                showForm(1);
            } else if (action == LEFT) {
                // Adding TOOLS.length first keeps the result non-negative, so 0 wraps to 3.
                subIndex = (subIndex + TOOLS.length - 1) % TOOLS.length;
            } else if (action == RIGHT) {
                subIndex = (subIndex + 1) % TOOLS.length;
            } else if (action == FIRE) {
                // Tool sounds use indices 1 to 4; index 0 is the looping background music.
                sound.play(1 + subIndex, 1);
                if (score < 23) {
                    score++;
                }
                // The picture is reloaded only when the level changes; for example, the fourth hit
                // makes score 4 and level 1, which loads /mms/1.png.
                if (score / 4 != selectedGroup) {
                    selectedGroup = score / 4;
                    unloadImages();
                    loadImages();
                }
                hitFrames = 3;
            }
        } else if (state == 9 && composer != null && composer.done) {
            state = 3;
            composer = null;
        }
        repaint();
    }

    /**
     * Shows the shared form for a step: 0 asks for the name, 1 for the phone number and the title.
     */
    void showForm(int step) {
        // One TextField is reused for both the name and the phone number.
        TextField field = midlet.nameField;

        // Records the step on the MIDlet so it can tell which input the form is collecting.
        midlet.state = step;
        midlet.inputForm.setTitle(midlet.prompts[step]);
        field.setLabel(midlet.prompts[step]);
        // Removes phoneField if an earlier phone step added it, so the form holds only the shared
        // field before this step adds what it needs.
        if (midlet.inputForm.size() > 1) {
            midlet.inputForm.delete(1);
        }
        if (step == 0) {
            // The constraints go back to ANY before the stored name is set, because setString
            // throws IllegalArgumentException for text the current constraints reject.
            field.setConstraints(TextField.ANY);
            field.setMaxSize(9);
            if (playerName != null) {
                field.setString(playerName);
            }
        } else {
            // The field is cleared before PHONENUMBER is applied, so the name left in it does not
            // carry over into the number.
            field.setString("");
            field.setMaxSize(15);
            field.setConstraints(TextField.PHONENUMBER);
            midlet.inputForm.append(midlet.phoneField);
        }
        midlet.display.setCurrent(midlet.inputForm);
    }

    public void loadImages() {
        // Outside states 3 and 9 nothing is loaded, so the menu keeps no picture.
        if (state == 3 || state == 9) {
            try {
                // Level 3 is a GIF and every other level a PNG; if loading fails the picture
                // becomes null and paint simply skips it.
                picture = Image.createImage(selectedGroup == 3 ? "/mms/3.gif" : "/mms/" + selectedGroup + ".png");
            } catch (IOException e) {
                picture = null;
            }
        }
    }

    public void unloadImages() {
        picture = null;
    }

    public void showNotify() {
        // Index 0 is started looping (-1) whenever the canvas is shown, and stop2 stops it when
        // the canvas is hidden.
        sound.play(0, -1);
    }

    public void hideNotify() {
        sound.stop2();
    }
}
