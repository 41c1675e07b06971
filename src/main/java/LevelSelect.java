/**
 * Runs a level-selection screen whose cursor state lives in shared static fields. loadSelection
 * seeds the row, column, cursor line and driver according to DifficultyMode, drawSelection clamps
 * them and redraws the two label lines, and confirmSelection either rejects a locked choice with a
 * message or commits it to GameScene and posts an event. Each mode keeps its own memory: mode 1
 * reads and writes the GameSaver career fields, mode 2 uses the resume fields and mode 3 the saved
 * fields, so a confirmed choice comes back on the next loadSelection. showMessage and
 * drawCenteredText fill a ScrollText box, and tickFade moves fadeAlpha toward 1000 or 0 for the
 * message overlay.
 */
public final class LevelSelect {
    public static boolean keyLatched = false;
    public static int keyDelay = 0;
    public static int selectedRow = 0;
    public static int selectedCol = 0;
    private static int savedRow = -1;
    private static int savedCol = -1;
    private static int savedDifficulty = -1;
    /**
     * One-based column: mode 1 sets it to selectedCol + 1, and the other modes default to 1.
     */
    public static int cursorLine = 1;
    public static int selectedDriver = 0;
    public static int leftArrowTimer;
    public static int rightArrowTimer;
    /**
     * Mode 2 counterparts of the saved fields, which also keep the driver in resumeStage; -1 in
     * resumeRow marks an empty slot.
     */
    private static int resumeRow = -1;
    private static int resumeCol = -1;
    private static int resumeDifficulty = -1;
    public static boolean fadingIn;
    public static boolean messageShown;
    /**
     * Fade level on a 0 to 1000 scale, stepped by tickFade while fadingIn or fadingOut is set.
     */
    public static int fadeAlpha;
    public static boolean fadingOut;
    private static int resumeStage = -1;

    public static void loadSelection() {
        if (DifficultyMode.getMode() == 2) {
            if (resumeRow == -1) {
                selectedRow = 0;
                selectedCol = 0;
                cursorLine = 1;
                // selectedRow was just set to 0, so the driver also starts at 0.
                selectedDriver = selectedRow;
            } else {
                selectedRow = resumeRow;
                selectedCol = resumeCol;
                cursorLine = resumeDifficulty;
                selectedDriver = resumeStage;
            }
        }
        if (DifficultyMode.getMode() == 1) {
            selectedRow = GameSaver.careerWorld;
            selectedCol = 0;
            // Picks the first of the world's three levels whose stored value at field 1 is below
            // the first tier threshold, with level index row * 3 + i. Example: world 2 checks
            // levels 6, 7 and 8; if 6 is at or above the threshold and 7 is below it, selectedCol
            // becomes 1 and cursorLine 2. If none is below, the column stays 0.
            for (int i = 0; i < 3; i++) {
                if (ValueStore.getValue(i + (selectedRow * 3), 1) < ResultScreen.tierThresholds[0]) {
                    selectedCol = i;
                    // Setting i to 3 ends the loop, so the first match wins.
                    i = 3;
                }
            }
            cursorLine = selectedCol + 1;
            selectedDriver = selectedRow;
        }
        if (DifficultyMode.getMode() == 3) {
            if (savedRow == -1) {
                selectedRow = 0;
                selectedCol = 0;
                cursorLine = 1;
            } else {
                selectedRow = savedRow;
                selectedCol = savedCol;
                cursorLine = savedDifficulty;
            }
            // In mode 3 the driver always follows the row, even when a saved row is restored.
            selectedDriver = selectedRow;
        }
        // Bounds a row that came from saved or career data before it is used.
        if (selectedRow < 0) {
            selectedRow = 0;
        }
        if (selectedRow > 7) {
            selectedRow = 6;
        }
        ShapeData.setLeftArmPose(0, 2);
        ShapeData.setRightArmPose(0, 2);
        ShapeData.setLeftLegPose(0, 0);
        ShapeData.setRightLegPose(0, 0);
        ShapeData.setHeldMedal(-1);
        ShapeData.setHighlight(0, 0);
        SoundBank.setTrack(9);
    }

