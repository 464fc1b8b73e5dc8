import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless mode in this JVM and drives it
 * through its own screens, keys and commands.
 */
public class Emu {

    static {
        // The record stores are files under user.home: a folder of this JVM's own keeps them
        // apart from other runs, and they outlive a restart of the MIDlet.
        try {
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("bombs").toString());
        } catch (java.io.IOException e) {
            // Failing here fails the class load, so no test runs against the home folder's stores.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Starts the MIDlet from Bombs.jad and waits until the splash takes keys. */
    public static GameScreen start() throws Exception {
        // --rms file keeps the stores on disk across restarts. --propertiesjad supplies the
        // descriptor's properties, such as MIDlet-Version. --usesystemclassloader loads the
        // MIDlet's classes with the test's class loader, so both share the same statics.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--propertiesjad", "Bombs.jad", "GameMidlet" });
        waitFor(() -> GameMidlet.instance != null && current() instanceof GameScreen
                && ((GameScreen) current()).menuReady);
        return (GameScreen) current();
    }

    /** Ends the MIDlet as Exit does, resets the settings a new JVM would start with, and starts it again. */
    public static GameScreen restart() throws Exception {
        // Statics outlive the MIDlet in this JVM. They are reset here so that whatever a restarted
        // game shows comes from the stores.
        GameMidlet.exitApp();
        MinesweeperCanvas.difficulty = 0;
        MinesweeperCanvas.loopMusicEnabled = MinesweeperCanvas.musicEnabled = MinesweeperCanvas.vibrateEnabled = true;
        return start();
    }

    /** Waits until this screen is on show: the host changes screens on its own thread. */
    public static void shows(Displayable screen) throws Exception {
        waitFor(() -> current() == screen);
    }

    /** Starts the MIDlet unless it runs, then opens the main menu from the splash unless it is on show. */
    public static void openMenu() throws Exception {
        if (GameMidlet.instance == null) {
            start();
        }
        if (current() != GameScreen.mainMenu) {
            // The splash opens the menu on FIRE; its key code is the one this device gives that
            // action.
            key(action(Canvas.FIRE));
            shows(GameScreen.mainMenu);
        }
    }

    /** The first byte of a record of the settings store. */
    public static int setting(int recordId) throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("settings", false);
        // Only the first byte counts, and it is signed. Record ids start at 1. openRecordStore
        // with false throws if the store does not exist yet.
        int value = store.getRecord(recordId)[0];
        store.closeRecordStore();
        return value;
    }

    public static Displayable current() {
        // Null before the first start and after Exit.
        return GameMidlet.instance == null ? null : Display.getDisplay(GameMidlet.instance).getCurrent();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls until the condition holds, for 15 s at most. */
    public static void waitFor(Condition c) throws Exception {
        // Polls every 20 ms. On timeout, the screen and form text on show go into the message.
        long end = System.currentTimeMillis() + 15000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen is " + current() + " " + form());
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key on the canvas on show. */
    public static void key(int keyCode) throws Exception {
        // Throws ClassCastException when a non-canvas screen is on show. keyPressed is protected
        // in Canvas, so it is called by reflection, which still runs the game's override.
        Canvas c = (Canvas) current();
        for (String name : new String[] { "keyPressed", "keyReleased" }) {
            Method m = Canvas.class.getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            m.invoke(c, keyCode);
        }
    }

    /** A game action's key code on the canvas on show. */
    public static int action(int gameAction) {
        return ((Canvas) current()).getKeyCode(gameAction);
    }

    /** Fires the command labelled so on the screen on show, through its listener. */
    public static void command(String label) throws Exception {
        Displayable d = current();
        // The first command with this label is fired. Its listener runs on the test thread, not
        // the host's event thread.
        for (Object o : (Vector) call(d, "getCommands")) {
            Command c = (Command) o;
            if (c.getLabel().equals(label)) {
                ((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** The form on show as text: its title, then each item's text after a '|'; "" for another screen. */
    public static String form() {
        if (!(current() instanceof javax.microedition.lcdui.Form)) {
            return "";
        }
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) current();
        StringBuilder text = new StringBuilder(form.getTitle());
        for (int i = 0; i < form.size(); i++) {
            javax.microedition.lcdui.Item item = form.get(i);
            // A StringItem contributes its text, any other item its label.
            text.append('|').append(item instanceof javax.microedition.lcdui.StringItem
                    ? ((javax.microedition.lcdui.StringItem) item).getText() : item.getLabel());
        }
        return text.toString();
    }

    /** The labels of a screen's commands. */
    public static java.util.List<String> commands(Displayable d) throws Exception {
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (Object o : (Vector) call(d, "getCommands")) {
            labels.add(((Command) o).getLabel());
        }
        return labels;
    }

    /** Chooses the main menu entry with this text, as the list's select does. */
    public static void menu(String text) throws Exception {
        List menu = GameScreen.mainMenu;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(text)) {
                // The entry is selected before SELECT_COMMAND is sent, so the listener reads this
                // index.
                menu.setSelectedIndex(i, true);
                ((CommandListener) call(menu, "getCommandListener")).commandAction(List.SELECT_COMMAND, menu);
                return;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    private static Object call(Displayable d, String name) throws Exception {
        // The method must be declared on Displayable itself; the screen's class is not searched.
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }
}
