import static org.junit.Assert.*;

import org.junit.Test;

/** Job: the chosen difficulty is stored, used by the next game and kept over a restart. */
public class DifficultyTest {
    @Test
    public void choiceIsStoredUsedAndKept() throws Exception {
        Emu.openMenu();
        Emu.menu("Difficulty");
        Emu.shows(GameScreen.difficultyForm);
        GameScreen.difficultyChoice.setSelectedIndex(2, true);
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);
        assertEquals(2, Emu.setting(2));

        Emu.menu("New Game");
        Emu.waitFor(() -> Emu.current() instanceof MinesweeperCanvas);
        MinesweeperCanvas game = GameMidlet.instance.gameView;
        assertEquals(18, game.cols);
        assertEquals(18, game.rows);
        assertEquals(50, Boards.mines(game));

        Emu.restart();
        assertEquals(2, MinesweeperCanvas.difficulty);
        assertEquals(2, GameScreen.difficultyChoice.getSelectedIndex());
    }
}
