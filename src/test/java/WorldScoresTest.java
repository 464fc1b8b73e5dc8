/*
 * Seeds three scores, opens World Scores from the menu and reads the easy table, lowest time
 * first. Next then pages through the empty normal table and the hard one, and OK returns to the
 * main menu.
 */
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;

/** Job: World Scores from the menu fetches the table from the score service. */
public class WorldScoresTest {
    @Rule
    public final ScoreService service = new ScoreService();

    @Test
    public void waitingFormThenRankedTableThenNextAndOk() throws Exception {
        service.send("easy", "Cid", 90500);
        service.send("easy", "Bob", 12300);
        service.send("hard", "Dan", 400000);
        Emu.openMenu();
        GameMidlet.instance.highScores.url = service.url();
        Emu.menu("World Scores");
        Emu.waitFor(() -> Emu.form().startsWith("World Scores|-Easy-"));
        assertEquals("World Scores|-Easy-\n|1. Bob\n  12.300 secs\n|2. Cid\n  90.500 secs\n", Emu.form());
        // The pause and the identical second check show the loaded table is not replaced by
        // another form.
        Thread.sleep(300);
        assertEquals("the table stays on screen", "World Scores|-Easy-\n|1. Bob\n  12.300 secs\n|2. Cid\n  90.500 secs\n", Emu.form());
        Emu.command("Next");
        Emu.waitFor(() -> Emu.form().equals("World Scores|-Normal-\n"));
        Emu.command("Next");
        Emu.waitFor(() -> Emu.form().equals("World Scores|-Hard-\n|1. Dan\n  400.000 secs\n"));
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);
    }
}
