/*
 * Plays an easy game to a win and checks the final state and that every cell is revealed. It then
 * fixes the time and presses a key to reach the name prompt. It exercises Delete on an empty and
 * on a filled name, then saves. A restart proves the name and score persisted, and a maximal time
 * finally skips the prompt.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Job: the last safe cell flags the mines, then a time that makes the table asks for a name. */
public class WinTest {
    @Test
    public void clearedThenNameIsSavedAndKept() throws Exception {
        MinesweeperCanvas game = Boards.newGame(0);
        Boards.clear(game);
        assertEquals(3, game.gameState);
        assertEquals(0, Boards.field(game, "minesRemaining"));
        for (int c = 0; c < game.cols; c++) {
            for (int r = 0; r < game.rows; r++) {
                assertEquals(game.cellValue[c][r] == 10 ? 11 : game.cellValue[c][r], game.cellState[c][r]);
            }
        }
        // Setting 6044 ms directly makes the prompt text predictable as 6.044 s.
        int time = 6044;
        game.elapsedTime = time;

        Boards.press(game, Canvas.KEY_NUM1);
        HighScoreScreen scores = GameMidlet.instance.highScores;
        Emu.waitFor(() -> Emu.current() != game);
        assertEquals("New record!|Rank 1, time 6.044 s. Your name:", Emu.form());
        TextField name = scores.nameField;
        assertEquals("", name.getString());
        Emu.command("Delete");
        assertEquals("an empty name stays empty", "", name.getString());
        name.setString("Anna");
        Emu.command("Delete");
        assertEquals("Ann", name.getString());
        Emu.command("Save");
        Emu.waitFor(() -> Emu.current().getTitle().equals("World Scores upload"));

        // Reading the fields again after a restart shows the saved name and time outlived the
        // running instance.
        Emu.restart();
        scores = GameMidlet.instance.highScores;
        assertEquals("Ann", scores.playerName);
        assertEquals("Ann", scores.names[0][0][0]);
        assertEquals(time, scores.scores[0][0][0]);
        assertEquals(100 * 1000, scores.scores[0][0][1]);

        // a time past the table's last goes straight to the menu
        MinesweeperCanvas slow = Boards.newGame(0);
        Boards.clear(slow);
        // A time of maxScore must not enter the table, so the menu appears and the second slot
        // stays unchanged.
        slow.elapsedTime = MinesweeperCanvas.maxScore;
        Emu.shows(GameScreen.mainMenu);
        assertEquals(100 * 1000, scores.scores[0][0][1]);
    }
}
