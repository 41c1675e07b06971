import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The static core: screens, menu stack, stage events, loading, input routing, settings and paint.
public final class HG
{
	public static GameMIDlet midlet;

	// ms since start, set at each frame
	public static int currentTime;

	// set by the boot loader once texts and sprites exist
	public static volatile boolean ready;

	// the game is paused (pauseApp) until the key of action 1 is pressed
	static volatile boolean paused;

	// settings record: GameSaver keeps 1..23
	private static final int SETTINGS = 24;

	/**
	 * 8 bytes; readFully on load fills exactly this many.
	 */
	private static byte[] settings = new byte[8];

	private static Image splash;

	private static volatile LoadThread loader;

	/**
	 * Stays -1 until the first loader result sets a screen.
	 */
	private static int screen = -1;

	private static MenuCommand[] menus = new MenuCommand[16];

	private static int menuCount;

	/**
	 * Holds at most 8 pending events; update takes one per frame.
	 */
	private static int[] events = new int[8];

	private static int eventCount;

	// digits typed on a game screen, one hex nibble each
	private static long code;

	public static int currentScreen()
	{
		return screen;
	}

	public static boolean isPaused()
	{
		return paused;
	}

	// one frame of the main loop
	static void update()
	{
		if(loader != null)
		{
			// While loading, a frame does nothing else: no keys, menus, updates or sound channels.
			if(loader.isAlive())
				return;
			// the loading screen stays up until the new screen is set up
			if(loader.result != -1)
			{
				// result 0x3000+s: screen s is current before its setup runs
				screen = loader.result - 12288;
				GameScene.setupScreen(screen);
			}
			else if(loader.type == 0)
			{
				// Boot loader: with no saved settings record, the defaults replace whatever
				// loadSettings read.
				if(!Storage.hasStream(SETTINGS))
					settings = ScrollScene.createFlags();
				GameScene.startGame();
			}
			loader = null;
			// Keys held through the loading screen are released so they do not reach the new
			// screen.
			DependencyTracker.releaseHeldKeys();
		}
		if(eventCount > 0)
		{
			// stage event 0x2000+t: close the menus and load stage t, before any key or update reaches the old screen
			int type = events[0] - 8192;
			// First in, first out: the oldest event is removed and the rest shift down.
			System.arraycopy(events, 1, events, 0, --eventCount);
			menuCount = 0;
			// the screen left gets its key-up reset now: the release would reach the next screen
			GameScene.resetState();
			startLoader(type, 0);
			return;
		}
		DependencyTracker.update();
		// a key that posted an event leaves the screen as it is until the event is handled
		if(eventCount == 0 && !paused)
		{
			if(MoreGamesController.isActive())
				MoreGamesController.tick();
			else if(menuCount > 0)
				menus[menuCount - 1].update();
			else
				GameScene.updateFrame();
		}
		SoundBank.updateChannels();
	}

	public static void postEvent(int event)
	{
		events[eventCount++] = event;
	}

	// starts loader type, keeping the menus
	public static void startLoader(int type, int arg)
	{
		DependencyTracker.releaseHeldKeys();
		loader = new LoadThread(type, arg);
		loader.start();
	}

	public static void setProgress(int progress)
	{
		// Only valid while a loader exists.
		loader.progress = progress;
	}

	public static void start()
	{
		paused = false;
		SoundBank.resumeAll();
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
		}
	}

	public static void pushMenu(MenuCommand menu)
	{
		menus[menuCount++] = menu;
	}

	public static void openMenu(int kind)
	{
		pushMenu(new MenuCommand(kind));
	}

	public static void popMenu()
	{
		menuCount--;
	}

	// the top menu, or the first menu when none is open
	public static MenuCommand topMenu()
	{
		// Index 0 when no menu is open, so this never reads index -1.
		return menus[menuCount > 0 ? menuCount - 1 : 0];
	}

	// a menu command: 0x1001 back, 0x1004 exit, 0x4000|k game, 0x5000|id open menu, 0x6000|x More games
	public static void sendCommand(int command, int arg)
	{
		switch(command >> 12)
		{
		case 1:
			if(command == 4100)
			{
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			}
			else
				popMenu();
			break;
		case 4:
			GameScene.onMenuCommand(command & 0xFFF, arg);
			break;
		case 5:
			openMenu(command & 0xFFF);
			break;
		case 6:
			MoreGamesController.onCommand(command & 0xFFF, arg);
		}
	}

	// called by DependencyTracker; true uses the key up
	public static boolean handleAction(int action, boolean doublePress, boolean repeat)
	{
		if(paused)
		{
			if(action == 1)
				start();
			// While paused every key except action 1 is left unused; action 1 resumes and is used
			// up.
			return action == 1;
		}
		if(MoreGamesController.isActive())
			return MoreGamesController.processKey(action, !repeat);
		if(menuCount > 0)
			return menus[menuCount - 1].keyPressed(action, repeat);
		if(action >= 9 && action <= 18)
		{
			// Actions 9..18 become the nibbles 0..9 and only the last six digits are kept: typing
			// 1 then 2 gives 0x12.
			code = (code << 4 | action - 9) & 0xFFFFFF;
			GameScene.handleCode(code);
			return false;
		}
		return GameScene.handleAction(action);
	}

	public static boolean handleRelease()
	{
		if(paused || MoreGamesController.isActive() || menuCount > 0)
			return false;
		return GameScene.resetState();
	}

	// false ends a code entry: the digits typed so far are dropped
	public static void setBusy(boolean busy)
	{
		if(!busy)
			code = 0;
	}

	public static void paint(Graphics g)
	{
		// Read once so that the null check and the drawing see the same loader while update may
		// clear it.
		LoadThread l = loader;
		if(l != null)
			GameScene.drawSplash(g, l.type, l.progress);
		else if(paused)
			GameScene.drawHelpScreen(g);
		else if(MoreGamesController.isActive())
			MoreGamesController.paint(g);
		else if(menuCount > 0)
			menus[menuCount - 1].render(g);
		else
			GameScene.paint(g);
	}

	public static void onSizeChanged(int w, int h)
	{
		SpriteCache.screenWidth = w;
		SpriteCache.screenHeight = h;
	}

	public static Image getSplashImage()
	{
		if(splash == null)
		{
			try
			{
				// A missing image leaves splash null, and the next call tries again.
				splash = Image.createImage("/splash.png");
			}
			catch(Exception e)
			{
			}
		}
		return splash;
	}

	// settings (defaults: ScrollScene.createFlags()): 4 music and 5 effects volume 0..100, 6 vibration
	public static int getOption(int index)
	{
		// Stored as a signed byte, so values above 127 read back negative; volumes 0..100 fit.
		return settings[index];
	}

	public static void setValue(int index, int value)
	{
		settings[index] = (byte)value;
	}

	public static HG getSettings()
	{
		return new HG();
	}

	public boolean isOn(int index)
	{
		return settings[index] != 0;
	}

	static void loadSettings()
	{
		try
		{
			// With no record, or a short one, the bytes not read keep their previous values.
			Storage.openInput(SETTINGS).readFully(settings);
		}
		catch(Exception e)
		{
		}
	}

	static void saveSettings()
	{
		try
		{
			Storage.openOutput(SETTINGS).write(settings);
			Storage.flush();
		}
		catch(Exception e)
		{
		}
	}
}
