/*
 * Runs World Scores and a score upload against a service that is built but never started, so its
 * URL answers no one. Fetching shows a failure message. Saving a record offers to send, and a
 * failed send offers Save again or Back. Back shows the local easy table with the new name first.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Jobs with the score service down: World Scores says so; an upload offers to send again. */
public class ServiceDownTest {
    @Test
    public void messageThenSendAgainFormThenBackToLocalTable() throws Exception {
        ScoreService down = new ScoreService();
        Emu.openMenu();
        GameMidlet.instance.highScores.url = down.url();
        Emu.menu("World Scores");
        Emu.waitFor(() -> Emu.form().equals("World Scores|World Scores could not be fetched."));
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);

        Boards.winEasy();
        GameMidlet.instance.highScores.nameField.setString("Ann");
        Emu.command("Save");
        Emu.waitFor(() -> Emu.form().startsWith("World Scores upload|Send"));
        Emu.command("Save");
        Emu.waitFor(() -> Emu.form().equals("World Scores upload|No score table came back. Save sends your time again."));
        assertEquals(Arrays.asList("Save", "Back"), Emu.commands(Emu.current()));
        Emu.command("Back");
        Emu.waitFor(() -> Emu.form().startsWith("High Scores|-Easy-\n|1. Ann\n"));
        Emu.command("OK");
        Emu.shows(GameScreen.mainMenu);
    }
}
