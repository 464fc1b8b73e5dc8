import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job: the options are stored and read back; loop music stops and starts the background track. */
public class OptionsTest {
    @Test
    public void loopMusicSwitchesTheTrackAndIsKept() throws Exception {
        Emu.openMenu();
        Emu.waitFor(() -> MinesweeperCanvas.currentTrack == 2);
        assertEquals(Player.STARTED, MinesweeperCanvas.player.getState());

        Emu.menu("Options");
        Emu.shows(GameScreen.optionsForm);
        GameScreen.optionsChoices.setSelectedIndex(0, false);
        GameScreen.optionsChoices.setSelectedIndex(2, false);
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);
        assertNull(MinesweeperCanvas.player);
        assertEquals(-1, MinesweeperCanvas.currentTrack);
        assertEquals(2, Emu.setting(1));

        Emu.restart();
        assertFalse(MinesweeperCanvas.loopMusicEnabled);
        assertTrue(MinesweeperCanvas.musicEnabled);
        assertFalse(MinesweeperCanvas.vibrateEnabled);
        assertFalse(GameScreen.optionsChoices.isSelected(0));
        assertNull("no background track while loop music is off", MinesweeperCanvas.player);

        Emu.key(Emu.action(javax.microedition.lcdui.Canvas.FIRE));
        Emu.shows(GameScreen.mainMenu);
        Emu.menu("Options");
        Emu.shows(GameScreen.optionsForm);
        GameScreen.optionsChoices.setSelectedIndex(0, true);
        Emu.command("OK");
        assertEquals(2, MinesweeperCanvas.currentTrack);
        assertEquals(Player.STARTED, MinesweeperCanvas.player.getState());
        assertEquals(3, Emu.setting(1));
    }
}
