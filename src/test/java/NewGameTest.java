import static org.junit.Assert.*;

import org.junit.Test;

/** Job: New Game from the first menu runs the transition, then shows the board. */
public class NewGameTest {
    @Test
    public void transitionThenEasyBoard() throws Exception {
        Emu.openMenu();
        Emu.menu("New Game");
        GameScreen screen = (GameScreen) Emu.current();
        // The splash screen runs the transition, state 3, before the board is shown.
        assertEquals(3, screen.state);
        Emu.waitFor(() -> Emu.current() instanceof MinesweeperCanvas);

        MinesweeperCanvas game = GameMidlet.instance.gameView;
        // Easy is 9 by 9 with 10 mines.
        assertEquals(9, game.cols);
        assertEquals(9, game.rows);
        assertEquals(10, Boards.mines(game));
    }
}
