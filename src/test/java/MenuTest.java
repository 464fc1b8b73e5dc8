/*
 * Plays a normal game, 14 columns and 30 mines, into its in-game menu and back. Key -6 opens the
 * menu with only OK, which freezes the timer and resumes the same board array. Key -7 opens it
 * too, and New Game there replaces the board and resets the clock. Hiding the canvas while the
 * losing sound plays releases the player.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** Job: the in-game menu with Resume, New Game from it, and the host hiding the game. */
public class MenuTest {
    @Test
    public void softKeyMenuResumeNewGameAndHostHide() throws Exception {
        MinesweeperCanvas game = Boards.newGame(1);
        int[] safe = Boards.find(game, 1);
        Boards.reveal(game, safe[0], safe[1]);
        Emu.waitFor(() -> game.elapsedTime >= 1000);
        byte[][] board = game.cellState;

        Emu.key(-6);
        Emu.shows(GameScreen.mainMenu);
        assertEquals(java.util.Arrays.asList("OK"), Emu.commands(GameScreen.mainMenu));
        int time = game.elapsedTime;
        // This waits over a second, longer than a timer step, so an unchanged time shows the clock
        // stopped rather than caught between steps.
        Thread.sleep(1200);
        assertEquals("the timer stops in the menu", time, game.elapsedTime);
        Emu.command("OK");
        Emu.shows(game);
        assertSame(board, game.cellState);
        Emu.waitFor(() -> game.elapsedTime > time);
        assertTrue(game.timerRunning);

        Emu.key(-7);
        Emu.shows(GameScreen.mainMenu);
        Emu.menu("New Game");
        Emu.shows(game);
        assertNotSame(board, game.cellState);
        assertEquals(14, game.cols);
        assertEquals(30, Boards.mines(game));
        assertFalse(game.timerRunning);
        assertEquals(0, game.elapsedTime);

        // the host hides the game while a sound plays, then shows it again
        int[] mine = Boards.find(game, 10);
        Boards.reveal(game, mine[0], mine[1]);
        Emu.waitFor(() -> MinesweeperCanvas.currentTrack == 3);
        assertEquals(Player.STARTED, MinesweeperCanvas.player.getState());
        game.hideNotify();
        assertNull(MinesweeperCanvas.player);
        game.showNotify();
        // The lost game gives way to the main menu once the canvas is shown again.
        Emu.shows(GameScreen.mainMenu);
    }
}
