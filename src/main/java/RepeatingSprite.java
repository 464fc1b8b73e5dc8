/**
 * A sprite that cycles through its frames a set number of times.
 */
public class RepeatingSprite extends Sprite {
    
    static public MinesweeperCanvas game;
    /**
     * internally remembered repeat counter
     */
    public int repeats;
    /**
     * frame-dependent animation interval in milliseconds
     */
    public int interval;
    /**
     * time of the last frame change
     */
    public long lastTime;
    /**
     * if the sprite is "alive and should be drawn
     */
    public boolean alive = true;
    
    public RepeatingSprite(Sprite parent, int repeats, int interval) {
        super(parent, 0);
        this.repeats = repeats;
        this.interval = interval;
        // game must be set before any RepeatingSprite is built; the interval is measured from
        // creation time.
        this.lastTime = game.frameTime;
    }
    
    public void update() {
        if (game.frameTime - lastTime >= interval) {
            nextFrame();
            // A full cycle is counted each time the frame wraps to 0; with repeats at 0 or below
            // the sprite dies after its first cycle.
            if (frameIndex == 0) {
                if (--repeats <= 0) {
                    alive = false;
                }
            }
            lastTime = game.frameTime;
        }
    }

} // ... end of class
