import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

/** Test helper: starts games and plays them through the canvas's keys. */
public class Boards {
    /** Opens the menu from the splash, sets the difficulty through its form, starts New Game. */
    public static MinesweeperCanvas newGame(int difficulty) throws Exception {
        Emu.openMenu();
        // The form is skipped when the static difficulty already matches. Values are 0 easy, 1
        // normal, 2 hard, as the tests use them.
        if (difficulty != MinesweeperCanvas.difficulty) {
            Emu.menu("Difficulty");
            Emu.shows(GameScreen.difficultyForm);
            GameScreen.difficultyChoice.setSelectedIndex(difficulty, true);
            Emu.command("OK");
            Emu.shows(GameScreen.mainMenu);
        }
        Emu.menu("New Game");
        Emu.waitFor(() -> Emu.current() instanceof MinesweeperCanvas);
        // This is the canvas the MIDlet holds, the same one the wait above saw on show.
        return GameMidlet.instance.gameView;
    }

    /** How many cells hold a mine. */
    public static int mines(MinesweeperCanvas game) {
        int n = 0;
        for (int c = 0; c < game.cols; c++) {
            for (int r = 0; r < game.rows; r++) {
                // A value of 10 marks a mine; other values are neighbour counts.
                if (game.cellValue[c][r] == 10) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The first cell, column by column, whose value is the given one, as {col, row}. */
    public static int[] find(MinesweeperCanvas game, int value) {
        for (int c = 0; c < game.cols; c++) {
            for (int r = 0; r < game.rows; r++) {
                if (game.cellValue[c][r] == value) {
                    return new int[] { c, r };
                }
            }
        }
        // Null when no cell has the value; callers index the result straight away.
        return null;
    }

    /** Presses a key and waits until the game's next tick has handled it. */
    public static void press(MinesweeperCanvas game, int keyCode) throws Exception {
        Emu.key(keyCode);
        // The next key is sent only after this, so presses are handled one at a time.
        Emu.waitFor(() -> game.pendingAction == -1);
    }

    /**
     * Moves along the row first, then along the column, one key per step. col and row must lie on
     * the board, or the loop never ends.
     */
    public static void moveTo(MinesweeperCanvas game, int col, int row) throws Exception {
        while (game.cursorCol != col) {
            press(game, game.getKeyCode(game.cursorCol < col ? Canvas.RIGHT : Canvas.LEFT));
        }
        while (game.cursorRow != row) {
            press(game, game.getKeyCode(game.cursorRow < row ? Canvas.DOWN : Canvas.UP));
        }
    }

    public static void reveal(MinesweeperCanvas game, int col, int row) throws Exception {
        moveTo(game, col, row);
        press(game, game.getKeyCode(Canvas.FIRE));
    }

    /** Opens every safe cell that is still covered. */
    public static void clear(MinesweeperCanvas game) throws Exception {
        for (int c = 0; c < game.cols; c++) {
            for (int r = 0; r < game.rows; r++) {
                // 14 is a covered cell. The check is made at each visit, so cells a flood reveal
                // has already opened are skipped; flagged cells are skipped too.
                if (game.cellState[c][r] == 14 && game.cellValue[c][r] != 10) {
                    reveal(game, c, r);
                }
            }
        }
    }

    /** Wins an easy game in a fast time and waits for the name entry form. */
    public static void winEasy() throws Exception {
        MinesweeperCanvas game = newGame(0);
        clear(game);
        press(game, Canvas.KEY_NUM1);
        Emu.waitFor(() -> Emu.form().startsWith("New record!"));
    }

    /** A private int field of the game, read as it stands. */
    public static int field(MinesweeperCanvas game, String name) throws Exception {
        // Only fields declared in MinesweeperCanvas itself are found, not inherited ones.
        Field f = MinesweeperCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(game);
    }
}
