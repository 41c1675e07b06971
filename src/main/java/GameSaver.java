import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GameSaver
{
	public static int level;
	public static int score;
	public static int energy;
	public static int timer;
	
	private static boolean loadMap(int i)
	{
		boolean flag = false;
		DataInputStream datainputstream = null;
		// map 0 is kept in record 2, the other maps in the record of their own index
		int j = (i == 0) ? 2 : (i + 3 - 3);
		if(Storage.hasStream(j))
			try
			{
				datainputstream = Storage.openInput(j);
				LevelData.sizes[i][0] = datainputstream.readShort();
				LevelData.sizes[i][1] = datainputstream.readShort();
				for(int l = 0; l < 500; l++)
				{
					LevelData.data[i][0][l] = datainputstream.readShort();
					LevelData.data[i][1][l] = datainputstream.readShort();
					LevelData.data[i][2][l] = datainputstream.readShort();
				}
				flag = true;
			}
			catch(Throwable throwable)
			{
				flag = false;
			}
		return flag;
	}

	public static void restoreGame(boolean flag)
	{
		if(loadState())
		{
			GameScene.hasSaved = true;
			loadMap(0);
			if(flag)
			{
				int j = 0;
				for(int k = 3; k < 24; k++)
				{
					j = k;
					loadMap(j);
				}

			}
		} else {
			score = 0;
			energy = 0;
			timer = 0;
			GameScene.maxSpeed = 0;
			GameScene.pendingScreen = 0;
			GameScene.hasSaved = false;
			level = -1;
			for(int i = 0; i < 21; i++)
			{
				ValueStore.stateValuesB[i] = -1;
			}

		}
	}

	public static void resetGame()
	{
		for(int i = 0; i < 21; i++)
		{
			ValueStore.stateValuesB[i] = -1;
		}

		GameSaver.level = 3;
		score = 0;
		energy = 0;
		timer = 0;
		saveState();
		GameScene.hasSaved = true;
	}

	private static boolean loadState()
	{
		boolean flag = false;
		DataInputStream datainputstream = null;
		if(Storage.hasStream(1))
			try
			{
				datainputstream = Storage.openInput(1);
				for(int i1 = 0; i1 < 21; i1++)
				{
					ValueStore.stateValuesA[i1] = datainputstream.readInt();
					ValueStore.stateValuesB[i1] = datainputstream.readInt();
					ValueStore.stateValuesC[i1] = datainputstream.readInt();
				}

				for(int i1 = 0; i1 < 11; i1++)
				{
					HintFlags.hintFlags[i1] = datainputstream.readByte();
				}

				for(int i1 = 0; i1 < 3; i1++)
				{
					GameScene.slotCounts[i1] = datainputstream.readInt();
					GameScene.slotValues[i1] = datainputstream.readInt();
					GameScene.slotLimits[i1] = datainputstream.readInt();
				}

				level = datainputstream.readInt();
				score = datainputstream.readInt();
				energy = datainputstream.readInt();
				timer = datainputstream.readInt();
				GameScene.worldIndex = energy;
				GameScene.levelNumber = timer;
				GameScene.maxSpeed = datainputstream.readInt();
				GameScene.pendingScreen = datainputstream.readInt();

				Vehicle.loadChassis(datainputstream.readInt());
				Vehicle.loadBody(datainputstream.readInt());
				Vehicle.setArmorIndex(datainputstream.readInt());
				Vehicle.setTrackIndex(datainputstream.readInt());
				Vehicle.loadTurret(datainputstream.readInt());
				Vehicle.loadWeapon0(datainputstream.readInt());
				Vehicle.loadWeapon1(datainputstream.readInt());
				Vehicle.recalculateTotals();
				flag = true;
			}
			catch(Throwable throwable)
			{
				flag = false;
			}
		return flag;
	}

	public static boolean saveState()
	{
		boolean flag = false;
		DataOutputStream dataoutputstream = null;
		try
		{
			dataoutputstream = Storage.openOutput(1);
			for(int i1 = 0; i1 < 21; i1++)
			{
				dataoutputstream.writeInt(ValueStore.stateValuesA[i1]);
				dataoutputstream.writeInt(ValueStore.stateValuesB[i1]);
				dataoutputstream.writeInt(ValueStore.stateValuesC[i1]);
			}

			for(int i1 = 0; i1 < 11; i1++)
			{
				dataoutputstream.writeByte(HintFlags.hintFlags[i1]);
			}

			for(int i1 = 0; i1 < 3; i1++)
			{
				dataoutputstream.writeInt(GameScene.slotCounts[i1]);
				dataoutputstream.writeInt(GameScene.slotValues[i1]);
				dataoutputstream.writeInt(GameScene.slotLimits[i1]);
			}

			dataoutputstream.writeInt(level);
			dataoutputstream.writeInt(score);
			dataoutputstream.writeInt(energy);
			dataoutputstream.writeInt(timer);
			dataoutputstream.writeInt(GameScene.maxSpeed);
			dataoutputstream.writeInt(GameScene.pendingScreen);

			dataoutputstream.writeInt(Vehicle.getChassisIndex());
			dataoutputstream.writeInt(Vehicle.getBodyIndex());
			dataoutputstream.writeInt(Vehicle.getArmorIndex());
			dataoutputstream.writeInt(Vehicle.getTrackIndex());
			dataoutputstream.writeInt(Vehicle.getTurretIndex());

			dataoutputstream.writeInt(Vehicle.getWeapon0Index());
			dataoutputstream.writeInt(Vehicle.getWeapon1Index());
			Storage.flush();
			flag = true;

			HG.midlet.lastTime = System.currentTimeMillis();

		}
		catch(Throwable throwable)
		{
			flag = false;
		}
		return flag;
	}
}
