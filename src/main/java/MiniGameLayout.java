/** Layout of the mini-game screen, set by GameScene.setupScreen(4) and read by its paint. */
public final class MiniGameLayout {
    /**
     * As static ints, all read 0 until set.
     */
    public static int floorTop;
    public static int rowSpan;
    public static int rowLeft;
    public static int marginX;
    public static int centerX;
    public static int centerRowY;
    public static int colGap;
}
