import java.io.DataInputStream;

public final class LevelData2 {
    // [level][point] = {position, lateral centre, width, elevation}; each list ends with position -1
    public static int[][][] levelData = null;

    public static void loadData() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(
                    MathUtil.openResource("/d"));
            int chunkType = 0;
            int chunkSize = 0;
            // Locate the track profiles.
            do {
                int chunkId = in.readInt();
                chunkSize = in.readInt();
                if (chunkId == 53467) {
                    chunkType = chunkId;
                } else {
                    in.skipBytes(chunkSize);
                }
            } while (chunkType != 53467);
            byte numLevels = in.readByte();
            levelData = new int[numLevels][][];
            for (int n = 0; n < numLevels; n++) {
                levelData[n] = new int[in.readByte()][4];
                for (int i = 0; i < levelData[n].length; i++) {
                    for (int j = 0; j < 4; j++) {
                        levelData[n][i][j] =
                            in.readShort();
                    }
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
