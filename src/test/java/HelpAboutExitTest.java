/*
 * Opens Help and About from the main menu, compares each form's text with the expected strings and
 * returns with OK. It then chooses Exit and checks that the MIDlet's static instance is cleared
 * and that the emulator no longer holds a context for it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs: Help and About show their texts, About with MIDlet-Version; Exit ends the MIDlet. */
public class HelpAboutExitTest {
    @Test
    public void helpAboutThenExit() throws Exception {
        Emu.openMenu();
        Emu.menu("Help");
        Emu.shows(GameScreen.helpForm);
        assertEquals("Help|" + Strings.getString(15), Emu.form());
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);

        Emu.menu("About");
        Emu.shows(GameScreen.aboutForm);
        assertEquals("About|Bombs\n1.0.0\n" + Strings.getString(16), Emu.form());
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);

        GameMidlet midlet = GameMidlet.instance;
        Emu.menu("Exit");
        assertNull(GameMidlet.instance);
        assertNull("the host has let the MIDlet go", org.microemu.MIDletBridge.getMIDletContext(midlet));
    }
}
