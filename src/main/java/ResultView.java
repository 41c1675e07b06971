import javax.microedition.lcdui.Graphics;

/** Draws the results screen that ResultScreen runs. */
public final class ResultView {
    // X of the title text, and the gap used around the rows and right of the title
    public static int titleX;
    public static int margin;
    // set to 1000 by GameScene after a key advances the results
    public static int timer;
    // allocated by ResultScreen.initialize()
    public static int[] meterA, meterB, meterC;
    // 500..1000: ResultScreen shrinks it while it swaps the title label, then grows it back
    public static int titleSlide;
    // pixel length of the average bar at 100 %, and of the average itself
    public static int meterScale;
    public static int meterValue;
    private static int labelHeight;
    private static int rowY, rowWidth, rowHeight, rowGap;

    public static void layout() {
        margin = 4;
        titleX = SpriteCache.screenWidth / 5;
        labelHeight = SpriteCache.getFontHeight(0) + 8;
        rowWidth = SpriteCache.screenWidth * 3 / 5;
        rowHeight = SpriteCache.getFrameHeight(452);
        // four score rows and the total row share the height between title and soft keys
        rowGap = rowHeight + (SpriteCache.screenHeight - margin - labelHeight
                - 5 * rowHeight - SpriteCache.getFrameHeight(1)) / 6;
        // The first row starts one free gap below the label. With height 320, label 20, rows 30
        // and frame 1 at 20, the gap is 21, rowGap 51 and rowY 45.
        rowY = margin + labelHeight + rowGap - rowHeight;
        // Leaves room for three glyphs of frame 342, the digits drawNumber uses beside the bar.
        meterScale = rowWidth - 3 * SpriteCache.getFrameWidth(342) - 2 * margin;
    }

    public static void paint(Graphics g) {
        int stage = GameScene.levelNumber / 3;
        Scenery.drawStagePanel(g, 0, SpriteCache.screenHeight, 100, stage,
                true, true, true, false);
        int y = rowY;
        for (int row = 0; row < 4; row++) {
            if (ResultScreen.stageStates[row] >= 1) {
                Scenery.drawStrip(g, margin, y, rowWidth, 452, 1);
                SpriteCache.drawSpriteAnchored(g, margin << 1, y + rowHeight / 2,
                        497 + (stage << 2) + row, 0, 2);
                if (ResultScreen.stageStates[row] >= 2) {
                    SpriteCache.drawNumber(g, rowWidth, y + rowHeight / 2,
                            ResultScreen.stageScores[row], 10, 342);
                }
            }
            y += rowGap;
        }
        // the average bar grows with the counting total, up to the average
        int bar = meterScale * ResultScreen.displayScore / 400;
        // displayScore counts toward the sum of four scores, so 400 fills the bar. With scale 120,
        // a total of 301 gives 90, matching meterValue for average 75; the cap covers what the
        // average's rounding drops.
        if (bar > meterValue) {
            bar = meterValue;
        }
        int barY = y + (rowHeight - SpriteCache.getFrameHeight(525)) / 2;
        Scenery.drawStrip(g, margin, barY, meterScale, 525, 0);
        Scenery.drawStrip(g, margin, barY, bar, 526, 0);
        // a medal stands on the bar at each threshold the average reaches
        for (int tier = 0; tier < 3; tier++) {
            // With scale 120 the marks sit at 84, 96 and 108.
            int mark = meterScale * ResultScreen.tierThresholds[tier] / 100;
            if (ResultScreen.averageScore >= ResultScreen.tierThresholds[tier]
                    && bar >= mark) {
                SpriteCache.drawSpriteAnchored(g, margin + mark, barY, 667, tier, 33);
            }
        }
        SpriteCache.drawNumber(g, rowWidth, y + rowHeight / 2,
                ResultScreen.displayScore, 10, 342);
        // figureFrame 0..2: the mascot taps a foot; 3..4: it bounces and waves
        int cheer = ResultScreen.figureFrame - 3;
        ShapeData.setLeftLegPose(0, cheer < 0 ? ResultScreen.figureFrame : cheer);
        ShapeData.setRightLegPose(0, cheer < 0 ? 0 : cheer);
        ShapeData.setLeftArmPose(0, cheer < 0 ? 2 : cheer);
        // Centred between the rows' right end and the screen edge.
        Scenery.drawDancer(g, (margin + rowWidth + SpriteCache.screenWidth) / 2,
                SpriteCache.screenHeight - SpriteCache.getFrameHeight(1), 0, true);
        // the title slides up and back in while titleSlide dips to 500
        int titleY = margin - (1000 - titleSlide) * (margin + labelHeight) / 500;
        Scenery.drawStrip(g, titleX - 3 * margin, titleY + labelHeight
                - SpriteCache.getFrameHeight(453), SpriteCache.screenWidth - titleX
                + 3 * margin, 453, 1);
        if (GameScene.titleLine != null) {
            GameScene.titleLine.paint(g, titleX, titleY, 20);
        }
        Scenery.drawSoftKeys(g, 1);
    }
}
