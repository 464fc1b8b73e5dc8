import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The main "MIDlet" class responsible for starting the application,
 * generating the GameScreen front end, and instantiating the
 * MinesweeperCanvas game object as needed.
 */
public class GameMidlet extends MIDlet {

    /**
     * Only one instance exists at a time; startApp does nothing while it is set, and exitApp
     * clears it.
     */
    public static GameMidlet instance = null;
    /**
     * The game instance and display.
     */
    public MinesweeperCanvas gameView;
    /**
     * The ticker task that updates the game state at regular
     * intervals
     */
    public StateTickTask ticker;
    /**
     * Handles all high score management.
     */
    public HighScoreScreen highScores;
    /**
     * The timer that drives the ticker task.
     */
    public Timer timer = null;

    /**
     * Startup method. Checks for singleton errors, intializes the
     * high score system, connects the music availability method,
     * and loads the game display.
     */
    public void startApp() {
        // startApp can be called again after a pause; the check keeps the setup from running
        // twice.
        if (instance == null) {
            instance = this;

            try {
                // Strings must be loaded before HighScoreScreen, whose fields read localized text
                // when it is built.
                Strings.loadStrings("/lang.dat");
                highScores = new HighScoreScreen(this);
                MinesweeperCanvas.loadMusicAvailability();
                Display.getDisplay(this).setCurrent(new GameScreen(this, true));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    /**
     * Causes the application to wrap up and return control to java
     * runtime. It is static so that other objects can easily end the game.
     */
    static public void exitApp() {
        // The timer is cancelled first so the ticker stops before the MIDlet is destroyed.
        if (instance.timer != null) {
            instance.timer.cancel();
            instance.timer = null;
        }

        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Initializes a new round of the game.
     */
    public void startGame() {
        try {
            gameView = new MinesweeperCanvas(this);
            ticker = new StateTickTask(gameView);
            timer = new Timer();
            // Ticks every 50 ms after a 50 ms delay.
            timer.schedule(ticker, 50, 50);

            Display.getDisplay(this).setCurrent(gameView);

        } catch (Exception ex) {
            // On failure the error alert stays until dismissed, then a fresh GameScreen is shown.
            Alert alert = new Alert("Exception occured", ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Display d = Display.getDisplay(this);
            d.setCurrent(alert, new GameScreen(this, false));
        }
    }
}
