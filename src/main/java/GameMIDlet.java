import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet implements Runnable
{
	// time of the last frame; set to now after a long step so the loop waits a whole frame
	public long lastTime;

	private GameCanvas canvas;

	private boolean running;

	public void startApp()
	{
		// startApp runs again when the app resumes; the existing canvas keeps a second loop thread
		// from starting.
		if(canvas != null)
			return;
		HG.midlet = this;
		canvas = new GameCanvas();
		SpriteCache.screenWidth = canvas.getWidth();
		SpriteCache.screenHeight = canvas.getHeight();
		Display.getDisplay(this).setCurrent(canvas);
		HG.loadSettings();
		HG.getSplashImage();
		HG.startLoader(0, 0);
		running = true;
		new Thread(this).start();
	}

	public void pauseApp()
	{
		HG.paused = true;
		SoundBank.pauseAll();
	}

	public void destroyApp(boolean unconditional)
	{
		running = false;
		HG.saveSettings();
	}

	// the main loop: 10 frames a second
	public void run()
	{
		long start = System.currentTimeMillis();
		while(running)
		{
			long now = System.currentTimeMillis();
			// lastTime starts at 0, so the first frame runs at once.
			if(now - lastTime < 100)
			{
				HG.sleep(lastTime + 100 - now);
				continue;
			}
			lastTime = now;
			// Fits an int for about 24 days of running.
			HG.currentTime = (int)(now - start);
			HG.update();
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}
}
