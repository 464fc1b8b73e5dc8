import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job: the cursor moves within the board, which scrolls; FIRE or a touch reveals; the timer runs. */
public class PlayTest {
    @Test
    public void moveScrollRevealAndTime() throws Exception {
        MinesweeperCanvas game = Boards.newGame(2);
        // At 0,0, LEFT and UP leave the cursor and the scroll where they are.
        Boards.press(game, game.getKeyCode(Canvas.LEFT));
        Boards.press(game, game.getKeyCode(Canvas.UP));
        assertEquals(0, game.cursorCol);
        assertEquals(0, game.cursorRow);
        assertEquals(0, Boards.field(game, "scrollX"));
        assertEquals(0, Boards.field(game, "scrollY"));
        Boards.moveTo(game, 17, 17);
        // The same holds at the far corner 17,17: the cursor stays on the board.
        Boards.press(game, game.getKeyCode(Canvas.RIGHT));
        Boards.press(game, game.getKeyCode(Canvas.DOWN));
        assertEquals(17, game.cursorCol);
        assertEquals(17, game.cursorRow);
        // the 288 px board scrolls until its far corner meets the 128x160 view's
        Emu.waitFor(() -> Boards.field(game, "scrollX") == -160 && Boards.field(game, "scrollY") == -128);

        // a touch on the board's lowest visible row reveals the cell under the cursor
        assertFalse(game.timerRunning);
        // Searches leftward along row 17 for a cell without a mine, so the touch does not end the
        // game.
        int col = 17;
        while (game.cellValue[col][17] == 10) {
            col--;
        }
        Boards.moveTo(game, col, 17);
        game.pointerPressed(72, 190);
        Emu.waitFor(() -> game.pendingAction == -1);
        // An opened cell's state equals its value.
        assertEquals(game.cellValue[col][17], game.cellState[col][17]);
        assertTrue("the first reveal starts the timer", game.timerRunning);
        // a touch on the top panel reveals nothing
        game.pointerPressed(72, 10);
        // The touch queues nothing, so the check is made at once rather than after a tick.
        assertEquals(-1, game.pendingAction);

        // FIRE on an empty cell opens its whole area
        int[] empty = Boards.find(game, 0);
        Boards.reveal(game, empty[0], empty[1]);
        for (int c = 0; c < game.cols; c++) {
            for (int r = 0; r < game.rows; r++) {
                if (game.cellState[c][r] == 0) {
                    // n from 0 to 8 walks the 3 by 3 block around c,r: n = 0 is c-1,r-1 and n = 8
                    // is c+1,r+1. Every neighbour of an opened empty cell must be open too.
                    for (int n = 0; n < 9; n++) {
                        int nc = c + n % 3 - 1, nr = r + n / 3 - 1;
                        if (nc >= 0 && nr >= 0 && nc < game.cols && nr < game.rows) {
                            assertEquals(game.cellValue[nc][nr], game.cellState[nc][nr]);
                        }
                    }
                }
            }
        }
        // Going back to 0,0 scrolls the board home, which also brings the top panel back into
        // view.
        Boards.moveTo(game, 0, 0);
        Emu.waitFor(() -> Boards.field(game, "scrollX") == 0 && Boards.field(game, "scrollY") == 0);
        // the clock runs; just after a step, put it back 2500 ms: the next step adds 2000 and carries 500 over
        int first = game.elapsedTime;
        Emu.waitFor(() -> game.elapsedTime > first);
        int before = game.elapsedTime;
        game.lastTickTime -= 2500;
        Emu.waitFor(() -> game.elapsedTime > before);
        assertEquals(before + 2000, game.elapsedTime);
    }
}
