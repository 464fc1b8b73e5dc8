import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game screen
 * @see GameCanvas
 */
public class MinesweeperCanvas extends GameCanvas implements CommandListener {
	public static boolean paused = false;
	/** the highest elapsed time in milliseconds that is counted */
    public static int maxScore = 999000;
    /** number of difficulties */
    public static byte difficultyCount = 3;
    /** number of mines per difficulty */
    public static byte[] mineCounts = { 10, 30, 50 };
    /** board width per difficulty */
    public static byte[] boardWidths = { 9, 14, 18 };
    /** board height per difficulty */
    public static byte[] boardHeights = { 9, 14, 18 };
    /** the number of mines in this game */
    public int mineCount;
    /** the number of columns in this game */
    public int cols;
    /** the number of rows in this game */
    public int rows;
    /**
     * the cell state of each cell on the board
     * (14 covered, 11 flagged, 10 revealed mine, 12 exploded mine, 13 wrongly flagged, 0-8 revealed count)
     */
    public byte[][] cellState;
    /** the cell value of each cell on the board (10 is a mine, else the number of neighbouring mines) */
    public byte[][] cellValue;
    /** if vibration is enabled */
    public static boolean vibrateEnabled=true;
    /** if music is enabled */
    public static boolean musicEnabled=true;
    /** if ingame music loop is enabled */
    public static boolean loopMusicEnabled=true;
    /** the current difficulty */
    public static int difficulty=0;
	/** Digits in a number */
	private SpriteFrame[] digitSprites;	
	/** x dimension of the screen */
	public short screenWidth;
	/** y dimension of the screen */
	public short screenHeight;
	/** the screen x coordinate of the visible board area */
	private int boardLeft;
	/** the screen y coordinate of the visible board area */
	private int boardTop;
	/** the visible dimensions of the board */
	private int viewWidth, viewHeight;
	/** the x coordinate of the visible center of the board */
	private int centerX;
	/** the y coordinate of the visible center of the board */
	private int centerY;
	/** the absolute dimensions of the board */
	private int boardPixelWidth, boardPixelHeight;
	/** the current amount that the board is scrolled */
	private int scrollX, scrollY;
	/** the right and bottom edges of the scrolled board */
	private int viewRight, viewBottom;
	/** the size of the background area below the top panel */
	private int topPanelWidth, gameAreaHeight;
	/** the position of the background area below the top panel */
	private int panelX, topPanelHeight;
	/** the offset of the cursor from the current grid square */
	private short cursorOffsetX, cursorOffsetY;
	/** used to create random values */
	public Random random = new Random();
	/** the default font style */
	private Font font;
	//graphic images
	public Sprite arrowHorizontal;
	public Sprite arrowVertical;
	public Sprite cursorSprite;
	public Sprite sparkSprite;
	public Sprite explosionSprite;
	public Sprite smokeSprite;
	public Sprite debrisSprite;
	public Sprite bigBombSprite;
	private SpriteFrame[] coverSprites;
	private SpriteFrame[] tileSprites;
	private Image topPanelImage;
	private Image gameOverImage;
	private Image clearedImage;
	private Image leftPanelImage;
	private Image[] difficultyImages;
	//command displayed when the game is paused
    private Command resumeCommand = new Command(Strings.getString(Strings.STRING_OK), Command.BACK, 1);
    private GameMidlet midlet;
    private byte[] saveBuffer = new byte[2];
	/** the current game mode (0 running, 1 exploding, 2 game over, 3 cleared) */
	public byte gameState;
	/** the number of mines remaining in the current game */
	private int minesRemaining;
	/** the elapsed time since the game started */
	public int elapsedTime;
	/** the time when the cursor animation was last reset or advanced */
	public long cursorMoveTime = 0;
	 /** the last time millis */
	public long lastTickTime = 0;
	/** if the board has been changed and needs to be redrawn */
	public boolean panelDirty;
	/** current input command */
	public int pendingAction = -1;
	/** game time in milliseconds, advanced every update */
	public long frameTime = 0;
	/** time of the last spark frame */
	public long lastSparkTime = 0;
	/** x grid coordinate of the cursor */
	public short cursorCol;
	/** y grid coordinate of the cursor */
	public short cursorRow;
	/** the number of the last New Game difficulty */
	public int lastDifficulty = 0;
	/** used to hold bomb particles during the exploding bomb sequence */
	public Vector particles = new Vector();
	/** used to hold extra graphics during the game */
	public Vector flyingSprites = new Vector();
	/** if the timer is counting up */
	public boolean timerRunning = false;
	/** if the result of the game is shown */
    public boolean resultShown = false;
	/** the main display */
	public Display display;
	/** the time when the game was cleared or exploded */
    public long gameEndTime;
	/** if the main menu is being used */
	public boolean showingMenu = true;
	/** current held key */
	private int heldKey=-1;	
	// which sound files exist in the resources
	public static boolean[] musicAvailable=new boolean[4];
	public static Player player;																
	public static int loopCount=-1;
	public static int currentTrack=-1;
	public static int savedTrack=-1;

	
	public MinesweeperCanvas(GameMidlet midlet) throws Exception {
		super(false);
		System.gc();
		setFullScreenMode(true);		
		this.midlet = midlet;
		// give the sprite classes a reference to this canvas
        RepeatingSprite.game=this;
        Bomb.game=this;
        // screen size must be set according to the phone resolution
		screenWidth = (short)getWidth();
		screenHeight = (short)getHeight();
		display = Display.getDisplay(midlet);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		GameScreen.difficultyForm.setCommandListener(this);
		GameScreen.optionsForm.setCommandListener(this);
		GameScreen.helpForm.setCommandListener(this);
		GameScreen.mainMenu.setCommandListener(this);
		// start in the running state
		gameState = 0;		
		int firstDigitSlot = 3;
		
        //split the digit sheet into single digit sprites
        SpriteFrame sheet = new SpriteFrame("/resources/numbers.png");
        digitSprites = new SpriteFrame[13];
        //initialize digit sprites
        for (int a = 0; a < 10; ++a) {
            // Digits 0-9 go into slots 3-12 so that drawDigits can index them as character minus
            // 45; the 11th cell of the sheet goes into slot 0, the slot used for '-'.
            digitSprites[a + firstDigitSlot] = new SpriteFrame(sheet, a, 0, 10, 16);            
        }
       	digitSprites[0] = new SpriteFrame(sheet, 10, 0, 10, 16);
        sheet = new SpriteFrame("/resources/covertiles.png");
        coverSprites = new SpriteFrame[3];
        for (int a = 0; a < coverSprites.length; ++a) {
            coverSprites[a] = new SpriteFrame(sheet, a, 0,16,16);
        }
        tileSprites=new SpriteFrame[14];
        for (int a = 0; a < tileSprites.length; ++a) {
        	tileSprites[a] = new SpriteFrame("/resources/tile"+a+".png");
        }
        // create the sprites
        
        	arrowHorizontal=new Sprite("arrowh");
	        arrowVertical=new Sprite("arrowv");
	        debrisSprite=new Sprite("debris");		
	        explosionSprite=new Sprite("explosion");	        
	        cursorSprite=new Sprite("cursor");
		    smokeSprite=new Sprite("smoke");
			sparkSprite=new Sprite("spark");
			bigBombSprite=new Sprite("bigbomb");		        
        leftPanelImage=Image.createImage("/resources/left.png");
        topPanelImage=Image.createImage("/resources/toppanel.png");
        gameOverImage=Image.createImage("/resources/gameover.png");
        clearedImage=Image.createImage("/resources/cleared.png");
        difficultyImages=new Image[difficultyCount];
        for (int a=0; a<difficultyCount;++a) {
        	difficultyImages[a]=Image.createImage("/resources/difficulty"+a+".png");
        }        
        panelX=0;
        topPanelHeight=topPanelImage.getHeight();
        topPanelWidth=screenWidth;
        gameAreaHeight=screenHeight-topPanelImage.getHeight();
        // set up the minesweeper board
        cursorOffsetX = 8;
        cursorOffsetY= 8;        
		startNewGame();		
	}
	
