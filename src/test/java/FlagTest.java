import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job: keys 0, 7 and 9 put a flag on a covered cell and take it off; the counter follows. */
public class FlagTest {
    @Test
    public void flagsToggleAndCountBelowZero() throws Exception {
        MinesweeperCanvas game = Boards.newGame(0);
        int[] keys = { Canvas.KEY_NUM0, Canvas.KEY_NUM7, Canvas.KEY_NUM9 };
        for (int i = 0; i < 11; i++) {
            // Visits cells row by row over 9 columns, ending at 0,1 and 1,1. That makes 11 flags
            // on 10 mines, so the counter reads -1.
            Boards.moveTo(game, i % 9, i / 9);
            Boards.press(game, keys[i % 3]);
            assertEquals(11, game.cellState[i % 9][i / 9]);
        }
        assertEquals(-1, Boards.field(game, "minesRemaining"));
        for (int key : keys) {
            Boards.press(game, key);
            // On cell 1,1, keys 0, 7 and 9 take the flag off, put it back and take it off again.
            // That leaves the cell covered and the counter at 0.
            assertEquals(key == Canvas.KEY_NUM7 ? 11 : 14, game.cellState[1][1]);
        }
        assertEquals(0, Boards.field(game, "minesRemaining"));
        // FIRE leaves a flagged cell covered
        Boards.reveal(game, 0, 0);
        assertEquals(11, game.cellState[0][0]);
    }
}
