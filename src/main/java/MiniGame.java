/**
 * Runs a timed matching round over a set of cells, each showing one of two sides stored in
 * cells[i][2]. setup loads the round's parameters from LevelData for GameScene.levelNumber, and
 * startPlay sets running. From then on update ticks the clock and randomly flips cells so they
 * stop matching, while toggleCell flips the cell the player picks. Ticks in which every cell shows
 * the same side add to solvedTicks, and progress is that count as a percentage of goal; the round
 * ends, with won set and a message shown, when progress reaches 100 or timeLeft runs out. Two
 * pattern cursors, one per side, drive each cell's pose, and a completed fade-out in tickFade
 * restarts play and, once won is set, returns to the menu.
 */
public final class MiniGame {
    public static boolean fireHeld = false;
    public static int keyDelay = 0;
    private static int cellCount;
    /**
     * Per-side state, indexed 0 and 1: pattern id, tick counter, current sequence row and step
     * column, used to animate the cells showing that side.
     */
    private static int[] patternIds;
    private static int[] patternTicks;
    private static int[] patternRow;
    private static int[] patternCol;
    public static int timeLeft;
    public static int progress;
    public static int goal;
    /**
     * solvedTicks counts ticks with every cell matching; mixedTicks counts consecutive ticks with
     * a mismatch and is reset when the cells match again.
     */
    public static int solvedTicks;
    public static int mixedTicks;
    private static int minFlipDelay;
    private static int maxFlipDelay;
    /**
     * Ticks left until the next random flip attempt, re-rolled as minFlipDelay plus
     * MathUtil.random of the delay spread.
     */
    private static int flipCountdown;
    private static int flipChance;
    private static int shuffleChance;
    /**
     * Per cell: index 2 is the side, 0 or 1; index 3 is a countdown set by toggleCell or by a win
     * and decremented by update until it reaches -1.
     */
    public static int[][] cells;
    public static boolean allSame;
    public static boolean running;
    /**
     * Set both when progress reaches 100 and when time runs out, so it marks the round as over
     * either way.
     */
    public static boolean won;
    public static boolean fadingIn;
    public static boolean fadingOut;
    public static boolean finished;
    public static int fadeAlpha;
    public static int unusedA;
    public static int unusedB;
    /**
     * Added to 5 in startPlay to choose the music track.
     */
    private static int trackVariant;

    /**
     * Reads columns 15 to 24 of the level's row in LevelData.levelParams. running stays false
     * until startPlay, so until then update only counts down the cell timers.
     */
    public static void setup() {
        timeLeft = LevelData.levelParams[GameScene.levelNumber][15];
        allSame = true;
        running = false;
        won = false;
        goal = LevelData.levelParams[GameScene.levelNumber][16];
        solvedTicks = 0;
        mixedTicks = 0;
        progress = 0;
        patternIds = new int[2];
        patternTicks = new int[2];
        patternRow = new int[2];
        patternCol = new int[2];
        patternIds[0] = LevelData.levelParams[GameScene.levelNumber][22];
        patternIds[1] = LevelData.levelParams[GameScene.levelNumber][23];
        // Starting at -1 puts the first pattern step after three ticks, then one every two ticks.
        patternTicks[0] = -1;
        patternTicks[1] = -1;
        patternRow[0] = 0;
        patternRow[1] = 0;
        patternCol[0] = 0;
        patternCol[1] = 0;
        minFlipDelay = LevelData.levelParams[GameScene.levelNumber][20];
        maxFlipDelay = LevelData.levelParams[GameScene.levelNumber][21];
        flipChance = LevelData.levelParams[GameScene.levelNumber][18];
        shuffleChance = LevelData.levelParams[GameScene.levelNumber][19];
        cellCount = LevelData.levelParams[GameScene.levelNumber][17];
        cells = new int[cellCount][4];
        ShapeData.setDriver(GameScene.driverIndex);
        for (int i = 0; i < cellCount; i++) {
            ShapeData.setHighlight(i, -1);
            ShapeData.setBallFrame(i, i);
            ShapeData.setLeftArmPose(i, 2);
            ShapeData.setRightArmPose(i, 2);
            ShapeData.setLeftLegPose(i, 0);
            ShapeData.setRightLegPose(i, 0);
            // Every cell starts on side 0, matching the initial allSame of true.
            cells[i][2] = 0;
            cells[i][3] = -1;
        }
        flipCountdown = minFlipDelay + MathUtil.random(maxFlipDelay - minFlipDelay);
        trackVariant = -1;
        int wanted = MathUtil.random(1);
        // a single pass: keep the random track variant only if the level's mask enables it
        for (int i = 0; i < 1; i++) {
            int bit = 1;
            for (int j = 0; j < wanted; j++) {
                bit <<= 1;
            }
            if ((LevelData.levelParams[GameScene.levelNumber][24] & bit) == bit) {
                trackVariant = wanted;
                i = 1;
            } else {
                wanted = 0;
            }
        }
        // When the mask lacks the rolled variant's bit, variant 0 is used. For example, a roll of
        // 1 checks bit 2, so a mask of 3 keeps variant 1 and a mask of 1 gives 0.
        if (trackVariant < 0) {
            trackVariant = 0;
        }
        SoundBank.setTrack(9);
    }

