/**
 * Runs the end-of-level results sequence. initialize resets the per-stage arrays, meters, figure
 * pose and music. computeScores turns the race data into four stage scores, an average, a tier and
 * two progression flags, records best values, and must follow initialize because it writes into
 * the arrays allocated there. tick is then called once per frame: it counts the displayed score
 * up, animates the figure, the title slide and the fades, and calls advanceState when timer drops
 * below zero or a fade completes. advanceState moves each of the four stages through phases 0, 1
 * and 2, then takes the last stage through 99 to 102, where it picks the next level selection,
 * saves career progress and posts an event.
 */
public final class ResultScreen {
    /**
     * Indexed 0 style, 1 dance, 2 stunts, 3 time grade, in the order the results sequence reveals
     * them.
     */
    public static int[] stageScores;
    /**
     * Phase of each stage: 0 shows the label, 1 adds the score, 2 moves on; only the last stage
     * reaches 99 to 102.
     */
    public static int[] stageStates;
    public static int currentStage;
    /**
     * Ticks left until tick calls advanceState; it is set to 99999 in the final phases so that
     * fades, not the timer, drive those steps.
     */
    private static int timer;
    /**
     * Counter that climbs toward totalScore by 6 per tick, so the shown total rolls up rather than
     * jumping.
     */
    public static int displayScore;
    public static int totalScore;
    /**
     * Integer mean of the four stage scores.
     */
    public static int averageScore;
    // Index of the highest threshold in tierThresholds that was reached, or -1.
    private static int tier;
    /**
     * computeScores sets at most one of this flag and nextWorldOpened, and leaves both false when
     * all three levels of the group already pass.
     */
    private static boolean worldUnfinished;
    private static boolean nextWorldOpened;
    /**
     * Values 0 to 2 are the idle frames and 3 to 4 the cheering loop; tick keeps it inside these
     * ranges.
     */
    public static int figureFrame;
    public static boolean keyLatched = false;
    private static boolean fadingIn;
    private static boolean fadingOut;
    public static boolean messageShown;
    /**
     * Runs from 0 (hidden) to 1000 (fully shown) for the final message.
     */
    public static int fadeLevel;
    /**
     * Ascending, so the last threshold an average reaches gives the highest tier.
     */
    public static int[] tierThresholds = {70, 80, 90};

    public static void initialize() {
        stageScores = new int[4];
        stageStates = new int[4];
        ResultView.meterA = new int[20];
        ResultView.meterB = new int[20];
        ResultView.meterC = new int[20];
        // Starts the title at the upper end of the 500 to 1000 range that tick slides it within.
        ResultView.titleSlide = 1000;
        currentStage = 0;
        // The first stage waits 15 ticks in phase 0 before its label appears.
        timer = 15;
        for (int slot = 0; slot < 4; slot++) {
            stageStates[slot] = 0;
        }
        displayScore = 0;
        totalScore = 0;
        fadeLevel = 0;
        fadingIn = false;
        fadingOut = false;
        messageShown = false;
        // Resets the figure to the chosen driver with no medal and no highlight, so a medal from a
        // previous result is not shown.
        ShapeData.setDriver(GameScene.driverIndex);
        ShapeData.setRightArmPose(0, 2);
        ShapeData.setHeldMedal(-1);
        ShapeData.setHighlight(0, -1);
        ResultScreen.figureFrame = 0;
        SoundBank.setTrack(9);
    }

