/*
 * Adapts a MinesweeperCanvas to java.util.Timer: each run calls its update method once.
 */
import java.util.TimerTask;

public class StateTickTask extends TimerTask {
   private MinesweeperCanvas gameState;

   public StateTickTask(MinesweeperCanvas canvas) {
      gameState = canvas;
   }

   public void run() {
      gameState.update();
   }
}
