/**
 * Runs loading work on its own thread. Type 0 first does the startup load of tables, sprites,
 * sounds and menus, setting HG.ready midway. Every type then calls GameScene.loadStage, keeps a
 * non -1 value in result, refreshes images, and closes sound unless the type is 8. Finally it sets
 * progress to 100. A throwable anywhere leaves result at -1.
 */
final class LoadThread extends Thread
{
	protected int type;

	protected int arg;

	protected int result;

	protected int progress;

	protected LoadThread(int loadType, int loadArg)
	{
		progress = 0;
		type = loadType;
		arg = loadArg;
		result = -1;
	}

	public final void run()
	{
		try
		{
			switch(type)
			{
			case 0:
				DependencyTracker.buildMasks();
				TextTable.load();
				SpriteCache.load("/gt");
				SpriteCache.load("/c");
				SpriteCache.load("/f");
				HG.ready = true;
				SoundBank.loadEntries();
				SoundBank.initPlayer();
				MoreGamesController.initMoreGames();
				TextTable.refreshTables();
				MenuCommand.init();
				break;
			}
			int value;
			if((value = GameScene.loadStage(type)) != -1)
			{
				result = value;
			}
			SpriteCache.refreshImages(true);
			if(type != 8)
				SoundBank.stopAndClose();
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
