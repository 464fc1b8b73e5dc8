import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Job: High Scores shows the local table of the first difficulty, Next cycles, OK returns. */
public class HighScoresTest {
    private static String board() {
        Form form = (Form) Emu.current();
        StringBuilder text = new StringBuilder(form.getTitle());
        for (int i = 0; i < form.size(); i++) {
            text.append('|').append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void localTablesCycleThenOk() throws Exception {
        Emu.openMenu();
        Emu.menu("High Scores");
        Emu.waitFor(() -> Emu.current() instanceof Form);
        String easy = board();
        assertTrue(easy, easy.startsWith("High Scores|-Easy-\n|1. Player\n  100.0 secs\n|2. Player\n  120.0 secs"));
        assertTrue(easy, easy.endsWith("|10. Player\n  280.0 secs\n"));
        for (String next : new String[] { "-Normal-", "-Hard-", "-Easy-" }) {
            Emu.command("Next");
            Emu.waitFor(() -> board().contains(next));
        }
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);
    }
}
