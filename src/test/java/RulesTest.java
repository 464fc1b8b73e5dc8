/*
 * Checks the board, score and drawing rules directly on one easy game held behind the menu.
 * placeMines is rerun fifty times against a neighbour count, and revealCell runs on a hand-built
 * board. HighScoreScreen.checkHighScore inserts into the default tables, SpriteFrame flips are
 * read back pixel by pixel, and Strings.formatString fills its placeholders. The tests write the
 * shared game's board and lastDifficulty, and the score test puts lastDifficulty back to 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: mines and counts, the flood reveal, the high-score insertion, formatting. */
public class RulesTest {
    private static MinesweeperCanvas game;

    /** One easy game, put behind the menu so that its ticks leave the board alone. */
    @BeforeClass
    public static void startGame() throws Exception {
        game = Boards.newGame(0);
        Emu.key(-6);
        Emu.shows(GameScreen.mainMenu);
    }

    @Test
    public void minesAreDistinctAndCountsMatchTheirNeighbours() {
        for (int round = 0; round < 50; round++) {
            game.placeMines();
            assertEquals(10, Boards.mines(game));
            for (int c = 0; c < 9; c++) {
                for (int r = 0; r < 9; r++) {
                    assertEquals(14, game.cellState[c][r]);
                    if (game.cellValue[c][r] != 10) {
                        int n = 0;
                        // The nine offsets run from k=0 at (-1,-1), through k=4 on the cell
                        // itself, to k=8 at (+1,+1); the cell itself is never a mine here, so it
                        // adds nothing.
                        for (int k = 0; k < 9; k++) {
                            int nc = c + k % 3 - 1, nr = r + k / 3 - 1;
                            if (nc >= 0 && nr >= 0 && nc < 9 && nr < 9 && game.cellValue[nc][nr] == 10) {
                                n++;
                            }
                        }
                        assertEquals(n, game.cellValue[c][r]);
                    }
                }
            }
        }
    }

    @Test
    public void floodStopsAtNumbersEdgesAndFlags() {
        // a wall of mines in column 4: columns 3 and 5 count 2 at the ends and 3 between
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 9; r++) {
                game.cellState[c][r] = 14;
                game.cellValue[c][r] = (byte) (c == 4 ? 10 : c == 3 || c == 5 ? (r == 0 || r == 8 ? 2 : 3) : 0);
            }
        }
        // A flag on a cell the flood reaches must stay a flag and not be opened.
        game.cellState[1][1] = 11;
        game.revealCell(0, 0);
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 9; r++) {
                int expected = c == 1 && r == 1 ? 11 : c <= 3 ? game.cellValue[c][r] : 14;
                assertEquals("cell " + c + "," + r, expected, game.cellState[c][r]);
            }
        }
        // The right side is a separate area: the flood from this corner opens it up to column 5
        // and leaves the mine wall covered.
        game.revealCell(8, 8);
        assertEquals(3, game.cellState[5][4]);
        assertEquals(14, game.cellState[4][4]);
        assertEquals(0, game.cellState[8][0]);
    }

    @Test
    public void highScoresInsertBelowTiesShiftAndDropTheLast() throws Exception {
        HighScoreScreen scores = new HighScoreScreen(GameMidlet.instance);
        game.lastDifficulty = 0;
        // A time equal to the first entry, 100000, goes in below it at index 1, and the rest shift
        // down, so 260000 now ends the table.
        assertTrue(scores.checkHighScore(100 * 1000, GameScreen.mainMenu));
        assertEquals(1, scores.entryIndex);
        int[] easy = scores.scores[0][0];
        assertArrayEquals(new int[] { 100000, 100000, 120000, 140000, 160000, 180000, 200000, 220000, 240000, 260000 }, easy);

        // 259999 beats only the last entry, 260000, which it replaces at index 9.
        assertTrue(scores.checkHighScore(259999, GameScreen.mainMenu));
        assertEquals(9, scores.entryIndex);
        assertEquals(240000, easy[8]);
        assertEquals(259999, easy[9]);
        assertFalse("a tie with the last does not make the table", scores.checkHighScore(259999, GameScreen.mainMenu));
        assertEquals(259999, easy[9]);

        game.lastDifficulty = 1;
        // The table follows lastDifficulty: the normal one takes 1000 at the top, and the easy one
        // is untouched.
        assertTrue(scores.checkHighScore(1000, GameScreen.mainMenu));
        assertEquals(0, scores.entryIndex);
        assertEquals(1000, scores.scores[0][1][0]);
        assertEquals(200000, scores.scores[0][1][1]);
        assertEquals(100000, easy[0]);
        game.lastDifficulty = 0;
    }

    @Test
    public void flippedFramesDrawMirrored() throws Exception {
        // a 2x2 cell with its top-left pixel red: flip 1 moves it right, 2 down, 3 both
        SpriteFrame sheet = new SpriteFrame("/resources/tile0.png");
        sheet.image = Image.createImage(2, 2);
        javax.microedition.lcdui.Graphics g = sheet.image.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 1, 1);
        SpriteFrame cell = new SpriteFrame(sheet, 0, 0, 2, 2);
        for (int flip = 1; flip <= 3; flip++) {
            Image screen = Image.createImage(2, 2);
            new SpriteFrame(cell, flip).draw(screen.getGraphics(), 0, 0);
            int[] pixels = new int[4];
            // Pixels are read row by row, so index 1 is top-right, 2 bottom-left and 3
            // bottom-right, matching each flip number.
            screen.getRGB(pixels, 0, 2, 0, 0, 2, 2);
            assertEquals("flip " + flip, 0xFF0000, pixels[flip] & 0xFFFFFF);
        }
    }

    @Test
    public void formatStringFillsEachPlaceholderInTurn() {
        assertEquals("Rank 3, time 12.5 s. Your name:", Strings.formatString(25, new String[] { "3", "12.5" }));
        // A missing argument leaves its placeholder as it is, an extra one is ignored, and a
        // string without placeholders comes back unchanged.
        assertEquals("Rank 3, time %U s. Your name:", Strings.formatString(25, new String[] { "3" }));
        assertEquals("Rank 1, time 2 s. Your name:", Strings.formatString(25, new String[] { "1", "2", "3" }));
        assertEquals("Save", Strings.formatString(11, new String[] { "x" }));
    }
}
