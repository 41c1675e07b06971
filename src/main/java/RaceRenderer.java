/*
 * Draws the race screen: a pseudo-3D road built from stacked terrain rows, the objects and the
 * player's car placed between those rows, and HUD pieces such as the timer, move buttons,
 * standings table and message bar. layoutHud must run once sprite frame sizes are known, because
 * drawClock reads the header height it stores and it sets the public hudTop, lowerPanelY and
 * gaugeHeight values. buildRowDepths and buildExtraRowDepths must fill the depth tables before
 * drawTrack reads them. drawTrack walks rows from far to near, colouring each with the helpers at
 * the bottom of the class, and consumes GameWorld.eventQueue downward so that nearer objects paint
 * over farther ones.
 */
import javax.microedition.lcdui.Graphics;

public final class RaceRenderer {
    /**
     * Terrain offsets ahead of cameraY for each view row, ascending from 0 at index 0. drawTrack
     * reads it backwards, so entry segmentCount - 1 belongs to the farthest row, and that entry
     * also sets the depth range that object sizes and sprite frames are measured against.
     */
    public static short[] rowDepths;
    /**
     * Negative offsets from buildExtraRowDepths for the rows drawTrack processes after the regular
     * view rows; those rows only place objects and never paint ground.
     */
    private static short[] extraRowDepths;
    /**
     * Screen y of the nearest row before the road is shifted down. The initializer copies
     * SpriteCache.screenHeight at class initialization, and every drawTrack call overwrites it.
     */
    private static int nearRowY;
    /**
     * Per-part jitter in pixels for the far and near wheels on each side, the driver and the whole
     * car. They are static so a paused frame, which skips the refresh in drawTrack, draws the car
     * with the previous frame's offsets. Wheel damage and the end sequence override some of the X
     * values after the refresh.
     */
    private static int farLeftSwayX;
    private static int farLeftSwayY;
    private static int farRightSwayX;
    private static int farRightSwayY;
    private static int nearLeftSwayX;
    private static int nearLeftSwayY;
    private static int nearRightSwayX;
    private static int nearRightSwayY;
    private static int driverSwayX;
    private static int driverSwayY;
    private static int carSwayX;
    private static int carSwayY;
    /**
     * Band heights set by layoutHud from sprite frame sizes; headerHeight also scales the upward
     * slide in drawClock.
     */
    private static int headerHeight;
    public static int hudTop;
    private static int panelHeight;
    private static int footerHeight;
    public static int lowerPanelY;
    public static int gaugeHeight;
    private static int spareHeight;
    /**
     * Set to true by layoutHud when the header, panel and footer do not fit on screen together;
     * layoutHud only ever sets it to true, and it starts false.
     */
    public static boolean compactLayout;
    /**
     * Colour components read in 36-entry blocks, one block per group of three levels (levelNumber
     * / 3). drawTrack reads triples at block offsets 3 (ground fill), 12 and 18 (ground mixed by
     * terrain type), 15 and 21 (the colour far rows fade toward), 30 (stripes) and 33 (the colour
     * far stripes fade toward).
     */
    public static int[] themeColors;
    public static int[] trackColors;
    public static int[] skyColors;
    /**
     * Packed colours in pairs per level group: entry levelNumber / 3 * 2 fills an enemy marker's
     * outer box, and the next entry fills its inner strip.
     */
    private static int[] stripeColors;
    public static int[] spriteIds;
    public static final int[] sectionSizes;
    /**
     * Per chassis, indexed by Vehicle.chassisIndex, five groups of ten values, each group holding
     * an x,y pair for steerPose 0 to 4. Group 0 is the driver anchor relative to the car's left
     * edge and chassis top, used for sprite 346. Groups starting at 10, 20, 30 and 40 are added to
     * that anchor for the not-landed (353), landed (360), normal (367) and hurt (374) driver
     * sprites.
     */
    private static int[][] driverOffsets;
    /**
     * Pairs of x,y values indexed by hurtTimer * 2, added to the hurt-pose position when
     * wingSprites[hurtTimer] is drawn over the driver.
     */
    private static int[] wingOffsets;
    private static int[] wingSprites;
    /**
     * Horizontal inset in pixels of the bottom message bar and its corner sprites.
     */
    public static int sideMargin;
    public static byte[] easeFractions;
    /**
     * Number of extra rows drawTrack processes after viewRows. drawTrack reads extraRowDepths up
     * to index extraSegments - 1, so this must not exceed the length given to buildExtraRowDepths.
     */
    public static int extraSegments;

