import java.io.DataInputStream;

public final class LevelData3 {
    public static int[][] levelGrid = null;
    public static int[][] levelExtra = null;

    static {
        int[] levelFlags = {0, 0, 1, 1, 0, 1, 0};
    }

    public static void initConstants() {
        GameScene.minJumpLength = 10;
        GameScene.excessWearLimit = 5000;
        GameScene.slowTicks = 25;
        GameScene.slowPercent = 50;
        GameScene.boostTicks = 25;
        GameScene.boostPercent = 150;
        GameScene.frameCounter = 30;
    }

    public static void loadLevelData() {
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
            byte numLevels = in.readByte();
            byte numProperties = in.readByte();
            levelGrid = new int[numLevels][numProperties];
            for (int n = 0; n < numLevels; n++) {
                for (int i = 0; i < numProperties; i++) {
                    levelGrid[n][i] =
                        in.readInt();
                }
            }
            numProperties = in.readByte();
            levelExtra = new int[numLevels][numProperties];
            for (int n = 0; n < numLevels; n++) {
                for (int i = 0; i < numProperties; i++) {
                    levelExtra[n][i] =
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
