/*
 * Drives the whole application from one canvas. The constructor starts a thread whose run loop
 * calls updateState and then a blocking paint, and holds each frame to at least 50 ms. Both calls
 * branch on the shared static state number. Key events arrive on the platform thread and are
 * stored as bit masks, which the loop later consumes, so input and logic meet only through those
 * fields. Start-up goes initGame, loadRecord, loadLanguage, loadTexts and startGame, and the logo
 * and title path goes restart, loadBrand, showSplash and handleLoading. Static helpers cover
 * record stores, resource and string-table loading, word wrapping, multi-tap name entry and 8-bit
 * fixed-point math.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Settings, input and loading state live in static fields, so helpers called from any screen can
 * reach them without a canvas reference; current holds the latest instance for repaint calls.
 */
public final class MainCanvas extends BaseCanvas implements Runnable, CommandListener
{
	/**
	 * While set, updateState polls BaseCanvas.queryFlag(2) each frame and clears this flag once
	 * the result is nonzero.
	 */
	private boolean paused;
	/**
	 * Checked at the start of each frame; handleRestart clears it and moves to the pause state.
	 */
	public static boolean restartPending;
	/**
	 * While true, keyPressed and keyReleased drop each event and clear pending input.
	 */
	public static boolean inputBlocked;
	public static boolean running;
    /**
     * While true, the loop skips both update and paint but still sleeps, so the app idles at the
     * 50 ms pace.
     */
    public static boolean suspended;
	
    /**
     * When not -1, leaving the pause screen passes this value to BaseCanvas.setFlag(3, ...).
     */
    public static int resumeState = -1;
	public static boolean enableSound = true;
	public static boolean showHints = true;
	
	public static Display display;
	public static Main midlet;
    public static MainCanvas current;
    public static Random random = new Random ();
	
	public static int frameCount;
	
    private int lastCheckTime;
    public static Sprite[] buttonImages;
    public static Sprite[] bannerImages;
    public static Sprite[] overlayImages;
    
	/**
	 * Read by updateState and paint; -1 until run sets 0. Values used here: 0 start-up, 2 title, 3
	 * loading message, 4 pause, 5 logos, 11 message texts[124], 200 message texts[41], 40 which
	 * moves on to 10, and 100 in-game.
	 */
	public static int state = -1;
	/**
	 * State to return to when the pause screen is dismissed; saved by handleRestart.
	 */
	public static int previousState;
	
	/**
	 * Set before a repaint request and cleared at the end of paint; repaintAndWait spins until it
	 * is false.
	 */
	private static boolean repaintPending;

    public static boolean frenchLocale = false;
    public static String language = null;
    
	/**
	 * When true, paint draws into offscreenImage and copies it to the screen with one drawImage
	 * call.
	 */
	public static boolean offscreen = false;
	public Image offscreenImage = null;
	
    public static Screen currentScreen;
    
    /**
     * While above zero, paint skips all drawing for the frame.
     */
    public static int paintLock = 0;
    
    /**
     * Number of the next brand<N>.png that loadBrand will try; restart sets it back to 0.
     */
    public static int brandIndex;
    
    private static Sprite brandImage;
    private static Sprite tflImage;
    private static Sprite presentsImage;
    
    /**
     * Set to false once a logo has been shown, so drawBrand paints the following logos on black
     * instead of white.
     */
    public boolean brandVisible = true;
    
	public Sprite logoImage;
	public Sprite splashImage;
	
	public Menu titleMenu;
    
	private String[] clientStates;
	
	public static GameScreen game;
	
	public static boolean softKeysSwapped;
	
	/**
	 * Last confirmed name, also kept in and restored from the settings record.
	 */
	private static String playerName = "";
	
	public static boolean optionFlag;
	
	/**
	 * Stored in the settings record; initGame adds one each time it runs.
	 */
	private static int numSaves;
	
	public static String[] texts;
	
	/**
	 * Bit mask of mapped keys currently held: set on press, cleared on release.
	 */
	private static int keyStates;
	/**
	 * Bit mask of mapped keys pressed since the last consume; kept until consumePressed,
	 * consumeAnyPress or clearInput resets it.
	 */
	public static int keysPressed;
	/**
	 * Raw code of the most recent key press, which name entry compares with the number key codes.
	 */
	public static int lastInputKey;
	
	public static boolean busy = false;
	
	public static Vector messageQueue = new Vector ();
	public static Vector savedNames = new Vector ();
	
	public static Dialog infoDialog;
	public static Dialog helpDialog;
	public static Dialog aboutDialog;
	public static Dialog confirmDialog;
	public static Dialog errorDialog;
	public static Dialog exitDialog;
	public static Dialog optionsDialog;
	
	public static String savedText = "";
	public static long lastTimestamp = -1L;
	public static int savedScore = -1;
	public static byte savedLevel = -1;
	
	public static byte[] buffer;
	
	private static DataInputStream dataStream;
	/**
	 * Pack lookup state: packIndex -1 means no pack, and refIds maps a name hash to an entry index
	 * within pack packIndex.
	 */
	private static int[] refIds;
	private static int packIndex = -1;
	
	// Key codes of the number keys 1 to 9
	private static final int[] numKeys = {49, 50, 51, 52, 53, 54, 55, 56, 57};
	
	private static String inputValue;
	/**
	 * Name entry buffer of 9 chars; inputLength counts entered chars, inputCursor is the edit
	 * position capped at 8, and charIndex, lastKey and tapTimer track the multi-tap cycle.
	 */
	private static char[] inputString;
	private static int inputLength;
	private static int inputCursor;
	private static int charIndex;
	private static int tapTimer;
	private static int lastKey;
	
	/**
	 * -1 while name entry is off; otherwise it picks what a confirmed name does, where 0 renames
	 * the current profile slot.
	 */
	public static int inputMode = -1;
	public static boolean inputEmpty = false;
	public static boolean inputChanged = false;
	
	public static final int[][] keyPositions = {{25, 20}, {54, 20}, {85, 20}, {119, 20}, {149, 20}, {7, 32}, {38, 32}, {70, 32}, {102, 32},
	        {135, 32}, {169, 32}, {22, 44}, {55, 44}, {85, 44}, {120, 44}, {156, 44}};
	
	public static Dialog popupDialog;
	public static Menu helpMenu;
	public static int selection;
    
	/**
	 * Makes this canvas current and visible, then starts the loop thread; run sets state 0, so
	 * initialisation happens on that thread rather than here.
	 */
	public MainCanvas (Main app)
	{
		super (app);
		
        midlet = app;
        current = this;
        
        inputBlocked = false;
        
		display = Display.getDisplay (app);
		display.setCurrent (this);
        
		Thread thread = new Thread (this);
		thread.start ();
	}
    
	/**
	 * Each pass handles a pending pause request, runs one update and one blocking paint, then
	 * sleeps out the rest of 50 ms: a 20 ms frame sleeps 30 ms, a 60 ms frame does not sleep.
	 */
	public final void run ()
	{
		running = true;
		
		state = 0;

		while (running)
		{
			long startTime = System.currentTimeMillis ();
			
			// An exception in a frame is swallowed, so one failed frame does not end the loop.
			try
			{
				if (restartPending)
				{
					handleRestart ();
				}
				
                if (!suspended)
                {
                    updateState ();
                    repaintAndWait ();
                }
				
				long duration = System.currentTimeMillis () - startTime;
				
				if (duration < 50)
				{
					Thread.sleep (50 - duration);
				}
			}
			catch (Exception e)
			{
			}
		}
        
		// Reached only after quit clears running; the midlet is then destroyed and the platform
		// told it has ended.
		BaseCanvas.queryFlag (1);
        
		midlet.destroyApp (true);
        
		midlet.notifyDestroyed ();
	}
	
