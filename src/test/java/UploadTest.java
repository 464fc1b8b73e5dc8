/*
 * Seeds the score service with three scores in two groups and points the high-score screen at it.
 * It then wins an easy game and saves the name Ann locally. Confirming the upload prompt sends the
 * score, and the returned easy table is checked before paging to normal.
 */
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;

/** Job: after a winning game, the upload prompt's Save sends the score and shows it ranked. */
public class UploadTest {
    @Rule
    public final ScoreService service = new ScoreService();

    @Test
    public void sentScoreIsRankedAmongTheOthers() throws Exception {
        service.send("easy", "Cid", 900000);
        service.send("easy", "Bob", 1000);
        service.send("normal", "Eve", 2000);
        Emu.start();
        // The address is set after start and before the game, so the later upload goes to this
        // service.
        GameMidlet.instance.highScores.url = service.url();
        Boards.winEasy();
        HighScoreScreen scores = GameMidlet.instance.highScores;
        scores.nameField.setString("Ann");
        Emu.command("Save");
        Emu.waitFor(() -> Emu.form().equals("World Scores upload|Send your time to World Scores?"));
        Emu.command("Save");
        Emu.waitFor(() -> Emu.form().startsWith("World Scores|-Easy-"));
        int time = scores.scores[0][0][0];
        // Ann's line is built from the locally recorded time in seconds with three decimals, for
        // example 6044 as 6.044. Any time between 1000 and 900000 ranks second here.
        assertEquals("World Scores|-Easy-\n|1. Bob\n  1.000 secs\n|2. Ann\n  " + String.format("%d.%03d", time / 1000, time % 1000)
                + " secs\n|3. Cid\n  900.000 secs\n", Emu.form());
        Emu.command("Next");
        Emu.waitFor(() -> Emu.form().equals("World Scores|-Normal-\n|1. Eve\n  2.000 secs\n"));
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);
    }
}