	/**
	 * When the screen is switched away it pauses the music
	 */
	public void hideNotify() {		
	    	pauseMusic();
	    	// heldKey is set to a value that no key release can match, so keys are ignored until
	    	// showNotify sets it back to -1.
	    	heldKey=-1000;	
	}
	
	/**
	 * When the screen is restored it resumes the music
	 */
	public void showNotify() {
    	// Returning from a menu screen while in play sends the user to the main menu. Otherwise
    	// the game resumes along with its background music.
    	if (!showingMenu) {
            showingMenu = true;
    		display.setCurrent(GameScreen.mainMenu);
    	} else {
            showingMenu = false;
            resumeMusic();
        }       
    	panelDirty = true;
    	lastTickTime=System.currentTimeMillis();
    	heldKey=-1;
	}
	
	/**
	 * Utility to draw an array of digit sprites
	 * @param g graphics object to draw to
	 * @param text string of characters to draw
	 * @param x x coordinate they are drawn from
	 * @param y y coordinate they are drawn from
	 */		
	public void drawDigits(Graphics g,String text,int x,int y) {
		int l=text.length();
		for (int a=0,b=0;a<l;++a) {
			// Maps a character to a slot by subtracting 45: '-' lands in slot 0 and '0'-'9' in
			// slots 3-12, matching how the constructor fills digitSprites. Slots 1 and 2 stay null
			// and are skipped, and any character outside '-' to '9' indexes out of range.
			if (digitSprites[text.charAt(b)-45]!=null) {
				digitSprites[text.charAt(b)-45].draw(g,x,y);
			}
			x+=10;
			++b;
		}
	}
    