    /** Computes the four stage scores, stores the best results and shows the grading message. */
    public static void computeScores() {
        // Both start at -1, so the first run's sum beats -2 and is always kept.
        int bestStunts = -1;
        int bestTimeGrade = -1;
        for (int run = 0; run < 3; run++) {
            int runTime = GameScene.runTimes[run];
            int timeGrade = 0;
            int minThreshold = LevelData.levelParams[GameScene.levelNumber][12];
            int maxThreshold = LevelData.levelParams[GameScene.levelNumber][11];
            // The grade falls from 100 to 60 between min and max, from 60 to 30 over the next two
            // widths, and from 30 to 0 over the next eight widths. With min 100 and max 150, mid
            // is 250 and zero is 650; a time of 120 grades 60 + 40 * 30 / 50 = 84, and 400 grades
            // 30 * 250 / 400 = 18. The divisions rely on index 11 exceeding index 12.
            int midThreshold = maxThreshold
                    + ((maxThreshold - minThreshold) << 1);
            int zeroThreshold = maxThreshold
                    + (maxThreshold - minThreshold) * 10;
            // A time of 0 is treated as a run that was not made.
            if (runTime == 0) {
                timeGrade = 0;
            } else if (runTime < minThreshold) {
                timeGrade = 100;
            } else if (runTime < maxThreshold) { // Go from 100 to 60
                timeGrade = 60 + 40 * (maxThreshold - runTime)
                        / (maxThreshold - minThreshold);
            } else if (runTime < midThreshold) { // Go from 60 to 30
                timeGrade = 30 + 30 * (midThreshold - runTime)
                        / (midThreshold - maxThreshold);
            } else if (runTime < zeroThreshold) { // Go from 30 to 0
                timeGrade = 30
                    * (zeroThreshold - runTime)
                    / (zeroThreshold - midThreshold);
            } else {
                timeGrade = 0;
            }
            // A run below 100 progress keeps its stunt score but earns no time grade.
            if (GameScene.runProgress[run] < 100) {
                timeGrade = 0;
            }
            // Keep the run with the best sum of stunt score and time grade.
            if (timeGrade + GameScene.runStunts[run]
                    > bestStunts + bestTimeGrade) {
                bestTimeGrade = timeGrade;
                bestStunts = GameScene.runStunts[run];
            }
        }
        // Style as a percentage of the level's index-14 target, capped at 100; a rating of 45
        // against a target of 60 gives 75.
        stageScores[0] = 100 * GameScene.styleRating / LevelData.levelParams[GameScene.levelNumber][14];
        if (stageScores[0] > 100) {
            stageScores[0] = 100;
        }
        stageScores[1] = GameScene.danceGrade;
        stageScores[2] = bestStunts;
        stageScores[3] = bestTimeGrade;
        // Scores of 80, 70, 90 and 65 sum to 305, which averages to 76 after integer division.
        averageScore = (stageScores[0] + stageScores[1]
                + stageScores[2] + stageScores[3]) / 4;
        tier = -1;
        ResultView.meterValue = (ResultView.meterScale * averageScore) / 100;
        // With an average of 85, slots 0 and 1 pass and tier ends at 1; an average below 70 leaves
        // -1.
        for (int slot = 0; slot < 3; slot++) {
            if (averageScore >= tierThresholds[slot]) {
                tier = slot;
            }
        }
        // Count the levels of this group of three that reach the lowest threshold.
        int passedCount = 0;
        int levelGroup = GameScene.levelNumber / 3;
        nextWorldOpened = false;
        worldUnfinished = false;
        // This reads the stored bests before this run is saved further down, so the current level
        // counts with its previous best.
        for (int slot = 0; slot < 3; slot++) {
            if (ValueStore.getValue(
                        slot + 3 * (GameScene.levelNumber / 3), 1)
                    >= tierThresholds[0]) {
                passedCount++;
            }
        }
        // If this level was below the lowest threshold, now reaches a tier, and the other two
        // levels already pass, this run completes the group and opens the next one; otherwise the
        // group stays unfinished.
        if (passedCount < 3)  {
            if (ValueStore.getValue(
                        GameScene.levelNumber, 1) < tierThresholds[0]
                    && tier >= 0
                    && passedCount == 2) {
                nextWorldOpened = true;
                if (levelGroup >= GameScene.openWorlds) {
                    GameScene.openWorlds = levelGroup + 1;
                }
            } else {
                worldUnfinished = true;
            }
        }
        // Slots 1 and 2 of the store each keep the highest average seen for this level.
        if (averageScore > ValueStore.getValue(GameScene.levelNumber, 1)) {
            ValueStore.setValue(GameScene.levelNumber, averageScore, 1);
        }
        if (averageScore > ValueStore.getValue(GameScene.levelNumber, 2)) {
            ValueStore.setValue(GameScene.levelNumber, averageScore, 2);
        }
        // Determine the grading message.
        String message = null;
        // Without a tier, the message names the weakest stage; the strict comparison makes ties
        // name the lower index.
        if (tier == -1) {
            message = TextTable.getString(65663);
            // Name the weakest of the four scores.
            int weakest = 0;
            int weakestScore = stageScores[0];
            for (int slot = 1; slot < 4; slot++) {
                if (stageScores[slot] < weakestScore) {
                    weakest = slot;
                    weakestScore = stageScores[slot];
                }
            }
            message = message + " " + TextTable.getString(65664 + weakest);
        } else {
            message = TextTable.getString(65671 + tier);
        }
        // The progression notes are only added in mode 1, and the level number decides which of
        // two texts announces the opened world.
        if (DifficultyMode.getMode() == 1) {
            if (worldUnfinished) {
                message += " " + TextTable.getString(65668);
            }
            if (nextWorldOpened) {
                if (GameScene.levelNumber < 18) {
                    message += " "
                            + TextTable.getString(65669);
                } else {
                    message += " "
                            + TextTable.getString(65670);
                }
            }
        }
        LevelSelect.showMessage(GameScene.messageBox, message, -1, true);
    }

