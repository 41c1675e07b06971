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
			controller = (ac)Class.forName("ac").newInstance();
			if(controller != null)
			{
				ac moregamescontroller = controller;
				moregamescontroller.props = new Hashtable<String, String>();
				if(!moregamescontroller.load())
				{
					moregamescontroller.state = -1;
					return;
				}
				String s = moregamescontroller.getProp("moregames.name");
				if(s == null)
					moregamescontroller.nameId = 76;
				else
					moregamescontroller.nameId = TextTable.storeString(s, false);
				moregamescontroller.url = Storage.getJadValue(moregamescontroller.getProp("moregames.url.jad.key"));
				if(moregamescontroller.url == null)
					moregamescontroller.url = moregamescontroller.getProp("moregames.url");
				if(moregamescontroller.url != null)
				{
					moregamescontroller.state = 0;
					return;
				}
				int i = 0;
				while(moregamescontroller.getProp(new StringBuffer().append("moregames.game.").append(++i).append(".name").toString()) != null)
					moregamescontroller.gameCount++;

				if(moregamescontroller.gameCount <= 0)
				{
					moregamescontroller.state = -1;
					return;
				}
				moregamescontroller.state = 2;
				return;
			}
		}
		catch(Throwable throwable)
		{
			return;
		}
	}

	public static void handleInput(MenuCommand command)
	{
		if(controller == null)
			return;
		ac moregamescontroller = controller;
		if(command == null || moregamescontroller.state == -1)
			return;
		switch(command.kind)
		{
		default:
			break;

		case 0: // '\0'
			int i = command.getRowCount();
			if(i > 0)
				i = 1;
			if(moregamescontroller.state == 0)
				command.addRow(new int[] {
					202, 0, 0, moregamescontroller.nameId, 24577, 0
				}, i);
			else
				command.addRow(new int[] {
					202, 0, 0, moregamescontroller.nameId, 24578, 0
				}, i);
			break;
		}
	}

	public static void onCommand(int command, int sound)
	{
		if(controller == null)
			return;
		ac moregamescontroller = controller;
		switch(command)
		{
		case 1: // '\001'
			if(moregamescontroller.url != null && moregamescontroller.url.length() != 0)
				PlatformUtil.openUrl(moregamescontroller.url);
			active = false;
			break;

		default:
			moregamescontroller.reset();
			active = true;
			break;

		}
	}

	public static void tick()
	{
		if(controller == null)
			return;
		ac moregamescontroller = controller;
		if(moregamescontroller.lines != null && moregamescontroller.scrollDelay <= 0)
		{
			if(moregamescontroller.lines.length * SpriteCache.getFontHeight(2) > moregamescontroller.areaH)
				moregamescontroller.scrollPos++;
		} else
		{
			moregamescontroller.scrollDelay -= 100;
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
		ac moregamescontroller = controller;
		SpriteCache.setClipToScreen(graphics);
		SpriteCache.fillScreen(graphics, 0);
		graphics.setColor(0xffffff);
		if(moregamescontroller.logo != null)
			graphics.drawImage(moregamescontroller.logo, SpriteCache.screenWidth >> 1, 5, 17);
		if(moregamescontroller.lines != null)
		{
			int fontHeight = SpriteCache.getFontHeight(2);
			int totalHeight = moregamescontroller.lines.length * fontHeight;
			int lineCount = totalHeight > moregamescontroller.areaH ? moregamescontroller.lines.length + 2 : moregamescontroller.lines.length;
			int scrollingPosition = moregamescontroller.clipY - moregamescontroller.scrollPos % fontHeight;
			int lineIndex = moregamescontroller.scrollPos / fontHeight % lineCount;
		
			graphics.setClip(moregamescontroller.clipX, moregamescontroller.clipY, moregamescontroller.clipW, moregamescontroller.areaH);
			graphics.setFont(SpriteCache.getFont(2));
			for (int i = 0; i < lineCount; i++)
			{
				if (lineIndex < moregamescontroller.lines.length)
				{
					graphics.drawString(moregamescontroller.lines[lineIndex], SpriteCache.screenWidth >> 1, scrollingPosition, 17);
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
		hasLink = moregamescontroller.getProp(new StringBuffer().append("moregames.game.").append(moregamescontroller.selected).append(".link").toString()) != null;
		if(moregamescontroller.arrow != null && moregamescontroller.gameCount > 1)
		{

			graphics.setClip(0, 0, moregamescontroller.arrowW, SpriteCache.screenHeight);
			graphics.drawImage(moregamescontroller.arrow, -(5 * moregamescontroller.arrowW), (SpriteCache.screenHeight >> 1) - (moregamescontroller.arrowH >> 1), 20);

			graphics.setClip(SpriteCache.screenWidth - moregamescontroller.arrowW, 0, moregamescontroller.arrowW, SpriteCache.screenHeight);
			graphics.drawImage(moregamescontroller.arrow, SpriteCache.screenWidth - moregamescontroller.arrowW - (4 * moregamescontroller.arrowW), (SpriteCache.screenHeight >> 1) - (moregamescontroller.arrowH >> 1), 20);

		}
		if(hasLink && moregamescontroller.arrow != null)
		{
			graphics.setClip(0, SpriteCache.screenHeight - moregamescontroller.arrowH, moregamescontroller.arrowW, moregamescontroller.arrowH);
			graphics.drawImage(moregamescontroller.arrow, 0 * moregamescontroller.arrowW, SpriteCache.screenHeight - moregamescontroller.arrowH, 20);
		}
		if(moregamescontroller.arrow != null)
		{
			graphics.setClip(SpriteCache.screenWidth - moregamescontroller.arrowW, SpriteCache.screenHeight - moregamescontroller.arrowH, moregamescontroller.arrowW, moregamescontroller.arrowH);
			graphics.drawImage(moregamescontroller.arrow, SpriteCache.screenWidth - moregamescontroller.arrowW - 1 * moregamescontroller.arrowW, SpriteCache.screenHeight - moregamescontroller.arrowH, 20);
		}
	}

	public static boolean processKey(int key, boolean pressed)
	{
		if(controller == null)
			return false;
		ac moregamescontroller = controller;
		boolean handled = false;
		switch(key)
		{
		default:
			break;

		case 4: // '\004'
			if(moregamescontroller.selected < moregamescontroller.gameCount)
				moregamescontroller.selected++;
			else
				moregamescontroller.selected = 1;
			moregamescontroller.reset();
			handled = true;
			break;

		case 3: // '\003'
			if(moregamescontroller.selected > 1)
				moregamescontroller.selected--;
			else
				moregamescontroller.selected = moregamescontroller.gameCount;
			moregamescontroller.reset();
			handled = true;
			break;

		case 8: // '\b'
			active = false;
			handled = true;
			break;

		case 7: // '\007'
			String s = moregamescontroller.getProp(moregamescontroller.getProp(new StringBuffer().append("moregames.game.").append(moregamescontroller.selected).append(".link.jad.key").toString()));
			if(s == null)
				s = moregamescontroller.getProp(new StringBuffer().append("moregames.game.").append(moregamescontroller.selected).append(".link").toString());
			if(s != null && !s.equals(""))
				PlatformUtil.openUrl(s);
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
