/*
 * Opens the local high-score tables and checks the easy one's default entries: ten Player rows
 * from 100 s, rising by 20 s to 280 s. Next steps through normal and hard and wraps back to easy,
 * and OK returns to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: High Scores shows the local table of the first difficulty, Next cycles, OK returns. */
public class HighScoresTest {
    @Test
    public void localTablesCycleThenOk() throws Exception {
        Emu.openMenu();
        Emu.menu("High Scores");
        Emu.waitFor(() -> Emu.form().startsWith("High Scores|"));
        String easy = Emu.form();
        assertTrue(easy, easy.startsWith("High Scores|-Easy-\n|1. Player\n  100.000 secs\n|2. Player\n  120.000 secs"));
        assertTrue(easy, easy.endsWith("|10. Player\n  280.000 secs\n"));
        for (String next : new String[] { "-Normal-", "-Hard-", "-Easy-" }) {
            Emu.command("Next");
            Emu.waitFor(() -> Emu.form().contains(next));
        }
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);
    }
}
