import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * This class manages the High Score system for the game.
 * Local scores are kept in the record store. The score service
 * URL, game code and portal code can be overridden by the
 * ProvisionX-Highscore-Url, ProvisionX-Highscore-gameCode and
 * ProvisionX-Highscore-portalCode properties in the application
 * descriptor.
 */
public class HighScoreScreen implements CommandListener {

    /**
     * This is the default URL for the centralized Provisionx
     * ScoreService. It can be customized per game by defining
     * the ProvisionX-Highscore-Url attribute in the JAD file.
     */
    public final String defaultUrl = "http://scores.example/hiscore/in";
    /**
     * Defines the unique gameCode for Provisionx ScoreService
     */
    public final String gameName = "Bombs";
    /**
     * Defines the PortalCode for Provisionx ScoreService
     */
    public final String vendorName = "ExampleVendor";
    /**
     * Defines the PortalCode for Provisionx ScoreService
     */
    public String portalCode = vendorName;
    /**
     * Defines the GameCode for Provisionx ScoreService
     */
    public String gameCode = gameName;
    /**
     * Defines the ScoreService URL. Should be set as a property
     * in the JAD file, would fall back to defaultUrl if not set
     */
    public String url = defaultUrl;
    /**
     * List of difficulty levels recognized by the
     * scoring system. The user must select one of
     * these before playing. Must have exactly 3 entries.
     */
    public final String[] difficultyNames = {"easy", "normal", "hard"};
    /**
     * This variable defines whether the game uses ScoreService
     * for uploading high scores or not. Local scores
     * are always kept, but if uploadMode is 0, uploading
     * of high scores will be turned off. It can be
     * turned off by specifying the ms-highscoreUpload property
     * in the JAD file.
     */
    public static int uploadMode = 1;
    /**
     * This is the RMS store name used for high score data.
     */
    public final String recordStoreName = "Bombs HighScore";
    /**
     * This is the name that all the default entries in the
     * high score table get. Taken from a localized string.
     */
    public final String defaultName = Strings.getString(Strings.STRING_DEFAULTNAME);
    /**
     * These are the default high score times that will be
     * seeded for each difficulty level when no high scores
     * exist (e.g. when the game is first played).
     */
    public final int[] baseScores = new int[]{100 * 1000, 200 * 1000, 300 * 1000};
    /**
     * Defines the rate at which default entries in the high score
     * table (for each difficulty level differ).
     */
    public final int[] scoreSteps = new int[]{20 * 1000, 40 * 1000, 60 * 1000};
    /**
     * How many high score entries to keep for each difficulty
     * level. To change the number, this constant must be modified
     * along with the scoreSteps, baseScrores arrays.
     */
    public final int maxEntries = 10;
    // --- internal enum constants ---
    /**
     * enum constant for specifying locally kept scores
     */
    public static final byte BOARDTYPE_LOCAL = 0;
    /**
     * enum constant for specifying scores fetched from ScoreService
     */
    public static final byte BOARDTYPE_SERVER = 1;
    // --- internal commands ---
    private Command doneCommand = new Command(Strings.getString(Strings.STRING_BACK), Command.BACK, 1);
    private Command okCommand = new Command(Strings.getString(Strings.STRING_OK), Command.BACK, 1);
    private Command nextDifficultyCommand = new Command(Strings.getString(Strings.STRING_NEXTLEVEL), Command.SCREEN, 1);
    private Command saveCommand = new Command(Strings.getString(Strings.STRING_SAVE), Command.BACK, 1);
    private Command submitCommand = new Command(Strings.getString(Strings.STRING_SAVE), Command.SCREEN, 1);
    private Command backCommand = new Command(Strings.getString(Strings.STRING_BACK), Command.BACK, 1);
    private Command deleteCommand = new Command(Strings.getString(Strings.STRING_DELETE), Command.BACK, 1);
    /**
     * Screen that was showing prior to the high score
     * related screen. Used by the done/ok commands
     * to return the display to this screen.
     */
    public Displayable previousScreen = null;
    /**
     * The current range of high scores being displayed
     * (defined by BOARDTYPE_ constants).
     */
    public byte boardType;
    /**
     * The form that shows the high score table.
     */
    public Form boardForm;
    /**
     * Array of high scores, indexed by board type, difficulty and rank.
     */
    public int[][][] scores;
    /**
     * Corresponding table of name entries for the high scores.
     */
    public String[][][] names;
    /**
     * Currently selected difficulty level for the high scores
     * (index into difficultyNames).
     */
    public int difficulty;
    /**
     * Text field for entering the player's name.
     */
    public TextField nameField;
    /**
     * The index of the entry being edited for this user.
     */
    public int entryIndex;
    /**
     * The player's name, used by ScoreService.
     */
    public String previousName = "";
    public String playerName = "";
    /**
     * Points to the associated GameMidlet object
     */
    public GameMidlet midlet;
    /**
     * The associated display object, used to swap
     * screens in and out.
     */
    public Display display;
    /**
     * Command for returning from a message form
     */
    public Command returnCommand = new Command(Strings.getString(Strings.STRING_OK), Command.BACK, 1);
    /**
     * Screen object that is displayed when the
     * return command is selected.
     */
    public Displayable returnScreen;

