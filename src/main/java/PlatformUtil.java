/*
 * Wraps two platform calls: vibration only when HG option 6 is nonzero, and opening a URL, after
 * which command 4100 is sent regardless.
 */
import javax.microedition.lcdui.Display;

public final class PlatformUtil
{
	public static final boolean vibrateIfEnabled(int duration)
	{
		boolean vibrated = false;
		
		if(HG.getOption(6) != 0)
		{
			vibrated = Display.getDisplay(HG.midlet).vibrate(duration);
		}
				
		return vibrated;
	}
	
public static void openUrl(String url)
	{
		if (url != null && url.length() > 0)
		{
			try
			{
				HG.midlet.platformRequest(url);
			}
			catch (Exception e)
			{
			}
		}
		
		HG.sendCommand(4100, 0);
	}
	
	
}
