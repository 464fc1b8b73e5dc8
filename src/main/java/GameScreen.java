/*
 * Runs the start-up sequence and the main menu: an optional brand logo, a second logo, a splash
 * screen with a blinking prompt, and then, on new game, the splash broken into 64 tiles that fly
 * outward before midlet.startGame() is called. A Timer runs updateTask every 50 ms, and
 * advanceAnimation treats each call as one such tick, moving the byte state from 0 to 4 while
 * paint draws whatever state holds. The constructor also loads the "settings" record store into
 * MinesweeperCanvas's static flags. It builds the menu List and the help, about, difficulty and
 * options forms, whose commands come back through commandAction. Those forms and the List are
 * static, so each new GameScreen replaces them.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameScreen extends GameCanvas implements CommandListener {
   /**
    * Screen phase read by paint and advanceAnimation: 0 brand logo, 1 second logo, 2 splash with
    * blinking prompt, 3 flying tiles, 4 loading text just before the game starts.
    */
   public byte state;

   public short screenHeight;
   public short screenWidth;
   public Image brandLogo = null;
   public Image msLogo;
   public Image splashImage;
   public Image anyKeyImage;
   /**
    * The prompt toggle and blinkTime, the elapsedTime of its last change, drive the blink in case
    * 2 of advanceAnimation.
    */
   public boolean anyKeyVisible = true;
   public long blinkTime = 0;

   public Timer timer;
   public GameMidlet midlet;
   public RefreshTask updateTask;

   /**
    * The three commands share label and type, and commandAction tells them apart only by
    * reference, so each form must keep its own command object.
    */
   public static Command backCommand = new Command(Strings.getString(Strings.STRING_OK), Command.BACK, 1);
   public static Command saveCommand = new Command(Strings.getString(Strings.STRING_OK), Command.BACK, 1);
   public static Command optionsBackCommand = new Command(Strings.getString(Strings.STRING_OK), Command.BACK, 1);

   public static String[] difficultyLabels = { Strings.getString(Strings.STRING_EASY), Strings.getString(Strings.STRING_NORMAL), Strings.getString(Strings.STRING_HARD) };

   public static List mainMenu;
   public static String[] menuItems = { Strings.getString(Strings.STRING_NEWGAME), Strings.getString(Strings.STRING_DIFFICULTY), Strings.getString(Strings.STRING_HIGHSCORES), Strings.getString(Strings.STRING_WORLDSCORES), Strings.getString(Strings.STRING_OPTIONS), Strings.getString(Strings.STRING_HELPTITLE), Strings.getString(Strings.STRING_ABOUT), Strings.getString(Strings.STRING_EXIT) };
   /**
    * Set once the splash is up; keyPressed ignores keys until then, and the tile animation clears
    * it again.
    */
   public boolean menuReady = false;

   public static Form optionsForm;
   public static Form helpForm;
   public static Form aboutForm;
   public static Form difficultyForm;
   public static ChoiceGroup optionsChoices;
   public static ChoiceGroup difficultyChoice;

   public short spareShort = 0;
   public short spareShortTwo = 0;
   /**
    * Tile size and screen centre in 10-bit fixed point (pixels shifted left by 10), set by
    * initTiles.
    */
   public int tileWidth;
   public int tileHeight;
   public int centerX;
   public int centerY;
   /**
    * Per-tile current position, start position and per-tick step, indexed column * 8 + row, all in
    * fixed point.
    */
   private int[][] tilePos;
   private int[][] tileOrigin;
   private int[][] tileVelocity;

   /**
    * Milliseconds counted by advanceAnimation; reset when the brand logo ends.
    */
   private int elapsedTime = 0;

   public GameScreen(GameMidlet aMidlet, boolean showLogo) {
      super(false);
      setFullScreenMode(true);
      midlet = aMidlet;
      // The screen size feeds all layout and the tile grid.
      screenHeight = (short) getHeight();
      screenWidth = (short) getWidth();

      try {
         // Optional application property; a missing or non-numeric value keeps HighScoreScreen's
         // existing uploadMode.
         String uploadProp = midlet.getAppProperty("ms-highscoreUpload");
         if (uploadProp != null) {
            HighScoreScreen.uploadMode = Integer.parseInt(uploadProp.trim());
         }
      } catch (Exception e) {
      }

      try {
         splashImage = Image.createImage("/resources/splash.png");
         anyKeyImage = Image.createImage("/resources/anykey.png");

         // Without showLogo both logos are skipped and the splash shows at once; if the brand
         // image fails to load, the sequence starts at the second logo instead.
         if (showLogo) {
            msLogo = Image.createImage("/resources/ms_logo.png");

            try {
               brandLogo = Image.createImage("/resources/brand_logo.png");
            } catch (Exception e) {
            }

            if (brandLogo == null) {
               state = 1;
            } else {
               state = 0;
            }
         } else {
            state = 2;
         }

         try {
            // Record 1 holds the sound bit flags (0x1 loop music, 0x2 music, 0x4 vibrate) and
            // record 2 the difficulty index. On first run 7 turns all three on and difficulty
            // starts at 0. The two addRecord calls on an empty store get ids 1 and 2, which the
            // reads below and saveOptions rely on. Any store error leaves the static flags as they
            // were.
            RecordStore optionsStore = RecordStore.openRecordStore("settings", true);
            if (optionsStore.getNumRecords() == 0) {
               byte[] defaultOptions = new byte[] { 7 };
               optionsStore.addRecord(defaultOptions, 0, 1);
               defaultOptions[0] = 0; // difficulty
               optionsStore.addRecord(defaultOptions, 0, 1);
            } else {
               byte[] optionsData = optionsStore.getRecord(1);
               MinesweeperCanvas.loopMusicEnabled = (optionsData[0] & 0x1) == 1;
               MinesweeperCanvas.musicEnabled = (optionsData[0] & 0x2) == 2;
               MinesweeperCanvas.vibrateEnabled = (optionsData[0] & 0x4) == 4;
               optionsData = optionsStore.getRecord(2);
               MinesweeperCanvas.difficulty = optionsData[0];
            }
            optionsStore.closeRecordStore();
         } catch (Exception e) {
         }

         // icons.png is a strip of 16x16 cells: cells 0 to 7 pair with the eight menuItems, cells
         // 8 to 10 with the three option choices.
         Image menuStrip = Image.createImage("/resources/icons.png");
         Image[] menuIcons = new Image[8];
         for (int ix = 0; ix < menuIcons.length; ix++) {
            menuIcons[ix] = extractTile(menuStrip, ix, 0, 16, 16, 0, 0);
         }

         Image[] choiceIcons = new Image[3];
         choiceIcons[0] = extractTile(menuStrip, 8, 0, 16, 16, 0, 0);
         choiceIcons[1] = extractTile(menuStrip, 9, 0, 16, 16, 0, 0);
         choiceIcons[2] = extractTile(menuStrip, 10, 0, 16, 16, 0, 0);

         helpForm = new Form(Strings.getString(Strings.STRING_HELPTITLE));
         helpForm.append(Strings.getString(Strings.STRING_HELPTEXT));
         helpForm.addCommand(backCommand);
         helpForm.setCommandListener(this);

         aboutForm = new Form(Strings.getString(Strings.STRING_ABOUT));
         aboutForm.append("Bombs\n" + midlet.getAppProperty("MIDlet-Version") + "\n" + Strings.getString(Strings.STRING_ABOUTTEXT));
         aboutForm.addCommand(backCommand);
         aboutForm.setCommandListener(this);

         difficultyForm = new Form(Strings.getString(Strings.STRING_DIFFICULTY));
         // The stored difficulty is this ChoiceGroup's index, in the order easy, normal, hard.
         difficultyChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE, difficultyLabels, null);
         difficultyChoice.setSelectedIndex(MinesweeperCanvas.difficulty, true);
         difficultyForm.append(difficultyChoice);
         difficultyForm.addCommand(saveCommand);
         difficultyForm.setCommandListener(this);

         optionsForm = new Form(Strings.getString(Strings.STRING_OPTIONS));
         String[] optionLabels = { Strings.getString(Strings.STRING_LOOPMUSIC), Strings.getString(Strings.STRING_MUSIC), Strings.getString(Strings.STRING_VIBRATE) };
         optionsChoices = new ChoiceGroup("", ChoiceGroup.MULTIPLE, optionLabels, choiceIcons);
         optionsChoices.setSelectedIndex(0, MinesweeperCanvas.loopMusicEnabled);
         optionsChoices.setSelectedIndex(1, MinesweeperCanvas.musicEnabled);
         optionsChoices.setSelectedIndex(2, MinesweeperCanvas.vibrateEnabled);
         optionsForm.append(optionsChoices);
         optionsForm.addCommand(optionsBackCommand);
         optionsForm.setCommandListener(this);

         mainMenu = new List(Strings.getString(Strings.STRING_MAINMENU), List.IMPLICIT, menuItems, menuIcons);
         mainMenu.setCommandListener(this);

         // The world scores entry sits at index 3 and is removed unless uploadMode is 1, which
         // shifts every later item down; commandAction therefore matches entries by text, not by
         // index.
         if (HighScoreScreen.uploadMode != 1) {
            mainMenu.delete(3);
         }

         // Starts the 50 ms tick. When state is already 2 the menu is reachable at once and music
         // 2 starts here, because advanceAnimation starts it only when leaving state 1.
         timer = new Timer();
         updateTask = new RefreshTask(this);
         timer.schedule(updateTask, 50, 50);

         if (state == 2) {
            menuReady = true;
            MinesweeperCanvas.playMusic(2, 0);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Copies the w x h cell at grid column col, row row of source (after skipping ox, oy pixels)
    * into a new mutable image and returns an immutable copy of it. For col 9 and w 16 the strip is
    * drawn at x -144, so its pixels 144 to 159 fill the tile.
    */
   public Image extractTile(Image source, int col, int row, int w, int h, int ox, int oy) {
      Image tile = Image.createImage(w, h);
      // Shifts the strip so that the chosen cell lands at 0,0 of the new tile image.
      tile.getGraphics().drawImage(source, -ox - col * w, -oy - row * h, Graphics.TOP | Graphics.LEFT);
      return Image.createImage(tile);
   }

   /**
    * Copies the three option checkboxes into MinesweeperCanvas and rewrites record 1 only when at
    * least one differs from the current flags. The byte is rebuilt from zero: music and vibrate on
    * with loop off gives 0x2 | 0x4 = 6.
    */
   public static void saveOptions() {
      if (optionsChoices.isSelected(0) != MinesweeperCanvas.loopMusicEnabled || optionsChoices.isSelected(1) != MinesweeperCanvas.musicEnabled
            || optionsChoices.isSelected(2) != MinesweeperCanvas.vibrateEnabled) {
         MinesweeperCanvas.loopMusicEnabled = optionsChoices.isSelected(0);
         MinesweeperCanvas.musicEnabled = optionsChoices.isSelected(1);
         MinesweeperCanvas.vibrateEnabled = optionsChoices.isSelected(2);
         try {
            RecordStore optionsStore = RecordStore.openRecordStore("settings", true);
            byte[] optionsData = new byte[1];
            optionsData[0] = 0;
            if (MinesweeperCanvas.loopMusicEnabled) {
               optionsData[0] = (byte) (optionsData[0] | 0x1);
            }
            if (MinesweeperCanvas.musicEnabled) {
               optionsData[0] = (byte) (optionsData[0] | 0x2);
            }
            if (MinesweeperCanvas.vibrateEnabled) {
               optionsData[0] = (byte) (optionsData[0] | 0x4);
            }
            optionsStore.setRecord(1, optionsData, 0, 1);
            optionsStore.closeRecordStore();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Every path except new game, the score boards and exit returns to mainMenu.
    */
   public void commandAction(Command cmd, Displayable displayable) {
      if (cmd == backCommand) {
         Display.getDisplay(midlet).setCurrent(mainMenu);
      } else if (cmd == saveCommand) {
         // Writes record 2 only on a change; if the write fails, the new difficulty still holds in
         // memory for this run.
         if (difficultyChoice.getSelectedIndex() != MinesweeperCanvas.difficulty) {
            MinesweeperCanvas.difficulty = difficultyChoice.getSelectedIndex();
            RecordStore settingsStore = null;
            try {
               settingsStore = RecordStore.openRecordStore("settings", true);
               settingsStore.setRecord(2, new byte[] { (byte) MinesweeperCanvas.difficulty }, 0, 1);
               settingsStore.closeRecordStore();
            } catch (Exception e) {
               if (settingsStore != null) {
                  try {
                     settingsStore.closeRecordStore();
                  } catch (Exception e2) {
                  }
               }
            }
         }
         Display.getDisplay(midlet).setCurrent(mainMenu);
      } else if (cmd == optionsBackCommand) {
         // Read before saveOptions overwrites the flag, so music 2 is started only when looping
         // was just switched on and an already playing loop is not restarted.
         boolean wasLooping = MinesweeperCanvas.loopMusicEnabled;
         saveOptions();
         Display.getDisplay(midlet).setCurrent(mainMenu);

         if (!MinesweeperCanvas.loopMusicEnabled) {
            MinesweeperCanvas.stopMusic(2);
         } else if (!wasLooping) {
            MinesweeperCanvas.playMusic(2, 0);
         }
      } else if (cmd == List.SELECT_COMMAND) {
         String selected = mainMenu.getString(mainMenu.getSelectedIndex());
         if (selected.equals(Strings.getString(Strings.STRING_NEWGAME))) {
            // New game builds the tile grid, shows this canvas and enters state 3;
            // advanceAnimation takes it from there.
            MinesweeperCanvas.savedTrack = -1;
            initTiles();
            Display.getDisplay(midlet).setCurrent(this);
            state = 3;
            MinesweeperCanvas.playMusic(3, 1);
         } else if (selected.equals(Strings.getString(Strings.STRING_DIFFICULTY))) {
            Display.getDisplay(midlet).setCurrent(difficultyForm);
         } else if (selected.equals(Strings.getString(Strings.STRING_HIGHSCORES))) {
            midlet.highScores.openBoard(HighScoreScreen.BOARDTYPE_LOCAL, mainMenu);
         } else if (selected.equals(Strings.getString(Strings.STRING_WORLDSCORES))) {
            midlet.highScores.openBoard(HighScoreScreen.BOARDTYPE_SERVER, mainMenu);
         } else if (selected.equals(Strings.getString(Strings.STRING_OPTIONS))) {
            Display.getDisplay(midlet).setCurrent(optionsForm);
         } else if (selected.equals(Strings.getString(Strings.STRING_HELPTITLE))) {
            Display.getDisplay(midlet).setCurrent(helpForm);
         } else if (selected.equals(Strings.getString(Strings.STRING_ABOUT))) {
            Display.getDisplay(midlet).setCurrent(aboutForm);
         } else if (selected.equals(Strings.getString(Strings.STRING_EXIT))) {
            // Cancels the tick timer before leaving so no further updates run.
            timer.cancel();
            GameMidlet.exitApp();
         }
      }
   }

   public void paint(Graphics g) {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      switch (state) {
      case 0:
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.drawImage(brandLogo, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         break;
      case 1:
         g.setFont(font);
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(0, 0, 0);
         g.drawImage(msLogo, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         break;
      case 2:
         g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         if (anyKeyVisible) {
            g.drawImage(anyKeyImage, screenWidth / 2, 160, Graphics.TOP | Graphics.HCENTER);
         }
         break;
      case 3:
         g.setFont(font);
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(0, 0, 0);
         g.drawString(Strings.getString(Strings.STRING_LOADING) + "...", screenWidth / 2, (screenHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);

         // Each tile clips to its own rectangle and draws the whole splash shifted by the tile's
         // offset from its origin, so it shows the part of the splash it started over. The loading
         // text drawn first shows through wherever tiles have left.
         for (int ix = 0; ix < 64; ix++) {
            int px = tilePos[ix][0] >> 10;
            int py = tilePos[ix][1] >> 10;
            int ox = tileOrigin[ix][0] >> 10;
            int oy = tileOrigin[ix][1] >> 10;
            g.setClip(px, py, tileWidth >> 10, tileHeight >> 10);
            g.drawImage(splashImage, px - ox, py - oy, Graphics.TOP | Graphics.LEFT);
         }
         break;
      case 4:
         g.setFont(font);
         // State 3 leaves the clip on the last tile, so it is reset to the full screen before the
         // text is drawn.
         g.setClip(0, 0, screenWidth, screenHeight);
         g.setColor(0, 0, 0);
         g.drawString(Strings.getString(Strings.STRING_LOADING) + "...", screenWidth / 2, (screenHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
         break;
      }
   }

   /**
    * Any key opens the main menu once menuReady is set; during the logos and the tile animation,
    * keys do nothing.
    */
   public void keyPressed(int keyCode) {
      if (menuReady) {
         Display.getDisplay(midlet).setCurrent(mainMenu);
      }
   }

   // Splits the splash image into 8x8 tiles that fly outward from the centre (10-bit fixed point)
   public void initTiles() {
      Random rng = new Random();
      int velocityUnit = 10240;

      // On a 240x320 screen centerX is 120 << 10 = 122880, tileWidth 30 << 10 = 30720 and
      // tileHeight 40 << 10 = 40960. Integer division drops leftover pixels, so on widths not
      // divisible by 8 the grid stops short of the right edge.
      centerX = (screenWidth / 2) << 10;
      centerY = (screenHeight / 2) << 10;
      tileWidth = (screenWidth / 8) << 10;
      tileHeight = (screenHeight / 8) << 10;

      int halfTileW = tileWidth / 2;
      int halfTileH = tileHeight / 2;

      tilePos = new int[64][2];
      tileOrigin = new int[64][2];
      tileVelocity = new int[64][2];

      int tile = 0;
      for (int ix = 0; ix < 8; ix++) {
         for (int j = 0; j < 8; j++) {
            // ix is the column and j the row.
            tile = ix * 8 + j;
            tilePos[tile][0] = tileWidth * ix;
            tilePos[tile][1] = tileHeight * j;
            tileOrigin[tile][0] = tilePos[tile][0];
            tileOrigin[tile][1] = tilePos[tile][1];

            // Offset from screen centre to tile centre; for the top-left tile on 240x320, dx =
            // 15360 - 122880 = -107520.
            int dx = tilePos[tile][0] + halfTileW - centerX;
            int dy = tilePos[tile][1] + halfTileH - centerY;

            // Dividing by the centre coordinates scales each axis to half the screen: 10240 *
            // -107520 / 122880 = -8960, and y gives 10240 * -143360 / 163840 = -8960 as well.
            tileVelocity[tile][0] = (velocityUnit * dx) / centerX;
            tileVelocity[tile][1] = (velocityUnit * dy) / centerY;

            // Each component is then divided by mag, the FixedMath square root of the summed
            // squared components, and multiplied by velocityUnit.
            int mag = (int) FixedMath.sqrtFixed(
                  FixedMath.mulFixed(tileVelocity[tile][0], tileVelocity[tile][0])
                  + FixedMath.mulFixed(tileVelocity[tile][1], tileVelocity[tile][1])
            );

            tileVelocity[tile][0] = (int) FixedMath.mulFixed(velocityUnit, FixedMath.divFixed(tileVelocity[tile][0], mag));
            tileVelocity[tile][1] = (int) FixedMath.mulFixed(velocityUnit, FixedMath.divFixed(tileVelocity[tile][1], mag));

            // One random v is used for both axes, so the direction is kept and only the speed
            // changes, by (v % 6 + 5) / 10, from 5/10 to 10/10; v = 13 gives 6/10.
            int v = Math.abs(rng.nextInt());
            tileVelocity[tile][0] = tileVelocity[tile][0] * ((v % 6) + 5) / 10;
            tileVelocity[tile][1] = tileVelocity[tile][1] * ((v % 6) + 5) / 10;
         }
      }
   }

   /**
    * Music pauses when the canvas is hidden and resumes when it is shown.
    */
   public void hideNotify() {
      MinesweeperCanvas.pauseMusic();
   }

   public void showNotify() {
      MinesweeperCanvas.resumeMusic();
   }

   /**
    * Returns at once while a menu or form is current, so timing and animation stand still until
    * this canvas is shown again.
    */
   public void advanceAnimation() {
      Displayable current = Display.getDisplay(midlet).getCurrent();
      if (current != this) {
         return;
      }

      if (MinesweeperCanvas.loopMusicEnabled && MinesweeperCanvas.player != null
            && MinesweeperCanvas.player.getState() != Player.STARTED) {
         MinesweeperCanvas.resumeMusic();
      }

      // Each call counts as one 50 ms tick, the timer period set in the constructor.
      elapsedTime += 50;
      switch (state) {
      case 0:
         if (elapsedTime >= 1500) {
            // Drops the logo image, since it is no longer drawn.
            brandLogo = null;
            state = 1;
            elapsedTime = 0;
            repaint();
            serviceRepaints();
         }
         break;
      case 1:
         if (elapsedTime >= 1500) {
            msLogo = null;
            state = 2;
            // elapsedTime is not reset here, so the blink is timed as a difference from blinkTime.
            blinkTime = elapsedTime;
            menuReady = true;
            repaint();
            serviceRepaints();
            MinesweeperCanvas.playMusic(2, 0);
         }
         break;
      case 2:
         if (anyKeyVisible) {
            // The prompt stays visible for 800 ms and hidden for 200 ms.
            if (elapsedTime - blinkTime >= 800) {
               anyKeyVisible = false;
               repaint();
               serviceRepaints();
               blinkTime = elapsedTime;
            }
         } else if (elapsedTime - blinkTime >= 200) {
            anyKeyVisible = true;
            repaint();
            serviceRepaints();
            blinkTime = elapsedTime;
         }
         break;
      case 3:
         menuReady = false;
         // the animation ends once no tile is left on screen
         boolean allOffscreen = true;
         // Visibility is tested before each move, so the frame that carries the last tile off
         // screen is still painted and the state changes on the next tick. A tile counts as
         // visible until its rectangle has fully passed an edge.
         for (int ix = 0; ix < 64; ix++) {
            if (allOffscreen && (tilePos[ix][0] + tileWidth >= 0) && tilePos[ix][0] < (screenWidth << 10)
                  && (tilePos[ix][1] + tileHeight >= 0) && tilePos[ix][1] < (screenHeight << 10)) {
               allOffscreen = false;
            }
            tilePos[ix][0] += tileVelocity[ix][0];
            tilePos[ix][1] += tileVelocity[ix][1];
         }
         if (allOffscreen) {
            state = 4;
         }
         repaint();
         serviceRepaints();
         break;
      case 4:
         // Releases the splash images, stops music 2 and cancels the timer, so this state runs
         // only once before the game starts.
         anyKeyImage = null;
         splashImage = null;
         MinesweeperCanvas.stopMusic(2);
         timer.cancel();
         midlet.startGame();
         break;
      }
   }
}
