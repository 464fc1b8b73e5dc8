/*
 * Walks the difficulty setting through the menu form, the settings store, a restart and a game
 * already in play. Choosing hard writes 2 into settings record 2, and the next New Game builds an
 * 18 by 18 board with 50 mines. A restart reads the stored choice back into the static field and
 * the form. An easy game left through the menu keeps drawing its easy panel image and records its
 * win in the easy table, though hard is chosen meanwhile.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job: the chosen difficulty is stored, used by the next game and kept over a restart; a game in play keeps its own. */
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

        // Restart first resets difficulty to 0, so reading 2 here proves it came back from the
        // store.
        Emu.restart();
        assertEquals(2, MinesweeperCanvas.difficulty);
        assertEquals(2, GameScreen.difficultyChoice.getSelectedIndex());

        // hard is chosen during an easy game: the panel and the high score stay with the easy board
        game = Boards.newGame(0);
        Emu.key(-6);
        Emu.shows(GameScreen.mainMenu);
        Emu.menu("Difficulty");
        Emu.shows(GameScreen.difficultyForm);
        GameScreen.difficultyChoice.setSelectedIndex(2, true);
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);
        // Each difficulty's panel image is swapped for a flat colour, green for easy and red for
        // the others, so one pixel tells which image the panel drew.
        java.lang.reflect.Field images = MinesweeperCanvas.class.getDeclaredField("difficultyImages");
        images.setAccessible(true);
        for (int d = 0; d < 3; d++) {
            Image flat = Image.createImage(16, 12);
            javax.microedition.lcdui.Graphics g = flat.getGraphics();
            g.setColor(d == 0 ? 0x00FF00 : 0xFF0000);
            g.fillRect(0, 0, 16, 12);
            ((Image[]) images.get(game))[d] = flat;
        }
        Image screen = Image.createImage(176, 220);
        game.panelDirty = true;
        game.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 5, 6, 1, 1);
        assertEquals(0x00FF00, pixel[0] & 0xFFFFFF);

        Emu.command("OK");
        Emu.shows(game);
        Boards.clear(game);
        Boards.press(game, Canvas.KEY_NUM1);
        Emu.waitFor(() -> Emu.form().startsWith("New record!"));
        HighScoreScreen scores = GameMidlet.instance.highScores;
        assertEquals(game.elapsedTime, scores.scores[0][0][0]);
        assertEquals(300 * 1000, scores.scores[0][2][0]);
    }
}
