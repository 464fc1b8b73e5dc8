/*
 * Launches the emulator and checks the start sequence. The splash must have released its logo, and
 * its prompt must blink. A key press must then open the main menu, whose eight entries are checked
 * in order.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Job: start, logo, splash with the blinking prompt, any key opens the main menu. */
public class StartTest {
    @Test
    public void logoThenBlinkingSplashThenAnyKeyOpensMenu() throws Exception {
        GameScreen splash = Emu.start();
        assertEquals(2, splash.state);
        assertNull("the logo was shown and let go", splash.msLogo);
        // Waiting first for hidden and then for visible proves at least one full blink, whatever
        // phase the prompt starts in.
        Emu.waitFor(() -> !splash.anyKeyVisible);
        Emu.waitFor(() -> splash.anyKeyVisible);

        Emu.key(Canvas.KEY_NUM3);
        Emu.shows(GameScreen.mainMenu);
        List menu = GameScreen.mainMenu;
        String[] expected = { "New Game", "Difficulty", "High Scores", "World Scores", "Options", "Help", "About", "Exit" };
        assertEquals(expected.length, menu.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], menu.getString(i));
        }
    }
}