    /**
     * Cell countdowns tick on every call; everything else runs only while the round is in play and
     * not yet over.
     */
    public static void update() {
        for (int i = 0; i < cellCount; i++) {
            if (cells[i][3] >= 0) {
                cells[i][3] = cells[i][3] - 1;
            }
        }
        if (running && !won) {
            timeLeft--;
            // Running out of time ends the round with the current progress as the grade; the rest
            // of this tick still runs.
            if (timeLeft <= 0) {
                timeLeft = 0;
                won = true;
                GameScene.danceGrade = progress;
                LevelSelect.showMessage(GameScene.messageBox, TextTable.getString(65678), -1, true);
                finished = true;
                fadingIn = true;
                fadeAlpha = 0;
            }
            flipCountdown--;
            if (flipCountdown < 0) {
                // While all cells match, a flip is always attempted; otherwise it happens only
                // with flipChance percent.
                int chance = 100;
                if (!allSame) {
                    chance = flipChance;
                }
                if (MathUtil.random(100) < chance) {
                    int blueCount = 0;
                    int greenCount = 0;
                    for (int i = 0; i < cellCount; i++) {
                        if (cells[i][2] == 0) {
                            blueCount++;
                        }
                        if (cells[i][2] == 1) {
                            greenCount++;
                        }
                    }
                    // typeNeeded is the side a cell is taken from, and the two checks steer away
                    // from flipping the last odd cell. With four cells, three green and one blue,
                    // a roll of 0 becomes 1, so a green cell turns blue and leaves two of each.
                    int typeNeeded = MathUtil.random(2);
                    if (typeNeeded == 0 && greenCount >= cellCount - 1) {
                        typeNeeded = 1;
                    }
                    if (typeNeeded == 1 && blueCount >= cellCount - 1) {
                        typeNeeded = 0;
                    }
                    int flipped = -1;
                    // Scans forward from a random cell, wrapping with the modulo, to the first
                    // cell showing typeNeeded.
                    int randIndex = MathUtil.random(cellCount);
                    while (true) {
                        if (cells[randIndex % cellCount][2] == typeNeeded) {
                            flipped = randIndex % cellCount;
                            break;
                        }
                        randIndex++;
                    }
                    cells[flipped][2] = 1 - typeNeeded;
                    // A second cell of the same side, found by scanning forward from the first, is
                    // flipped only while the counts after the first flip leave more than one cell
                    // of typeNeeded and fewer than cellCount - 1 of the other side. With six cells
                    // at two blue and four green after a blue was flipped, a second blue flips,
                    // leaving one blue.
                    if (MathUtil.random(100) < shuffleChance) {
                        int blueCount2 = 0;
                        int greenCount2 = 0;
                        for (int i = 0; i < cellCount; i++) {
                            if (cells[i][2] == 0) {
                                blueCount2++;
                            }
                            if (cells[i][2] == 1) {
                                greenCount2++;
                            }
                        }
                        if ((greenCount2 < cellCount - 1 && blueCount2 > 1 && typeNeeded == 0) || (blueCount2 < cellCount - 1 && greenCount2 > 1 && typeNeeded == 1)) {
                            int offset = 0;
                            while (true) {
                                if (offset >= cellCount) {
                                    break;
                                } else if (cells[(flipped + offset) % cellCount][2] == typeNeeded) {
                                    cells[(flipped + offset) % cellCount][2] = 1 - typeNeeded;
                                    break;
                                } else {
                                    offset++;
                                }
                            }
                        }
                    }
                }
                flipCountdown = minFlipDelay + MathUtil.random(maxFlipDelay - minFlipDelay);
            }
            allSame = true;
            int lastValue = cells[0][2];
            for (int i = 1; i < cellCount; i++) {
                if (cells[i][2] != lastValue) {
                    allSame = false;
                }
            }
            // On the tick the cells come back into line after a mismatch, a sound is queued and
            // the next flip is pushed at least 5 ticks away. The countdown is re-rolled first when
            // the mismatch lasted longer than GameScene.frameCounter.
            if (allSame) {
                solvedTicks++;
                if (mixedTicks > GameScene.frameCounter) {
                    flipCountdown = minFlipDelay + MathUtil.random(maxFlipDelay - minFlipDelay);
                }
                if (mixedTicks > 0) {
                    SoundBank.queueEntry(14);
                    if (flipCountdown < 5) {
                        flipCountdown = 5;
                    }
                }
                mixedTicks = 0;
            } else {
                mixedTicks++;
                // This sound is queued once, on the tick the mismatch run reaches
                // GameScene.frameCounter.
                if (mixedTicks == GameScene.frameCounter) {
                    SoundBank.queueEntry(15);
                }
            }
            // Example: with goal 400 and 100 solved ticks, progress is 25. Reaching 100 ends the
            // round and sets every cell's countdown to 6.
            progress = (solvedTicks * 100) / goal;
            if (progress >= 100) {
                progress = 100;
                won = true;
                GameScene.danceGrade = progress;
                LevelSelect.showMessage(GameScene.messageBox, TextTable.getString(65679), -1, true);
                finished = true;
                fadingIn = true;
                fadeAlpha = 0;
                for (int i = 0; i < cellCount; i++) {
                    cells[i][3] = 6;
                }
                SoundBank.queueEntry(12);
            }
            // Each side's cursor moves one step every two ticks; a -1 step code ends the current
            // row, and a -1 sequence entry wraps back to row 0.
            for (int side = 0; side < 2; side++) {
                patternTicks[side] = patternTicks[side] + 1;
                if (patternTicks[side] >= 2) {
                    patternTicks[side] = 0;
                    patternCol[side] = patternCol[side] + 1;
                    if (PatternTable.stepCodes[PatternTable.sequenceIndex[patternIds[side]][patternRow[side]]][patternCol[side]] == -1) {
                        patternCol[side] = 0;
                        patternRow[side] = patternRow[side] + 1;
                        if (PatternTable.sequenceIndex[patternIds[side]][patternRow[side]] == -1) {
                            patternRow[side] = 0;
                        }
                    }
                }
            }
            for (int i = 0; i < cellCount; i++) {
                int sideNum = cells[i][2];
                int row = PatternTable.sequenceIndex[patternIds[sideNum]][patternRow[sideNum]];
                int pose = PatternTable.stepCodes[row][patternCol[sideNum]];
                // A pose packs five two-bit fields. For example, 601 gives left leg 1, right leg
                // 2, left arm 1, right arm 1 and head bob 2.
                int leftLeg = pose & 3;
                int rightLeg = (pose & 12) / 4;
                int leftArm = (pose & 48) / 16;
                int rightArm = (pose & 192) / 64;
                int headBob = (pose & 768) / 256;
                // Inside the running branch, this neutral pose appears only on the tick the round
                // ended.
                if (!running || won) {
                    ShapeData.setLeftLegPose(i, 0);
                    ShapeData.setRightLegPose(i, 0);
                    ShapeData.setBallOffsetY(i, 0);
                    ShapeData.setLeftArmPose(i, 2);
                    ShapeData.setRightArmPose(i, 2);
                } else {
                    ShapeData.setLeftLegPose(i, leftLeg);
                    ShapeData.setRightLegPose(i, rightLeg);
                    ShapeData.setBallOffsetY(i, headBob);
                    ShapeData.setLeftArmPose(i, leftArm);
                    ShapeData.setRightArmPose(i, rightArm);
                }
            }
        }
    }

    public static int getCellCount() {
        return cellCount;
    }

    /**
     * In mode 1 the career stage is reset to 0 and saved before the event is posted.
     */
    public static void returnToMenu() {
        if (DifficultyMode.getMode() == 1) {
            GameSaver.careerStage = 0;
            GameSaver.careerRun = 1;
            GameSaver.saveState();
        }
        HG.postEvent(8193);
    }

    /**
     * Flips the cell's side and starts its countdown at 7, which update decrements each tick.
     */
    public static void toggleCell(int index) {
        cells[index][2] = 1 - cells[index][2];
        cells[index][3] = 7;
    }

    /**
     * Uses the same eased step as the selection screen's fade, never below 5 per tick.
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
            // A finished fade-out clears finished and calls startPlay, then returns to the menu if
            // the round was won; startPlay runs first either way.
            if (fadeAlpha <= 0) {
                fadingOut = false;
                finished = false;
                startPlay();
                if (won) {
                    returnToMenu();
                }
            }
        }
    }

    /**
     * Sets running so update starts the round, and plays track 5 plus the variant chosen in setup.
     */
    public static void startPlay() {
        running = true;
        SoundBank.setTrack(5 + trackVariant);
    }
}