    /** Move to the next phase of the cycle. */
    public static void advanceState() {
        // Each call moves one step forward; tick calls it on timer expiry or when a fade
        // completes.
        switch(stageStates[currentStage]) {
        case 0:
            stageStates[currentStage]++;
            timer = 12;
            // Snaps the rolling counter so that it starts counting from the total reached so far.
            displayScore = totalScore;
            drawLabel(GameScene.titleLine,
                    currentStage + 1, 0);
            break;
        case 1:
            stageStates[currentStage]++;
            timer = 17;
            // Exactly one sound is queued, chosen from four bands: below 50, 50 to 74, 75 to 99,
            // and 100 or more.
            totalScore += stageScores[currentStage];
                if (stageScores[currentStage] < 50) {
                    SoundBank.queueEntry(15);
                }
                if (stageScores[currentStage] >= 50
                        && stageScores[currentStage] < 75) {
                    SoundBank.queueEntry(14);
                }
                if (stageScores[currentStage] >= 75
                        && stageScores[currentStage] < 100) {
                    SoundBank.queueEntry(12);
                }
                if (stageScores[currentStage] >= 100) {
                    SoundBank.queueEntry(13);
                }
            break;
        case 2:
            // The next stage starts at phase 1 because its label is drawn here, which skips the
            // phase 0 delay.
            if (currentStage < 3) {
                currentStage++;
                stageStates[currentStage] = 1;
                timer = 12;
                displayScore = totalScore;
                drawLabel(GameScene.titleLine, currentStage + 1, 0);
                break;
            } else {
                stageStates[currentStage] = 99; // Final state
                timer = 40;
                displayScore = totalScore;
                // Label 5 shows the average as tenths, so 76 reads as 7.6.
                drawLabel(GameScene.titleLine, 5, averageScore);
                if (tier < 0) {
                    SoundBank.playEntry(9);
                    SoundBank.playEntry(15);
                } else {
                    // With a tier the figure raises its arm and holds the medal frame matching the
                    // tier.
                    ShapeData.setRightArmPose(
                            0, 0);
                    ShapeData.setHeldMedal(tier);
                    SoundBank.playEntry(8);
                    SoundBank.playEntry(12);
                }
            }
            break;
        case 99:
            // Starts the message fade-in; tick advances again once fadeLevel reaches 1000.
            stageStates[currentStage] = 100;
            timer = 99999;
            fadingIn = true;
            messageShown = true;
            fadeLevel = 0;
            break;
        case 100:
            // Message fully shown; the 99999 timer holds this phase for a long time, because tick
            // only advances it through the timer here.
            stageStates[currentStage] = 101;
            timer = 99999;
            fadingIn = false;
            fadeLevel = 1000;
            break;
        case 101:
            stageStates[currentStage] = 102;
            timer = 99999;
            fadingOut = true;
            break;
        case 102:
            // The fade-out has finished; this chooses where the level selection lands next.
            fadeLevel = 0;
            fadingOut = false;
            messageShown = false;
            int nextLine = -1;
            boolean lastWorldCleared = false;
            int nextCol = GameScene.levelNumber % 3;
            int nextWorld = GameScene.levelNumber / 3;
            if (nextWorldOpened) {
                nextWorld++;
                // Moving past group 6 keeps the selection on the last group and marks the whole
                // run of groups cleared.
                if (nextWorld >= 7) {
                    nextWorld--;
                    lastWorldCleared = true;
                }
                nextCol = 0;
                nextLine = 1;
            } else if (worldUnfinished) {
                // Select the first level of the group, starting at the current one, that is below the threshold.
                int startCol = nextCol;
                // Scans the group's three levels starting at the current column and wrapping
                // around, so column 2 checks 2, 0, then 1; setting slot to 3 stops at the first
                // level below the threshold.
                for (int slot = 0; slot < 3; slot++) {
                    if (ValueStore.getValue(nextWorld * 3
                                + ((startCol + slot) % 3), 1)
                            < tierThresholds[0]) {
                        nextCol = (startCol + slot) % 3;
                        slot = 3;
                    }
                }
                nextLine = nextCol + 1;
            } else {
                nextLine = nextCol + 1;
            }
            LevelSelect.setSelection(nextWorld, nextCol, nextLine);
            // In mode 1 the career position is saved; stage -1 marks that the last group is
            // cleared.
            if (DifficultyMode.getMode() == 1) {
                GameSaver.careerWorld = nextWorld;
                GameSaver.careerStage = 3;
                if (lastWorldCleared) {
                    GameSaver.careerStage = -1;
                }
                GameSaver.saveState();
            }
            if (lastWorldCleared) {
                HG.postEvent(8198);
            } else {
                HG.postEvent(8196);
            }
            break;
        }
    }

