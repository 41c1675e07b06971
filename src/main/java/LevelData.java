/*
 * Loads per-level tables from the packed resource "/d", which is a run of chunks, each headed by
 * an int id and an int byte length. Both loaders read from the start, skip every chunk whose id
 * does not match, then read their table as signed byte counts followed by shorts or ints. Recorded
 * runs sit in static arrays indexed by slot, and initConstants writes fixed tuning values into
 * GameScene. A read failure is printed and leaves the table null or partly filled.
 */
import java.io.DataInputStream;

public final class LevelData {
    // recorded runs per slot (slot 0 in record 2, slot 3 + level in record 3 + level):
    // 500 samples of 3 values, and the slot's two sizes, [0] = samples recorded
    public static short[][][] data;
    public static short[][] sizes;

    /** Tells whether a run is recorded in the slot; there is none before the first (slot -1). */
    public static boolean hasRecordedRun(int slot, int mode) {
        // The slot test comes first, so slot -1 returns false without indexing sizes.
        return slot >= 0 && sizes[slot][0] > 0;
    }

    // [level][point] = {position, lateral centre, width, elevation}; each list ends with position -1
    public static int[][][] trackProfiles = null;

    public static void loadTrackProfiles() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(
                    MathUtil.openResource("/d"));
            int chunkType = 0;
            int chunkSize = 0;
            // Locate the track profiles.
            do {
                // A chunk that does not match is skipped by its length, so the next readInt lands
                // on the next header. If no chunk has the id, readInt runs past the end and the
                // resulting EOFException ends the load in the catch.
                int chunkId = in.readInt();
                chunkSize = in.readInt();
                if (chunkId == 53467) {
                    chunkType = chunkId;
                } else {
                    in.skipBytes(chunkSize);
                }
            } while (chunkType != 53467);
            // Counts are signed bytes, so only 0..127 levels or points can be read; a larger count
            // comes out negative and the array allocation throws.
            byte numLevels = in.readByte();
            trackProfiles = new int[numLevels][][];
            for (int n = 0; n < numLevels; n++) {
                trackProfiles[n] = new int[in.readByte()][4];
                for (int i = 0; i < trackProfiles[n].length; i++) {
                    for (int j = 0; j < 4; j++) {
                        trackProfiles[n][i][j] =
                            in.readShort();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                // Errors from closing are swallowed so they never replace the outcome of the load.
                in.close();
            } catch (Throwable t) {
            }
        }
    }

    public static int[][] levelParams = null;
    public static int[][] levelOffers = null;

    public static void initConstants() {
        GameScene.minJumpLength = 10;
        GameScene.excessWearLimit = 5000;
        GameScene.slowTicks = 25;
        GameScene.slowPercent = 50;
        GameScene.boostTicks = 25;
        GameScene.boostPercent = 150;
        GameScene.frameCounter = 30;
    }

    public static void loadLevelParams() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(
                    MathUtil.openResource("/d"));
            int chunkType = 0;
            int chunkSize = 0;
            // Locate the level data.
            do {
                int chunkId = in.readInt();
                chunkSize = in.readInt();
                if (chunkId == 53466) {
                    chunkType = chunkId;
                } else {
                    in.skipBytes(chunkSize);
                }
            } while (chunkType != 53466);
            // Layout: level count, property count, then the ints level by level; the offers table
            // that follows reuses the level count with its own property count.
            byte numLevels = in.readByte();
            byte numProperties = in.readByte();
            levelParams = new int[numLevels][numProperties];
            for (int n = 0; n < numLevels; n++) {
                for (int i = 0; i < numProperties; i++) {
                    levelParams[n][i] =
                        in.readInt();
                }
            }
            numProperties = in.readByte();
            levelOffers = new int[numLevels][numProperties];
            for (int n = 0; n < numLevels; n++) {
                for (int i = 0; i < numProperties; i++) {
                    levelOffers[n][i] =
                        in.readInt();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Throwable t) {
            }
        }
    }
}
