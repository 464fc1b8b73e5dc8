/*
 * Sets loop music and vibration through the options form and follows them into settings record 1,
 * a restart and the music player. With both off and music left on, the stored byte is 2; switching
 * loop music on alone makes it 3. Loop music on starts track 2, and off releases the player and
 * sets the track to -1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** Job: the options are stored and read back; loop music starts and stops the background track. */
public class OptionsTest {
    private static void setLoopAndVibrate(boolean loop, boolean vibrate) throws Exception {
        Emu.menu("Options");
        Emu.shows(GameScreen.optionsForm);
        // Index 1, the music choice, is left as it stands, which keeps musicEnabled true.
        GameScreen.optionsChoices.setSelectedIndex(0, loop);
        GameScreen.optionsChoices.setSelectedIndex(2, vibrate);
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);
    }

    @Test
    public void optionsAreKeptAndLoopMusicSwitchesTheTrack() throws Exception {
        Emu.openMenu();
        setLoopAndVibrate(false, false);
        assertEquals(2, Emu.setting(1));

        Emu.restart();
        assertFalse(MinesweeperCanvas.loopMusicEnabled);
        assertTrue(MinesweeperCanvas.musicEnabled);
        assertFalse(MinesweeperCanvas.vibrateEnabled);
        assertFalse(GameScreen.optionsChoices.isSelected(0));
        assertNull("no background track while loop music is off", MinesweeperCanvas.player);

        Emu.key(Emu.action(Canvas.FIRE));
        Emu.shows(GameScreen.mainMenu);
        setLoopAndVibrate(true, false);
        assertEquals(2, MinesweeperCanvas.currentTrack);
        assertEquals(Player.STARTED, MinesweeperCanvas.player.getState());
        assertEquals(3, Emu.setting(1));

        setLoopAndVibrate(false, false);
        assertNull(MinesweeperCanvas.player);
        assertEquals(-1, MinesweeperCanvas.currentTrack);
        assertEquals(2, Emu.setting(1));
    }
}
