final class LoadThread extends Thread
{
	protected int type;

	protected int arg;

	protected int result;

	protected int progress;

	protected LoadThread(int i, int j)
	{
		progress = 0;
		type = i;
		arg = j;
		result = -1;
	}

	public final void run()
	{
		try
		{
			switch(type)
			{
			case 0: // '\0'
				Masks.buildMasks();
				Text.load();
				Gfx.load("/gt");
				Gfx.load("/c");
				Gfx.load("/f");
				HG.ready = true;
				Sound.loadEntries();
				Sound.initPlayer();
				MoreGamesController.initMoreGames();
				Text.refreshTables();
				Menu.init();
				break;
			}
			int value;
			if((value = Game.loadStage(type)) != -1)
			{
				result = value;
			}
			Gfx.refreshImages(true);
			if(type != 8)
				Sound.stopAndClose();
			progress = 100;
			HG.sleep(200L);
			System.gc();
			HG.midlet.lastTime = System.currentTimeMillis();
		}
		catch(Throwable throwable)
		{
			result = -1;
			throwable.getMessage();
		}
	}
}
