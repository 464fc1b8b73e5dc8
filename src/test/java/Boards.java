/** Test helper: reads a game's board. */
public class Boards {
    /** How many cells hold a mine. */
    public static int mines(MinesweeperCanvas game) {
        int n = 0;
        for (int c = 0; c < game.cols; c++) {
            for (int r = 0; r < game.rows; r++) {
                if (game.cellValue[c][r] == 10) {
                    n++;
                }
            }
        }
        return n;
    }
}
