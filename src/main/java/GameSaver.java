/*
 * Saves and restores career progress through numbered Storage records: record 1 holds the state
 * block written by saveState and read by loadState, and other records hold map layouts that
 * loadMap reads into LevelData. restoreGame reads the state block first and loads maps only if
 * that succeeds; otherwise it puts career fields back to defaults. Both state methods walk the
 * same untagged byte sequence, so a field added to one must go at the same position in the other.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GameSaver
{
	/**
	 * careerStage is -1 when no saved state could be read and 3 after resetGame.
	 */
	public static int careerStage;
	public static int careerRun;
	public static int careerWorld;
	public static int careerLevel;
	
	private static boolean loadMap(int slot)
	{
		boolean ok = false;
		DataInputStream in = null;
		// map 0 is kept in record 2, the other maps in the record of their own index
		int record = (slot == 0) ? 2 : (slot + 3 - 3);
		if(Storage.hasStream(record))
			try
			{
				in = Storage.openInput(record);
				LevelData.sizes[slot][0] = in.readShort();
				LevelData.sizes[slot][1] = in.readShort();
				// Each map record is two size shorts followed by 500 triples of shorts, 3004 bytes
				// in all. A read failure midway leaves LevelData partly overwritten and returns
				// false.
				for(int n = 0; n < 500; n++)
				{
					LevelData.data[slot][0][n] = in.readShort();
					LevelData.data[slot][1][n] = in.readShort();
					LevelData.data[slot][2][n] = in.readShort();
				}
				ok = true;
			}
			catch(Throwable e)
			{
				ok = false;
			}
		return ok;
	}

	public static void restoreGame(boolean allSlots)
	{
		if(loadState())
		{
			GameScene.hasSaved = true;
			loadMap(0);
			if(allSlots)
			{
				for(int k = 3; k < 24; k++)
				{
					loadMap(k);
				}

			}
		} else {
			// Without a readable state record, the career fields return to defaults and every
			// stateValuesB entry is marked -1.
			careerRun = 0;
			careerWorld = 0;
			careerLevel = 0;
			GameScene.danceGrade = 0;
			GameScene.openWorlds = 0;
			GameScene.hasSaved = false;
			careerStage = -1;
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

		GameSaver.careerStage = 3;
		careerRun = 0;
		careerWorld = 0;
		careerLevel = 0;
		// Writes record 1 at once so a later restoreGame finds the new career instead of falling
		// back to defaults.
		saveState();
		GameScene.hasSaved = true;
	}

	private static boolean loadState()
	{
		boolean ok = false;
		DataInputStream in = null;
		if(Storage.hasStream(1))
			try
			{
				in = Storage.openInput(1);
				// Layout, 351 bytes: 21 int triples, 11 flag bytes, 3 run triples, 6 career ints,
				// then 7 vehicle part indexes.
				for(int i = 0; i < 21; i++)
				{
					ValueStore.bestTimes[i] = in.readInt();
					ValueStore.stateValuesB[i] = in.readInt();
					ValueStore.stateValuesC[i] = in.readInt();
				}

				for(int i = 0; i < 11; i++)
				{
					HintFlags.hintFlags[i] = in.readByte();
				}

				for(int i = 0; i < 3; i++)
				{
					GameScene.runTimes[i] = in.readInt();
					GameScene.runStunts[i] = in.readInt();
					GameScene.runProgress[i] = in.readInt();
				}

				careerStage = in.readInt();
				careerRun = in.readInt();
				careerWorld = in.readInt();
				careerLevel = in.readInt();
				GameScene.driverIndex = careerWorld;
				GameScene.levelNumber = careerLevel;
				GameScene.danceGrade = in.readInt();
				GameScene.openWorlds = in.readInt();

				Vehicle.loadChassis(in.readInt());
				Vehicle.loadWheels(in.readInt());
				Vehicle.setArmorIndex(in.readInt());
				Vehicle.setTrackIndex(in.readInt());
				Vehicle.loadTurret(in.readInt());
				Vehicle.loadWeapon0(in.readInt());
				Vehicle.loadWeapon1(in.readInt());
				Vehicle.recalculateTotals();
				ok = true;
			}
			catch(Throwable e)
			{
				ok = false;
			}
		return ok;
	}

	public static boolean saveState()
	{
		boolean ok = false;
		DataOutputStream out = null;
		try
		{
			out = Storage.openOutput(1);
			for(int i = 0; i < 21; i++)
			{
				out.writeInt(ValueStore.bestTimes[i]);
				out.writeInt(ValueStore.stateValuesB[i]);
				out.writeInt(ValueStore.stateValuesC[i]);
			}

			for(int i = 0; i < 11; i++)
			{
				out.writeByte(HintFlags.hintFlags[i]);
			}

			for(int i = 0; i < 3; i++)
			{
				out.writeInt(GameScene.runTimes[i]);
				out.writeInt(GameScene.runStunts[i]);
				out.writeInt(GameScene.runProgress[i]);
			}

			out.writeInt(careerStage);
			out.writeInt(careerRun);
			out.writeInt(careerWorld);
			out.writeInt(careerLevel);
			out.writeInt(GameScene.danceGrade);
			out.writeInt(GameScene.openWorlds);

			out.writeInt(Vehicle.getChassisIndex());
			out.writeInt(Vehicle.getWheelIndex());
			out.writeInt(Vehicle.getArmorIndex());
			out.writeInt(Vehicle.getTrackIndex());
			out.writeInt(Vehicle.getTurretIndex());

			out.writeInt(Vehicle.getWeapon0Index());
			out.writeInt(Vehicle.getWeapon1Index());
			// lastTime changes only when every write and the flush succeeded; any throwable skips
			// it and returns false.
			Storage.flush();
			ok = true;

			HG.midlet.lastTime = System.currentTimeMillis();

		}
		catch(Throwable e)
		{
			ok = false;
		}
		return ok;
	}
}
