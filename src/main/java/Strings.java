import java.io.DataInputStream;
import java.io.InputStream;

/**
 * This class is used for storing and retrieving all of
 * the localized text for the application for a given
 * language. It is instantiated as a singleton inside
 * this class when loadStrings() is called.
 */
public class Strings {

    /**
     *  Used so that getString(), etc. can be
     *  called statically
     */
    public static Strings instance = null;
    /**
     * Array of strings associated with the current
     * locale
     */
    public static String[] strings;

    // --- static custom index enum values ---
    /**
     * Used internally when writing for/reading formated strings
     */
    public static final String UPLOADTEXT = "%U";
    public static final int STRING_MAINMENU = 0;
    public static final int STRING_NEWGAME = 1;
    public static final int STRING_DIFFICULTY = 2;
    public static final int STRING_HIGHSCORES = 3;
    public static final int STRING_WORLDSCORES = 4;
    public static final int STRING_OPTIONS = 5;
    public static final int STRING_HELPTITLE = 6;
    public static final int STRING_ABOUT = 7;
    public static final int STRING_EXIT = 8;
    public static final int STRING_WORLDSSEARCH2 = 9;
    public static final int STRING_LOCALSCORES = 10;
    public static final int STRING_SAVE = 11;
    public static final int STRING_BACK = 12;
    public static final int STRING_OK = 13;
    public static final int STRING_NEXTLEVEL = 14;
    public static final int STRING_HELPTEXT = 15;
    public static final int STRING_ABOUTTEXT = 16;
    public static final int STRING_EASY = 17;
    public static final int STRING_NORMAL = 18;
    public static final int STRING_HARD = 19;
    public static final int STRING_LOOPMUSIC = 20;
    public static final int STRING_MUSIC = 21;
    public static final int STRING_VIBRATE = 22;
    public static final int STRING_DEFAULTNAME = 23;
    public static final int STRING_BOMBS_CONGRAT = 24;
    public static final int STRING_BOMBS_CONGRAT2 = 25;
    public static final int STRING_WORLDSCORES2 = 26;
    public static final int STRING_UPLOADMESSAGE = 27;
    public static final int STRING_RECORDADDED = 28;
    public static final int STRING_PLEASEWAIT = 29;
    public static final int STRING_WORLDSFETCHING = 30;
    public static final int STRING_WORLDSFAILED = 31;
    public static final int STRING_CONTINFO = 32;
    public static final int STRING_CONTINFOMESSAGE = 33;
    public static final int STRING_HELP = 34;
    public static final int STRING_HELPB1 = 35;
    public static final int STRING_HELPB2 = 36;
    public static final int STRING_HELPB3 = 37;
    public static final int STRING_HELPB4 = 38;
    public static final int STRING_LOADING = 39;
    public static final int STRING_TIMERCAP2 = 40;
    /**
     * This shares the value 42 with STRING_DELETE, so both resolve to the same text.
     */
    public static final int STRING_SONGSETTINGS = 42;
    public static final int STRING_DELETE = 42;
    public static final int STRING_WORLDSUNAVAILABLE = 43;

    public Strings() {
        instance = this;
    } // ... end of method

    /**
     * Loads language strings, returns an integer describing
     * how many were loaded.
     */
    static public int loadStrings(String stringsName) throws Exception {
        DataInputStream stream = null;
        InputStream inStream = null;
        // The constructor sets the static instance, which is only used here to reach
        // getResourceAsStream.
        new Strings(); // instantiate this as a singleton
        Strings.strings = null;

        inStream = instance.getClass().getResourceAsStream(stringsName);
        stream = new DataInputStream(inStream);
        // The file is a count followed by that many UTF strings; the indices below are positions
        // in that list.
        Strings.strings = new String[stream.readInt()];

        for (int i = 0; i < Strings.strings.length; i++) {
            Strings.strings[i] = stream.readUTF();
        }

        stream.close();

        return Strings.strings.length;
    } // ... end of method

    /**
     * Gets a localized string by it's unique ID.
     */
    static public String getString(int value) {
        // Indices beyond the loaded list return a placeholder instead of throwing; loadStrings
        // must have run first.
        if (value < strings.length) {
            return strings[value];
        } else {
            return "No text: " + value;
        }
    } // ... end of method

    /**
     * Gets a formatted string by it's unique ID. Each "%U" in the
     * string is replaced in turn by the next element of the
     * formatters array. This is basically a crude single-use of
     * C-type formatting.
     */
    static public String formatString(int id, String[] formatters) {
        // Each formatter replaces the next remaining "%U" in order; extra formatters beyond the
        // placeholders have no effect.
        String format = getString(id);

        if (formatters.length == 1) {
            format = replaceFirst(format, UPLOADTEXT, formatters[0]);
        } else {
            for (int i = 0; i < formatters.length; i++) {
                format = replaceFirst(format, UPLOADTEXT, formatters[i]);
            }
        }

        return format;
    } // ... end of method

    /**
     * Replaces only the first occurrence of string to be replaced with
     * the string to substitute within source. Used as a helper for the
     * formatString method. Effectively, this method implements
     * string.replaceFirst(stringToBeReplaced, stringToSubstitute)
     */
    static public String replaceFirst(String source, String stringToBeReplaced,
            String stringToSubstitute) {
        String dest = "";
        // Only the first match is replaced; when there is no match the source is returned as is.
        int pos = source.indexOf(stringToBeReplaced);

        if (pos >= 0) {
            dest = source.substring(0, pos) + stringToSubstitute 
                    + source.substring(pos + stringToBeReplaced.length());
        } else {
            dest = source;
        }

        return dest;
    } // ... end of method
} // ... end of class