    /**
     * Clamps driver and row into 0 to 6. The labels and driver are redrawn only when nothing had
     * to be clamped, unless force is true, so a cursor pushed past an end snaps back without a
     * redraw.
     */
    public static void drawSelection(boolean force) {
        boolean inRange = true;
        if (selectedDriver < 0) {
            inRange = false;
            selectedDriver = 0;
        }
        if (selectedRow < 0) {
            inRange = false;
            selectedRow = 0;
        }
        if (selectedDriver > 6) {
            inRange = false;
            selectedDriver = 6;
        }
        if (selectedRow > 6) {
            inRange = false;
            selectedRow = 6;
        }
        if (inRange || force) {
            // Row labels come from text entries starting at 36 and driver labels from entries
            // starting at 98, indexed by the clamped values.
            drawCenteredText(GameScene.choiceLine, TextTable.getString(selectedRow + 36), 0, 0, 16776960);
            drawCenteredText(GameScene.driverLine, TextTable.getString(selectedDriver + 98), 0, 0, 16776960);
            ShapeData.setDriver(selectedDriver);
        }
    }

    /**
     * A negative argument leaves the matching field unchanged, so callers can pass -1 to update
     * only some of them.
     */
    public static void setSelection(int selectRow, int selectCol, int selectLine) {
        if (selectRow >= 0) {
            selectedRow = selectRow;
        }
        if (selectCol >= 0) {
            selectedCol = selectCol;
        }
        if (selectLine >= 0) {
            cursorLine = selectLine;
        }
    }

    /**
     * Lock checks run only outside mode 1. In mode 2 a row or driver equal to GameScene.openWorlds
     * is already locked, while in mode 3 only values above it are; a locked world is reported
     * ahead of a locked driver.
     */
    public static void confirmSelection() {
        boolean worldLocked = false;
        boolean driverLocked = false;
        if (DifficultyMode.getMode() != 1) {
            if ((selectedRow >= GameScene.openWorlds && DifficultyMode.getMode() == 2) || (selectedRow > GameScene.openWorlds && DifficultyMode.getMode() == 3)) {
                worldLocked = true;
            }
            if ((selectedDriver >= GameScene.openWorlds && DifficultyMode.getMode() == 2) || (selectedDriver > GameScene.openWorlds && DifficultyMode.getMode() == 3)) {
                driverLocked = true;
            }
        }
        // A rejected choice shows a message in the shared box, marks messageShown and starts the
        // fade-in that tickFade runs; nothing is committed.
        if (worldLocked) {
            showMessage(GameScene.messageBox, TextTable.getString(65685), -1, true);
            messageShown = true;
            fadingIn = true;
            SoundBank.queueEntry(27);
        } else if (driverLocked) {
            showMessage(GameScene.messageBox, TextTable.getString(65706), -1, true);
            messageShown = true;
            fadingIn = true;
            SoundBank.queueEntry(27);
        } else {
            GameScene.driverIndex = selectedDriver;
            if (DifficultyMode.getMode() == 3) {
                savedRow = selectedRow;
                savedCol = selectedCol;
                savedDifficulty = cursorLine;
                // The level index is three per row plus the column; for example, row 2 column 1
                // gives level 7.
                GameScene.levelNumber = (selectedRow * 3) + selectedCol;
                Vehicle.loadPreset(GameScene.levelNumber);
                HG.postEvent(8193);
            }
            // Modes 1 and 2 share the level index and event 8194. Mode 1 also writes career
            // progress and saves it, and mode 2 stores the resume fields that loadSelection reads
            // back.
            if (DifficultyMode.getMode() != 3) {
                GameScene.levelNumber = (selectedRow * 3) + selectedCol;
                if (DifficultyMode.getMode() == 1) {
                    GameSaver.careerStage = 1;
                    GameSaver.careerLevel = GameScene.levelNumber;
                    GameSaver.careerRun = 1;
                    GameSaver.careerWorld = selectedRow;
                    GameSaver.saveState();
                }
                if (DifficultyMode.getMode() == 2) {
                    resumeRow = selectedRow;
                    resumeCol = selectedCol;
                    resumeDifficulty = cursorLine;
                    resumeStage = selectedDriver;
                }
                HG.postEvent(8194);
            }
        }
    }