	/**
	 * Handles the commands from the forms and switches to the correct screen
	 */
    public void commandAction(Command c, Displayable d) {
        if (c == resumeCommand) {
            if (gameState == 4) {
                gameState = 0;
            }
            display.setCurrent(this);
        } else if (c==GameScreen.backCommand) {
            display.setCurrent(GameScreen.mainMenu);
        } else if (c==GameScreen.saveCommand) {
        	if (GameScreen.difficultyChoice.getSelectedIndex()!=difficulty) {
				difficulty=GameScreen.difficultyChoice.getSelectedIndex();				
				RecordStore r=null;
				try {					
					r=RecordStore.openRecordStore("settings",true);
					// Record 2 of the "settings" store holds the difficulty byte. setRecord fails
					// if that record does not exist yet; the error is ignored and the store closed.
					r.setRecord(2,new byte[] { (byte) difficulty },0,1);
					r.closeRecordStore();
				} catch (Exception e) {
					if (r!=null) {
						try {
							r.closeRecordStore();
						} catch (Exception e2) {
						}
					}
				}
			}
            display.setCurrent(GameScreen.mainMenu);
        } else if (c==GameScreen.optionsBackCommand) {
            GameScreen.saveOptions();
            display.setCurrent(GameScreen.mainMenu);
        } else if (c == List.SELECT_COMMAND) {
            // first check what has been selected
            String selection = GameScreen.mainMenu.getString(GameScreen.mainMenu.getSelectedIndex());
            if (selection.equals(Strings.getString(Strings.STRING_NEWGAME))) {
				gameState = 0;
				pendingAction = -1;
				minesRemaining = mineCount;
				elapsedTime = 0;
				startNewGame();
				display.setCurrent(this);
            } else if (selection.equals(Strings.getString(Strings.STRING_DIFFICULTY))) {				
				display.setCurrent(GameScreen.difficultyForm);
            } else if (selection.equals(Strings.getString(Strings.STRING_HIGHSCORES))) {
				midlet.highScores.openBoard(HighScoreScreen.BOARDTYPE_LOCAL, GameScreen.mainMenu);            
            } else if (selection.equals(Strings.getString(Strings.STRING_WORLDSCORES))) {
				midlet.highScores.openBoard(HighScoreScreen.BOARDTYPE_SERVER, GameScreen.mainMenu);			
			} else if (selection.equals(Strings.getString(Strings.STRING_OPTIONS))) {
				display.setCurrent(GameScreen.optionsForm);			
			} else if (selection.equals(Strings.getString(Strings.STRING_HELPTITLE))) {
				display.setCurrent(GameScreen.helpForm);								
			} else if (selection.equals(Strings.getString(Strings.STRING_ABOUT))) {
				display.setCurrent(GameScreen.aboutForm);	
			} else if (selection.equals(Strings.getString(Strings.STRING_EXIT))) {
				GameMidlet.exitApp();
			}				
        }
    }
	
