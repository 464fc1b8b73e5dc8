/*
 * Flags a safe cell, then reveals a mine and checks the losing sequence. While the explosion runs
 * the state is 1, the hit mine shows as 12, the wrongly flagged cell as 13 and every other mine as
 * 10. Once the state reaches 2 the effects are gone, and the main menu follows with no command to
 * resume.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job: a mine shows every mine and the wrong flags, explodes, then game over and the menu. */
public class LoseTest {
    @Test
    public void mineExplodesThenGameOverThenMenuWithoutResume() throws Exception {
        MinesweeperCanvas game = Boards.newGame(0);
        int[] safe = Boards.find(game, 1);
        Boards.moveTo(game, safe[0], safe[1]);
        // Flagging a cell whose value is 1 gives a wrong flag for the loss to show.
        Boards.press(game, Canvas.KEY_NUM0);
        int[] mine = Boards.find(game, 10);
        Boards.reveal(game, mine[0], mine[1]);

        assertEquals(1, game.gameState);
        assertFalse(game.particles.isEmpty());
        assertEquals(12, game.cellState[mine[0]][mine[1]]);
        assertEquals(13, game.cellState[safe[0]][safe[1]]);
        int shown = 0;
        for (int c = 0; c < game.cols; c++) {
            for (int r = 0; r < game.rows; r++) {
                if (game.cellValue[c][r] == 10) {
                    assertTrue(game.cellState[c][r] == 10 || game.cellState[c][r] == 12);
                    shown++;
                }
            }
        }
        assertEquals(10, shown);
        Emu.waitFor(() -> game.gameState == 2);
        assertTrue(game.particles.isEmpty() && game.flyingSprites.isEmpty());
        assertSame(game, Emu.current());

        Emu.shows(GameScreen.mainMenu);
        assertTrue("no Resume", Emu.commands(GameScreen.mainMenu).isEmpty());
    }
}