    /** Advances the results animation by one tick. */
    public static void tick() {
        // A total of 80 is reached in 14 ticks: 13 steps reach 78 and the 14th is clamped to 80.
        if (displayScore < totalScore) {
            displayScore += 6;
            if (displayScore > totalScore) {
                displayScore = totalScore;
            }
        }
        timer--;
        // The figure only changes on even timer values, so it animates at half the tick rate.
        if (timer % 2 == 0) {
            // It cheers while a score is shown and again at the end if a tier was reached;
            // stepping from an idle frame jumps straight to frame 3, then alternates between 3 and
            // 4.
            if ((stageStates[currentStage] == 2 && timer > 2)
                    || (stageStates[currentStage] >= 99 && tier >= 0)) {
                figureFrame++;
                if (figureFrame >= 5) {
                    figureFrame = 3;
                }
                if (figureFrame < 3) {
                    figureFrame = 3;
                }
            } else {
                // Otherwise it steps forward by MathUtil.random(2) + 1 and wraps back to 0 once it
                // reaches 3 or more.
                figureFrame += MathUtil.random(2) + 1;
                if (figureFrame >= 3) {
                    figureFrame = 0;
                }
            }
        }
        int transitionSpeed = 0;
        if (fadingIn) {
            // The step is a fraction of the distance left to 1000, with a minimum of 5, so the
            // fade slows as it nears full.
            transitionSpeed = (1000 - fadeLevel) * RaceRenderer.easeFractions[2] / RaceRenderer.easeFractions[3];
            if (transitionSpeed <= 5) {
                transitionSpeed = 5;
            }
            fadeLevel += transitionSpeed;
            if (fadeLevel >= 1000) {
                fadingIn = false;
            }
        }
        if (fadingOut) {
            // Uses the distance from 1000 too, so at 1000 the step is the minimum of 5 and grows
            // as the level drops.
            transitionSpeed = (1000 - fadeLevel) * RaceRenderer.easeFractions[2] / RaceRenderer.easeFractions[3];
            if (transitionSpeed <= 5) {
                transitionSpeed = 5;
            }
            fadeLevel -= transitionSpeed;
            if (fadeLevel <= 0) {
                fadingOut = false;
                messageShown = false;
            }
        }
        // During the last ticks of phases 0 and 2 the title slides down toward 500; the step is
        // twice the eased distance from 1000, with a minimum of 10.
        if ((stageStates[currentStage] == 2
                    || stageStates[currentStage] == 0)
                && timer < 5) {
            transitionSpeed = (1000
                        - ResultView.titleSlide)
                            * RaceRenderer.easeFractions[2]
                            / RaceRenderer.easeFractions[3];
            if ((transitionSpeed << 1) > 10) {
                transitionSpeed = transitionSpeed << 1;
            } else {
                transitionSpeed = 10;
            }
            ResultView.titleSlide -= transitionSpeed;
            if (ResultView.titleSlide <= 500) {
                ResultView.titleSlide = 500;
            }
        }
        // During the early ticks of phase 1 and the final phases it slides back up, clamped at
        // 1000.
        if ((stageStates[currentStage] == 1
                    || stageStates[currentStage] >= 99)
                && timer > 7) {
            transitionSpeed = (1000
                        - ResultView.titleSlide)
                            * RaceRenderer.easeFractions[2]
                            / RaceRenderer.easeFractions[3];
            if ((transitionSpeed << 1) > 10) {
                transitionSpeed = transitionSpeed << 1;
            } else {
                transitionSpeed = 10;
            }
            ResultView.titleSlide += transitionSpeed;
            if (ResultView.titleSlide >= 1000) {
                ResultView.titleSlide = 1000;
            }
        }
        if (timer < 0) {
            advanceState();
        }
        // The fade checks read stage 3 directly, because only the last stage reaches phases 100
        // and 102.
        if (stageStates[3] == 100 && fadeLevel >= 1000) {
            advanceState();
        } else if (stageStates[3] == 102 && fadeLevel <= 0) {
            advanceState();
        }
    }

    /** Draws the label of a stage phase. */
    public static void drawLabel(
            ScrollText label, int labelIndex, int labelValue) {
        String title = "";
        // Indices 1 to 5 map to consecutive text entries; 6 or more leaves the title empty.
        if (labelIndex < 6) {
            title = TextTable.getString(labelIndex + 65657);
            if (labelIndex == 5) {
                title += " " + (labelValue / 10) + "."
                        + (labelValue % 10);
            }
        }
        LevelSelect.drawCenteredText(
                label, title, 0, 16777215, 16752800);
    }
}