    static {
        nearRowY = SpriteCache.screenHeight;
        farLeftSwayX = 0;
        farLeftSwayY = 0;
        farRightSwayX = 0;
        farRightSwayY = 0;
        nearLeftSwayX = 0;
        nearLeftSwayY = 0;
        nearRightSwayX = 0;
        nearRightSwayY = 0;
        driverSwayX = 0;
        driverSwayY = 0;
        carSwayX = 0;
        carSwayY = 0;
        compactLayout = false;
        themeColors = new int[] {
            164, 204, 32, 77, 130, 22, 91, 143, 25, 112, 160, 43, 183, 168, 157, 139, 142, 149, 161,
            146, 135, 123, 126, 131, 139, 142, 149, 169, 174, 181, 255, 255, 255, 160, 160, 160, 164, 204, 32, 109, 160,
            29, 91, 143, 25, 112, 160, 43, 183, 168, 157, 139, 142, 149, 161, 146, 135, 123, 126, 131, 139, 142, 149,
            169, 174, 181, 255, 255, 255, 160, 160, 160, 164, 204, 32, 76, 131, 22, 91, 143, 25, 112, 160, 43, 183, 168,
            157, 139, 142, 149, 161, 146, 135, 123, 126, 131, 139, 142, 149, 169, 174, 181, 255, 255, 255, 160, 160,
            160, 164, 204, 32, 112, 160, 43, 91, 143, 25, 112, 160, 43, 183, 168, 157, 139, 142, 149, 161, 146, 135,
            123, 126, 131, 139, 142, 149, 169, 174, 181, 255, 255, 255, 160, 160, 160, 164, 204, 32, 139, 164, 56, 91,
            143, 25, 112, 160, 43, 183, 168, 157, 139, 142, 149, 161, 146, 135, 123, 126, 131, 139, 142, 149, 169, 174,
            181, 255, 255, 255, 160, 160, 160, 164, 204, 32, 221, 188, 118, 91, 143, 25, 112, 160, 43, 183, 168, 157,
            139, 142, 149, 161, 146, 135, 123, 126, 131, 139, 142, 149, 169, 174, 181, 255, 255, 255, 160, 160, 160,
            164, 204, 32, 113, 163, 51, 91, 143, 25, 112, 160, 43, 183, 168, 157, 139, 142, 149, 161, 146, 135, 123,
            126, 131, 139, 142, 149, 169, 174, 181, 255, 255, 255, 160, 160, 160,
        };
        trackColors = new int[] {
            1547697, 4618544, 5079574, 1346761, 12101488, 7184413, 5746866, 4291906, 5014299,
            6403251, 7514438, 7381035, 14146794, 6855505, 9151544, 12238230, 14073983, 14531702, 6535610, 12829061,
            7447347,
        };
        skyColors = new int[] {
            9103871, 2604276, 9103871, 2604276, 9103871, 2604276, 9103871, 2604276, 14996728,
            7909100, 12377026, 2604276, 9103871, 2604276,
        };
        stripeColors = new int[] {
            8010274, 16684335, 8010274, 16684335, 8010274, 16684335, 8010274, 16684335, 8010274,
            16684335, 8010274, 16684335, 8010274, 16684335,
        };
        spriteIds = new int[] {
            476, 477, 478, 479, 480, 481, 482, 483, 484, 485, 486, 487, 488, 489, 490, 491, 492,
            493, 494, 495, 496,
        };
        sectionSizes = 
            new int[] {
            20, 45, 10, 65, 20, 50, 20, 60, 20, 40, 20, 40, 15, 50
        };
        driverOffsets = 
            new int[][] { { 20, -39, 20, -39, 20, -39, 20, -39, 20, -39, -6, 26, -6, 26, -5, 26, -5, 26, -4, 26, -20, 18, -20,
                    18, -19, 18, -19, 18, -18, 18, 16, 26, 15, 26, 14, 26, 16, 26, 16,
                    26, 21, 5, 20, 5, 19, 5, 21, 5, 21, 5 }, { 21, -27, 21, -27, 21, -27, 21, -27, 21, -27,
                    -6, 26, -6, 26, -5, 26, -5, 26, -4, 26, -20, 18, -20, 18, -19, 18, -19, 18, -18, 18, 16, 26, 15, 26, 14, 26, 16, 26,
                    16, 26, 21, 5, 20, 5, 19, 5, 21, 5, 21, 5 },
                { 21, -31, 21, -31, 21, -31, 21, -31, 21, -31, -6, 25, -6, 25, -5, 25, -5, 26, -4, 26, -20, 17, -20, 17, -19, 17, -19, 18, -18, 18, 16, 25, 15, 25,
                    14, 25, 16, 25, 16, 25, 21, 4, 20, 4, 19, 4, 21, 4, 21, 4 }, { 21, -31, 21, -31, 21, -31, 21, -31, 21, -31, -6, 25, -6, 25, -5, 25, -5, 26, -4, 26, -20, 17, -20, 17, -19, 17, -19, 18, -18, 18, 16, 25, 15, 25,
                    14, 25, 16, 25, 16, 25, 21, 4, 20, 4, 19, 4, 21, 4, 21, 4 }, { 19, -36, 19, -36, 19, -36, 19, -36, 19, -36, -6, 29, -6, 29, -5, 29, -5, 29, -4, 29, -20, 21, -20, 21, -19, 21, -19, 21, -18, 21, 16, 29, 15, 29, 14, 29, 16, 29, 16,
                    29, 21, 8, 20, 8, 19, 8, 21, 8, 21, 8 }, { 13, -33, 13, -33, 13, -33, 13, -33, 13, -33, -6, 29, -6, 29, -5, 29, -5, 29, -4, 29, -20, 21, -20, 21, -19, 21, -19, 21, -18, 21, 16, 29, 15, 29, 14, 29, 16, 29, 16,
                    29, 21, 8, 20, 8, 19, 8, 21, 8, 21, 8 }, 
                    { 16, -32, 16, -32, 16, -32, 16, -32, 16, -32, -2, 36, -2, 36, -1, 36, -1, 36, 0, 36, -16, 28, -16, 28, -15, 28, -15, 28, -14, 28, 20, 36, 19, 36,
                    18, 36, 20, 36, 20, 36, 25, 15, 24, 15, 23, 15, 25, 15, 25, 15 }, { 20, -40, 20, -40, 20, -40, 20, -40, 20, -40, -2, 36, -2, 36, -1, 36, -1, 36, 0, 36, -16, 28, -16, 28, -15, 28, -15, 28, -14, 28, 20, 36, 19, 36,
                    18, 36, 20, 36, 20, 36, 25, 15, 24, 15, 23, 15, 25, 15, 25, 15 },
                { 16, -45, 16, -45, 16, -45, 16, -45, 16, -45, -2, 28, -2, 28, -1, 28, -1, 28, 0, 28, -16, 20, -16, 20, -15, 20, -15, 20, -14, 20, 20, 28, 19, 28,
                    18, 28, 20, 28, 20, 28, 25, 7, 24, 7, 23, 7, 25, 7, 25, 7 }, { 15, -33, 15, -33, 15, -33, 15, -33, 15, -33, -2, 28, -2, 28, -1, 28, -1, 28, 0, 28, -16, 20, -16, 20, -15, 20, -15, 20, -14, 20, 20, 28, 19, 28,
                    18, 28, 20, 28, 20, 28, 25, 7, 24, 7, 23, 7, 25, 7, 25, 7 },
                { 27, -24, 27, -24, 27, -24, 27, -24, 27, -24, -6, 27, -6, 27, -5, 27, -5, 27, -4, 27, -20, 19, -20, 19, -19, 19, -19, 19, -18, 19, 16, 27, 15, 27,
                    14, 27, 16, 27, 16, 27, 21, 6, 20, 6, 19, 6, 21, 6, 21, 6 }, { 20, -42, 20, -42, 20, -42, 20, -42, 20, -42, -6,
                    27, -6, 27, -5, 27, -5, 27, -4, 27, -20, 19, -20, 19, -19, 19, -19, 19, -18, 19, 16, 27, 15, 27, 14, 27, 16, 27, 16,
                    27, 21, 6, 20, 6, 19, 6, 21, 6, 21, 6 }, { 21, -32, 21, -32, 21, -32, 21, -32, 21, -32, -2, 26, -2, 26, -1, 26, -1, 26, 0, 26, -16, 18, -16, 18, -15, 18, -15, 18, -14, 18, 20,
                    26, 19, 26, 18, 26, 20, 26, 20, 26, 25, 5, 24, 5, 23, 5, 25, 5, 25, 5 }, { 15, -26, 15, -26, 15, -26, 15, -26, 15, -26, -2, 26, -2, 26, -1, 26, -1, 26, 0, 26, -16, 18, -16, 18, -15, 18, -15, 18, -14, 18, 20,
                    26, 19, 26, 18, 26, 20, 26, 20, 26, 25, 5, 24, 5, 23, 5, 25, 5, 25, 5 }
            };
        wingOffsets = new int[] { 0, 0, -9, -35, -5, -27, 6, -44, 6, -35, -1, -25, 8, -36 };
        wingSprites = new int[] { -1, 382, 383, 384, 381, 385, 386 };
        sideMargin = 4;
        easeFractions = new byte[] { 1, 1, 1, 2, 3, 10, 21, 100, 16, 100, 13, 100 };
    }
    /**
     * Derives the HUD bands from sprite frame heights. The header comes from sprite 340; the panel
     * is three rows, each three frames of sprite 396 plus gaps; the footer is the message line,
     * two frames of 397 and one of sprite 1. Whatever height remains goes one third above the
     * panel and two thirds to the gauge. For example, with a 320-pixel screen, header 24, panel
     * 150 and footer 60, spare is 86, so hudTop = 24 + 28 + 42 = 94 and gaugeHeight = 57.
     */
    public static void layoutHud() {
        headerHeight = SpriteCache.getFrameHeightOf(340, 0) + 4;
        panelHeight = 3 * (3 * SpriteCache.getFrameHeightOf(396, 0) + 4) + 42;
        footerHeight = GameScene.messageLineHeight + 2 * SpriteCache.getFrameHeightOf(397, 0) + SpriteCache.getFrameHeightOf(1, 0) + 6;
        spareHeight = SpriteCache.screenHeight - (headerHeight + panelHeight + footerHeight);
        // When the three bands overflow the screen, the header is left out of the sum and the
        // panel starts at a fixed 42. gaugeHeight takes all that is left and is clamped at 0, so
        // callers never get a negative height.
        if (spareHeight < 0) {
            compactLayout = true;
            hudTop = 42;
            spareHeight = SpriteCache.screenHeight - (panelHeight + footerHeight);
            gaugeHeight = spareHeight;
            if (spareHeight < 0) gaugeHeight = 0;
            
        } else {
            hudTop = headerHeight + spareHeight / 3 + 42;
            gaugeHeight = spareHeight * 2 / 3;
        }
        // Computed the same way in both layouts, from the footer and header heights, even when the
        // compact branch leaves the header out of the spare height.
        lowerPanelY = SpriteCache.screenHeight - (footerHeight + headerHeight);
    }
    /**
     * Draws the left timer panel and the right number panel. ticks counts tenths of a second and
     * is split into a minute digit, two second digits and a tenths digit, so 1234 ticks shows 2,
     * 0, 3 and 4 (2 minutes 3.4 seconds). The minute digit is a single frame, ticks / 600, so it
     * stays one digit only below 6000 ticks. offset, in thousandths of headerHeight, lifts both
     * panels: 500 with a 24-pixel header lifts them 12 pixels.
     */
    public static void drawClock(Graphics g, int ticks, int percent, int offset, int rightPanelSprite) {
        int offsetScaled = headerHeight * offset / 1000;
        int y = 2 - offsetScaled;
        SpriteCache.drawSprite(g, 2, y, 340, 0);
        y += 10;
        
        // Digits sit 10 pixels below the panel top. Each step advances x by a fraction of a digit
        // or separator width, so the two separator frames of sprite 343 overlap their neighbouring
        // digits; the steps must keep this order for the readout to line up.
        int startX = 38;
        SpriteCache.drawSprite(g, startX, y, 342, ticks / 600);
        
        startX += SpriteCache.getFrameWidthOf(342, 0) / 2;
        SpriteCache.drawSprite(g, startX, y, 343, 0);
        
        startX += SpriteCache.getFrameWidthOf(343, 0) * 3 / 4;
        SpriteCache.drawSprite(g, startX, y, 342, ticks % 600 / 100);
        
        startX += SpriteCache.getFrameWidthOf(342, 0) * 4 / 4;
        SpriteCache.drawSprite(g, startX, y, 342, ticks % 100 / 10);
        
        startX += SpriteCache.getFrameWidthOf(342, 0) / 2;
        SpriteCache.drawSprite(g, startX, y, 343, 1);
        startX += SpriteCache.getFrameWidthOf(343, 0) * 3 / 4;
        SpriteCache.drawSprite(g, startX, y, 342, ticks % 10);
        
        // The right panel is right-aligned using the width of sprite 340, the left panel's sprite,
        // not the width of rightPanelSprite, and its digits start 28 pixels in.
        startX = SpriteCache.screenWidth - SpriteCache.getFrameWidthOf(340, 0) - 2;
        int numberX = startX + 28;
        y = 2 - offsetScaled;
        SpriteCache.drawSprite(g, startX, y, rightPanelSprite, 0);
        y += 10;
        // A negative percent draws the panel with no number. Leading zeros are hidden but each
        // digit keeps its slot, so 7 appears only in the third slot and 42 in the second and
        // third, which keeps the units right-aligned.
        if (percent >= 0) {
            if (percent >= 100) {
                SpriteCache.drawSprite(g, numberX, y, 342, percent / 100);
            }
            
            numberX += SpriteCache.getFrameWidthOf(342, 0) * 4 / 4;
            if (percent >= 10) {
                SpriteCache.drawSprite(g, numberX, y, 342, percent % 100 / 10);
            }
            
            numberX += SpriteCache.getFrameWidthOf(342, 0) * 4 / 4;
            SpriteCache.drawSprite(g, numberX, y, 342, percent % 10);
        }
    }
    /**
     * Stacks one button per move slot, first to last, upward from the bottom-left corner. Each
     * slot takes one frame height of sprite 391 plus 4 pixels even when nothing is drawn for it,
     * so slot positions stay fixed. While the wheel is broken, the slots are replaced by a single
     * blinking button with sprite 295 over it. Soft keys are drawn last in both cases.
     */
    public static void drawMoveButtons(Graphics g, int swirlTimer, int first, int last) {
        int startY = SpriteCache.screenHeight - 4 - SpriteCache.getFrameHeightOf(391, 2);
        if (!GameScene.wheelBroken) {
            for (int slot = first; slot <= last; slot++) {
                // A slot is shown only when its second value is zero or below. The button uses
                // frame 1 only when that slot is the current move and its value is below zero.
                if (GameScene.moveSlots[slot][1] <= 0 || GameScene.moveSlots[slot][1] < 10 && GameScene.moveSlots[slot][1] % 2 < 0) {
                    int btn;
                    if (GameScene.currentMove == slot) {
                        btn = 0;
                        if (GameScene.moveSlots[slot][1] < 0) {
                            btn = 1;
                        }
                    } else {
                        btn = 0;
                    }
                    SpriteCache.drawSprite(g, 4, startY, 391, btn);
                    // The icon frame packs the zero-based move id as a column in the low bits and
                    // a row shifted into the higher bits. With 5 columns, id 7 gives 6 % 5 = 1 and
                    // 6 / 5 = 1, so the frame is 1 + (1 << 4) = 17.
                    SpriteCache.drawSprite(g, 4, startY - 2, 392, (GameScene.moveSlots[slot][0] - 1) % SpriteCache.getFixedSpriteColumns() + ((GameScene.moveSlots[slot][0] - 1) / SpriteCache.getFixedSpriteColumns() << 4));
                }
                startY -= 4 + SpriteCache.getFrameHeightOf(391, 0);
            }
        } else {
            // Blinks between frames 0 and 1 every two ticks of ticksUntilReset, and holds frame 1
            // while the wheel is being fixed.
            int frame = GameScene.ticksUntilReset / 2 % 2;
            if (GameScene.fixingWheel) {
                frame = 1;
            }
            SpriteCache.drawSprite(g, 4, startY, 391, frame);
            SpriteCache.drawSprite(g, 4, startY, 295, 0);
        }
        Scenery.drawSoftKeys(g, -1);
    }
    /**
     * Draws sprite 393 at the given point only while the wheel is broken or being fixed. The frame
     * index sits above the low four bits; it blinks every two ticks of ticksUntilReset and is held
     * at 0 during fixing. drawTrack calls it above the marked near wheel.
     */
    private static void drawFlagIcon(Graphics g, int x, int y) {
        int frame;
        if (GameScene.wheelBroken || GameScene.fixingWheel) {
            frame = GameScene.ticksUntilReset / 2 % 2;
            if (GameScene.fixingWheel) frame = 0;
            
            SpriteCache.drawSpriteAnchored(g, x, y, 393, frame << 4, 1);
        }
    }
    /**
     * When DifficultyMode reports phase 10 or 11, draws a centred bar (sprite 394) at the bottom
     * with a marker (sprite 395) that travels along it as raceTicks goes from 0 to 5 and back.
     * offset = 5 - |raceTicks - 5|, clamped at 0, so raceTicks 3 puts the marker at 3/5 of the bar
     * width, centred by subtracting half its own width; raceTicks 10 or more parks it at the bar's
     * left end. The phase argument is a separate slide value, passed to drawBottomBar when active.
     */
    public static void drawCountdown(Graphics g, int phase, boolean active) {
        if (DifficultyMode.getPhase() == 11 || 
                DifficultyMode.getPhase() == 10) {
            
            SpriteCache.drawSprite(g, SpriteCache.screenWidth / 2 - SpriteCache.getFrameWidthOf(394, 0) / 2, SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(394, 0) - 2, 394, 0);
            int offset = 5 - Math.abs(GameScene.raceTicks - 5);
            if (offset < 0) offset = 0;
            offset = offset * SpriteCache.getFrameWidthOf(394, 0) / 5 - SpriteCache.getFrameWidthOf(395, 0) / 2;
            SpriteCache.drawSprite(g, SpriteCache.screenWidth / 2 - SpriteCache.getFrameWidthOf(394, 0) / 2 + offset, SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(394, 0) - 4, 395, 0);
        }
        if (active) {
            drawBottomBar(g, phase, true, true);
        }
    }
    /**
     * Draws the message bar and the optional corner sprites, slid down by phase, which runs from 0
     * (off screen) to 1000 (in place). yOffset = screenHeight * (1000 - phase) / 1000, so phase
     * 750 on a 320-pixel screen lowers the bar by 80. The corner sprites move by half that offset.
     * The bar's top sits above the message text area, one frame of sprite 397 and one of sprite 1,
     * with 4 pixels of spacing.
     */
    public static void drawBottomBar(Graphics g, int phase, boolean leftSide, boolean rightSide) {
        int y = SpriteCache.screenHeight - GameScene.messageExtraHeight - GameScene.messageLineHeight;
        y -= SpriteCache.getFrameHeightOf(397, 0) + SpriteCache.getFrameHeightOf(1, 0) + 2 * 2;
        int yOffset = SpriteCache.screenHeight * (1000 - phase) / 1000;
        if (leftSide) {
            SpriteCache.drawSpriteAnchored(g, sideMargin, SpriteCache.screenHeight + yOffset / 2, 1, 1, 36);
        }
        if (rightSide) {
            SpriteCache.drawSpriteAnchored(g, SpriteCache.screenWidth - sideMargin, SpriteCache.screenHeight + yOffset / 2, 1, 0, 40);
        }
        
        // Fills the band between the two sprite 397 borders inside sideMargin, tall enough for the
        // message lines, then paints the message box at the same top-left point so the text lines
        // up with the tiled background.
        SpriteCache.drawTiledSprite(g, sideMargin + SpriteCache.getFrameWidthOf(397, 0), y + yOffset, SpriteCache.screenWidth - 2 * sideMargin - 2 * SpriteCache.getFrameWidthOf(397, 0),
                GameScene.messageExtraHeight + GameScene.messageLineHeight,
                397, -1, 4031211);
        GameScene.messageBox.paint(g, sideMargin + SpriteCache.getFrameWidthOf(397, 0), y + yOffset, 20);
    }
    /**
     * Draws a three-row table of runs that slides in horizontally with phase (0 to 1000). dir
     * flips the shift, so even rows come in from the right and odd rows from the left. When
     * fadingIn is false, only the bottom bar with its left corner is drawn. Each row shows its run
     * number; once GameScene.runNumber reaches that run, it also shows the stunt count, the
     * finishing time and the progress followed by a suffix sprite. Runs not yet reached show
     * placeholder frames in all three value columns.
     */
    public static void drawStandings(Graphics g, int phase, int startY, boolean fadingIn) {
        int xShift = SpriteCache.screenWidth * (1000 - phase) / 1000;
        int barWidth = 4 * 12;
        int w = SpriteCache.screenWidth - barWidth;
        int[] colX = new int[4];
        if (!fadingIn) {
            drawBottomBar(g, phase, true, false);
            return;
        }
        // Column 0 is fixed at 8. Columns 1 to 3 are the centres of three equal parts of w - 24,
        // offset by 24. On a 240-pixel screen, w = 192, each part is 56 wide and the centres are
        // 52, 108 and 164.
        colX[0] = 8;
        for (int i = 1; i <= 3; i++) {
            colX[i] = (w - 24) / 3 * (i * 2 - 1) / 2 + 24;
        }
        int blockHeight = SpriteCache.getFrameHeightOf(396, 0);
        // Rows are spaced by three block heights plus 4, and row 0 also gets column headings 42
        // pixels above it.
        int gap = (blockHeight << 1) + 4;
        for (int row = 0; row < 3; row++) {
            int dir;
            if (row % 2 == 1) {
                dir = -1;
            } else {
                dir = 1;
            }
            SpriteCache.drawTiledSprite(g, 24 + xShift * dir, startY + (blockHeight + gap) * row, w, blockHeight, 396, 0xffffff, 0xffffffff);
            if (row == 0) {
                int col = 1;
                while (col <= 3) {
                    SpriteCache.drawSpriteAnchored(g, 24 + xShift * dir + colX[col], startY + (blockHeight + gap) * row - 42, 398, col - 1, 17);
                    col++;
                }
            }
            int y = startY + (blockHeight + gap) * row - 4;
            SpriteCache.drawNumber(g, 24 + xShift * dir + colX[0], y, row + 1, 17, 344);
            if (GameScene.runNumber >= row + 1) {
                SpriteCache.drawNumber(g, 24 + xShift * dir + colX[1], y, GameScene.runStunts[row], 17, 344);
                if (GameScene.runProgress[row] >= 100) {
                    int time = GameScene.runTimes[row];
                    int timeX = 24 + xShift * dir + colX[2];
                    // The time is four digits plus one separator wide and is centred on column 2.
                    // Following digits overlap the separators by a quarter of a separator width.
                    // It is split into minutes, two second digits and tenths, the same split as
                    // drawClock's timer.
                    timeX = timeX - ((SpriteCache.getFrameWidthOf(344, 0) << 2) + SpriteCache.getFrameWidthOf(345, 0)) / 2;
                    SpriteCache.drawSprite(g, timeX, y, 344, time / 600);
                    timeX += SpriteCache.getFrameWidthOf(344, 0) - SpriteCache.getFrameWidthOf(345, 0) / 4;
                    SpriteCache.drawSprite(g, timeX, y, 345, 1);
                    timeX += SpriteCache.getFrameWidthOf(345, 0) * 3 / 4;
                    SpriteCache.drawSprite(g, timeX, y, 344, time % 600 / 100);
                    timeX += SpriteCache.getFrameWidthOf(344, 0);
                    SpriteCache.drawSprite(g, timeX, y, 344, time % 100 / 10);
                    timeX += SpriteCache.getFrameWidthOf(344, 0) - SpriteCache.getFrameWidthOf(345, 0) / 4;
                    SpriteCache.drawSprite(g, timeX, y, 345, 0);
                    SpriteCache.drawSprite(g, timeX + SpriteCache.getFrameWidthOf(345, 0) * 3 / 4, y, 344, time % 10);
                } else {
                    // Frame 2 of sprite 345 stands in for the time of a run whose progress is
                    // below 100.
                    SpriteCache.drawSpriteAnchored(g, 24 + xShift * dir + colX[2], y, 345, 2, 17);
                }
                SpriteCache.drawNumber(g, 24 + xShift * dir + colX[3] - SpriteCache.getFrameWidthOf(345, 0) / 2, y, GameScene.runProgress[row], 17, 344);
                // The suffix after the progress number is placed half a digit width per digit past
                // the anchor point, counting 3 digits for 100 or more, 2 for 10 to 99, and 1
                // otherwise.
                int digits = GameScene.runProgress[row] >= 100 ? 3 : GameScene.runProgress[row] >= 10 ? 2 : 1;
                SpriteCache.drawSprite(g, 24 + xShift * dir + colX[3] - SpriteCache.getFrameWidthOf(345, 0) / 2 + digits * SpriteCache.getFrameWidthOf(344, 0) / 2, y, 345, 3);
                continue;
            }
            SpriteCache.drawSpriteAnchored(g, 24 + xShift * dir + colX[1], y, 345, 2, 17);
            SpriteCache.drawSpriteAnchored(g, 24 + xShift * dir + colX[2], y, 345, 2, 17);
            SpriteCache.drawSpriteAnchored(g, 24 + xShift * dir + colX[3], y, 345, 2, 17);
        }
        boolean showRight = true;
        // After the third run, the right corner sprite is left out.
        if (GameScene.runNumber == 3) showRight = false;
        drawBottomBar(g, phase, true, showRight);
    }
    