    /**
     * Called every cycle to animate the sprites and handle the game states
     * It also handles the pending user input if a message form was not displayed
     */	
    public void update() {
        if (!isShown()) {
            return;
        }
        // frameTime is a fixed 50 ms per update, not wall-clock time, so the animation and
        // end-screen delays are measured in updates.
        frameTime += 50;
        // handle any command from the menu
        if (handleKey(pendingAction)) {
            pendingAction = -1;
            cursorSprite.setFrame(0);
            cursorMoveTime = frameTime;
        } else if (frameTime - cursorMoveTime >= 300) {
            cursorSprite.nextFrame();
            cursorMoveTime = frameTime;
        }        
        // animate the spark
        if (frameTime - lastSparkTime >= 150) {
        	sparkSprite.nextFrame();
        	lastSparkTime = frameTime;
        }
        // animate the cursor sprite 
        int cx = cursorCol * 16;
        int cy = cursorRow * 16;
        int ncx = cursorSprite.posX;
        int ncy = cursorSprite.posY;
        // The cursor sprite moves 8 px per update toward its target cell. Since cells are 16 px
        // and every position is a multiple of 8, it always lands exactly on the cell.
        if (cx > ncx) {
            ncx += 8;
        } else if (cx < ncx) {
            ncx -= 8;
        }
        if (cy > ncy) {
            ncy += 8;
        } else if (cy < ncy) {
            ncy -= 8;
        }
        cursorSprite.setPosition(ncx, ncy);
        
        // scroll the screen if the cursor moves off the edge
        // (only if the whole board does not fit on the screen)
        cx = cursorCol * 16 + cursorOffsetX;
        cy = cursorRow * 16 + cursorOffsetY;
        // The view scrolls down only while the board still extends below the visible area and the
        // cursor is below the centre. It moves 4 px per update, clamped so the bottom edge of the
        // board is never pulled above the view and the scroll never passes the cursor's centred
        // position.
        if (viewBottom > viewHeight && cy + scrollY > centerY) {
            scrollY -= 4;
            if (scrollY <= viewHeight - boardPixelHeight) {
                scrollY = viewHeight - boardPixelHeight;
            }
            if (cy + scrollY < centerY) {
                scrollY = centerY - cy;
            }
            viewBottom = scrollY + boardPixelHeight;
        } else if (scrollY < 0 && cy + scrollY < centerY) {
            scrollY += 4;
            if (scrollY > 0) {
                scrollY = 0;
            }
            if (cy + scrollY > centerY) {
                scrollY = centerY - cy;
            }
            viewBottom = scrollY + boardPixelHeight;
        }
        // The horizontal scroll follows the same rules as the vertical scroll, using scrollX,
        // viewRight and centerX.
        if (viewRight > viewWidth && cx + scrollX > centerX) {
            scrollX -= 4;
            if (scrollX <= viewWidth - boardPixelWidth) {
                scrollX = viewWidth - boardPixelWidth;
            }
            if (cx + scrollX < centerX) {
                scrollX = centerX - cx;
            }
            viewRight = scrollX + boardPixelWidth;
        } else if (scrollX < 0 && cx + scrollX < centerX) {
            scrollX += 4;
            if (scrollX > 0) {
                scrollX = 0;
            }
            if (cx + scrollX > centerX) {
                scrollX = centerX - cx;
            }
            viewRight = scrollX + boardPixelWidth;
        }
        
        // raise the timer
        if (timerRunning && gameState == 0) {
			long t=System.currentTimeMillis();
			// Time is added in whole steps of at least one second, and the leftover below 1000 ms
			// is carried over by moving lastTickTime back. For example, et = 2350 adds 2000 to
			// elapsedTime and sets lastTickTime to t - 350.
			int et=(int) (t-lastTickTime);
			if (et/1000>=1) {				
				elapsedTime+=et-et%1000;
				lastTickTime=t-et%1000;
                panelDirty = true;
                // elapsedTime is capped at maxScore so the shown seconds never go past 999.
                if (elapsedTime > maxScore) {
                    elapsedTime = maxScore;
                }
			}
        }
		// kill all the finished explosion sprites
		for (int a = 0, l = flyingSprites.size(); a < l; ++a) {
			RepeatingSprite sprite = (RepeatingSprite) flyingSprites.elementAt(a);
			sprite.update();
			if (sprite.alive == false) {
				flyingSprites.removeElementAt(a);
				--a;
				--l;
			}
		}
		// kill all the finished bomb particles
		for (int a = 0, l = particles.size(); a < l; ++a) {
			Bomb bomb = (Bomb) particles.elementAt(a);
			bomb.update();
			if (bomb.alive == false) {
				particles.removeElementAt(a);
				--a;
				--l;
			}
		}
		// once the explosion has finished the game is over
		if (gameState == 1 &&
				particles.size() == 0 && flyingSprites.size() == 0) {
			gameEndTime = frameTime;
			gameState = 2;
			playMusic(0,1);
		}          
        repaint();
        serviceRepaints();
    }
    
	/**
	 * This method does not just start a game it also resets the board size
     * to reflect the current difficulty setting
	 */    
	public void startNewGame() {
		GameScreen.mainMenu.addCommand(resumeCommand);
		mineCount = mineCounts[difficulty];
		cols = boardWidths[difficulty];
		rows = boardHeights[difficulty];
		cursorCol = 0;
		cursorRow = 0;
		cursorSprite.setPosition(0, 0);
		minesRemaining = mineCount;
		lastDifficulty = difficulty;
		// setup 2D arrays for mines and cell state
		cellState = new byte[cols][rows];
		cellValue = new byte[cols][rows];

		// The visible area is at most 128x160 px. A smaller board is centred inside it, offset
		// from 8,34; for example, a 9-column board is 144 px wide and fills the full 128 px.
		boardPixelWidth=16*cols;
		boardPixelHeight=16*rows;
		if (boardPixelWidth>=128) {
			viewWidth=128;
			boardLeft=8;
		} else {
			viewWidth=boardPixelWidth;
			boardLeft=8+(128-viewWidth)/2;
		}
		if (boardPixelHeight>=160) {
			viewHeight=160;
			boardTop=34;
		} else {
			viewHeight=boardPixelHeight;
			boardTop=34+(160-viewHeight)/2;
		}
		centerX=viewWidth/2;
		centerY=viewHeight/2;
		// The initial scroll centres the cursor, then is clamped between 0 and view minus board
		// size, so no space appears past the board's edges.
		scrollX=centerX-cursorSprite.posX-cursorOffsetX;
		if (scrollX>0) {
			scrollX=0;
		} else if (scrollX<viewWidth-boardPixelWidth) {
			scrollX=viewWidth-boardPixelWidth;
		}
		scrollY=centerY-cursorSprite.posY-cursorOffsetY;
		if (scrollY>0) {
			scrollY=0;
		} else if (scrollY<viewHeight-boardPixelHeight) {
			scrollY=viewHeight-boardPixelHeight;
		}
		viewRight=scrollX+boardPixelWidth;
		viewBottom=scrollY+boardPixelHeight;
		placeMines();		
	}
	
