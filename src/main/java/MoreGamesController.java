/*
 * Drives an optional more-games screen through an instance of class ac created by name.
 * initMoreGames sets its state from properties: 0 when a single URL is configured, 2 when numbered
 * game entries exist, and -1 otherwise. addMenuRow uses that state to add a menu row. onCommand
 * either opens the URL or activates the screen. While the screen is active, tick scrolls the text,
 * paint draws the text and arrows, and processKey cycles through the games or opens the selected
 * game's link.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class MoreGamesController
{
	private static ac controller = null;

	private static boolean active = false;

	public static boolean isActive()
	{
		if(controller != null)
			return active;
		return false;
	}

	public static void initMoreGames()
	{
		try
		{
			// If the class is absent, the throwable is caught and controller stays null, which
			// turns every method here into a no-op.
			controller = (ac)Class.forName("ac").newInstance();
			if(controller != null)
			{
				controller.props = new Hashtable<String, String>();
				if(!controller.load())
				{
					controller.state = -1;
					return;
				}
				String name = controller.getProp("moregames.name");
				if(name == null)
					controller.nameId = 76;
				else
					controller.nameId = TextTable.storeString(name, false);
				// A JAD value, looked up under the key that a property names, takes precedence
				// over the plain moregames.url property.
				controller.url = Storage.getJadValue(controller.getProp("moregames.url.jad.key"));
				if(controller.url == null)
					controller.url = controller.getProp("moregames.url");
				if(controller.url != null)
				{
					controller.state = 0;
					return;
				}
				// Counts consecutive entries from 1 and stops at the first gap. For example,
				// entries 1, 2 and 4 give gameCount 2.
				int i = 0;
				while(controller.getProp(new StringBuffer().append("moregames.game.").append(++i).append(".name").toString()) != null)
					controller.gameCount++;

				if(controller.gameCount <= 0)
				{
					controller.state = -1;
					return;
				}
				controller.state = 2;
				return;
			}
		}
		catch(Throwable throwable)
		{
			return;
		}
	}

	public static void addMenuRow(MenuCommand menu)
	{
		if(controller == null)
			return;
		if(menu == null || controller.state == -1)
			return;
		switch(menu.kind)
		{
		default:
			break;

		case 0:
			// The row goes first in an empty menu, otherwise directly after the first row.
			int pos = menu.getRowCount();
			if(pos > 0)
				pos = 1;
			if(controller.state == 0)
				menu.addRow(new int[] {
					202, 0, 0, controller.nameId, 24577, 0
				}, pos);
			else
				menu.addRow(new int[] {
					202, 0, 0, controller.nameId, 24578, 0
				}, pos);
			break;
		}
	}

	public static void onCommand(int command, int arg)
	{
		if(controller == null)
			return;
		switch(command)
		{
		case 1:
			if(controller.url != null && controller.url.length() != 0)
				PlatformUtil.openUrl(controller.url);
			active = false;
			break;

		default:
			controller.reset();
			active = true;
			break;

		}
	}

	public static void tick()
	{
		if(controller == null)
			return;
		// The delay drops by 100 per call until it reaches 0. After that, scrollPos rises by one
		// per call, but only when the text is taller than the area.
		if(controller.lines != null && controller.scrollDelay <= 0)
		{
			if(controller.lines.length * SpriteCache.getFontHeight(2) > controller.areaH)
				controller.scrollPos++;
		} else
		{
			controller.scrollDelay -= 100;
		}
	}

	public static void onPause()
	{
		if(controller != null)
			controller.reset();
	}

	public static void paint(Graphics graphics)
	{
		if(controller == null)
			return;
		SpriteCache.setClipToScreen(graphics);
		SpriteCache.fillScreen(graphics, 0);
		graphics.setColor(0xffffff);
		if(controller.logo != null)
			graphics.drawImage(controller.logo, SpriteCache.screenWidth >> 1, 5, 17);
		if(controller.lines != null)
		{
			int fontHeight = SpriteCache.getFontHeight(2);
			int totalHeight = controller.lines.length * fontHeight;
			int lineCount = totalHeight > controller.areaH ? controller.lines.length + 2 : controller.lines.length;
			int scrollingPosition = controller.clipY - controller.scrollPos % fontHeight;
			int lineIndex = controller.scrollPos / fontHeight % lineCount;
		
			graphics.setClip(controller.clipX, controller.clipY, controller.clipW, controller.areaH);
			graphics.setFont(SpriteCache.getFont(2));
			for (int i = 0; i < lineCount; i++)
			{
				if (lineIndex < controller.lines.length)
				{
					graphics.drawString(controller.lines[lineIndex], SpriteCache.screenWidth >> 1, scrollingPosition, 17);
				}
				scrollingPosition += fontHeight;
				lineIndex++;
				if (lineIndex >= lineCount)
				{
					lineIndex = 0;
				}
			}
		}

		boolean hasLink;
		hasLink = controller.getProp(new StringBuffer().append("moregames.game.").append(controller.selected).append(".link").toString()) != null;
		// The arrow image is a strip of arrowW-wide frames. Clipping to one column and shifting
		// the image selects a frame: 5 on the left, 4 on the right, 0 at the bottom left and 1 at
		// the bottom right.
		if(controller.arrow != null && controller.gameCount > 1)
		{

			graphics.setClip(0, 0, controller.arrowW, SpriteCache.screenHeight);
			graphics.drawImage(controller.arrow, -(5 * controller.arrowW), (SpriteCache.screenHeight >> 1) - (controller.arrowH >> 1), 20);

			graphics.setClip(SpriteCache.screenWidth - controller.arrowW, 0, controller.arrowW, SpriteCache.screenHeight);
			graphics.drawImage(controller.arrow, SpriteCache.screenWidth - controller.arrowW - (4 * controller.arrowW), (SpriteCache.screenHeight >> 1) - (controller.arrowH >> 1), 20);

		}
		if(hasLink && controller.arrow != null)
		{
			graphics.setClip(0, SpriteCache.screenHeight - controller.arrowH, controller.arrowW, controller.arrowH);
			graphics.drawImage(controller.arrow, 0 * controller.arrowW, SpriteCache.screenHeight - controller.arrowH, 20);
		}
		if(controller.arrow != null)
		{
			graphics.setClip(SpriteCache.screenWidth - controller.arrowW, SpriteCache.screenHeight - controller.arrowH, controller.arrowW, controller.arrowH);
			graphics.drawImage(controller.arrow, SpriteCache.screenWidth - controller.arrowW - 1 * controller.arrowW, SpriteCache.screenHeight - controller.arrowH, 20);
		}
	}

	public static boolean processKey(int key, boolean pressed)
	{
		if(controller == null)
			return false;
		boolean handled = false;
		switch(key)
		{
		default:
			break;

		// Keys 4 and 3 step the selection forward and back, wrapping within 1 to gameCount. For
		// example, with 3 games, 3 goes to 1.
		case 4:
			if(controller.selected < controller.gameCount)
				controller.selected++;
			else
				controller.selected = 1;
			controller.reset();
			handled = true;
			break;

		case 3:
			if(controller.selected > 1)
				controller.selected--;
			else
				controller.selected = controller.gameCount;
			controller.reset();
			handled = true;
			break;

		case 8:
			active = false;
			handled = true;
			break;

		case 7:
			// First tries the property whose name the .link.jad.key property gives, then falls
			// back to the plain .link property.
			String link = controller.getProp(controller.getProp(new StringBuffer().append("moregames.game.").append(controller.selected).append(".link.jad.key").toString()));
			if(link == null)
				link = controller.getProp(new StringBuffer().append("moregames.game.").append(controller.selected).append(".link").toString());
			if(link != null && !link.equals(""))
				PlatformUtil.openUrl(link);
			handled = true;
			break;
		}
		if(!handled && controller != null && key == 8)
			if(active)
			{
				active = false;
				handled = true;
			}
		return handled;
	}

}