    /**
     * Fills a black rectangle centred on the screen, each side percent of the screen's. On a
     * 240x320 screen, 50 gives a 120x160 box at (60, 80); 100 covers the whole screen and 0 draws
     * nothing visible.
     */
    public static void drawFadeOverlay(Graphics g, int percent) {
        g.setColor(0, 0, 0);
        g.fillRect(SpriteCache.screenWidth / 2 - SpriteCache.screenWidth / 2 * percent / 100, SpriteCache.screenHeight / 2 - SpriteCache.screenHeight / 2 * percent / 100, SpriteCache.screenWidth * percent / 100, SpriteCache.screenHeight * percent / 100);
    }
    /**
     * Renders the road and the objects on it in one far-to-near pass. Row idx 0 is the farthest,
     * because rowDepths is read from its end, so idx segmentCount - 1 has depth 0; extraSegments
     * rows with negative depths follow it. Each row projects world x by rowDepth / depthScale and
     * is raised on screen by its terrain height. eventIndex is the topmost queue entry to draw, or
     * negative for none.
     */
    public static void drawTrack(Graphics g, int cameraX, int cameraY, int depthScale, int eventIndex, int transparency) {
        int startY = SpriteCache.screenHeight / 2;
        int segmentCount = GameScene.viewRows;
        int depthBase = depthScale / 20;
        int depthRange = depthScale - depthBase;
        // Terrain height is scaled per row between farRiseScale and nearRiseScale and divided by
        // riseDivisor. For a 320-pixel screen and 100 rows: startY is 160, far is 40 * 200 / 100 =
        // 80, near is 320 * 300 / 400 = 240, and the divisor is 240 * 2000 / 1800 = 266. Screens
        // shorter than 320 have startY below 160, and that gap is added to the divisor, which
        // flattens the hills.
        int farRiseScale = startY / 4 * 200 / segmentCount;
        int nearRiseScale = (startY << 1) * (segmentCount + 200) / 400;
        int riseScaleSpan = nearRiseScale - farRiseScale;
        int riseDivisor = nearRiseScale * 2000 / (600 + segmentCount * 12);
        int shortfall = 160 - startY;
        if (shortfall > 0) riseDivisor += shortfall;
        
        int groundColor = 0;
        int nextEvent = -1;
        // A bump shakes the view by adding a random offset to both cameraX and the horizon y: a
        // random part plus 4, plus a term proportional to lastHint over maxDistance that is given
        // a random sign.
        if (GameScene.bumpActive) {
            cameraX += MathUtil.random(20) / 2 + 4 + (GameScene.lastHint * 20 << 2) / (GameScene.maxDistance << 1) * ((MathUtil.random(2) << 1) - 1);
            startY += MathUtil.random(20) / 2 + 4 + (GameScene.lastHint * 20 << 2) / (GameScene.maxDistance << 1) * ((MathUtil.random(2) << 1) - 1);
        }
        // nextEvent holds the world position of the queue entry waiting to be drawn. The queue is
        // consumed from eventIndex down toward 0 while rows move toward the camera, so positions
        // must fall as the index falls; otherwise the walk stops at an out-of-order entry and the
        // entries after it are not drawn.
        if (eventIndex >= 0) nextEvent = GameWorld.getEventPosition(GameWorld.eventQueue[eventIndex]);
        
        // screen row -> segment drawn there, and which segments own a row
        int[] rowSegment = new int[SpriteCache.screenHeight + 1];
        boolean[] segmentOwnsRow = new boolean[segmentCount];
        int lowest = 0;
        // Runs exactly once, with seg = segmentCount - 1, the nearest row, so lowest becomes that
        // row's screen y (at least 0). rowShift then moves the whole road down so the nearest row
        // meets the bottom edge. For a 320-pixel screen, startY 160, 100 rows and a rise of 10,
        // that row lands at 249 and rowShift is 71.
        for (int seg = segmentCount - 1; seg < segmentCount; seg += 2) {
            short depth = rowDepths[segmentCount - seg - 1];
            int scale = farRiseScale + riseScaleSpan * seg / segmentCount;
            int rise = Terrain.getHeight(depth + cameraY) / 8 * scale / riseDivisor;
            if (lowest < startY + seg - rise) lowest = startY + seg - rise;
        }
        nearRowY = lowest;
        int rowShift = SpriteCache.screenHeight - nearRowY;
        
        // Only even rows are mapped. Each maps its screen y to its own index; when a later, nearer
        // row lands on the same y, the earlier one loses ownership, so only one row paints each
        // screen line. Rows without ownership still place objects but skip ground.
        for (int i = 0; i < segmentCount; i += 2) {
            short depth = rowDepths[segmentCount - i - 1];
            int scale = farRiseScale + riseScaleSpan * i / segmentCount;
            int rowY = startY + rowShift + i - Terrain.getHeight(depth + cameraY) / 8 * scale / riseDivisor;
            if (rowY >= 0 && rowY < SpriteCache.screenHeight) {
                if (rowSegment[rowY] != 0) segmentOwnsRow[rowSegment[rowY]] = false;
                rowSegment[rowY] = i;
                segmentOwnsRow[i] = true;
            }
        }
        
        // The car is centred horizontally by chassis width. The stage panel is drawn with the
        // horizon at startY + rowShift, then the ground fill colour (theme offset 3) covers
        // everything from the horizon to 40 pixels past the screen bottom, so the rows drawn next
        // only paint the road.
        int carX = SpriteCache.screenWidth / 2 - SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 2;
        Scenery.drawStagePanel(g, cameraX, startY + rowShift, 100 + rowShift * 2 / 4, GameScene.levelNumber / 3, true, true, true, false);
        g.setColor(themeColors[3 + GameScene.levelNumber / 3 * 36], themeColors[4 + GameScene.levelNumber / 3 * 36], themeColors[5 + GameScene.levelNumber / 3 * 36]);
        g.fillRect(0, startY + rowShift, SpriteCache.screenWidth, SpriteCache.screenHeight - (startY + rowShift - 40));
        
        for (int idx = 0; idx < segmentCount + extraSegments; idx++) {
            short depth;
            short nextDepth;
            if (idx < segmentCount) {
                // For the last regular row the next depth comes from extraRowDepths[0], and the
                // last extra row uses -1. Each row therefore covers the depth interval from its
                // own depth down to the next one, with the next one excluded.
                depth = rowDepths[segmentCount - idx - 1];
                if (idx < segmentCount - 1) {
                    nextDepth = rowDepths[segmentCount - idx - 2];
                } else {
                    nextDepth = extraRowDepths[0];
                }
            } else {
                depth = extraRowDepths[idx - segmentCount];
                if (idx < segmentCount + extraSegments - 1) {
                    nextDepth = extraRowDepths[idx - segmentCount + 1];
                } else {
                    nextDepth = -1;
                }
            }
            
            // Rows whose terrain index falls outside the profile are skipped entirely, objects
            // included.
            if (depth + cameraY >= Terrain.terrainProfile[0].length || depth + cameraY < 0) continue;
            
            int rowScale = farRiseScale + riseScaleSpan * idx / segmentCount;
            int height = Terrain.getHeight(depth + cameraY) / 8;
            int rise = height * rowScale / riseDivisor;
            // rowDepth grows linearly with idx: with depthScale 1000 and 100 rows, row 50 gets 50
            // + 950 * 50 / 100 = 525, so world offsets there shrink to about half. shadeLevel maps
            // terrain height 0 to 96 and 128 to 255, and height 64 gives 175.
            int rowDepth = depthBase + depthRange * idx / segmentCount;
            int shadeLevel = 96 + height * 159 / 128;
            
            // Ground colour: the theme offset 12 colour is mixed with offset 18 by terrain type
            // (weights 31 - type and type, so type 31 is entirely offset 18) and lit by
            // shadeColor. It is then mixed toward the far colour with weights idx and segmentCount
            // - idx, so idx 0 is fully the far colour and idx 75 of 100 is three quarters lit.
            if (idx < segmentCount && segmentOwnsRow[idx]) {
                int terrainType = Terrain.terrainProfile[0][depth + cameraY] / 1024;
                int roadCenter = Terrain.getRoadCenter(depth + cameraY);
                int roadWidth = Terrain.getRoadWidth(depth + cameraY);
                int centerPx = (roadCenter - cameraX) * rowDepth / depthScale;
                int widthPx = roadWidth * rowDepth / depthScale;
                int leftX = centerPx - widthPx / 2 + SpriteCache.screenWidth / 2;
                int lineWidth = 1;
                // lineWidth stretches the band down over screen lines that no row owns, filling
                // odd rows and gaps left by steep terrain. rowSegment has screenHeight + 1
                // entries, so the loop's read at the bottom edge stays inside the array.
                if (startY + idx - rise + rowShift + 1 < SpriteCache.screenHeight && startY + idx - rise + rowShift + 1 >= 0) {
                    while (rowSegment[startY + idx - rise + rowShift + lineWidth] == 0 && startY + idx - rise + rowShift + lineWidth < SpriteCache.screenHeight) lineWidth++;
                }
                
                int col;
                if (terrainType == 0) {
                    col = (themeColors[12 + GameScene.levelNumber / 3 * 36] << 16) + (themeColors[12 + GameScene.levelNumber / 3 * 36 + 1] << 8) + themeColors[12 + GameScene.levelNumber / 3 * 36 + 2];
                } else {
                    col = blendColor(themeColors[12 + GameScene.levelNumber / 3 * 36], themeColors[12 + GameScene.levelNumber / 3 * 36 + 1], themeColors[12 + GameScene.levelNumber / 3 * 36 + 2], 31 - terrainType, themeColors[18 + GameScene.levelNumber / 3 * 36], themeColors[18 + GameScene.levelNumber / 3 * 36 + 1], themeColors[18 + GameScene.levelNumber / 3 * 36 + 2], terrainType);
                }
                int shaded = shadeColor(redOf(col), greenOf(col), blueOf(col), shadeLevel);
                if (terrainType == 0) {
                    groundColor = blendColor(redOf(shaded), greenOf(shaded), blueOf(shaded), idx, themeColors[15 + GameScene.levelNumber / 3 * 36], themeColors[15 + GameScene.levelNumber / 3 * 36 + 1], themeColors[15 + GameScene.levelNumber / 3 * 36 + 2], segmentCount - idx);
                } else {
                    int edge = blendColor(themeColors[15 + GameScene.levelNumber / 3 * 36], themeColors[15 + GameScene.levelNumber / 3 * 36 + 1], themeColors[15 + GameScene.levelNumber / 3 * 36 + 2], 31 - terrainType, themeColors[21 + GameScene.levelNumber / 3 * 36], themeColors[21 + GameScene.levelNumber / 3 * 36 + 1], themeColors[21 + GameScene.levelNumber / 3 * 36 + 2], terrainType);
                    groundColor = blendColor(redOf(shaded), greenOf(shaded), blueOf(shaded), idx, redOf(edge), greenOf(edge), blueOf(edge), segmentCount - idx);
                }
                g.setColor(groundColor);
                
                // The stripe colour follows the same steps from theme offset 30: it is lit by the
                // same shadeLevel and then mixed toward offset 33 by distance.
                int stripeRgb = (themeColors[30 + GameScene.levelNumber / 3 * 36] << 16) + (themeColors[30 + GameScene.levelNumber / 3 * 36 + 1] << 8) + themeColors[30 + GameScene.levelNumber / 3 * 36 + 2];
                int shadedStripe = shadeColor(redOf(stripeRgb), greenOf(stripeRgb), blueOf(stripeRgb), shadeLevel);
                int stripeColor = blendColor(redOf(shadedStripe), greenOf(shadedStripe), blueOf(shadedStripe), idx, themeColors[33 + GameScene.levelNumber / 3 * 36], themeColors[33 + GameScene.levelNumber / 3 * 36 + 1], themeColors[33 + GameScene.levelNumber / 3 * 36 + 2], segmentCount - idx);
                // Single-line bands use drawLine; thicker ones fill lineWidth + 1 lines, one more
                // than the gap, so neighbouring bands overlap.
                if (lineWidth == 1) {
                    g.drawLine(leftX, startY + idx - rise + rowShift, leftX + widthPx, startY + idx - rise + rowShift);
                } else {
                    g.fillRect(leftX, startY + idx - rise + rowShift, widthPx, lineWidth + 1);
                }
                // Bits 0x2000 and 0x4000 of the second profile value turn on stripes across the
                // road in ten equal pieces. stripeOn starts at the bit value minus 1 and toggles
                // per piece: 0x2000 gives 0 and draws pieces 1, 3, 5, 7 and 9; 0x4000 gives 1 and
                // draws 0, 2, 4, 6 and 8; both bits give 2, which skips piece 0 and then matches
                // the 0x2000 pattern.
                if ((Terrain.terrainProfile[1][depth + cameraY] & 0x2000) != 0 || (Terrain.terrainProfile[1][depth + cameraY] & 0x4000) != 0) {
                    int stripeOn = (Terrain.terrainProfile[1][depth + cameraY] & 0x6000) / 8192 - 1;
                    g.setColor(stripeColor);
                    for (int k = 0; k < 10; k++) {
                        if (stripeOn == 1) {
                            int outerXL = widthPx * k / 10;
                            int outerXR = widthPx * (k + 1) / 10;
                            if (lineWidth == 1) {
                                g.drawLine(leftX + outerXL, startY + idx - rise + rowShift, leftX + outerXR, startY + idx - rise + rowShift);
                            } else {
                                g.fillRect(leftX + outerXL, startY + idx - rise + rowShift, outerXR - outerXL, lineWidth + 1);
                            }
                        }
                        stripeOn = (stripeOn + 1) % 2;
                    }
                }
            }
            
            // Objects are drawn in the row whose depth interval contains their position, after
            // that row's ground, so nearer rows and their objects paint over farther ones.
            if (eventIndex >= 0) {
                // draw the queued world objects whose position falls within this row
                while (nextEvent <= depth + cameraY && nextEvent > nextDepth + cameraY && nextEvent != -1 && eventIndex >= 0) {
                    short obj = GameWorld.eventQueue[eventIndex];
                    int objX = 0;
                    int chainLength = 0;
                    int sprite = -1;
                    int spriteFrame = 0;
                    int objHeight = 0;
                    int shadow = 0;
                    if (obj == 1) {
                        int bounce;
                        // bounce is the difference between the terrain height at cameraY and the
                        // car's height, scaled like the nearest row; it is also stored in
                        // GameScene.carLift. When it is negative, the wheels also sink by half its
                        // size.
                        GameScene.carLift = bounce = (DifficultyMode.terrainHeightAt(cameraY) - GameScene.carHeight) / 16 * nearRiseScale / riseDivisor;
                        // Each (v << 2) / 4 in this block yields v, since v * 4 always divides
                        // evenly by 4; the expressions with / 8 or / 2 inside do change the value.
                        int farLift = (-Vehicle.farWheelLift << 2) / 4;
                        int bodyRaise = SpriteCache.getFrameHeightOf(Vehicle.wheelSprite, 0) / 2 - (Vehicle.chassisDrop << 2) / 4;
                        int farSpread = (Vehicle.farWheelSpread << 2) / 4;
                        int nearSpread = (Vehicle.nearWheelSpread << 2) / 4;
                        int wheelShift = (Vehicle.wheelShiftX << 2) / 4;
                        int steerShift = 0;
                        int sink = 0;
                        int leftDip = 0;
                        int rightDip = 0;
                        int attachX = 0;
                        int attachY = 0;
                        
                        // Holding a steer direction for more than 2 ticks while on the ground dips
                        // one side's wheels in proportion to speed over topSpeed, capped at 6. The
                        // left side uses half the factor: steerHold 8 at top speed gives a right
                        // dip of 8, capped to 6, and a left dip of 4.
                        if (GameScene.steerDirection == 2 && GameScene.steerHold > 2 && !GameScene.airborne) {
                            rightDip = (GameScene.steerHold << 2) / 4 * GameScene.speed / GameScene.topSpeed;
                            if (rightDip > 6) rightDip = 6;
                        }
                        if (GameScene.steerDirection == 1 && GameScene.steerHold > 2 && !GameScene.airborne) {
                            leftDip = (GameScene.steerHold << 2) / 8 * GameScene.speed / GameScene.topSpeed;
                            if (leftDip > 6) leftDip = 6;
                        }
                        
                        // steerPose 1 and 2 shift the far wheels by -1/2 and -1 times
                        // farWheelSteer, and poses 3 and 4 by +1/2 and +1; pose 0 leaves them
                        // centred. The turret mount takes the opposite sign, scaled by
                        // turretSwayPercent.
                        if (GameScene.steerPose == 1) steerShift = (-Vehicle.farWheelSteer / 2 << 2) / 4;
                        if (GameScene.steerPose == 2) steerShift = (-Vehicle.farWheelSteer << 2) / 4;
                        if (GameScene.steerPose == 3) steerShift = (Vehicle.farWheelSteer / 2 << 2) / 4;
                        if (GameScene.steerPose == 4) steerShift = (Vehicle.farWheelSteer << 2) / 4;
                        if (Vehicle.getTurretIndex() >= 0) {
                            attachX = (Vehicle.turretMountX + Vehicle.turretOffsetX << 2) / 4;
                            attachY = (Vehicle.turretMountY + Vehicle.turretOffsetY << 2) / 4;
                            if (GameScene.steerPose == 1) attachX += (Vehicle.turretSway / 2 << 2) / 4 * Vehicle.turretSwayPercent / 100;
                            if (GameScene.steerPose == 2) attachX += (Vehicle.turretSway << 2) / 4 * Vehicle.turretSwayPercent / 100;
                            if (GameScene.steerPose == 3) attachX += (-Vehicle.turretSway / 2 << 2) / 4 * Vehicle.turretSwayPercent / 100;
                            if (GameScene.steerPose == 4) attachX += (-Vehicle.turretSway << 2) / 4 * Vehicle.turretSwayPercent / 100;
                        }
                        if (bounce < 0) sink = -bounce / 2;
                        // Sway is refreshed only while the game is not paused, so a paused frame
                        // keeps the previous offsets. Each offset is a random amount with a random
                        // sign, drawn from a bound that grows as condition drops below 100000,
                        // then multiplied by speed * 4 / 1440, so a stopped car does not sway.
                        // Wheels use divisors 15000 for x and 25000 for y; the driver and body use
                        // 10000 and 20000, which give them larger bounds.
                        if (!HG.isPaused()) {
                            farLeftSwayX = ((MathUtil.random((100000 - GameScene.condition) / 15000 + 1) + 1) / 2 * (-1 + (MathUtil.random(2) << 1)) * GameScene.speed << 2) / 1440;
                            farLeftSwayY = ((MathUtil.random((100000 - GameScene.condition) / 25000 + 1) + 1) / 2 * (-1 + (MathUtil.random(2) << 1)) * GameScene.speed << 2) / 1440;
                            farRightSwayX = ((MathUtil.random((100000 - GameScene.condition) / 15000 + 1) + 1) / 2 * (-1 + (MathUtil.random(2) << 1)) * GameScene.speed << 2) / 1440;
                            farRightSwayY = ((MathUtil.random((100000 - GameScene.condition) / 25000 + 1) + 1) / 2 * (-1 + (MathUtil.random(2) << 1)) * GameScene.speed << 2) / 1440;
                            nearLeftSwayX = ((MathUtil.random((100000 - GameScene.condition) / 15000 + 1) + 1) / 2 * (-1 + (MathUtil.random(2) << 1)) * GameScene.speed << 2) / 1440;
                            nearLeftSwayY = ((MathUtil.random((100000 - GameScene.condition) / 25000 + 1) + 1) / 2 * (-1 + (MathUtil.random(2) << 1)) * GameScene.speed << 2) / 1440;
                            nearRightSwayX = ((MathUtil.random((100000 - GameScene.condition) / 15000 + 1) + 1) / 2 * (-1 + (MathUtil.random(2) << 1)) * GameScene.speed << 2) / 1440;
                            nearRightSwayY = ((MathUtil.random((100000 - GameScene.condition) / 25000 + 1) + 1) / 2 * (-1 + (MathUtil.random(2) << 1)) * GameScene.speed << 2) / 1440;
                            driverSwayX = ((MathUtil.random((100000 - GameScene.condition) / 10000 + 1) + 1) / 2 * (-1 + (MathUtil.random(2) << 1)) * GameScene.speed << 2) / 1440;
                            driverSwayY = ((MathUtil.random((100000 - GameScene.condition) / 20000 + 1) + 1) / 2 * (-1 + (MathUtil.random(2) << 1)) * GameScene.speed << 2) / 1440;
                            carSwayX = ((MathUtil.random((100000 - GameScene.condition) / 10000 + 1) + 1) / 2 * (-1 + (MathUtil.random(2) << 1)) * GameScene.speed << 2) / 1440;
                            carSwayY = ((MathUtil.random((100000 - GameScene.condition) / 20000 + 1) + 1) / 2 * (-1 + (MathUtil.random(2) << 1)) * GameScene.speed << 2) / 1440;
                        }
                        // The shadow line under the car narrows as bounce falls and stays centred:
                        // with a 100-pixel chassis, shadowMax is 60, bounce -20 gives width 48,
                        // and the inset is 20 + 6 = 26. Its colour is two thirds of groundColor,
                        // which holds the last ground row drawn before the car's row, or black if
                        // none has been drawn yet.
                        int shadowMax = SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) - 40;
                        int shadowWidth = shadowMax * (bounce + 100) / 100;
                        int shadowInset = 20 + (shadowMax - shadowWidth) / 2;
                        g.setColor((redOf(groundColor) << 1) / 3, (greenOf(groundColor) << 1) / 3, (blueOf(groundColor) << 1) / 3);
                        g.drawLine(carX + shadowInset, SpriteCache.screenHeight - 4, carX + shadowInset + shadowWidth, SpriteCache.screenHeight - 4);
                        // Wheel damage replaces the random x sway on that side: damage 100 moves
                        // the near wheel 32 pixels and the far wheel 16 pixels, toward negative x
                        // on the left and positive x on the right.
                        if (GameScene.leftWheelDamage > 0) {
                            nearLeftSwayX = -(GameScene.leftWheelDamage << 5 << 2) / 400;
                            farLeftSwayX = -(GameScene.leftWheelDamage << 4 << 2) / 400;
                        }
                        if (GameScene.rightWheelDamage > 0) {
                            nearRightSwayX = (GameScene.rightWheelDamage << 5 << 2) / 400;
                            farRightSwayX = (GameScene.rightWheelDamage << 4 << 2) / 400;
                        }
                        // After the race has ended, the wheels move apart by warningTimer / 20 of
                        // the screen width, the near wheels twice as far. bodyRaise gains 2, and
                        // from warningTimer 5 on it is set to -4 instead.
                        if (GameScene.ended) {
                            nearLeftSwayX -= (SpriteCache.screenWidth << 1) * GameScene.warningTimer / 20;
                            farLeftSwayX -= SpriteCache.screenWidth * GameScene.warningTimer / 20;
                            nearRightSwayX += (SpriteCache.screenWidth << 1) * GameScene.warningTimer / 20;
                            farRightSwayX += SpriteCache.screenWidth * GameScene.warningTimer / 20;
                            bodyRaise += 2;
                            if (GameScene.warningTimer >= 5) bodyRaise = -4;
                            
                        }
                        if (Vehicle.chassisExtraSprite != -1) {
                            SpriteCache.drawSprite(g, carX + carSwayX + (Vehicle.chassisExtraX << 2) / 4,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.chassisSprite, 0) - bodyRaise - 4 + bounce + carSwayY + (Vehicle.chassisExtraY << 2) / 4,
                                    Vehicle.chassisExtraSprite, GameScene.steerPose);
                        }
                        // Draw order sets the layering: the chassis extra, far wheels, driver
                        // layers, near wheels behind the chassis, the chassis, the turret, then
                        // near wheels in front. In pose 0 both near wheels are drawn twice, behind
                        // and in front. In poses 1 and 2 the left near wheel is in front and the
                        // right behind; poses 3 and 4 swap them.
                        SpriteCache.drawSprite(g, carX + wheelShift + steerShift - SpriteCache.getFrameWidthOf(Vehicle.wheelSprite, 0) / 2 + SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 2 - farSpread + farLeftSwayX + carSwayX,
                                SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.wheelSprite, 0) + farLift + bounce + sink - 4 + farLeftSwayY + carSwayY - leftDip, Vehicle.wheelSprite,
                                GameScene.steerPose + (GameScene.wheelPhase / 100 << 4));
                        SpriteCache.drawSprite(g, carX + wheelShift + steerShift - SpriteCache.getFrameWidthOf(Vehicle.wheelSprite, 0) / 2 + SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 2 + farSpread + farRightSwayX + carSwayX,
                                SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.wheelSprite, 0) + farLift + bounce + sink - 4 + farRightSwayY + carSwayY - rightDip, Vehicle.wheelSprite,
                                GameScene.steerPose + (GameScene.wheelPhase / 100 << 4));
                        if (!GameScene.landed) {
                            // Driver parts sit at the chassis's group 0 point plus a group offset
                            // for the current pose: group 1 for sprite 353 while not landed, group
                            // 2 for sprite 360 once landed, each selected by driverIndex.
                            SpriteCache.drawSprite(g,
                                    carX + (driverOffsets[Vehicle.chassisIndex][0 + (GameScene.steerPose << 1)] << 2) / 4
                                    + (driverOffsets[Vehicle.chassisIndex][10 + (GameScene.steerPose << 1)] << 2) / 4 + carSwayX + driverSwayX,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.chassisSprite, 0) - bodyRaise - 4 + bounce
                                    + (driverOffsets[Vehicle.chassisIndex][0 + (GameScene.steerPose << 1) + 1] << 2) / 4
                                    + (driverOffsets[Vehicle.chassisIndex][10 + (GameScene.steerPose << 1) + 1] << 2) / 4 + carSwayY + driverSwayY, 353 + GameScene.driverIndex, 0);
                        } else {
                            SpriteCache.drawSprite(g,
                                    carX + (driverOffsets[Vehicle.chassisIndex][0 + (GameScene.steerPose << 1)] << 2) / 4
                                    + (driverOffsets[Vehicle.chassisIndex][20 + (GameScene.steerPose << 1)] << 2) / 4 + carSwayX + driverSwayX,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.chassisSprite, 0) - bodyRaise - 4 + bounce
                                    + (driverOffsets[Vehicle.chassisIndex][0 + (GameScene.steerPose << 1) + 1] << 2) / 4
                                    + (driverOffsets[Vehicle.chassisIndex][20 + (GameScene.steerPose << 1) + 1] << 2) / 4 + carSwayY + driverSwayY, 360 + GameScene.driverIndex, 0);
                        }
                        // While hurt, group 4 places sprite 374 and the wing sprite chosen by
                        // hurtTimer, the wing moved further by that timer's wingOffsets pair; both
                        // switch the frame bit every two race ticks. Otherwise group 3 places
                        // sprite 367.
                        if (GameScene.hurtCooldown > 0 && GameScene.hurtTimer != 0) {
                            SpriteCache.drawSprite(g,
                                    carX + (driverOffsets[Vehicle.chassisIndex][0 + (GameScene.steerPose << 1)] << 2) / 4
                                    + (driverOffsets[Vehicle.chassisIndex][40 + (GameScene.steerPose << 1)] << 2) / 4 + carSwayX + driverSwayX,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.chassisSprite, 0) - bodyRaise - 4 + bounce
                                    + (driverOffsets[Vehicle.chassisIndex][0 + (GameScene.steerPose << 1) + 1] << 2) / 4
                                    + (driverOffsets[Vehicle.chassisIndex][40 + (GameScene.steerPose << 1) + 1] << 2) / 4 + carSwayY + driverSwayY, 374 + GameScene.driverIndex,
                                    GameScene.raceTicks / 2 % 2 << 4);
                            SpriteCache.drawSprite(g,
                                    carX + (driverOffsets[Vehicle.chassisIndex][0 + (GameScene.steerPose << 1)] << 2) / 4
                                    + (driverOffsets[Vehicle.chassisIndex][40 + (GameScene.steerPose << 1)] << 2) / 4 + (wingOffsets[GameScene.hurtTimer << 1] << 2) / 4 + carSwayX + driverSwayX,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.chassisSprite, 0) - bodyRaise - 4 + bounce
                                    + (driverOffsets[Vehicle.chassisIndex][0 + (GameScene.steerPose << 1) + 1] << 2) / 4
                                    + (driverOffsets[Vehicle.chassisIndex][40 + (GameScene.steerPose << 1) + 1] << 2) / 4 + (wingOffsets[(GameScene.hurtTimer << 1) + 1] << 2) / 4
                                    + carSwayY + driverSwayY, wingSprites[GameScene.hurtTimer], GameScene.raceTicks / 2 % 2 << 4);
                        } else {
                            SpriteCache.drawSprite(g,
                                    carX + (driverOffsets[Vehicle.chassisIndex][0 + (GameScene.steerPose << 1)] << 2) / 4
                                    + (driverOffsets[Vehicle.chassisIndex][30 + (GameScene.steerPose << 1)] << 2) / 4 + carSwayX + driverSwayX,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.chassisSprite, 0) - bodyRaise - 4 + bounce
                                    + (driverOffsets[Vehicle.chassisIndex][0 + (GameScene.steerPose << 1) + 1] << 2) / 4
                                    + (driverOffsets[Vehicle.chassisIndex][30 + (GameScene.steerPose << 1) + 1] << 2) / 4 + carSwayY + driverSwayY, 367 + GameScene.driverIndex, 0);
                        }
                        SpriteCache.drawSprite(g, carX + (driverOffsets[Vehicle.chassisIndex][0 + (GameScene.steerPose << 1)] << 2) / 4 + carSwayX + driverSwayX,
                                SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.chassisSprite, 0) - bodyRaise - 4 + bounce + (driverOffsets[Vehicle.chassisIndex][0 + (GameScene.steerPose << 1) + 1] << 2) / 4
                                + carSwayY + driverSwayY, 346 + GameScene.driverIndex, GameScene.steerPose);
                        if (GameScene.steerPose == 3 || GameScene.steerPose == 4 || GameScene.steerPose == 0) {
                            SpriteCache.drawSprite(g, carX + wheelShift - SpriteCache.getFrameWidthOf(Vehicle.wheelSprite, 0) / 2 + SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 2 - nearSpread + nearLeftSwayX + carSwayX,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.wheelSprite, 0) + bounce + sink - 4 + nearLeftSwayY + carSwayY - leftDip, Vehicle.wheelSprite,
                                    GameScene.steerPose + (GameScene.wheelPhase / 100 << 4));
                        }
                        if (GameScene.steerPose == 1 || GameScene.steerPose == 2 || GameScene.steerPose == 0) {
                            SpriteCache.drawSprite(g, carX + wheelShift - SpriteCache.getFrameWidthOf(Vehicle.wheelSprite, 0) / 2 + SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 2 + nearSpread + nearRightSwayX + carSwayX,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.wheelSprite, 0) + bounce + sink - 4 + nearRightSwayY + carSwayY - rightDip, Vehicle.wheelSprite,
                                    GameScene.steerPose + (GameScene.wheelPhase / 100 << 4));
                        }
                        SpriteCache.drawSprite(g, carX + carSwayX, SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.chassisSprite, 0) - bodyRaise - 4 + bounce + carSwayY, Vehicle.chassisSprite, GameScene.steerPose);
                        if (Vehicle.getTurretIndex() >= 0 && Vehicle.turretSprite >= 0) {
                            SpriteCache.drawSprite(g, carX + carSwayX + SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 2 - SpriteCache.getFrameWidthOf(Vehicle.turretSprite, 0) / 2 + attachX,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.chassisSprite, 0) / 2 - SpriteCache.getFrameHeightOf(Vehicle.turretSprite, 0) / 2 - bodyRaise - 4 + bounce + carSwayY + attachY,
                                    Vehicle.turretSprite, GameScene.steerPose);
                        }
                        if (GameScene.steerPose == 1 || GameScene.steerPose == 2 || GameScene.steerPose == 0) {
                            SpriteCache.drawSprite(g, carX + wheelShift - SpriteCache.getFrameWidthOf(Vehicle.wheelSprite, 0) / 2 + SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 2 - nearSpread + nearLeftSwayX + carSwayX,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.wheelSprite, 0) + bounce + sink - 4 + nearLeftSwayY + carSwayY - leftDip, Vehicle.wheelSprite,
                                    GameScene.steerPose + (GameScene.wheelPhase / 100 << 4));
                        }
                        if (GameScene.steerPose == 3 || GameScene.steerPose == 4 || GameScene.steerPose == 0) {
                            SpriteCache.drawSprite(g, carX + wheelShift - SpriteCache.getFrameWidthOf(Vehicle.wheelSprite, 0) / 2 + SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 2 + nearSpread + nearRightSwayX + carSwayX,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.wheelSprite, 0) + bounce + sink - 4 + nearRightSwayY + carSwayY - rightDip, Vehicle.wheelSprite,
                                    GameScene.steerPose + (GameScene.wheelPhase / 100 << 4));
                        }
                        // fixSide 1 or 2 selects the left or right near wheel to mark; any other
                        // value leaves flagX at 0 and no flag is drawn. The icon is placed 12
                        // pixels plus one button height above the wheel.
                        if ((GameScene.wheelBroken || GameScene.fixingWheel) && !GameScene.finished) {
                            int flagX = 0;
                            int flagY = 0;
                            if (GameScene.fixSide == 1) {
                                flagX = carX + wheelShift + SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 2 - nearSpread + nearLeftSwayX + carSwayX;
                                flagY = SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.wheelSprite, 0) + bounce + sink - 4 + nearLeftSwayY + carSwayY;
                            }
                            if (GameScene.fixSide == 2) {
                                flagX = carX + wheelShift + SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 2 + nearSpread + nearRightSwayX + carSwayX;
                                flagY = SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.wheelSprite, 0) + bounce + sink - 4 + nearRightSwayY + carSwayY;
                            }
                            if (flagX != 0) {
                                int iconX = flagX - (SpriteCache.getFrameWidthOf(391, 0) / 2 - SpriteCache.getFrameWidthOf(Vehicle.wheelSprite, 0));
                                flagY -= 12;
                                drawFlagIcon(g, iconX, flagY - SpriteCache.getFrameHeightOf(391, 0));
                            }
                        }
                        // During a burst, the combo number floats above the car, rising by
                        // flashTimer / 100. Separator frame 2 of sprite 343 sits to its left,
                        // shifted by half a digit width times 1 + comboLevel / 10, so combo 5 uses
                        // one half width and combo 25 uses three.
                        if (GameScene.burstTimer > 0) {
                            SpriteCache.drawNumber(g, carX + SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 2 + SpriteCache.getFrameWidthOf(343, 2) / 2,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.chassisSprite, 0) - SpriteCache.getFrameHeightOf(346, 0) - bodyRaise - 2 + bounce - GameScene.flashTimer / 100,
                                    GameScene.comboLevel, 17, 342);
                            SpriteCache.drawSprite(g,
                                    carX + SpriteCache.getFrameWidthOf(Vehicle.chassisSprite, 0) / 2 - SpriteCache.getFrameWidthOf(342, 2) * (1 + GameScene.comboLevel / 10) / 2 - SpriteCache.getFrameWidthOf(343, 2) / 2,
                                    SpriteCache.screenHeight - SpriteCache.getFrameHeightOf(Vehicle.chassisSprite, 0) - SpriteCache.getFrameHeightOf(346, 0) - bodyRaise - 2 + bounce - GameScene.flashTimer / 100,
                                    343, 2);
                        }
                        
                        // Each drawn object moves the walk to the next lower queue entry. After
                        // entry 0, the index becomes -1, which ends object drawing for the rest of
                        // the frame.
                        if (eventIndex > 0) {
                            eventIndex--;
                            nextEvent = GameWorld.getEventPosition(GameWorld.eventQueue[eventIndex]);
                            continue;
                        }
                        eventIndex = -1;
                        continue;
                    }
                    // Entry 9 draws nothing but still advances the queue. Entries 10 to 12 draw a
                    // glow across the road at this row; its frame t runs from 7 at depth 0 down to
                    // 0 at the farthest depth, so with a farthest depth of 800, depth 200 gives 7
                    // - 2 = 5.
                    if (obj != 9) {
                        if (obj >= 10 && obj <= 12) {
                            int roadCenter = Terrain.getRoadCenter(depth + cameraY);
                            int roadWidth = Terrain.getRoadWidth(depth + cameraY);
                            int centerPx = (roadCenter - cameraX) * rowDepth / depthScale;
                            int widthPx = roadWidth * rowDepth / depthScale;
                            int leftX = centerPx - widthPx / 2 + SpriteCache.screenWidth / 2;
                            
                            int t = 7 - (depth << 3) / rowDepths[segmentCount - 1];
                            if (t < 0) t = 0;
                            if (t > 7) t = 7;
                            
                            Scenery.drawGlow(g, leftX, widthPx, widthPx / 10, startY - rise + idx + rowShift, t);
                            if (eventIndex > 0) {
                                eventIndex--;
                                nextEvent = GameWorld.getEventPosition(GameWorld.eventQueue[eventIndex]);
                                continue;
                            }
                            eventIndex = -1;
                            continue;
                        }
                        // Items (100 to 10999) index itemData by obj - 100. Types 1, 11, 21 and 31
                        // appear at any depth; 2, 12, 22 and 32 only within 35% of the farthest
                        // depth; all other types only within 10%. Each type maps to an
                        // eight-sprite chain starting at 38 or 62, plus 8 per step in type, with
                        // frame 512 for the 20s and 30s. Types outside those ranges keep sprite -1
                        // and are not drawn.
                        if (obj >= 100 && obj < 11000) {
                            int item = obj - 100;
                            objX = GameWorld.itemData[1][item];
                            short itemType = GameWorld.itemData[0][item];
                            
                            if (itemType == 1 || itemType == 11 || itemType == 21 || itemType == 31
                                    || (itemType == 2 || itemType == 12 || itemType == 22 || itemType == 32) && depth <= rowDepths[segmentCount - 1] * 35 / 100
                                    || depth <= rowDepths[segmentCount - 1] * 10 / 100) {
                                if (itemType >= 1 && itemType <= 3) {
                                    sprite = 38 + ((itemType - 1) << 3);
                                    spriteFrame = 0;
                                    chainLength = 8;
                                }
                                if (itemType >= 11 && itemType <= 13) {
                                    sprite = 62 + ((itemType - 11) << 3);
                                    spriteFrame = 0;
                                    chainLength = 8;
                                }
                                if (itemType >= 21 && itemType <= 23) {
                                    sprite = 38 + ((itemType - 21) << 3);
                                    spriteFrame = 512;
                                    chainLength = 8;
                                }
                                if (itemType >= 31 && itemType <= 33) {
                                    sprite = 62 + ((itemType - 31) << 3);
                                    spriteFrame = 512;
                                    chainLength = 8;
                                }
                            }
                        }
                        // Enemies (11000 to 13999) are drawn here rather than by the shared code
                        // below, which is why sprite is reset to -1 afterwards. The marker grows
                        // with nearness by the factor (farthest - depth) * 90 / farthest + 10,
                        // which runs from 10 to 100: at depth 0 it is 90 tall and 16 wide, at the
                        // farthest depth 9 by 1. An outer box in the level's first stripe colour
                        // holds a narrower inner strip in the second.
                        if (obj >= 11000 && obj < 14000) {
                            int enemy = obj - 11000;
                            short enemyX = GameWorld.enemyData[1][enemy];
                            short enemyType = GameWorld.enemyData[0][enemy];
                            if (enemyType >= 101 && enemyType <= 102) {
                                sprite = 102;
                                spriteFrame = 0;
                                chainLength = 8;
                            }
                            if (enemyType >= 111 && enemyType <= 112) {
                                sprite = 102;
                                spriteFrame = 512;
                                chainLength = 8;
                            }
                            
                            objX = (enemyX - cameraX) * rowDepth / depthScale + SpriteCache.screenWidth / 2;
                            int t = chainLength - 1 - depth * chainLength / rowDepths[segmentCount - 1];
                            if (t < 0) t = 0;
                            if (t > chainLength - 1) t = chainLength - 1;
                            int markerHeight = ((rowDepths[segmentCount - 1] - depth) * 90 / rowDepths[segmentCount - 1] + 10) * 90 / 100;
                            int markerWidth = ((rowDepths[segmentCount - 1] - depth) * 90 / rowDepths[segmentCount - 1] + 10 << 4) / 100;
                            g.setColor(stripeColors[GameScene.levelNumber / 3 << 1]);
                            g.fillRect(objX - markerWidth / 2, startY + idx - rise + rowShift - markerHeight, markerWidth, markerHeight);
                            g.setColor(stripeColors[(GameScene.levelNumber / 3 << 1) + 1]);
                            g.fillRect(objX - markerWidth / 2 + markerWidth * 3 / 8, startY + idx - rise + rowShift - markerHeight, markerWidth - (markerWidth << 2) / 8, markerHeight - 1);
                            SpriteCache.drawSpriteAnchored(g, objX - markerWidth / 2, startY + idx - rise + rowShift - markerHeight - markerHeight * 25 / 100, sprite + t, spriteFrame, 3);
                            sprite = -1;
                        }
                        // Props (14000 to 15999) can be raised: objHeight is propData[3] percent
                        // of the same 10-to-100 nearness factor and is added to the row baseline.
                        // Types 601 to 608 draw nothing, and types 531, 551, 561, 571 and 581 also
                        // get a ground shadow.
                        if (obj >= 14000 && obj < 16000) {
                            int prop = obj - 14000;
                            objX = GameWorld.propData[1][prop];
                            short propOffsetY = GameWorld.propData[3][prop];
                            objHeight = ((rowDepths[segmentCount - 1] - depth) * 90 / rowDepths[segmentCount - 1] + 10) * propOffsetY / 100;
                            short propType = GameWorld.propData[0][prop];
                            if (propType >= 501 && propType <= 503) {
                                sprite = 38;
                                spriteFrame = 0;
                                chainLength = 8;
                            }
                            if (propType >= 511 && propType <= 511) {
                                sprite = 86;
                                spriteFrame = 0;
                                chainLength = 8;
                            }
                            if (propType >= 601 && propType <= 608) {
                                spriteFrame = 0;
                                chainLength = 1;
                                sprite = -1;
                            }
                            if (propType >= 531 && propType <= 531) {
                                sprite = 94;
                                spriteFrame = 0;
                                chainLength = 8;
                                shadow = 1;
                            }
                            if (propType >= 551 && propType <= 551) {
                                sprite = 280;
                                spriteFrame = 0;
                                chainLength = 8;
                                shadow = 1;
                            }
                            if (propType >= 561 && propType <= 561) {
                                sprite = 288;
                                spriteFrame = 0;
                                chainLength = 8;
                                shadow = 1;
                            }
                            if (propType >= 571 && propType <= 571) {
                                sprite = 296;
                                spriteFrame = 0;
                                chainLength = 8;
                                shadow = 1;
                            }
                            if (propType >= 581 && propType <= 581) {
                                sprite = 304;
                                spriteFrame = 0;
                                chainLength = 8;
                                shadow = 1;
                            }
                        }
                        if (obj >= 16000 && obj < 21000) {
                            sprite = -1;
                        }
                        // Ramps (21000 to 24999) span from rampData x 1 to x 2, both projected at
                        // this row. Type 401 picks one of eight sprites by depth, starting at 118.
                        // A ramp is drawn as a start piece (frame 0), middle pieces repeated by
                        // frame width (frame 1 before the midpoint, frame 3 after it), and two end
                        // pieces (frames 3 and 4). The midpoint test adds half the sprite's frame
                        // height to each piece's x.
                        if (obj >= 21000 && obj < 25000) {
                            int ramp = obj - 21000;
                            short fromX = GameWorld.rampData[ramp][1];
                            short toX = GameWorld.rampData[ramp][2];
                            if (GameWorld.rampData[ramp][0] == 401) {
                                chainLength = 8;
                                int frame = 7 - (depth << 3) / rowDepths[segmentCount - 1];
                                if (frame < 0) frame = 0;
                                if (frame > 7) frame = 7;
                                sprite = frame + 118;
                                spriteFrame = 0;
                            }
                            objX = (fromX - cameraX) * rowDepth / depthScale + SpriteCache.screenWidth / 2;
                            int endX = (toX - cameraX) * rowDepth / depthScale + SpriteCache.screenWidth / 2;
                            SpriteCache.drawSprite(g, objX, startY + idx - rise + objHeight + rowShift - SpriteCache.getFrameHeightOf(sprite, 0), sprite, 0);
                            for (int offset = SpriteCache.getFrameWidthOf(sprite, 0); offset < endX - objX - SpriteCache.getFrameWidthOf(sprite, 0) * 3 / 2; offset += SpriteCache.getFrameWidthOf(sprite, 0)) {
                                if (objX + offset + SpriteCache.getFrameHeightOf(sprite, 0) / 2 < (objX + endX) / 2) {
                                    SpriteCache.drawSprite(g, objX + offset, startY + idx - rise + objHeight + rowShift - SpriteCache.getFrameHeightOf(sprite, 0), sprite, 1);
                                } else {
                                    SpriteCache.drawSprite(g, objX + offset, startY + idx - rise + objHeight + rowShift - SpriteCache.getFrameHeightOf(sprite, 0), sprite, 3);
                                }
                            }
                            SpriteCache.drawSprite(g, endX - (SpriteCache.getFrameWidthOf(sprite, 0) << 1), startY + idx - rise + objHeight + rowShift - SpriteCache.getFrameHeightOf(sprite, 0), sprite, 3);
                            SpriteCache.drawSprite(g, endX - SpriteCache.getFrameWidthOf(sprite, 0), startY + idx - rise + objHeight + rowShift - SpriteCache.getFrameHeightOf(sprite, 0), sprite, 4);
                            sprite = -1;
                        }
                        // Items and props are projected from world x here. drawDepthSprite returns
                        // an offset into the chain; the width of that sprite, taken at 80% and
                        // scaled by rowDepth, sizes the shadow line along the row baseline.
                        if (sprite >= 0) {
                            int screenX = (objX - cameraX) * rowDepth / depthScale + SpriteCache.screenWidth / 2;
                            int frameOffset = Scenery.drawDepthSprite(g, screenX, startY + idx - rise + objHeight + rowShift, sprite, spriteFrame, chainLength, depth);
                            if (shadow != 0) {
                                int shadowW = SpriteCache.getFrameWidthOf(sprite + frameOffset, 0) * 80 / 100 * rowDepth / depthScale;
                                g.setColor((redOf(groundColor) << 1) / 3, (greenOf(groundColor) << 1) / 3, (blueOf(groundColor) << 1) / 3);
                                g.drawLine(screenX - shadowW / 2, startY + idx - rise + rowShift, screenX + shadowW / 2, startY + idx - rise + rowShift);
                            }
                        }
                    }
                    
                    // All other object types advance the queue the same way as the car and the
                    // glow.
                    if (eventIndex > 0) {
                        eventIndex--;
                        nextEvent = GameWorld.getEventPosition(GameWorld.eventQueue[eventIndex]);
                        continue;
                    }
                    eventIndex = -1;
                }
            }
        }
    }
    /**
     * Weighted average of two colours per channel, packed as 0xRRGGBB. (255, 0, 0) at weight 1
     * mixed with (0, 0, 255) at weight 3 gives (63, 0, 191). p1 + p2 must not be zero; with
     * non-negative weights each channel stays between its two inputs, so no channel spills into
     * the next.
     */
    public static int blendColor(int r1, int g1, int b1, int p1, int r2, int g2, int b2, int p2) {
        return (((r1 * p1 + r2 * p2) / (p1 + p2) << 16) + ((g1 * p1 + g2 * p2) / (p1 + p2) << 8) + (b1 * p1 + b2 * p2) / (p1 + p2));
    }
 
    /**
     * Lights or darkens a colour by shadeV, with 127 as the neutral point. Below 127 the colour is
     * mixed with black using weights shadeV and 127 - shadeV, so shadeV 96 turns red 200 into 151.
     * From 127 up it is mixed toward a brightened copy using weights 255 - shadeV and shadeV -
     * 127, so 127 returns the input unchanged and 255 returns the brightened copy.
     */
    public static int shadeColor(int r, int g, int b, int shadeV) {
        int result = 0;
        if (shadeV < 127) {
            result = blendColor(r, g, b, shadeV, 0, 0, 0, 127 - shadeV);
        }
        if (shadeV >= 127) {
            int r2 = 0;
            int g2 = 0;
            int b2 = 0;
            // The brightened copy sets the strictly largest channel to 255 and scales the others
            // by about 255 / (max + 1), so (200, 100, 50) becomes (255, 126, 63). When no channel
            // is strictly largest, as with grey or ties, the blue branch is used, and grey 100
            // becomes (252, 252, 255). The + 1 keeps a zero channel from causing a division by
            // zero.
            if (r > g && r > b) {
                r2 = 255;
                g2 = 25500 / (r + 1);
                g2 = g2 * g / 100;
                b2 = 25500 / (r + 1);
                b2 = b2 * b / 100;
            } else if (g > r && g > b) {
                g2 = 255;
                r2 = 25500 / (g + 1);
                r2 = r2 * r / 100;
                b2 = 25500 / (g + 1);
                b2 = b2 * b / 100;
            } else {
                b2 = 255;
                r2 = 25500 / (b + 1);
                r2 = r2 * r / 100;
                g2 = 25500 / (b + 1);
                g2 = g2 * g / 100;
            }
            result = blendColor(r, g, b, 255 - shadeV, r2, g2, b2, shadeV - 127);
        }
        return result;
    }
 
    /**
     * Channel extractors for a packed 0xRRGGBB int. The mask makes the value non-negative, so the
     * division acts as a right shift.
     */
    public static int redOf(int color) {
        return (color & 0xFF0000) / 65536;
    }
 
    public static int greenOf(int color) {
        return (color & 0x00FF00) / 256;
    }
 
    public static int blueOf(int color) {
        return (color & 0x0000FF);
    }
    /**
     * Fills rowDepths with max ascending depths whose spacing widens. A step in thousandths,
     * starting at 300 and growing by 8 per row, accumulates in fraction, and each whole 1000 adds
     * 1 to depth. The first four entries are 0 and the fifth is 1, when fraction reaches 1248.
     * Returns the depth one step past the last entry. drawTrack needs max to be at least
     * GameScene.viewRows, and values are cast to short.
     */
    public static int buildRowDepths(int i, int j, int max) {
        rowDepths = new short[max];
        int depth = 0;
        int fraction = 0;
        int step = 300;
        int stepGrowth = 8;
        for (int k = 0; k < rowDepths.length; k++) {
            rowDepths[k] = (short) depth;
            
            fraction += step;
            depth += fraction / 1000;
            fraction %= 1000;
            step += stepGrowth;
        }
        return depth;
    }
 
    /**
     * Fills extraRowDepths with max negative depths for the rows drawTrack processes after the
     * regular ones. They start at -1 and grow in size ever more slowly: the step starts at 250
     * thousandths and falls by 2 per row, never below 100. The first five entries are -1 and the
     * sixth is -2. Returns the size of the depth one step past the last entry, as a positive
     * number.
     */
    public static int buildExtraRowDepths(int i, int j, int max) {
        extraRowDepths = new short[max];
        int depth = 1;
        int fraction = 0;
        int step = 250;
        int stepGrowth = -2;
        for (int k = 0; k < extraRowDepths.length; k++) {
            extraRowDepths[k] = (short) -depth;
            
            fraction += step;
            depth += fraction / 1000;
            fraction %= 1000;
            step += stepGrowth;
            if (step < 100) {
                step = 100;
            }
        }
        return depth;
    }
}
