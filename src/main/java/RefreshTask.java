import java.util.TimerTask;

public class RefreshTask extends TimerTask {
    
    public GameScreen screen;

    /** Creates a new instance of RefreshTask */
    public RefreshTask(GameScreen screen) {
        this.screen = screen;
    }
    public void run() {
        // Called on the timer's thread at each tick.
        screen.advanceAnimation();
    }
    
}
