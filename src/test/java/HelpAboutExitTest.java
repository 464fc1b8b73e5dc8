import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Jobs: Help and About show their texts, About with MIDlet-Version; Exit ends the MIDlet. */
public class HelpAboutExitTest {
    private static String text(Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    @Test
    public void helpAboutThenExit() throws Exception {
        Emu.openMenu();
        Emu.menu("Help");
        Emu.shows(GameScreen.helpForm);
        assertEquals(Strings.getString(15), text(GameScreen.helpForm));
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);

        Emu.menu("About");
        Emu.shows(GameScreen.aboutForm);
        String about = text(GameScreen.aboutForm);
        assertTrue(about, about.contains("1.0.0"));
        assertTrue(about, about.endsWith(Strings.getString(16)));
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);

        GameMidlet midlet = GameMidlet.instance;
        Emu.menu("Exit");
        assertNull(GameMidlet.instance);
        assertNull(midlet.timer);
    }
}
