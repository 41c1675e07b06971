/**
 * Keeps one-shot tutorial hint flags in a static eleven-byte array and queues the hint messages
 * that fit the current screen. init must run before any other call because it allocates the array.
 * clearFlags resets every entry to -1, which counts as unset, and setFlag or showHints marks an
 * entry with 1. showHints reads the screen from HG.currentScreen and queues each hint whose flag
 * is unset and whose condition holds. It marks that flag so the hint never repeats, and it returns
 * whether anything was queued.
 */
public final class HintFlags {
	public static byte[] hintFlags;
	public static boolean hintsEnabled = false;

	public static void init() {
		hintFlags = new byte[11];
		clearFlags();
	}

	/**
	 * Any positive value counts as set, so both the -1 written by clearFlags and 0 count as unset.
	 */
	public static boolean isFlagSet(int index) {
		boolean ret = false;
		if (hintFlags[index] > 0) ret = true;
		return ret;
	}

	public static void setFlag(int index) {
		hintFlags[index] = 1;
	}

	public static void clearFlags() {
		for (int i=0;i< 11;i++)
			hintFlags[i] = -1;
	}

	public static boolean showHints() {
		boolean shown = false;
		// On screen 0, first is passed as true only to the first message queued in one call and
		// becomes false after any message is queued.
		boolean first = true;
		switch (HG.currentScreen()) {
		case 1:
			if (!isFlagSet(7)) {
				// Screen 1 queues five messages under flag 7. Only the first passes true, and the
				// last passes -1 where the others pass 472 to 475.
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65709),472,true);
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65710),473,false);
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65711),474,false);
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65712),475,false);
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65713),-1,false);
				hintFlags[7] = 1;
				shown = true;
			}
			break;
		case 0:
			if (!isFlagSet(0)) {
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65715),-1,true);
				hintFlags[0] = 1;
				shown = true;
				first = false;
			}
			if (!isFlagSet(1) && (GameScene.levelNumber == 0)) {
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65716),-1,first);
				hintFlags[1] = 1;
				shown = true;
				first = false;
			}
			if (!isFlagSet(2) && (GameScene.levelNumber == 1)) {
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65717),-1,first);
				hintFlags[2] = 1;
				shown = true;
				first = false;
			}
			if (!isFlagSet(3) && (GameScene.levelNumber == 2)) {
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65718),-1,first);
				hintFlags[3] = 1;
				shown = true;
				first = false;
			}

			// The weapon hints show once the matching weapon index is zero or more.
			if (!isFlagSet(4) && (Vehicle.getWeapon0Index() >= 0)) {
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65719),-1,first);
				hintFlags[4] = 1;
				shown = true;
				first = false;
			}
			if (!isFlagSet(5) && (Vehicle.getWeapon1Index() >= 0)) {
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65720),-1,first);
				hintFlags[5] = 1;
				shown = true;
				first = false;
			}
			// Flag 6 shows once toughness is 95 or below, whatever the level number.
			if (!isFlagSet(6) && GameScene.toughness <= 95) {
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65721),-1,first);
				hintFlags[6] = 1;
				shown = true;
				first = false;
			}
			break;
		case 4:
			if (!isFlagSet(8)) {
				LevelSelect.showMessage(GameScene.messageBox,TextTable.getString(65714),-1,true);
				hintFlags[8] = 1;
				shown = true;
			}
			break;
		default:
			break;
		}
		return shown;
	}
}