	/**
	 * Advances the state machine by one frame; frameCount is raised at the end so blinking effects
	 * in paint can key off it.
	 */
	private void updateState ()
	{
		try
        {
			if (paused)
			{
				paused = BaseCanvas.queryFlag (2) == 0;
			}
			
			switch (state)
			{
            case 0: // init
                
                initGame ();
                
                break;
              
			case 2: // title screen
                
                handleLoading ();

                break;
				
			case 4: // pause

                // Any key dismisses the pause screen; consumeAnyPress also clears the press so it
                // does not act again in the resumed state.
                if (consumeAnyPress ())
                {
                    state = previousState;
                    
                    if (resumeState != -1)
                    {
                        BaseCanvas.setFlag (3, resumeState);
                    }
                    
                    clearInput ();

                	if (game != null)
                	{
                		game.pause ();

                		game.needsRefresh = true;
                	}
                }
                
				break;
				
			case 5: // brand logos

				// Called every frame in this state; loadBrand itself decides when to move on to
				// the next logo.
				loadBrand (false);

				break;
            	
            case 40:

            	state = 10;
            	
				break;
            	
			case 100: // game
                
                if (currentScreen != null)
                {
                    currentScreen.update ();
                    
                    // During name entry updateInput runs each frame and returns non-null only once
                    // a non-empty name is confirmed.
                    if (inputMode != -1)
                    {
                        playerName = updateInput ();
                        
                        if (playerName != null)
                        {
                        	// A name already in the list ends here through game.showLevel, without
                        	// resetting the entry or raising frameCount for this frame.
                        	if (NameList.containsName (playerName))
                        	{
                        		game.showLevel ();
                        		return;
                        	}

                        	switch (inputMode)
                        	{
                        	// Mode 0 stores the name in the current profile slot, saves the list
                        	// and returns to the main menu; other modes only reset the entry.
                        	case 0:

                        		// Rename the selected entry
                        		NameList.profileNames[NameList.currentSlot] = playerName;

                        		NameList.save ();
                        		
                                setScreen (GameScreen.mainMenu);
                                
                        		break;
                        		
                        	default:
                        		
                        		break;
                        	}
                        	
                            resetInput ();
                        }
                    }
                }
                
                break;
                
			default:
				
				break;
            }
            
			frameCount++;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Paints the current state into the canvas graphics or a lazily created offscreen image, lets
	 * the base class draw on top, then clears repaintPending to release repaintAndWait.
	 */
	public final void paint (Graphics g)
	{  
        Graphics scratch;

		if (offscreen)
		{
			if (offscreenImage == null)
			{
				// Created once at canvas size and reused by later frames.
				offscreenImage = Image.createImage (canvasWidth, canvasHeight);
			}

			scratch = offscreenImage.getGraphics ();
		}
		else
		{
			scratch = g;
		}

		if (paintLock > 0)
		{
			return;
		}

		try
        {
			switch (state)
			{
            case 2: // title screen

                drawMenu (scratch);
                
                break;
				
            case 3:
			case 40:
			case 200:

			    // Centred message with its top at half of canvasHeight minus one line height: with
			    // height 208 and a 16-pixel line, y is 96. texts may still be null at start-up,
			    // which shows dots.
			    fillBackground (scratch, 0);
			    TextRenderer.setFont (4);
			    TextRenderer.drawString (4, scratch, texts == null ? "..." : texts[41], 104, (canvasHeight - TextRenderer.heights[0]) >> 1, Graphics.TOP | Graphics.HCENTER);
			    
				break;
                
			case 4: // pause
                
                fillBackground (scratch, 0);

                // Before BaseCanvas.ready the message is drawn in font 1 after setting white,
                // afterwards in font 4.
                if (!BaseCanvas.ready)
                {
                	scratch.setColor (0xFFFFFF);
                	TextRenderer.drawString (1, scratch, texts[43], 104, (canvasHeight - TextRenderer.heights[0]) >> 1, Graphics.TOP | Graphics.HCENTER);
                	
                	break;
                }
                
                TextRenderer.drawString (4, scratch, texts[43], 104, (canvasHeight - TextRenderer.heights[0]) >> 1, Graphics.TOP | Graphics.HCENTER);
                
                break;
                
            case 5: // brand logos
				
				drawBrand (scratch);
				
				break;
				
            case 11:
            	
            	fillBackground (scratch, 0);
            	TextRenderer.drawString (4, scratch, texts[124], 104, (canvasHeight - TextRenderer.heights[0]) >> 1, Graphics.TOP | Graphics.HCENTER);
            	
            	break;
                
			case 100: // game

                if (currentScreen != null)
                {
                    currentScreen.paint (scratch);
                    
                    // While a name is being entered the HUD is forced visible and the entry line
                    // is drawn at y 113 over the screen.
                    if (inputMode != -1)
                    {
                        game.hud.visible = true;
                        
                        drawInput (scratch, 113);
                    }
                }
                
                break;
                
			default:
				
				break;
            }
		}
		catch (Exception e)
		{
		}
		
		// The base class draws after the state content, so its output lands on top.
		super.paint (scratch);
		
		if (offscreen)
		{
			g.drawImage (offscreenImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
		
		repaintPending = false;
	}

	/**
	 * Runs on the loop thread in state 0. Saved settings are loaded before the game screen is
	 * built, and loadLanguage comes last because it fills texts, rebuilds the menus and calls
	 * startGame.
	 */
	private void initGame ()
	{
		redrawNow ();

		// Resource 75 is cut into 9 button frames read by drawSoftKeys.
		buttonImages = new Sprite (loadResById (75)).split (9);

		for (int i = 0 ; i < 16 ; i++)
		{
			TextRenderer.setFont (i);
		}

		String value;
		
		// When the ms-skPos property is present, its trimmed value "1" swaps the soft key sides.
		if ((value = getAppProperty ("ms-skPos")) != null)
		{
			softKeysSwapped = value.equals ("1");
		}

		loadRecord (0);
		
		numSaves ++;

		try
		{        
			game = new GameScreen (Main.instance.game);
			game.init ();
			game.start ();
			
			// Only reached when GameScreen construction, init and start all succeed.
			state = 100;
		}
		catch (Exception e)
		{
		}
		
		redrawNow ();

		loadLanguage ();
	}
	
	/**
	 * Shows one loading frame, collects garbage and settles in the game state.
	 */
	private static void enterIdle ()
	{
	  	redrawNow ();
		
    	System.gc ();
		
		state = 100;
	}

    /**
     * Starts the logo sequence from the first image; forced loading shows it at once instead of
     * waiting out the 2 s timer.
     */
    public final void restart ()
	{
		brandIndex = 0;
        
		clearInput ();
        
		state = 5;
        
		loadBrand (true);
	}
    
    /**
     * Drops the logo sprites for garbage collection; the two extra French images go only once the
     * sequence is past its first image.
     */
    private static void clearBrand ()
	{
    	brandImage = null;
		
		if (frenchLocale && brandIndex > 0)
		{
			tflImage = null;
			presentsImage = null;
		}
	}
	
    /**
     * A press of key bit 64 skips the rest of the sequence. Otherwise, every 2000 ms or when
     * forced, it loads brand<N>.png and moves N on. The first file that is missing or fails to
     * load ends the sequence, frees the sprites and shows the title splash. With only brand0 and
     * brand1 present, each stays about 2 s, and the missing brand2.png ends it.
     */
    private void loadBrand (boolean forced)
    {
		boolean clearBrand = false;
		
		// consumePressed clears every pending press, not only bit 64.
		if (forced || !consumePressed (64))
		{
			if (((int) System.currentTimeMillis () - lastCheckTime) > 2000 || forced)
			{
				try
                {
					// A logo was already on screen, so from now on logos are drawn on black, see
					// drawBrand.
					if (brandImage != null)
					{
						brandVisible = false;
					}
					
					brandImage = null;
					
					byte[] data = loadFile ("brand" + brandIndex + ".png");
					
					if (data != null)
					{
						brandImage = new Sprite (data);
					}
					
					// In the French locale the first logo comes with two extra images; drawBrand
					// shows them while brandIndex is 1, which is right after this load.
					if (frenchLocale && brandIndex == 0)
					{
						data = loadFile ("tfl.png");
						
						if (data != null)
						{
							tflImage = new Sprite (data);
						}
						
						data = loadFile ("presents.png");
						
						if (data != null)
						{
							presentsImage = new Sprite (data);
						}
					}
					
					if (brandImage == null)
					{
						clearBrand = true;
					}
					
					brandIndex ++;
					
					lastCheckTime = (int) System.currentTimeMillis ();
				}
                catch (Exception e)
				{
					clearBrand = true;
				}
			}
		}
		else
		{
			clearBrand = true;
		}
		
		if (clearBrand)
		{
			clearBrand ();
			
			System.gc ();
			
            showSplash ();
		}
    }
    
	/**
	 * Centres the current logo, or in the French case stacks tfl, logo and presents, then draws
	 * the soft key strip for key bit 8.
	 */
	private void drawBrand (Graphics g)
	{
		if (brandVisible)
		{
			fillBackground (g, 0xFFFFFF);
		}
		else
		{
			fillBackground (g, 0);
		}
		
		if (frenchLocale && brandIndex == 1)
		{
			if (brandImage != null
				&& tflImage != null
				&& presentsImage != null)
			{
				// The stack height is tfl plus logo plus half of presents, centred: with
				// canvasHeight 208, logo 60, tfl 40 and presents 20, y starts at 49, the logo
				// lands at 89 and presents at 159.
				int y = ((canvasHeight - brandImage.height - tflImage.height - (presentsImage.height >> 1)) >> 1);
				
				tflImage.drawAt (g, (canvasWidth - tflImage.width) >> 1, y);
				
				y += tflImage.height;
	
				brandImage.drawAt (g, (canvasWidth - brandImage.width) >> 1, y);
	
				y += brandImage.height + (presentsImage.height >> 1);
				
				presentsImage.drawAt (g, (canvasWidth - presentsImage.width) >> 1, y);
			}
		}
		else if (brandImage != null)
		{
			brandImage.drawAt (g, (canvasWidth - brandImage.width) >> 1, (canvasHeight - brandImage.height) >> 1);
		}

		drawSoftKeys (g, 8);
	}
    
    /**
     * Paints the whole canvas in one colour, the first step of most full-screen states.
     */
    public static void fillBackground (Graphics g, int rgb)
    {
		g.setColor (rgb);
        
        g.fillRect (0, 0, canvasWidth, canvasHeight);
    }    
    
    /**
     * Enters the in-game state and opens the game's menu; game must already exist.
     */
    private static void startGame ()
    {
        state = 100;
        game.enterMenu ();
    }

	/**
	 * Shows a loading frame while the splash strip, localised logo and title menu load, then
	 * switches to title state 2. The logo file is logo_ plus texts[102], with logo.png as fallback
	 * when that file is absent.
	 */
	private void showSplash ()
	{
		state = 3;

		redrawNow ();

		BaseCanvas.setFlag (3, 0);

		clearInput ();
        
		byte[] data;

		if (frenchLocale)
		{
			data = loadFile ("splash_glu_strip_fr.png");
		}
		else
		{
			data = loadFile ("splash_glu_strip.png");
		}

		if (data != null)
		{
			splashImage = new Sprite (data);
		}

		if ((data = loadFile ("logo_" + texts[102] + ".png")) == null)
		{
			data = loadFile ("logo.png");
		}
		
		logoImage = new Sprite (data);
		
		titleMenu = new Menu (null, texts[164], 0, 124, 0, (byte) 0, 0, game);
		// The state is set to 2 and then 1, in that order. drawMenu blinks the prompt only while
		// the state is 1.
		titleMenu.setState ((byte) 2);
		titleMenu.setState ((byte) 1);
		
		state = 2;
		
		clearInput ();
	}

	/**
	 * Waits on the title screen for any key, then frees the splash, loads the banners and game
	 * data, initialises the game if its background is still missing, and opens the profile dialog
	 * over the main menu with the texts[168] message.
	 */
	private void handleLoading ()
	{
		if (consumeAnyPress ())
		{
			unloadSplash ();

			if (game.background == null)
			{
				try
				{
					game.init ();
				}
				catch (Exception e)
				{
				}
			}

			clearInput ();

			showDialog (-1, GameScreen.mainMenu, texts[168]);
			
			state = 100;
			enterIdle ();
		}
	}

	/**
	 * Both branches draw the same splash strip, logo and menu and differ only in background: with
	 * a game background it is drawn, unless titleStyle is 1 or 2 and texts[102] is not "en", which
	 * gets a flat colour.
	 */
	private void drawMenu (Graphics g)
	{
		if (game.background != null)
        {
			if ((GameScreen.titleStyle == 2 || GameScreen.titleStyle == 1)
				&& !texts[102].equals ("en"))
			{
				fillBackground (g, 0x282058);
			}
			else
			{
				game.background.drawAt (g, 0, 0);
			}

			if (splashImage != null)
	        {
				splashImage.drawAt (g, 0, canvasHeight - splashImage.height);	
	        }
			
			logoImage.drawAt (g, (canvasWidth - logoImage.width) >> 1, 2);
		
			titleMenu.paint (g);
        }
		else
        {
			if (GameScreen.titleStyle == 1
				&& !texts[102].equals ("en"))
			{
				fillBackground (g, 0x282058);
			}
			else
			{
				fillBackground (g, 0x42297D);
			}

			if (splashImage != null)
	        {
				splashImage.drawAt (g, 0, canvasHeight - splashImage.height);	
	        }
			
			logoImage.drawAt (g, (canvasWidth - logoImage.width) >> 1, 2);
		
			titleMenu.paint (g);
        }
		
		int fontHeight = TextRenderer.lineHeight (0);
		
        // frameCount & 4 is nonzero for frames 4 to 7 of each 8, so with 50 ms frames the prompt
        // shows for 200 ms and hides for 200 ms, and only while the menu is in state 1.
        if (titleMenu.state == 1 && (frameCount & 4) != 0)
		{
            // Placed two line heights plus 8 pixels above the bottom edge.
            TextRenderer.drawString (g, texts[43], 104, canvasHeight - (fontHeight << 1) - 8, Graphics.TOP | Graphics.HCENTER);
        }
	}
    
    /**
     * Frees the title resources and collects garbage before the game loads, so both sets are not
     * held at once; resource 68 is cut into 2 banner frames.
     */
    private void unloadSplash ()
    {
    	logoImage = null;
    	titleMenu = null;
    	splashImage = null;
    	
    	System.gc ();
    	
    	state = 3;
    	
    	redrawNow ();

		bannerImages = new Sprite (loadResById (68)).split (2);
		
		game.load ();
    }
    
    /**
     * Picks the string table from the ms-multiLang property: absent or "en" uses lang.dat, any
     * other value <value>.dat, and "fr" also sets frenchLocale for the logo and splash images.
     * startGame runs only after texts and menus are ready.
     */
    private void loadLanguage ()
    {
		language = getAppProperty ("ms-multiLang");

		String path = "lang.dat";

		if (language != null && !language.equals ("en"))
		{
			path = language + ".dat";
		
			if (language.equals ("fr"))
			{
				frenchLocale = true;
			}
		}

		loadTexts (path);
		
		loadMenuTexts ();

		startGame ();
    }
    
    /**
     * Drops the table of alternative string files and the game's pending data once one has been
     * chosen.
     */
    private void clearClientStates ()
    {
    	this.clientStates = null;
    	
        game.pending = null;
    }
    
    /**
     * Loads the string file named by clientStates[mode], rebuilds the menus and starts the game;
     * clientStates must be set, and it is cleared here after use.
     */
    public final void loadClient (int mode)
    {
        loadTexts (clientStates[mode]);

        loadMenuTexts ();
        
        clearClientStates ();
        
        startGame ();
    }
    
    /**
     * Loads the table, resets name entry and reloads saved profile names, then reads numbers from
     * the table: texts[90] is the vote count, texts[91] to texts[93] the thresholds, and texts[70]
     * onwards the vote ids. A non-numeric entry stops the parsing at that point without an error.
     */
    private static void loadTexts (String path)
    {
		redrawNow ();

		loadStringTable ("/" + path);

		resetInput ();

		NameList.resetAll ();
		NameList.load ();

		try
		{
			GameScreen.voteCount = Integer.parseInt (texts[90]);
			
			// Both arrays get one slot more than the count, and the id loop fills each slot: a
			// count of 3 reads texts[70] to texts[73].
			GameScreen.voteIds = new int[GameScreen.voteCount + 1];
			
			GameScreen.voteNames = new String[GameScreen.voteCount + 1];
			
			GameScreen.thresholds[0] = Integer.parseInt (texts[91]);
			GameScreen.thresholds[1] = Integer.parseInt (texts[92]);
			GameScreen.thresholds[2] = Integer.parseInt (texts[93]);
	 		
			Menu.spriteSheet = null;
	 		
			game.loadStages ();

			setScreen (game);

			for (int i = 0 ; i < GameScreen.voteIds.length ; i++)
			{
				GameScreen.voteIds[i] = Integer.parseInt (texts[70 + i]);
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			// Kept in its own try, so a failure in BaseCanvas.show does not undo the values set
			// above.
			BaseCanvas.show (1, texts[162]);
		}
		catch (Exception e)
		{
		}
    }
    
    /**
     * keys is a bit set. 1 or 4 puts an image at the right position, 2 or 8 at the left, and 0x10
     * adds image 7 on the right. When softKeysSwapped is set, every left and right is mirrored.
     * The game's soft-key strip is drawn only when game is not null, or when neither bit 1 nor bit
     * 0x10 is set.
     */
    private static void drawSoftKeys (Graphics g, int keys)
    {
    	// xSK puts the right button one pixel in from the edge and ySK lets it hang one pixel
    	// below the bottom: with width 176, height 208 and a 20 by 16 button, xSK is 155 and ySK
    	// is 193.
    	int xSK = canvasWidth - buttonImages[0].width - 1;
    	int ySK = canvasHeight - buttonImages[0].height + 1;

    	// Without bits 1 and 0x10, the strip goes on the left side when bit 2 or 8 is set; with
    	// either of them it goes on the right side; softKeysSwapped exchanges the sides.
    	if ((keys & 1) == 0 && (keys & 0x10) == 0)
		{
    		if ((keys & 8) != 0 || (keys & 2) != 0)
    		{
    			if (softKeysSwapped)
    			{
    				game.softKeys.drawFrame (g, 1, canvasWidth - game.softKeys.getWidth (), canvasHeight - game.softKeys.getHeight ());
    			}
    			else
    			{
    				game.softKeys.drawFrame (g, 0, 0, canvasHeight - game.softKeys.getHeight ());
    			}
    		}
		}
        else if (game != null)
        {
        	if (!softKeysSwapped)
        	{
        		game.softKeys.drawFrame (g, 1, canvasWidth - game.softKeys.getWidth (), canvasHeight - game.softKeys.getHeight ());
        	}
        	else
        	{
        		game.softKeys.drawFrame (g, 0, 0, canvasHeight - game.softKeys.getHeight ());
        	}
        }

		// Bit 1 wins over bit 4 for the right slot and bit 2 over bit 8 for the left; bit 0x10
		// then draws image 7 in the right slot over whatever is there.
		if ((keys & 1) != 0)
		{
			buttonImages[1].drawAt (g, softKeysSwapped ? 1 : xSK, ySK);
		}
        else if ((keys & 4) != 0)
        {
        	buttonImages[2].drawAt (g, softKeysSwapped ? 1 : xSK, ySK);
        }

        if ((keys & 2) != 0)
        {
            buttonImages[0].drawAt (g, softKeysSwapped ? xSK : 1, ySK);
        }
        else if ((keys & 8) != 0)
        {
        	buttonImages[6].drawAt (g, softKeysSwapped ? xSK : 1, ySK);
        }
        
        if ((keys & 0x10) != 0)
        {
        	buttonImages[7].drawAt (g, softKeysSwapped ? 1 : xSK, ySK);
        }
    }

    /**
     * Paints one frame of the loading message by switching to state 3 for the blocking repaint and
     * restoring the state afterwards; called before slow loads.
     */
    public static void redrawNow ()
    {
    	int state = MainCanvas.state;

		MainCanvas.state = 3;
        
		repaintAndWait ();
		
		MainCanvas.state = state;
    }

	/**
	 * Resource 18 is cut into 8 overlay frames; when it cannot be read, overlayImages keeps its
	 * old value.
	 */
	public static void loadOverlay ()
	{
		byte[] data;

		if ((data = loadResById (18)) != null)
		{
			overlayImages = new Sprite (data).split (8);
		}
	}

	public static void unloadOverlay ()
	{
		overlayImages = null;
	}
    
    /**
     * Commands are ignored; keys come in through keyPressed and keyReleased.
     */
    public final void commandAction (Command command, Displayable displayable)
    {
    }
    
    /**
     * Reads record 1 of the store whose name ends in recordId, in this layout: int numSaves,
     * boolean sound flag, UTF name, int count and that many UTF names, byte level, long timestamp,
     * int score, UTF text. saveRecord writes the same order, so a field added to one must go into
     * the other at the same point.
     */
    private static void loadRecord (int recordId)
    {
        String appname = "MILLIONAIRE4";
        RecordStore rs = null;

        try
        {
            rs = RecordStore.openRecordStore (appname + recordId, true);

            // An empty or newly created store leaves every field at its default.
            if (rs.getNumRecords () > 0)
            {
                //get data from record store
                byte[] data = rs.getRecord (1);
                ByteArrayInputStream byteIn = new ByteArrayInputStream (data);
                DataInputStream in = new DataInputStream (byteIn);

                if (recordId == 0)
                {
                    // Stats
                    numSaves = in.readInt ();
                    
                    // Settings
                    enableSound = in.readBoolean ();
                    
                    // Names
                    playerName = in.readUTF ();

                    int size = in.readInt ();
                    
                    // savedNames is replaced only for a positive count; a count of zero keeps the
                    // current list.
                    if (size > 0)
                    {
                        savedNames = new Vector ();

                        for (int i = 0 ; i < size ; i ++)
                        {
                            savedNames.addElement (in.readUTF ());
                        }
                    }

                    // Last game
                    savedLevel = in.readByte ();
                    lastTimestamp = in.readLong ();
                    savedScore = in.readInt ();
                    savedText = in.readUTF ();
                }
            
                in.close ();
                byteIn.close ();
            }

            rs.closeRecordStore ();
        }
        catch (Exception e)
        {
            // A short record stops the read here, and the store is still closed.
            try
            {
                rs.closeRecordStore ();
            }
            catch (Exception e2)
            {
            }
        }
    }

    /**
     * Deletes and recreates the store before writing, so record 1 holds only the newest data;
     * returns false if any step throws.
     */
    public static boolean saveRecord (int recordId)
    {
        String appname = "MILLIONAIRE4";

        deleteStore (appname + recordId);
        
        try
        {
            RecordStore rs = RecordStore.openRecordStore (appname + recordId, true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream ();
            DataOutputStream out = new DataOutputStream (byteOut);

            if (recordId == 0)
            {
                // Stats
                out.writeInt (numSaves);
                
                // Settings
                out.writeBoolean (enableSound);
                
                // Names
                out.writeUTF (playerName);
                
                out.writeInt (savedNames.size ());
    
                if (savedNames.size () != 0)
                {
                    for (int i = 0 ; i < savedNames.size () ; i ++)
                    {
                        out.writeUTF ((String) savedNames.elementAt (i));
                    }
                }
    
                // Last game
                out.writeByte (savedLevel);
                out.writeLong (lastTimestamp);
                out.writeInt (savedScore);
                out.writeUTF (savedText);
            }
                
            byte[] data = byteOut.toByteArray ();
            
            out.close ();
            byteOut.close ();

            // After the delete the store is normally empty, so addRecord creates record 1;
            // setRecord applies only if the delete had no effect.
            if (rs.getNumRecords () <= 0)
            {
                rs.addRecord (data, 0, data.length);
            }
            else
            {
                rs.setRecord (1, data, 0, data.length);
            }
            
            rs.closeRecordStore ();
        }
        catch (Exception e)
        {
            return false;
        }
        
        return true;
    }

    private static void deleteStore (String name)
	{
    	try
        {
    		RecordStore.deleteRecordStore (name);
        }
        catch (Exception e)
        {
        }
	}

    /**
     * Separate generator seeded from the clock when the class loads; only seededRand and
     * seedRandom use it, so reseeding leaves random untouched.
     */
    private static Random seeder = new Random (System.currentTimeMillis ());

    /**
     * Reseeding makes seededRand repeat the same sequence for the same seed.
     */
    public static void seedRandom (long seed)
    {
    	seeder.setSeed (seed);
    }
    
    public static int seededRand (int i)
    {
        //checking if i = 0 to avoid dividing by 0
        if (i == 0)
            return 0;
        // Gives 0 to |i| - 1: with nextInt -17 and i 5, -17 % 5 is -2 and the result is 2.
        return Math.abs (seeder.nextInt () % i);
    }

    public static void setColor (Graphics g, int color)
    {
        g.setColor (color);
    }
    
    /**
     * Errors, such as a store that does not exist, are ignored.
     */
    public static void deleteRecord (String path)
    {
        try 
        {
            RecordStore.deleteRecordStore (path);
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Replaces the whole store with one record holding data; a failed delete, as for a store not
     * yet created, is ignored.
     */
    public static void writeRecord (String path, byte[] data) throws Exception
    {
        try
        {
            RecordStore.deleteRecordStore (path);
        }
        catch (Exception e)
        {
        }
        
        RecordStore rs = RecordStore.openRecordStore (path, true);

        if (rs.getNumRecords () == 0)
        {
            rs.addRecord (data, 0, data.length);
        }
        else
        {
            rs.setRecord (1, data, 0, data.length);
        }

        rs.closeRecordStore ();
    }

    public static byte[] readRecord (String path) throws Exception
    {
        // Opened without create, so a missing store throws.
        RecordStore rs = RecordStore.openRecordStore (path, false);
        byte[] data = rs.getRecord (1);

        rs.closeRecordStore ();

        return data;
    }
    
    /**
     * index is zero-based and maps to record id index + 1.
     */
    public static byte[] readRecordAt (String path, int index) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore (path, false);
        
        byte[] data = rs.getRecord (index + 1);

        rs.closeRecordStore ();

        return data;
    }
    
    /**
     * When the store has too few records, empty ones are added as padding so data gets id index +
     * 1, since ids are handed out in sequence: with one record and index 3, empty records take ids
     * 2 and 3 and data gets id 4.
     */
    public static void writeRecordAt (String path, int index, byte[] data) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore (path, true);

        int size;
        
        if ((size = rs.getNumRecords ()) <= index)
        {
        	for (int i = size ; i < index ; i++)
        	{
        		rs.addRecord (null, 0, 0);
        	}
        	
            rs.addRecord (data, 0, data.length);
        }
        else
        {
            rs.setRecord (index + 1, data, 0, data.length);
        }

        rs.closeRecordStore ();
    }
    
    /**
     * The format is an int count followed by that many UTF strings. texts is replaced as soon as
     * the count is read, so a short file leaves the later entries null.
     */
    private static void loadStringTable (String path)
    {
        InputStream input = null;

        try 
        {
            input = current.getClass ().getResourceAsStream (path);
            
            DataInputStream in = new DataInputStream (input);
            
            texts = new String[in.readInt ()];
            
            for (int i = 0 ; i < texts.length ; i++)
            {
                texts[i] = in.readUTF ();
            }
        }
        catch (Exception e)
        {
        }

        // The stream is closed on success and on failure.
        try
        {
            input.close ();
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * An index past the end gives a visible placeholder string instead of an exception.
     */
    public static String getText (int index)
    {
        if (index < texts.length)
            return texts[index];
        else
            return "No text: " + index;
    }
    
    /**
     * Fills each %U in turn with the next value: "%U of %U" with 3 and 10 gives "3 of 10". Extra
     * values are ignored once no marker is left, and markers without a value stay in the text.
     */
    public static String formatText (int id, String[] values)
    {
        String output;
        
        output = new String (getText (id));
        
        if (values.length == 1)
        {
            output = replaceFirst (output, "%U", values[0]);
        }
        else
        {
            for (int i = 0 ; i < values.length ; i++)
            {
                output = replaceFirst (output, "%U", values[i]);
            }
        }
        
        return output;
    }
    
    /**
     * Replaces only the first match; str is returned as is when key is absent.
     */
    private static String replaceFirst (String str, String key, String value)
    {
        String output = null;        
        int pos;
        
        if ((pos = str.indexOf (key)) != -1)
        {
            output =
                    str.substring (0, pos) +
                    value +
                    str.substring (pos + key.length ());
        }
        else
        {
            output = str;
        }
        
        return output;
    }
    
    /**
     * Breaks input into lines no wider than maxWidth in the given font. The outer loop makes one
     * line per pass from start, and the inner loop grows it one break at a time through
     * nextWordBreak until it overflows, reaches the end or meets a newline. Lines are trimmed, so
     * spaces at breaks are dropped.
     */
    public static String[] wrapText (String input, int maxWidth, int font)
    {
        Vector output = new Vector ();
        int last;
        int start = 0;
        int next = 0;
        int newline = -1;
        int length = input.length ();

        String line = null;

        do
        {
        	next = start;
        	
            newline = input.indexOf ('\n', next);

            do
            {                
                last = next;
                
                String lastLine = line;
                
            	next = nextWordBreak (input, last);
            	
                // A newline before the next break ends the line there.
                if (newline > -1 && newline < next)
                {
                	next = newline;
                }

                line = input.substring (start, next).trim ();

                if (TextRenderer.measure (font, line) > maxWidth)
                {
                	// When even the first word is too wide, the longest prefix that fits is kept
                	// and the rest starts the next line; if no prefix fits, the word stays whole.
                	if (last == start)
                	{
                		for (int c = line.length () - 1 ; c > 0 ; c--)
                		{
                			String segment = line.substring (0, c);
                			
                			if (TextRenderer.measure (font, segment) <= maxWidth)
                			{
                				line = segment;
                				
                				next = last + c;
                				
                				break;
                			}
                		}
                	}
                	else
                	{
                		// Otherwise the line falls back to what it was before this word, and the
                		// word starts the next line.
                		next =  last;
                		
                		line = lastLine;
                	}
                	
                	break;
                }
                else if (next == newline)
                {
                	// Steps over the newline so the next line starts after it.
                	next ++;
                	
                	break;
                }
            }
            while (next < length);

            output.addElement (line);

            start = next;
        }
        while (next < length);

        String[] result = new String[output.size ()];
        
        output.copyInto (result);

        return result;
    }
    
    /**
     * Returns the index just past the next space, or the text length, so a break keeps its
     * trailing space; a wide character is a word of its own. With "ab cd" and index 0 the break is
     * 3; if index 1 held a wide character, it would be 1.
     */
    private static int nextWordBreak (String input, int index)
    {
        int nextBreak = -1;

    	char c = input.charAt (index);

    	if (isWideChar (c))
    	{
       		nextBreak = index + 1;
    	}
    	else
    	{
    		int length = input.length ();
    		int i = 0;

    		nextBreak = input.indexOf (' ', index);

    		// Skip a space at the very start
    		while (nextBreak == i)
    		{
    			index ++;

    			nextBreak = input.indexOf (' ', index);
    		}

    		// add one for the space character
    		if (nextBreak == -1)
    		{
    			nextBreak = length;
    		}
    		else
    		{
    			nextBreak = nextBreak + 1;
    		}

    		for (i = index + 1 ; i < nextBreak ; i++)
    		{
    			c = input.charAt (i);

    			if (isWideChar (c))
    			{
    				nextBreak = i;
    				return nextBreak;
    			}
    		}
    	}

    	return nextBreak;
    }
    
    private static boolean isWideChar (int c)
	{
		// Covers the CJK and related blocks from 0x2E80 up to just below the Hangul syllables at
		// 0xAC00, the CJK compatibility ideographs, and the halfwidth and fullwidth forms; each
		// such character is a break point.
		return (c >= 0x2E80 && c < 0xAC00) || (c >= 0xF900 && c < 0xFB00) || (c >= 0xFF00 && c < 0xFFE0);
	}
    
    /**
     * Returns the property trimmed, or null when it is absent.
     */
    public static String getAppProperty (String which)
	{
		String str = midlet.getAppProperty (which);

		if (str != null)
		{
			return str.trim ();
		}

		return null;
	}
    
    /**
     * For a positive upper the result lies in 0 to upper - 1: -7 % 5 is -2 and becomes 2. An upper
     * of 0 throws ArithmeticException.
     */
    public static int randRange (int upper)
	{
		int value = random.nextInt ();

		value = value % upper;

		if (value < 0)
		{
			value *= -1;
		}

		return value;
	}

	/**
	 * True while the key bit is held, from keyPressed until keyReleased.
	 */
	public static boolean keyDown (int keyCode)
	{
		if ((keyStates & keyCode) != 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * A match clears every pending press, not only keyCode's bit, so later checks in the same
	 * frame see no press.
	 */
	public static synchronized boolean consumePressed (int keyCode)
	{
		if ((keysPressed & keyCode) != 0)
		{
			keysPressed = 0;

			return true;
		}

		return false;
	}
	
	/**
	 * Like consumePressed, clears all pending presses when any is found.
	 */
	public static synchronized boolean consumeAnyPress ()
	{
		if (keysPressed != 0)
		{
			keysPressed = 0;
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Clears latched presses and the raw key code; held keys in keyStates are kept.
	 */
	public static void clearInput ()
	{
		lastInputKey = 0;
		keysPressed = 0;
	}
	
	/**
	 * Runs on the platform event thread. Soft keys and blocked input only clear pending presses.
	 * Otherwise the mapped bit is marked as held and pressed, the raw code is kept for name entry,
	 * and in state 100 the key also goes straight to the game.
	 */
	public final synchronized void keyPressed (int keyCode)
	{
		try
		{
			if (hasSoftKeys && (keyCode == softKeyLeft || keyCode == softKeyRight))
			{
				// because the menu is up, clear the keys
				clearInput ();
				return;
			}
	        
			int key = mapKey (keyCode);
			
			if (inputBlocked)
			{
				clearInput ();
				return;
			}
			
			keyStates |= key;

			// The loop thread clears keysPressed under the same lock, so no press is lost.
			synchronized (MainCanvas.class)
			{
				keysPressed |= key;
			}

			lastInputKey = keyCode;

			if (MainCanvas.state == 100 && game != null)
			{
				game.handleKey (keyCode, key);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Clears only the held bit; a press already latched in keysPressed stays until consumed.
	 */
	public final synchronized void keyReleased (int keyCode)
	{
		try
		{
			if (hasSoftKeys && (keyCode == softKeyLeft || keyCode == softKeyRight))
			{
				// because the menu is up, clear the keys
				clearInput ();
				return;
			}
			
			if (inputBlocked)
			{
				clearInput ();
				return;
			}
			
			int key = mapKey (keyCode);

			keyStates &= ~key;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Requests a repaint, forces it with serviceRepaints, then yields until paint clears
	 * repaintPending, so the caller goes on only after the frame is drawn.
	 */
	private static void repaintAndWait ()
	{
		repaintPending = true;
		
		current.repaint ();
        
        current.serviceRepaints ();
        
		while (repaintPending)
		{
            Thread.yield ();
		}
	}
	
	/**
	 * Pauses the game and moves to pause state 4, except in state 11. previousState is saved only
	 * when not already paused, so dismissing returns to play and not to the pause screen, and only
	 * once texts exist, since the pause screen draws texts[43].
	 */
	private static void handleRestart ()
	{
		restartPending = false;
		
		if (state == 11)
		{
			return;
		}
		
		clearInput ();
		
		inputBlocked = false;
		
		if (game != null)
		{
			game.pause ();
		}
		
		if (state != 4)
		{
			BaseCanvas.queryFlag (1);
			
			if (texts != null)
			{
				previousState = state;
				state = 4;
			}
		}
	}
	
	// Replaces the PLTE chunk of a PNG file with the given chunk bytes
	public static byte[] spliceBytes (byte[] png, byte[] palette)
	{
		// When no PLTE type is found, 37 is used: 8 signature bytes plus the 25-byte IHDR chunk
		// plus 4 length bytes is where the type of a chunk directly after IHDR sits.
		int pos = 37;
		
		for (int i = 0 ; i < png.length - 4 ; i++)
		{
			if (png[i] == 'P' && png[i + 1] == 'L' && png[i + 2] == 'T' && png[i + 3] == 'E')
			{
				pos = i;
				break;
			}
		}
		
		// The chunk length is the big-endian int in the 4 bytes before the type.
		int start = pos - 4;
		
		int size = (png[start] & 0xFF) << 24 | (png[start + 1] & 0xFF) << 16 | (png[start + 2] & 0xFF) << 8 | png[start + 3] & 0xFF;
		
		// length, type and CRC fields
		size += 12;
		
		// palette must be a whole chunk with length, type and CRC: replacing a 48-byte PLTE (60
		// bytes in all) with a 36-byte chunk gives a result 24 bytes shorter.
		byte[] result = new byte[png.length - size + palette.length];
		
		System.arraycopy (png, 0, result, 0, start);
		System.arraycopy (palette, 0, result, start, palette.length);
		System.arraycopy (png, start + size, result, start + palette.length, png.length - (start + size));
		
		return result;
	}
	
	// Fixed point division with 8 fraction bits
	public static int fixedDiv (int a, int b)
	{
		int result;
		
		// A divisor from 0 to 255, below 1.0 in this format, returns a unchanged and never
		// divides; otherwise 768 (3.0) over 512 (2.0) gives 196608 / 512 = 384 (1.5).
		if (b >> 8 == 0)
		{
			result = a;
		}
		else
		{
			result = (a << 8) / b;
		}
		
		return result;
	}
	
	// Fixed point multiplication with 8 fraction bits
	public static int fixedMul (int a, int b)
	{
		// 384 (1.5) times 512 (2.0) is 196608, shifted down to 768 (3.0); the product must fit in
		// 32 bits before the shift.
		return b * a >> 8;
	}
	
	/**
	 * Ends the run loop after the current frame; run then destroys the midlet.
	 */
	public static void quit ()
	{
		running = false;
		
		if (busy)
		{
			busy = false;
		}
	}

	/**
	 * Does nothing when screen is already current. Otherwise the old screen is deactivated, the
	 * main menu or options screen get their scroll reset, and the new screen is reset. Pending
	 * presses are cleared so the key that caused the switch does not also act on the new screen.
	 */
	public static void setScreen (Screen screen)
	{
		if (currentScreen != screen)
		{
			if (currentScreen != null)
			{
				currentScreen.setActive (false);
			}

			if (screen == GameScreen.mainMenu)
			{
				resetMainScreen ();
				
				System.gc ();
			}
			else if (screen == game.optionsScreen)
			{
                game.optionsScreen.scrollOffset = 0;
			}
			
			screen.reset ();
			
			currentScreen = screen;

			clearInput ();
		}
	}
	
	/**
	 * Puts the main menu back at the top with the first entry focused.
	 */
	public static void resetMainScreen ()
	{
		GameScreen.mainMenu.scrollOffset = 0;
		GameScreen.menuCursor = 0;
		GameScreen.mainMenu.focusIndex = 0;
		GameScreen.mainMenu.setAction ((byte) 0, true);
	}
        
    /**
     * White text in font 13; anchors other than BOTTOM are raised by 2 pixels.
     */
    public static void drawText (Graphics g, String text, int x, int y, int flags)
    {
        if ((flags & Graphics.BOTTOM) == 0)
        {
        	y -= 2;
        }
    	
        g.setColor (0xffffff);
        TextRenderer.drawString (13, g, text, x, y, flags);
    }
        
    /**
     * data holds up to 16 entries, each an int size and then that many bytes, and entries before
     * the wanted one are skipped: for entry 2, sizes 0 and 1 are read and skipped, then size 2 and
     * its bytes are returned. An entry outside 0 to 15, or data ending before its size field,
     * gives null.
     */
    public static byte[] extractEntry (int entry, byte[] data)
    {
    	byte[] entryData = null;
    	
    	try
        {
            ByteArrayInputStream byteIn = new ByteArrayInputStream (data);
            DataInputStream in = new DataInputStream (byteIn);
            
            int size;
            
            for (int i = 0 ; i < 16 ; i++)
            {
            	size = in.readInt ();
            	
            	if (entry == i)
            	{
            		entryData = new byte[size];
            		
            		in.read (entryData, 0, entryData.length);
            	
            		break;
            	}
            	else
            	{
            		in.skip (size);
            		
            		entryData = null;
            	}
            }

        	byteIn.close ();
        }
        catch (Exception e)
        {
        }
        
        return entryData;
    }
    
	/**
	 * Reads the store named texts[102] plus name; any failure, a missing store included, gives
	 * null.
	 */
	public static byte[] loadResource (String name)
	{
        byte[] data = null;
        
        try
        {
        	data = readRecord (texts[102] + name);
        }
        catch (Exception e)
        {
        }
        
        return data;
	}

	/**
	 * Removes the name from savedNames, deletes its store and rewrites the settings record so the
	 * saved list matches.
	 */
	public static void deleteSaved (String filename)
	{
        try
        {
            savedNames.removeElement (filename);

            deleteRecord (texts[102] + filename);

            saveRecord (0);
        }
        catch (Exception e)
        {
        }
	}

	/**
	 * Stores screenId in game.nextAction and shows a new dialog listing the reloaded profile names
	 * with message, going back to nextScreen.
	 */
	public static void showDialog (int screenId, Dialog nextScreen, String message)
	{
		game.nextAction = screenId;
		game.dialogScreen = new Dialog (Main.instance.game);

		NameList.load ();
		game.dialogScreen.setupList (message, null, NameList.profileNames, true, 0, game);
		game.dialogScreen.setPrevious (nextScreen, Main.instance.game);
		game.dialogScreen.setAction ((byte) 1, false);

		setScreen (game.dialogScreen);
	}
	
	public static int percentOf (int number)
	{
		return number * 100 / 100;
	}

	/**
	 * Clears the game background so init reloads it; then, when texts[0] is "0", menu sprites 2 to
	 * 6 take the numbers in texts[1] to texts[5], so i 0 sets slot 2 from texts[1].
	 */
	private static void loadMenuTexts ()
	{
		try
		{
			game.background = null;
			
			game.init ();
		}
		catch (Exception e)
		{
		}

		if (texts[0].equals ("0"))
		{
			for (int i = 0 ; i < 5 ; i++)
			{
				Menu.setSprite (2 + i, Integer.parseInt (getText (1 + i)));
			}
		}
		
		System.gc ();
	}
	
	public static boolean isEnabled ()
	{
		return true;
	}

	/**
	 * The high 16 bits of id select a pack and the low 16 the entry. Only pack 0 is read, from
	 * <entry>.res past its 4-byte header: 75 reads 75.res, while 0x10005 is in pack 1 and returns
	 * null, as does -1.
	 */
	public static byte[] loadResById (int id)
	{
		if (id == -1)
		{
			return null;
		}
		
		int identifier = id & 0xFFFF;
		int pack = (id >> 16) & 0xFFFF;

		byte[] data = null;

		try
		{
			if (pack == 0)
			{
				data = readFile (identifier + ".res", true);
			}
		}
		catch (Exception e)
		{
		}
		
		return data;
	}
	
	/**
	 * Looks up the name's hashCode in ref.bin first and then in the loaded pack table.
	 */
	public static byte[] loadResByName (String name)
	{
		int id;
		
		if ((id = findResId (name.hashCode ())) != -1)
		{
			return loadResById (id);
		}
		
		return null;
	}

	/**
	 * Prefers the resource file, skipping its 4-byte header; getResourceAsStream gives null for a
	 * missing file, so skip throws and the lookup by name runs instead. Null when both fail.
	 */
	public static InputStream openResource (String id)
	{
		try
		{
			InputStream is = midlet.getClass ().getResourceAsStream ("/" + id);
		
			is.skip (4);
			
			return is;
		}
		catch (Exception e)
		{
		}
		
		try
		{
			return new ByteArrayInputStream (loadResByName (id));
		}
		catch (Exception e)
		{
		}
		
		return null;
	}
	
    /**
     * A pack hit at index i gives (packIndex << 16) | i, the form loadResById splits apart.
     */
    private static int findResId (int hash)
    {
        int id;
        
        if ((id = findRefId (hash)) != -1)
        {
            return id;
        }
        
        if (packIndex == -1)
        {
            return -1;
        }
        
        for (int i = 0 ; i < refIds.length ; i++)
        {
            if (refIds[i] == hash)
            {
                return (packIndex << 16) | i;
            }
        }

        return -1;
    }

    private static int[] refTable;
    private static boolean refLoaded = false;

    /**
     * ref.bin is an int pair count followed by hash and id pairs, loaded once into refTable with
     * hashes at even and ids at odd slots. A load failure returns -1 and leaves refLoaded false,
     * so the next call tries again.
     */
    private static int findRefId (int hash)
    {
    	if (!refLoaded)
    	{
    		try
            {
                InputStream in;
                DataInputStream is;
                
                in = midlet.getClass ().getResourceAsStream ("/ref.bin");
                is = new DataInputStream (in);
                
                refTable = new int[(is.readInt ()) << 1];
                
	            for (int i = 0 ; i < (refTable.length >> 1) ; i++)
	            {
	            	refTable[(i << 1) + 0] = is.readInt ();
	            	refTable[(i << 1) + 1] = is.readInt ();
	            }
                
                is.close ();
                
                refLoaded = true;
            }
	        catch (Exception e)
	        {
	        	return -1;
	        }
    	}
    	
        for (int i = 0 ; i < refTable.length ; i += 2)
        {
        	if (hash == refTable[i + 0])
        	{
        		 return refTable[i + 1];
        	}
        }
        
        return -1;
    }
    
    public static byte[] loadFile (String filename)
    {
    	return readFile (filename, false);
    }
    
    /**
     * Copies the stream byte by byte, skipping the 4 header bytes of resource files first. Any
     * failure, a missing file included, returns null.
     */
    private static byte[] readFile (String filename, boolean resource)
    {
    	try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            
			InputStream in = midlet.getClass ().getResourceAsStream ("/" + filename);

            if (resource)
            {
            	in.skip (4);
            }
            
            int value;
            
            while ((value = in.read ()) != -1)
            {
                baos.write (value);
            }
            
            in.close ();
            
            return baos.toByteArray ();
        }
        catch (Exception e)
        {
        	return null;
        }
    }
    
    /**
     * Forgets the pack and closes its data stream; findResId then stops searching a pack table.
     */
    public static void unloadPack ()
    {
    	packIndex = -1;
    	refIds = null;
    	
    	try
    	{
    		if (dataStream != null)
    		{
    			dataStream.close ();
    			dataStream = null;
    		}
    	}
    	catch (Exception e)
    	{
    	}
    	
    	System.gc ();
    }
    
    /**
     * Turns name entry off and empties its buffer.
     */
    public static void resetInput ()
    {
    	inputMode = -1;
    	
    	startInput (null);
    }
    
    /**
     * Fills the 9-char buffer from text, trimmed and cut to 9 chars, with the cursor at its end
     * but no further than 8. Pending presses are cleared so the key that opened the entry is not
     * typed.
     */
    private static void startInput (String text)
    {
    	inputString = new char[9];
    	inputValue = text;
    	inputChanged = true;
    	inputEmpty = true;
    	
    	if (text != null)
    	{
    		String value;
    		
    		if ((value = text.trim ()).length () >= 9)
    		{
    			value = value.substring (0, 9);
    		}
    		
    		for (int i = 0 ; i < value.length () ; i++)
    		{
    			inputString[i] = value.charAt (i);
    		}
    		
    		inputLength = value.length ();
    		inputCursor = Math.min (inputLength, 8);
    	}
    	else
    	{
    		inputLength = 0;
    		inputCursor = 0;
    	}
    	
    	lastKey = 0;
    	tapTimer = 0;
    	charIndex = 0;
    	
    	clearInput ();
    }
    
    // Multi-tap text entry; returns the entered text once confirmed, else null
    private static String updateInput ()
    {
    	// Rebuilt only after a change; trim also drops the unused '\0' slots.
    	if (inputChanged)
    	{
    		inputValue = new String (inputString).trim ();
    	}
    	
    	// Text equal to texts[167] counts as empty too, so it cannot be confirmed.
    	if (inputChanged && (inputLength == 0 || inputValue.equals (texts[167])))
    	{
    		inputEmpty = true;
    	}
    	else
    	{
    		inputEmpty = false;
    	}
    	
    	if (consumePressed (64) && !inputEmpty)
    	{
    		return inputValue;
    	}
    	
    	// Runs once per frame: tapTimer loses 50 per call, so the 600 set by typeKey lasts 12
    	// frames, after which the cursor moves past the letter just typed.
    	tapTimer -= 50;
    	
    	if (tapTimer <= 0)
    	{
    		if (inputCursor < inputLength && inputCursor < 8)
    		{
    			inputCursor++;
    		}
    		
    		tapTimer = 0;
    	}
    	
    	// Keys are checked from the last number key down, and a key whose set texts[143 + key] is
    	// empty is ignored; lastInputKey is cleared even when it was not a number key.
    	if (inputCursor < 8 && lastInputKey != 0)
    	{
    		boolean noChars = false;
    		int key = numKeys.length;
    		
    		while (key-- != 0)
    		{
    			if (texts[143 + key].length () <= 0)
    			{
    				noChars = true;
    			}
    			
    			if (lastInputKey == numKeys[key] && !noChars)
    			{
    				typeKey (key);
    				
    				break;
    			}
    			
    			noChars = false;
    		}
    		
    		inputChanged = true;
    		lastInputKey = 0;
    	}
    	
    	// Key bit 128 deletes. With nothing typed it leaves the entry and returns to the dialog;
    	// while a letter is still cycling, nothing is deleted.
    	if (consumePressed (128))
    	{
    		if (inputCursor <= 0 && inputLength <= 0)
    		{
    			resetInput ();
    			
    			setScreen (game.dialogScreen);
    			
    			return null;
    		}
    		
    		if (inputCursor >= 0)
    		{
    			if (tapTimer == 0)
    			{
    				// At the last slot a filled char is cleared in place first, and a second
    				// delete then steps back.
    				if (inputCursor == inputString.length - 1)
    				{
    					if (inputString[inputCursor] != '\0')
    					{
    						inputString[inputCursor] = '\0';

    					}
    					else
    					{
    						inputCursor--;
    						inputLength--;
    						
    						inputString[inputCursor] = '\0';
    					}
    				}
    				else
    				{
    					if (inputCursor > 0)
    					{
    						inputCursor--;
    						
    						inputString[inputCursor] = '\0';
    					}
    					
    					if (inputLength > 0)
    					{
    						inputLength--;
    					}
    				}
    			}
    			
    			inputChanged = true;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Within the tap window the same key cycles its characters and wraps, so a key with three
     * characters is back at the first on the fourth press. A different key, or a press after the
     * window, starts a new character: the cursor moves past the committed one, the length grows up
     * to 8, and at position 8 nothing is written.
     */
    private static void typeKey (int key)
    {
    	if (tapTimer > 0 && key == lastKey)
    	{
    		// Same key pressed again: cycle through its characters
    		if (++charIndex >= texts[143 + key].length ())
    		{
    			charIndex = 0;
    		}
    	}
    	else
    	{
    		charIndex = 0;
    		
    		if (inputCursor < inputLength && inputCursor < 8)
    		{
    			inputCursor++;
    		}
    		
    		if (inputLength < 8)
    		{
    			inputLength++;
    		}
    		
    		if (inputCursor >= 8)
    		{
    			tapTimer = 600;
    			
    			return;
    		}
    	}
    	
    	inputString[inputCursor] = texts[143 + key].charAt (charIndex);
    	
    	lastKey = key;
    	tapTimer = 600;
    }
    
    /**
     * Centres the text on x 104 and draws a blinking underline at the cursor; frameCount & 8 keeps
     * it on for 8 frames and off for 8. Soft key bits 2 and 16 are shown when there is text to
     * confirm, bit 1 when empty.
     */
    private static void drawInput (Graphics g, int y)
    {
    	String text = new String (inputString).trim ();
    	
    	if (!inputEmpty)
    	{
    		drawSoftKeys (g, 2);
    		drawSoftKeys (g, 16);
    	}
    	else
    	{
    		drawSoftKeys (g, 1);
    	}
    	
    	int x = 104 - (TextRenderer.measure (0, text) >> 1);
    	int cursorX;
    	
    	// At position 8 the cursor sits after the whole text.
    	if (inputCursor >= 8)
    	{
    		cursorX = TextRenderer.measure (0, text);
    	}
    	else
    	{
    		cursorX = TextRenderer.measure (0, text, 0, inputCursor);
    	}
    	
    	g.setColor (0xFFFFFF);
    	
    	TextRenderer.drawString (game.hud.labels[0].getFont (), g, text, x, y, Graphics.LEFT | Graphics.TOP);
    	
    	if ((frameCount & 8) > 0)
    	{
    		g.setColor (0xFFFFFF);
    		g.fillRect (cursorX + x, y + TextRenderer.lineHeight (0), TextRenderer.charWidths[0], 2);
    	}
    }

	/**
	 * Action 0 opens the page named by the ms-demoUrl app property; other actions do nothing.
	 */
	public static void onMenuAction (int action)
	{
        switch (action)
        {
        case 0:

      		openDemoUrl ();
      		
      		break;
      		
        default:
        	
        	break;
        }
    }

	private static void openDemoUrl ()
	{
		GameScreen.openUrl (getAppProperty ("ms-demoUrl"));
	}
}