    /**
     * Builds a text item 32 wider than the string in font 2 and one message line high. With reset,
     * the box is emptied and set to one line first; otherwise the text and optional sprite are
     * appended to what is already there. An empty string adds no text item.
     */
    public static void showMessage(ScrollText scroll, String text, int spriteSlot, boolean reset) {
        int[] textPayload = new int[7];
        int[] imagePayload = new int[6];
        textPayload[0] = 20;
        textPayload[1] = SpriteCache.stringWidth(text, SpriteCache.getFont(2)) + 32;
        textPayload[2] = GameScene.messageLineHeight;
        textPayload[3] = 2;
        textPayload[4] = 0;
        textPayload[5] = 16777215;
        textPayload[6] = 8421631;
        imagePayload[5] = 0;
        imagePayload[3] = 0;
        if (reset) {
            scroll.reset(scroll.boxWidth, GameScene.messageLineHeight, scroll.layoutFlags);
        }
        if (text.length() > 0) {
            scroll.addItem(text, textPayload);
        }
        if (spriteSlot >= 0) {
            int imageH = SpriteCache.getFrameHeight(spriteSlot);
            int imageW = SpriteCache.getFrameWidth(spriteSlot);
            // The sprite goes straight onto the item lists; imagePayload is filled after being
            // added, which still takes effect because the list holds the same array.
            scroll.items.addElement(new Integer(spriteSlot));
            scroll.itemData.addElement(imagePayload);
            imagePayload[1] = imageW;
            imagePayload[2] = imageH;
            scroll.contentWidth = Math.max(scroll.contentWidth, imageW);
            scroll.contentHeight += imageH;
        }
        // Example: with a line height of 20, content 300 high and a 320 screen, the extra height
        // is 280, capped to 160, so boxHeight becomes 180.
        int viewHeight = scroll.contentHeight;
        int halfScreen = SpriteCache.screenHeight / 2;
        GameScene.messageExtraHeight = 0;
        // scroll offset is limited to half the screen
        if (viewHeight > GameScene.messageLineHeight) {
            GameScene.messageExtraHeight = viewHeight - GameScene.messageLineHeight;
            if (GameScene.messageExtraHeight > halfScreen) {
                GameScene.messageExtraHeight = halfScreen;
            }
        }
        scroll.boxHeight = GameScene.messageExtraHeight + GameScene.messageLineHeight;
        scroll.clearScroll();
    }

    /**
     * Replaces the box contents with a single font-0 text item sized to the string and one font
     * line high, with a scroll step of 8 and a pause of 10. The box is reset and cleared before
     * the item is added.
     */
    public static void drawCenteredText(ScrollText scroll, String text, int spriteSlot, int textColor, int bgColor) {
        int[] params = new int[7];
        params[0] = 20;
        params[1] = SpriteCache.stringWidth(text, SpriteCache.getFont(0));
        params[2] = SpriteCache.getFontHeight(0);
        params[3] = 0;
        params[4] = 0;
        params[5] = textColor;
        params[6] = bgColor;
        scroll.reset(scroll.boxWidth, SpriteCache.getFontHeight(0), scroll.layoutFlags);
        scroll.clearScroll();
        scroll.scrollStep = 8;
        scroll.setPause(10);
        scroll.addItem(text, params);
        scroll.boxHeight = SpriteCache.getFontHeight(0);
    }

    /**
     * The step is an eased fraction of the distance from 1000, never below 5, so each tick moves
     * at least 5 units. Fade-out uses the same formula, so its steps grow as fadeAlpha falls.
     * Ending the fade-out also clears messageShown.
     */
    public static void tickFade() {
        if (fadingIn) {
            int speed = ((1000 - fadeAlpha) * RaceRenderer.easeFractions[2]) / RaceRenderer.easeFractions[3];
            if (speed <= 5) {
                speed = 5;
            }
            fadeAlpha += speed;
            if (fadeAlpha >= 1000) {
                fadingIn = false;
            }
        }
        if (fadingOut) {
            int speed = ((1000 - fadeAlpha) * RaceRenderer.easeFractions[2]) / RaceRenderer.easeFractions[3];
            if (speed <= 5) {
                speed = 5;
            }
            fadeAlpha -= speed;
            if (fadeAlpha <= 0) {
                fadingOut = false;
                messageShown = false;
            }
        }
    }
}