    /**
     * Standard constructor, reads local high scores and makes
     * sure the defaults are intialized if no scores have
     * yet been set for the player.
     */
    public HighScoreScreen(GameMidlet midlet) throws Exception {
        // Registered before anything else so that any upload started later reports back to this
        // instance; ScoreUploader keeps a single static listener, so only one HighScoreScreen can
        // receive results.
        ScoreUploader.listener = this;
        this.midlet = midlet;
        display = Display.getDisplay(midlet);

        // Failures reading descriptor properties are swallowed, so a malformed ms-highscoreUpload
        // value leaves uploadMode at its previous value and the other fields at whatever was set
        // before the failure.
        try {
            // read portal and gameCode from jad
            String code = midlet.getAppProperty("ProvisionX-Highscore-gameCode");
            if (code != null) {
                gameCode = code.trim();
            }

            code = midlet.getAppProperty("ProvisionX-Highscore-portalCode");
            if (code != null) {
                portalCode = code.trim();
            }

            code = midlet.getAppProperty("ProvisionX-Highscore-Url");
            if (code != null) {
                url = code.trim();
            }

            code = midlet.getAppProperty("ms-highscoreUpload");
            if (code != null) {
                // Only the value 1 turns uploading on in commandAction; any other number behaves
                // like 0.
                uploadMode = Integer.parseInt(code.trim());
            }
        } catch (Exception ex) {
        }

        // The first index is the board type (BOARDTYPE_LOCAL or BOARDTYPE_SERVER), which is why
        // the outer size is 2.
        names = new String[2][difficultyNames.length][maxEntries];
        scores = new int[2][difficultyNames.length][maxEntries];

        // init default
        for (int i = 0; i < difficultyNames.length; i++) {
            for (int j = 0; j < maxEntries; j++) {
                // Seeds ascending times so lower is better; for difficulty 1, entries run 200000,
                // 240000, 280000 and so on up to 560000 at rank 9.
                scores[BOARDTYPE_LOCAL][i][j] = baseScores[i] + j * scoreSteps[i];
                names[BOARDTYPE_LOCAL][i][j] = defaultName;
            }
        }

        byte[] data = null;
        RecordStore store = null;

        try {
            // The store holds one record per difficulty (ids 1..3) followed by one record for the
            // player name (id 4), so a valid store has exactly difficultyNames.length + 1 records.
            store = RecordStore.openRecordStore(recordStoreName, /*create*/ true);

            // first time in, so just init local scores
            if (store.getNumRecords() != difficultyNames.length + 1) {
                store.closeRecordStore();
                RecordStore.deleteRecordStore(recordStoreName);
                store = RecordStore.openRecordStore(recordStoreName, /*create*/ true);

                // write the default high score tables
                for (int i = 0; i < difficultyNames.length; i++) {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream outputStream = new DataOutputStream(byteStream);

                    for (int j = 0; j < maxEntries; j++) {
                        outputStream.writeInt(scores[BOARDTYPE_LOCAL][i][j]);
                        outputStream.writeUTF(names[BOARDTYPE_LOCAL][i][j]);
                    }

                    data = byteStream.toByteArray();
                    // Records are added in difficulty order so each gets id i + 1, matching the
                    // ids used by getRecord and setRecord elsewhere.
                    store.addRecord(data, 0, data.length);
                    outputStream.close();
                }

                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream outputStream = new DataOutputStream(byteStream);
                // Writes the empty initial player name as the last record so the read branch
                // always finds it.
                outputStream.writeUTF(playerName);
                data = byteStream.toByteArray();
                store.addRecord(data, 0, data.length);
                outputStream.close();
                store.closeRecordStore();
            } else {
                // read the local scores
                for (int i = 0; i < difficultyNames.length; i++) {
                    // Record ids start at 1, hence i + 1 for difficulty i.
                    DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));

                    for (int j = 0; j < maxEntries; j++) {
                        scores[BOARDTYPE_LOCAL][i][j] = inputStream.readInt();
                        names[BOARDTYPE_LOCAL][i][j] = inputStream.readUTF();
                    }
                }

                DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(difficultyNames.length + 1)));
                playerName = inputStream.readUTF();
                // previousName starts equal to the stored name so a save with an unchanged name
                // skips rewriting the name record.
                previousName = playerName;
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            // A failed read leaves the seeded defaults in memory; any ranks read before the
            // failure keep their stored values. The store is closed all the same.
            System.out.println(ex.toString());
            ex.printStackTrace();
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception closeError) {
                }
            }
        }

    } // ... end of method

    /** Formats milliseconds as seconds with three digits after the point: 12045 shows as "12.045". */
    private static String formatTime(int time) {
        return time / 1000 + "." + ("" + (time % 1000 + 1000)).substring(1);
    }

    /**
     * Checks whether the time makes the local high score table for the
     * difficulty of the board played. If so, the time is inserted and an
     * editable text field is shown for the player to enter a user name.
     * Returns true when the time was entered into the table.
     */
    public boolean checkHighScore(int finalTime, Displayable previousScreen) {
        this.previousScreen = previousScreen;

        for (byte i = 0; i < maxEntries; i++) {
            // Lower times rank higher, so the first slot whose time is greater than finalTime is
            // where it goes; a tie does not displace an existing entry.
            if (finalTime < scores[BOARDTYPE_LOCAL][midlet.gameView.lastDifficulty][i]) {
                difficulty = midlet.gameView.lastDifficulty;
                // move down scores needed to make room for new one
                for (byte j = maxEntries - 1; j > i; j--) {
                    scores[BOARDTYPE_LOCAL][midlet.gameView.lastDifficulty][j] = scores[BOARDTYPE_LOCAL][midlet.gameView.lastDifficulty][j - 1];
                    names[BOARDTYPE_LOCAL][midlet.gameView.lastDifficulty][j] = names[BOARDTYPE_LOCAL][midlet.gameView.lastDifficulty][j - 1];
                }

                // Remembered so the save and upload steps know which slot holds the new name and
                // time.
                entryIndex = i;
                scores[BOARDTYPE_LOCAL][midlet.gameView.lastDifficulty][i] = finalTime;
                Form form = new Form(Strings.getString(Strings.STRING_BOMBS_CONGRAT));
                String[] format = new String[]{"" + (i + 1), formatTime(finalTime)};
                nameField = new TextField(Strings.formatString(Strings.STRING_BOMBS_CONGRAT2,
                        format), playerName, 10, TextField.ANY);
                form.append(nameField);
                form.addCommand(deleteCommand);
                form.addCommand(saveCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
                return true;
            }
        }

        return false;
    } // ... end of method

    /**
     * This method is used for initializing the viewer for a specified board type.
     * Required parameters are the board type, and the Diplayable object to return
     * display control to when the display is finished.
     */
    public void openBoard(byte boardType,
            Displayable returnScreen) {
        this.boardType = boardType;
        // Viewing always starts at the first difficulty; nextDifficultyCommand cycles from there.
        this.difficulty = 0;
        previousScreen = returnScreen;

        // server scores are fetched first,
        // otherwise, show cycled local scores
        if (boardType == BOARDTYPE_SERVER) {
            // A waiting form is shown first because the request runs on its own thread and the
            // board is only shown from onScoresReceived.
            Form form = new Form(Strings.getString(Strings.STRING_WORLDSCORES));
            form.append(Strings.getString(Strings.STRING_WORLDSFETCHING));
            form.addCommand(doneCommand);
            form.setCommandListener(this);
            display.setCurrent(form);
            try {
                // The request sends the name and time at entryIndex for the current game
                // difficulty along with the top-score query.
                new ScoreUploader(url,
                        ScoreUploader.REQUEST_TOPSCORES,
                        gameCode,
                        portalCode,
                        names[BOARDTYPE_LOCAL][MinesweeperCanvas.difficulty][entryIndex],
                        difficultyNames[MinesweeperCanvas.difficulty],
                        "" + scores[BOARDTYPE_LOCAL][MinesweeperCanvas.difficulty][entryIndex],
                        true);
            } catch (Exception ex) {
            }
        } else {
            showBoard();
        }

    } // ... end of method

    /**
     * Generates board display using the differnt difficulty levels
     * available. "Returning" the user from the boardForm should
     * return them the the "returnScreen" specified in the openBoard
     * call.
     */
    public void showBoard() {
        // do display of cycled difficulty
        if (boardType == BOARDTYPE_LOCAL) {
            boardForm = new Form(Strings.getString(Strings.STRING_HIGHSCORES));
        } else if (boardType == BOARDTYPE_SERVER) {
            boardForm = new Form(Strings.getString(Strings.STRING_WORLDSCORES));
        }

        // Uses the difficulty being viewed, not the game's difficulty, so the header follows
        // nextDifficultyCommand.
        boardForm.append("-" + GameScreen.difficultyLabels[difficulty] + "-\n");

        for (int i = 0; i < maxEntries; i++) {
            // Null names mark empty server slots, filled in by onScoresReceived when the server
            // returns fewer than maxEntries.
            if (names[boardType][difficulty][i] != null) {
                String time = formatTime(scores[boardType][difficulty][i]);
                boardForm.append((i + 1) + ". " + names[boardType][difficulty][i] + "\n  "
                        + time + " secs" + '\n');
            }
        }

        boardForm.addCommand(okCommand);
        boardForm.addCommand(nextDifficultyCommand);
        boardForm.setCommandListener(this);
        display.setCurrent(boardForm);

    } // ... end of method

    /**
     * Shows a message using an alert or a form display.
     * Timeout or the return command goes to the next Screen.
     */
    public void showMessage(String title, String message, Displayable next) {
        // While the game is paused a timed alert is used and moves on by itself; otherwise a form
        // waits for returnCommand.
        if (MinesweeperCanvas.paused) {
            Alert alert = new Alert(title, message, null, AlertType.ERROR);
            alert.setTimeout(1000);
            display.setCurrent(alert, next);
        } else {
            returnScreen = next;
            Form form = new Form(title);
            form.append(message);
            form.setCommandListener(this);
            form.addCommand(returnCommand);
            display.setCurrent(form);
        }

    } // ... end of method

    /**
     * Shows the standard "do you want to upload to World Scores" form.
     */
    public void showUploadPrompt() {
        Form form = new Form(Strings.getString(Strings.STRING_WORLDSCORES2));
        form.append(Strings.getString(Strings.STRING_UPLOADMESSAGE));
        form.addCommand(submitCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);

    } // ... end of method

    /**
     * handles command action events
     */
    public void commandAction(Command c, Displayable source) {
        if (c == saveCommand) {
            RecordStore store = null;
            try {
                previousName = playerName;
                playerName = nameField.getString();
                // Stores the entered name into the slot reserved by checkHighScore; checkHighScore
                // must have run first or entryIndex and nameField are stale.
                names[BOARDTYPE_LOCAL][midlet.gameView.lastDifficulty][entryIndex] = playerName;
                store = RecordStore.openRecordStore(recordStoreName, /*create*/ true);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream outputStream = new DataOutputStream(byteStream);

                // The whole table for this difficulty is rewritten, since inserting a time shifted
                // every entry below it.
                for (byte x = 0; x < maxEntries; x++) {
                    outputStream.writeInt(scores[BOARDTYPE_LOCAL][midlet.gameView.lastDifficulty][x]);
                    outputStream.writeUTF(names[BOARDTYPE_LOCAL][midlet.gameView.lastDifficulty][x]);
                }

                byte[] data = byteStream.toByteArray();
                outputStream.close();
                // The record id is difficulty + 1, following the layout built in the constructor.
                store.setRecord((midlet.gameView.lastDifficulty) + 1, data, 0, data.length);

                if (!previousName.equals(playerName)) {
                    byteStream = new ByteArrayOutputStream();
                    outputStream = new DataOutputStream(byteStream);
                    outputStream.writeUTF(playerName);
                    data = byteStream.toByteArray();
                    outputStream.close();
                    // The name record id comes from MinesweeperCanvas.difficultyCount + 1 here,
                    // whereas the constructor reads it at difficultyNames.length + 1.
                    store.setRecord((MinesweeperCanvas.difficultyCount) + 1, data, 0, data.length);
                }

                store.closeRecordStore();
            } catch (Exception ex) {
                System.out.println(ex.toString());
                ex.printStackTrace();
                if (store != null) {
                    try {
                        store.closeRecordStore();
                    } catch (Exception closeError) {
                    }
                }
            }

            // Saving to the local table happens even when uploading is off; only the follow-up
            // screen differs.
            if (uploadMode == 1) {
                showUploadPrompt();
            } else {
                boardType = BOARDTYPE_LOCAL;
                showBoard();
            }
        } else if (c == submitCommand) {
            // Set before the request so that when onScoresReceived calls showBoard it shows the
            // server table.
            boardType = BOARDTYPE_SERVER;
            Form form = new Form(Strings.getString(Strings.STRING_WORLDSCORES2));
            form.append(Strings.getString(Strings.STRING_PLEASEWAIT));
            form.addCommand(backCommand);
            form.setCommandListener(this);
            display.setCurrent(form);

            try {
                new ScoreUploader(url,
                        ScoreUploader.REQUEST_NEWSCORE,
                        gameCode,
                        portalCode,
                        names[BOARDTYPE_LOCAL][midlet.gameView.lastDifficulty][entryIndex],
                        difficultyNames[midlet.gameView.lastDifficulty],
                        "" + scores[BOARDTYPE_LOCAL][midlet.gameView.lastDifficulty][entryIndex],
                        true);
            } catch (Exception ex) {
            }
        } else if (c == backCommand) {
            boardType = BOARDTYPE_LOCAL;
            showBoard();
        } else if (c == okCommand) {
            display.setCurrent(previousScreen);
        } else if (c == nextDifficultyCommand) {
            difficulty++;

            // Wraps back to the first difficulty after the last.
            if (difficulty >= difficultyNames.length) {
                difficulty = 0;
            }

            showBoard();
        } else if (c == doneCommand) {
            display.setCurrent(previousScreen);
        } else if (c == returnCommand) {
            // leave the message form
            display.setCurrent(returnScreen);
        } else if (c == deleteCommand) {
            String current = nameField.getString();

            // Removes the last character; an empty field is left unchanged.
            if (current.length() > 0) {
                nameField.setString(current.substring(0, current.length() - 1));
            }
        }
    } // ... end of method

    /**
     * Callback method called from ScoreUploader to return scores.
     * For this class, the results are stored in the member arrays
     * scores and names, in the proper order: arrays are
     * indexed first by boardType, then by difficulty.
     */
    public void onScoresReceived(int requestID, byte[] data) {
        System.out.println("action: " + requestID);
        try {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            // The leading long and int follow the response layout; errorPacket writes -1 for both,
            // which falls into the default branch and is ignored.
            long handle = stream.readLong();
            int type = stream.readInt();
            switch (type) {
                // response holding the scores of several score groups
                case 3: {
                    int versions = stream.readInt();
                    int sets = stream.readInt();

                    // Score groups are stored by their position in the response, not by the key,
                    // so the server's group order must match difficultyNames.
                    for (int i = 0; i < sets; i++) {
                        String key = stream.readUTF();
                        int groupSize = stream.readInt();
                        int extraEntries = groupSize - maxEntries;

                        // Groups larger than maxEntries are cut to the table size; the remaining
                        // entries are read past below, so the next group starts in its place.
                        if (groupSize > maxEntries) {
                            groupSize = maxEntries;
                        }

                        for (int j = 0; j < maxEntries; j++) {
                            if (j < groupSize) {
                                names[BOARDTYPE_SERVER][i][j] = stream.readUTF();
                                // Scores arrive as text; a non-numeric value throws and abandons
                                // the rest of the response.
                                scores[BOARDTYPE_SERVER][i][j] = Integer.parseInt(stream.readUTF());
                            } else {
                                names[BOARDTYPE_SERVER][i][j] = null;
                                // Unused slots get a null name and -1 so showBoard skips them.
                                scores[BOARDTYPE_SERVER][i][j] = -1;
                            }
                        }

                        for (int j = 0; j < extraEntries; j++) {
                            stream.readUTF();
                            stream.readUTF();
                        }
                    }

                    // The table stays on screen; the forms below are only for replies without one.
                    showBoard();

                    return;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs when no table came back (an error packet, or a reply that could not be read), so the
        // user always leaves the waiting form.
        if (requestID != ScoreUploader.REQUEST_TOPSCORES) {
            Form form = new Form(Strings.getString(Strings.STRING_WORLDSCORES2));
            form.append(Strings.getString(Strings.STRING_RECORDADDED));
            form.addCommand(submitCommand);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            display.setCurrent(form);
        } else {
            showMessage(Strings.getString(Strings.STRING_WORLDSCORES), Strings.getString(Strings.STRING_WORLDSFAILED), previousScreen);
        }

    } // ... end of method
} // ... end of class