	/**
	 * This method fills the board with mines
	 */
	public void placeMines() {
		particles.removeAllElements();
		flyingSprites.removeAllElements();
		bigBombSprite.setFrame(0);
		timerRunning=false;
		// Reset All Cells
		for (int col = 0; col < cols; col++) {
			for (int row = 0; row < rows; row++) {	
				cellState[col][row] = 14;
				cellValue[col][row] = -1;
			}
		}
		//place mines in the 2D board
		int x;
		// The counter only drops when a new mine is placed, so repeats are redrawn and exactly
		// mineCount distinct cells become mines. This ends only while mineCount is below
		// cols*rows.
		for (int a = mineCount; a > 0; ) {
			// Math.abs(Integer.MIN_VALUE) is still negative, so a negative remainder is possible
			// on that one value. On the easy board x falls in 0..80, giving col = x % 9 and row =
			// x / 9.
			x = Math.abs(random.nextInt()) % (cols * rows);
			int col = x % cols;
            int row = x / cols;
			// A cell already holding a mine is skipped without counting it, so no two mines share
			// one cell.
			if (cellValue[col][row]== 10) {
				continue;
            }
            // Toggle Mine 
            cellValue[col][row] = 10;
            --a;
        }
        // calculate how many mines surround each square 
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {	
				if (cellValue[col][row] == 10) {
                    continue;
                }
                int count = 0;
                for (int c = col - 1; c <= col + 1; c++) {
                    for (int r = row - 1; r <= row + 1; r++) {
                        if (c < 0 || r < 0 || c >= cols || r >= rows) {
                            continue;
                        }
                        if (cellValue[c][r] == 10) {
                            ++count;
                        }
                    }
				}
				cellValue[col][row] = (byte) count;
            }				
		}
		lastTickTime=System.currentTimeMillis();
	}			
    
    /**
     * draw the main board
     * @param g 
     */
    public void drawBoard(Graphics g) {
        // Draw ALL any Minesweeper squares that are visible     
        short curCol = (short) (-scrollX / 16);
        short curRow = (short) (-scrollY / 16);
        if (curCol < 0) {
            curCol = 0;
        }
        if (curRow < 0) {
            curRow = 0;
        }
        // One extra column and row are included to cover partly visible cells; they are clamped to
        // the board's last index.
        short endCol = (short) (curCol + viewWidth / 16);
        short endRow = (short) (curRow + viewHeight / 16);
        if (endCol >= cols) {
            endCol = (short) (cols - 1);
        }
        if (endRow >= rows) {
            endRow = (short) (rows - 1);
        }        
        int startX;
        if (scrollX < 0) {
        	startX = (scrollX % 16) + boardLeft;
        } else {
        	startX = scrollX + boardLeft;
        }
        int startY;
        if (scrollY < 0) {
        	startY = (scrollY % 16) + boardTop;
        } else {
        	startY = scrollY + boardTop;
        }
        for (short row = curRow; row <= endRow; ++row) {      
        	int viewLeft = startX;
            for (short col = curCol; col <= endCol; ++col) {
            	if (cellState[col][row]== 14) {
                    // The cover tile is chosen by lastDifficulty, which has three entries matching
                    // coverSprites.
                    coverSprites[lastDifficulty].draw(g,viewLeft, startY);
                } else if (cellState[col][row]== 11) {
                    // a flag is drawn on top of the cover tile
                    coverSprites[lastDifficulty].draw(g,viewLeft, startY);
                    tileSprites[11].draw(g,viewLeft, startY);
                } else {
                    tileSprites[cellState[col][row]].draw(g,viewLeft, startY);
                }
                viewLeft += 16;
            }
            startY += 16;
        }        
    }
    
    /**
     * Renders the current game state and all of the sprites
     * and then draws the whole screen
     * @param g graphics object to paint to
     */
    public void paint(Graphics g) {                 
        // clear the scene
      	g.setColor(167, 167, 167);
        g.fillRect(panelX, topPanelHeight,topPanelWidth,gameAreaHeight);        
        g.setClip(boardLeft-2, boardTop-2,viewWidth+4,viewHeight+4);
	    // draw board sprites
		drawBoard(g);
		g.setColor(0xFF000000);
		g.drawRect(boardLeft-1,boardTop-1,viewWidth+1,viewHeight+1);
		g.drawRect(boardLeft-2,boardTop-2,viewWidth+3,viewHeight+3);
		g.setClip(0,0,screenWidth,screenHeight);
		// The top panel is redrawn only when it is marked dirty or while the bomb is exploding.
		if (gameState == 1 || panelDirty) {
            g.drawImage(topPanelImage,0,0,Graphics.TOP|Graphics.LEFT);
            g.drawImage(difficultyImages[lastDifficulty],3,4,Graphics.TOP|Graphics.LEFT);
            String text = "" + (elapsedTime / 1000);
            drawDigits(g,text,170-10*text.length(),1);
            panelDirty = false;
        } 
        // draw the arrows after the top panel has been changed        
        if (scrollY == 0) {
            arrowHorizontal.setFrame(0);
        } else {
            arrowHorizontal.setFrame(1);
        }
        int cx=boardLeft+(viewWidth-arrowHorizontal.getWidth())/2;
        arrowHorizontal.draw(g, cx, boardTop-arrowHorizontal.getHeight()-2);
        // When viewBottom equals viewHeight, the board has reached its bottom edge; the arrow
        // frame shows this.
        if (viewBottom == viewHeight) {
            arrowHorizontal.setFrame(2);    
        } else {
            arrowHorizontal.setFrame(3);    
        }
        arrowHorizontal.draw(g, cx, boardTop + viewHeight+2);
        if (scrollX == 0) {
            arrowVertical.setFrame(0);    
        } else {
            arrowVertical.setFrame(1);    
        }  
        int cy=boardTop+(viewHeight-arrowVertical.getHeight())/2;      
        arrowVertical.draw(g, boardLeft-arrowVertical.getWidth()-2,cy);
        if (viewRight == viewWidth) {
            arrowVertical.setFrame(2);    
        } else {
            arrowVertical.setFrame(3);    
        }
        arrowVertical.draw(g, boardLeft + viewWidth+2, cy);
        
        // draw the left side panel, and the move panel spark
        bigBombSprite.draw(g, 150, 175);
		// the cursor and the spark are only drawn during running mode
		if (gameState == 0) {
            cursorSprite.draw(g, scrollX + boardLeft - 2,scrollY + boardTop - 2);
			sparkSprite.draw(g, 165, 174);
		}
        g.drawImage(leftPanelImage,150,160,Graphics.TOP|Graphics.LEFT);
        cx=150+(leftPanelImage.getWidth()-10*(""+minesRemaining).length())/2;
        drawDigits(g,""+minesRemaining,cx,143);
		//draw any extra stuff like bomb fragments\explosion images        
		for (int a = 0, l = flyingSprites.size(); a < l; ++a) {
			RepeatingSprite sprite = (RepeatingSprite) flyingSprites.elementAt(a);
			sprite.draw(g, 0, 0);
		}
		// draw the exploding bomb particles
		for (int a = 0, l = particles.size(); a < l; ++a) {
			Bomb bomb = (Bomb) particles.elementAt(a);
			bomb.draw(g, 0, 0);
		}
		if (gameState == 2) {
            g.drawImage(gameOverImage,boardLeft+viewWidth/2,boardTop+viewHeight/2,Graphics.HCENTER|Graphics.VCENTER);
		} else if (gameState == 3) {
			g.drawImage(clearedImage,boardLeft+viewWidth/2,boardTop+viewHeight/2,Graphics.HCENTER|Graphics.VCENTER);
        }
	}
    
    /**
     * Keys 0, 7 and 9 are mapped to GAME_B, which toggles a flag.
     */
    public int getGameAction(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9:
                return Canvas.GAME_B;
        }
        return super.getGameAction(keyCode);
    }
    
    /**
     * Save the key pressed for processing in the next cycle
     * @param keyCode the key pressed
     */
    public void keyPressed(int keyCode) {
    	// A new key is read only after the held key has been released. Soft keys -6/-7 set the
    	// menu action but do not mark a held key.
    	if (heldKey==-1) {
			switch (keyCode) {
				case -6:
				case -7:
					pendingAction=-6;
					break;
				default:
					pendingAction = getGameAction(keyCode);
					heldKey=pendingAction;
			}
        }
    }
    
    public void keyReleased(int keyCode) {    	
    	if (getGameAction(keyCode)==heldKey) {
    		heldKey=-1;
    	}
    }
    
    public void pointerPressed(int x, int y) {
        // Any touch inside the board's visible area on screen reveals the cell at the cursor.
        if (x >= boardLeft && x < boardLeft + viewWidth && y >= boardTop && y < boardTop + viewHeight) {
            pendingAction = Canvas.FIRE;
        }
    }
    
    /**
     * Process any messages or commands sent to the game
     * @param key the command to process in the next cycle (often there is none)
     * @return true if the command has been processed
     */
    public boolean handleKey(int key) {    	
        // Ignore any commands during animation
        if (gameState == 1) {            
			return true;
        }
        // handle the next command after the animation has finished
        if (gameState == 3) {
            // After a win, the player moves on with any key press or after 2500 ms of frame time.
            // The high score check runs only the first time.
            if (pendingAction != -1 || frameTime - gameEndTime >= 2500) {
				if (resultShown) {	
                    showingMenu = true;
					display.setCurrent(GameScreen.mainMenu);
                } else {
                    showingMenu = true;
                    if (!midlet.highScores.checkHighScore(elapsedTime, GameScreen.mainMenu)) {
                        display.setCurrent(GameScreen.mainMenu);
                    }
                    resultShown = true;
                }
				pendingAction = -1;
				return true;
			}
        } else if (gameState == 2) {            
            if (pendingAction != -1 || frameTime - gameEndTime >= 2500) {
                // When the game is over there is nothing to resume, so the resume command is
                // removed from the menu.
                GameScreen.mainMenu.removeCommand(resumeCommand);
                showingMenu = true;
                display.setCurrent(GameScreen.mainMenu);
				pendingAction = -1;
				return true;
			}
		}
        switch (key) {
        case -6:
            showingMenu = true;
            display.setCurrent(GameScreen.mainMenu);
            pendingAction = -1;
            return true;
        case Canvas.UP:            
            if (cursorRow > 0) {
                --cursorRow;
            }
            pendingAction = -1;            
            return true;
        case Canvas.DOWN:
            if (cursorRow < rows - 1) {
                ++cursorRow;
            }
            pendingAction = -1;            
            return true;
        case Canvas.FIRE:        	
        case Canvas.GAME_A:
            if (gameState != 0) {
                return false;
            }
            // The timer starts on the first reveal, not when the board is set up.
            if (!this.timerRunning) {
				timerRunning=true;
				lastTickTime=System.currentTimeMillis();
			}
            if (cellState[cursorCol][cursorRow]== 14) {
                if (cellValue[cursorCol][cursorRow]== 10) {
                    // Reveal all the mines
                    for (int col = 0; col < cols; col++) {
                        for (int row = 0; row < rows; row++) {
                            // Check if user flagged a non-mine square
                            if (cellState[col][row]== 11) {
                                if (cellValue[col][row] != 10) {
                                    cellState[col][row] = 13;
                                }
                            } else {
                                if (cellValue[col][row] == 10) {
                                    cellState[col][row] = 10;
                                }
                            }
                        }
                    }
                    // update the current cell to red before exploding
                    cellState[cursorCol][cursorRow]= 12;
                    bigBombSprite.setFrame(1);
                    int a=cursorCol*16+boardLeft+scrollX;
                    int b=cursorRow*16+boardTop+scrollY;
                    addSprite(explosionSprite,1,250,a+(16-explosionSprite.getWidth())/2, b+(16-explosionSprite.getHeight())/2);
                    int c=150+(bigBombSprite.getWidth()-explosionSprite.getWidth())/2;
                    int d=175+(bigBombSprite.getHeight()-explosionSprite.getHeight())/2;
                    addSprite(explosionSprite,1,250,c, d);                    
                    //add many bomb fragments around the explosion
					for (int a1=0;a1<5;++a1) {
						// direction flags of this fragment
						int k=0;
						// Alternating bits (4 or 8) and (1 or 2) across the five fragments spread
						// them in different directions; the fifth fragment repeats the first
						// fragment's flags.
						if (a1%2==0) {
							k|=4;
						} else {
							k|=8;
						}
						if (a1/2%2==0) {
							k|=1;
						} else {
							k|=2;
						}
						particles.addElement(new Bomb(a,b,k));
					}      
					gameState = 1;
					pendingAction = -1;					
					playMusic(3,1);
					vibrate(300);
                    return true;
                }
                // Reveal this cell 
                revealCell(cursorCol, cursorRow);
                // Check for a cleared game
				for (int col = 0; col < cols; col++) {
					for (int row = 0; row < rows; row++) {
						// A single covered non-mine cell means the game is not yet cleared; the
						// method returns early with the timer still running.
						if (cellValue[col][row]!= 10 && cellState[col][row]== 14) {
							pendingAction = -1;
                            return true;
                        }
                    }
                }
                // flag all the remaining mines
                for (int col = 0; col < cols; col++) {
                    for (int row = 0; row < rows; row++) {
                        if (cellValue[col][row] == 10 && cellState[col][row]== 14) {
                            cellState[col][row] = 11;
                            --minesRemaining;
                        }
                    }
                }                
                gameEndTime = frameTime;                
                gameState = 3;
                resultShown = false;
                playMusic(1,1);
            }
            pendingAction = -1;          
            return true;
        case Canvas.GAME_B:
            if (gameState != 0) {
                return false;
            }           
            // toggle the flag on the current cell
            if (cellState[cursorCol][cursorRow]== 14) {
                cellState[cursorCol][cursorRow]= 11;
                --minesRemaining;
                panelDirty = true;
            } else if (cellState[cursorCol][cursorRow]== 11) {
                cellState[cursorCol][cursorRow]= 14;
                ++minesRemaining;
                panelDirty = true;
            }            
            pendingAction = -1;
            return true;
        case Canvas.LEFT:
            if (cursorCol > 0) {
                --cursorCol;
            }            
            pendingAction = -1;
            return true;
        case Canvas.RIGHT:
            if (cursorCol < cols - 1) {
                ++cursorCol;
            }            
            pendingAction = -1;
            return true;
        default:
            pendingAction = -1;
            return false;
        }
 	}
	
	/**
	 * Reveal any cells around the empty cell recursively
	 * @param col this is the x coordinate of the cell
	 * @param row this is the y coordinate of the cell
	 */
	public void revealCell(int col, int row) {
		// only handle a covered square without a mine
        if (cellState[col][row]== 14 && cellValue[col][row]!= 10) {
			// A revealed cell's state takes its neighbour count (0-8), which is also the index
			// into tileSprites that drawBoard uses.
			cellState[col][row] = cellValue[col][row];
			// Only zero-count cells spread to their neighbours. Cells already revealed fail the
			// state-14 check, which stops the recursion, and flagged cells are never opened.
			if (cellState[col][row]== 0) {
                byte c, r;
                for (byte a = -1; a <= 1; a++) {
                    c = (byte) (a + col);
                    if (c < 0 || c >= cols) {
                        continue;
                    }
                    for (byte b = -1; b <= 1; b++) {
                        if (a == 0 && b == 0) {
                            continue;
                        }
                        r = (byte) (b + row);
                        if (r < 0 || r >= rows) {
                            continue;
                        }
                        revealCell(c, r);
                    }
                }
            }
        }
	}
	
	/**
	 * This method does the best it can to make the phone vibrate
	 * @param duration - how many milliseconds the phone should vibrate
	 */
	public void vibrate(int duration) {
		try {
			if (vibrateEnabled) {
	    		Display.getDisplay(GameMidlet.instance).vibrate(duration);
	    	}
		} catch (Exception e) { }
	}
	
	// the sound files by index
	// 0 game over
	// 1 cleared
	// 2 background music
	// 3 explosion
    
	/**
	 * This methods checks which sound files exist in the resources directory
	 */
	public static void loadMusicAvailability() {
		for (int a=0,l=musicAvailable.length;a<l;++a) {
			try {
				musicAvailable[a]=false;
				InputStream is=GameMidlet.instance.getClass().getResourceAsStream("/resources/"+a+".mid");
				if (is!=null) {
					musicAvailable[a]=true;	
					is.close();
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
     * Starts playing a midi file
     * @param trackIndex the file to play
     * @param loops the loop count, 0 loops forever
     */
    public static void playMusic(int trackIndex, int loops) {
		try {			
			// do not play unavailable music
			if (musicAvailable[trackIndex]==false) {
				return;
			}
			// Any current player is fully released before a new one is made, so only one player
			// exists at a time.
			if (player!=null) {
				player.stop();
				player.deallocate();
				player.close();
				player=null;
			}
			// only play music if it is currently enabled
	    	if ((trackIndex==2&&loopMusicEnabled)||(trackIndex!=2&&musicEnabled)) {				
				 player = Manager.createPlayer(GameMidlet.instance.getClass().getResourceAsStream("/resources/"+trackIndex+".mid"), "audio/midi");				 
				loopCount=loops;
				// A loop count of 0 maps to -1, which tells the Player to loop forever.
				if (loops==0) {
					loopCount=-1;
				}				
				player.setLoopCount(loopCount);
				player.start();				
				// save current track index for sudden pause/resume
				currentTrack=trackIndex;
			} 
		} catch (Exception e) { 
		}
    }
	/**
     * Stops the current player if the given sound file is available
     * @param trackIndex the index of the sound file
     */
    public static void stopMusic(int trackIndex) {
		try {
			// use index to check file
			if (musicAvailable[trackIndex]==false) {
				return;
			}
			// only stop if a player is loaded
			if (player!=null) {				
				player.stop();
				player.deallocate();
				player.close();
				player=null;	
				currentTrack=-1;
			} 
		} catch (Exception e) { }
    }
	
	/**
     * Pause the currently playing sound
     */
    public static void pauseMusic() {
    	if (player!=null&&player.getState()==Player.STARTED) {
			//check if the track was playing background music
    		if (currentTrack==2) {
    			savedTrack=currentTrack;
    		}    		
    		stopPlayer();     		
		}
    }
    
    /**
     * Resume play if the sound has been paused
     */
    public static void resumeMusic() {
		if (savedTrack==-1) {
			return;
		}		
		playMusic(savedTrack,loopCount);
		// savedTrack is cleared only once playback has actually started, so a failed or disabled
		// resume will be tried again on the next resume.
		if (player!=null&&player.getState()==Player.STARTED) {
    		//reset for next time
    		savedTrack=-1;      		             		
    	}
    }
	
	/**
     * Stops the currently playing sound
     */
    public static void stopPlayer() {
    	try {
			if (player!=null) {
				player.stop();
				player.deallocate();
				player.close();
				player=null;
				currentTrack=-1;
			}
		} catch (Exception e) {}
    }
    
    /**
	 * Add a explosion sprite to the active sprite vector
	 */
	public void addSprite(Sprite s,int repeats,int interval,int l,int t) {
			Sprite sprite = new RepeatingSprite(s,repeats,interval);
			sprite.setPosition(l,t);		
			flyingSprites.addElement(sprite);
	}
}
