public final class LevelData {
	// recorded runs per slot (slot 0 in record 2, slot 3 + level in record 3 + level):
	// 500 samples of 3 values, and the slot's two sizes, [0] = samples recorded
	public static short[][][] data;
	public static short[][] sizes;

	/** Tells whether a run is recorded in the slot; there is none before the first (slot -1). */
	public static boolean isStageUnlocked(int slot, int mode) {
		return slot >= 0 && sizes[slot][0] > 0;
	}
}
