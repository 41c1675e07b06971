/**
 * Runs the race's phase machine and applies scoring and move effects to the shared static fields
 * of GameScene. Each tick, update eases the progress value toward 1000 or 0 during fade phases and
 * calls advanceState when an end is reached; advanceState then calls setState, which shows result
 * messages, retries the run, or stores a best time and exits. handleAction reacts to input
 * according to the phase: it advances phases, starts the race with a timed boost, or fires the
 * current move slot, whose effects updateTrackPoints applies tick by tick. The scoring helpers add
 * stunt points capped at stuntPointsMax and also feed fadeTimer, which updateCombo turns into
 * combo bursts.
 */
public final class DifficultyMode {
  /**
   * Current phase number, written only through setState. update, advanceState and handleAction
   * branch on it: 0 picks the opening path, 1 to 3 and 10 to 11 lead into the race, 20 is set when
   * the race starts, 26 selects the result path, 30 to 32 form the retry path, and 40 to 42 form
   * the bonus-tally path.
   */
  private static int state;

  /**
   * Play mode set by setMode. Mode 1 saves career progress on retry and exit, mode 3 sends phase
   * 26 to the bonus tally, and modes 1 and 2 may show the hint phase first.
   */
  private static int mode;

  /**
   * Final race time after the stunt bonus is subtracted, computed on entering phase 40; phase 41
   * counts raceTicks down toward it and phase 42 snaps raceTicks to it.
   */
  private static int targetSteps;

  /**
   * Number of consecutive checkStuck calls without enough forward movement; 0 means the next call
   * records a fresh reference position.
   */
  private static int stuckChecks;

  /**
   * Reference x recorded by checkStuck when a new count starts.
   */
  private static int stuckX;

  /**
   * Animation value in the range 0 to 1000: update raises it in phases 1, 30 and 40 and lowers it
   * in phases 3, 32 and 42, and advanceState presets it for the next phase.
   */
  public static int progress;

  /**
   * Stores the new phase and runs that phase's entry action. Phase 30 builds the retry message, 40
   * computes the stunt bonus and compares it with the stored best, and 42 commits the tallied
   * time. Any other value is only stored.
   */
  public static void setState(int newState) {
    state = newState;
    switch (newState) {
      case 1:
        if (mode == 1) {
          return;
        }
        if (mode == 2) {
          return;
        }
        return;
      case 30: {
        String message = "";
        // The end-of-run hint appears only once, guarded by flag 10, and is skipped when the
        // player chose to quit; flag 9 does the same for the stuck hint.
        if (GameScene.ended && !HintFlags.isFlagSet(10) && !GameScene.quitRequested) {
          message = TextTable.getString(112) + "\n";
          HintFlags.setFlag(10);
        }
        if (GameScene.gotStuck && !HintFlags.isFlagSet(9)) {
          message += TextTable.getString(113) + "\n";
          HintFlags.setFlag(9);
        }
        // Fewer than three runs means a retry is still available, so the retry text is appended;
        // otherwise the final-run text is used.
        if (GameScene.runNumber < 3) {
          message += TextTable.getString(65677);
          DifficultyMode.showMessage(GameScene.messageBox, TextTable.getString(65677), true);
        } else {
          message += TextTable.getString(65675);
        }
        DifficultyMode.showMessage(GameScene.messageBox, message, true);
        return;
      }
      case 40: {
        if (!GameScene.checkpointReached && GameScene.ended || GameScene.gotStuck) {
          if (GameScene.ended) {
            if (!HintFlags.isFlagSet(10) && !GameScene.quitRequested) {
              HintFlags.setFlag(10);
              DifficultyMode.showMessage(GameScene.messageBox, TextTable.getString(9) + "\n" + TextTable.getString(112), false);
            } else {
              DifficultyMode.showMessage(GameScene.messageBox, TextTable.getString(1), false);
            }
          }
          // Once flag 9 is set, the stuck message is shown alone and the method returns. On first
          // use the flag is set and the stuck hint is added to the same message.
          if (GameScene.gotStuck) {
            if (HintFlags.isFlagSet(9)) {
              DifficultyMode.showMessage(GameScene.messageBox, TextTable.getString(9), false);
              return;
            }
            HintFlags.setFlag(9);
            DifficultyMode.showMessage(GameScene.messageBox, TextTable.getString(9) + "\n" + TextTable.getString(113), false);
          }
          return;
        }
        int i;
        // Bonus in tenths of a tick: the stunt percentage times the level's parameter 10. For
        // example, 600 of 1000 points gives 60, times 5 gives 300, so targetSteps is raceTicks
        // minus 30, and the text shows 300/100 = 3 and (300%100)/10 = 0, which prints as "3,0".
        i = GameScene.stuntPoints * 100 / GameScene.stuntPointsMax;
        i *= LevelData.levelParams[GameScene.levelNumber][10];
        targetSteps = GameScene.raceTicks - i / 10;
        String bonusText = TextTable.getString(8) + " " + (i / 100) + "," + ((i % 100) / 10) + " " + TextTable.getString(7) + ".";
        String bestText = "";
        // Compares the tallied time with the value stored in slot 3 for this level. The difference
        // is in ticks and prints with one decimal place: a difference of 37 shows as "3,7". Zero
        // and negative differences each get a fixed text.
        if (ValueStore.isSet(GameScene.levelNumber, 3)) {
          i = ValueStore.getValue(GameScene.levelNumber, 3);
          i = targetSteps - i;
          if (i == 0) {
            bestText = " " + TextTable.getString(3);
          }
          if (i < 0) {
            bestText = " " + TextTable.getString(4);
          }
          if (i > 0) {
            bestText = " " + TextTable.getString(5) + " " + (i / 10) + "," + (i % 10) + " " + TextTable.getString(7) + ".";
          }
        }
        DifficultyMode.showMessage(GameScene.messageBox, bonusText + bestText, false);
        return;
      }
      case 42:
        // Commits the tallied result only for a successful run. Clearing both point counters means
        // the bonus is fully spent.
        if ((GameScene.checkpointReached || !GameScene.ended) && !GameScene.gotStuck) {
          GameScene.raceTicks = targetSteps;
          GameScene.stuntPoints = 0;
          GameScene.shownStuntPoints = 0;
        }
    }
  }

  public static int getPhase() {
    return state;
  }

  public static void setMode(int newMode) {
    mode = newMode;
  }

  public static int getMode() {
    return mode;
  }

  /**
   * Moves to the phase that follows the current one. Setting progress to 1000 before phases 2, 31
   * and 41 lets the next phase (3, 32 or 42) ease it back down to 0, while 3 to 10 and 10 to 11
   * start from 0.
   */
  public static void advanceState() {
    switch (state) {
      case 1: {
        DifficultyMode.setState(2);
        progress = 1000;
        GameScene.rewardFlash = 0;
        return;
      }
      case 2: {
        DifficultyMode.setState(3);
        progress = 1000;
        GameScene.rewardFlash = 0;
        return;
      }
      case 3: {
        DifficultyMode.setState(10);
        progress = 0;
        // The hint phase is over, so the flag set on entering phase 1 is cleared.
        HintFlags.hintsEnabled = false;
        GameScene.rewardFlash = 0;
        return;
      }
      case 10: {
        DifficultyMode.setState(11);
        progress = 0;
        return;
      }
      case 11: {
        // Phase 11 re-enters itself, so advancing from it leaves the phase unchanged.
        DifficultyMode.setState(11);
        return;
      }
      case 30: {
        DifficultyMode.setState(31);
        progress = 1000;
        return;
      }
      case 31: {
        // Only runs 1 and 2 can retry; from the third run the retry path ends and exitRace runs.
        if (GameScene.runNumber < 3) {
          DifficultyMode.setState(32);
          progress = 1000;
          return;
        }
        DifficultyMode.exitRace();
        return;
      }
      case 32: {
        if (GameScene.runNumber < 3) {
          // Rebuilds the level for the next run. The order matters: the world queue and tables are
          // reset first, then per-run state, then level parameters (which set spawnTimer and
          // backgroundOffset from stuntPointsMax), then vehicle run values and terrain, and the
          // player is enqueued before events are sorted over indices 0 to eventCount-1. Phase 0
          // then restarts the opening sequence.
          ++GameScene.runNumber;
          GameWorld.initQueue();
          GameWorld.initTables();
          DifficultyMode.initState();
          DifficultyMode.loadLevel(GameScene.levelNumber);
          DifficultyMode.initRunValues();
          Terrain.resetState();
          Terrain.populateTerrain(GameScene.levelNumber);
          GameWorld.enqueuePlayer();
          GameWorld.sortEvents(GameWorld.eventQueue, 0, GameWorld.eventCount - 1);
          if (mode == 1) {
            GameSaver.careerRun = GameScene.runNumber;
            GameSaver.saveState();
          }
          DifficultyMode.setState(0);
          return;
        }
        DifficultyMode.exitRace();
        break;
      }
      case 40: {
        DifficultyMode.setState(41);
        progress = 1000;
        return;
      }
      case 41: {
        DifficultyMode.setState(42);
        progress = 1000;
        return;
      }
      case 42: {
        progress = 0;
        if ((GameScene.checkpointReached || !GameScene.ended) && !GameScene.gotStuck) {
          int level = GameScene.levelNumber;
          int time = GameScene.raceTicks;
          boolean newBest = false;
          // -1 in bestTimes means no stored time. Only a strictly lower time counts as new, so a
          // tie keeps the old entry.
          if (ValueStore.bestTimes[level] == -1 || time < ValueStore.bestTimes[level]) {
            newBest = true;
          }
          if (newBest) {
            ValueStore.setValue(GameScene.levelNumber, GameScene.raceTicks, 3);
          }
        }
        // State is still 42 here, so exitRace takes its non-retry branch.
        DifficultyMode.exitRace();
        return;
      }
    }
  }

  /**
   * Per-tick driver for phase timing, the fade animations and the stunt-point tally.
   */
  public static void update() {
    if (state >= 2 && state <= 20) {
      GameScene.rewardFlash = 0;
    }
    if (state == 1 || state == 30 || state == 40) {
      // Eases upward: the step is the remaining distance to 1000 times
      // easeFractions[2]/easeFractions[3], with a minimum of 5. With a ratio of 1/4, progress goes
      // 0, 250, 437 and so on, slowing near 1000, and the minimum of 5 guarantees it gets there.
      int step = (1000 - progress) * RaceRenderer.easeFractions[2] / RaceRenderer.easeFractions[3];
      if (step <= 5) {
        step = 5;
      }
      progress += step;
      if (state == 1 && !HintFlags.hintsEnabled) {
        // The flash height shrinks from the full screen height to 0 as progress rises, but only
        // when the hint display is not active.
        GameScene.rewardFlash = (1000 - progress) * SpriteCache.screenHeight / 1000;
      }
      if (progress >= 1000) {
        DifficultyMode.advanceState();
      }
      return;
    }
    if (state == 3 || state == 32 || state == 42) {
      // This uses the same formula as the upward ease, so when progress starts at 1000 the step is
      // 0, raised to 5. With a ratio of 1/4 the step stays 5 until progress drops below 980, then
      // grows, so the fade starts slowly and speeds up.
      int step = (1000 - progress) * RaceRenderer.easeFractions[2] / RaceRenderer.easeFractions[3];
      if (step <= 5) {
        step = 5;
      }
      progress -= step;
      if (state == 32) {
        // In phase 32 the flash grows from 0 toward screen height as progress falls, covering the
        // screen before the retry rebuild.
        GameScene.rewardFlash = (1000 - progress) * SpriteCache.screenHeight / 1000;
      }
      if (progress <= 0) {
        DifficultyMode.advanceState();
      }
      return;
    }
    // Phase 26 chooses the result path. Mode 3 goes to the bonus tally and all other modes go to
    // the retry path. Progress starts at 0 for the upward ease.
    if (state == 26) {
      if (mode == 3) {
        DifficultyMode.setState(40);
        progress = 0;
      } else {
        DifficultyMode.setState(30);
        progress = 0;
      }
      return;
    }
    // From phase 0, modes 1 and 2 enter the eased hint phase when HintFlags.showHints() returns
    // true; every other case goes straight to phase 10.
    if (state == 0) {
      if (mode == 1) {
        if (HintFlags.showHints()) {
          DifficultyMode.setState(1);
          progress = 0;
          GameScene.rewardFlash = 0;
          HintFlags.hintsEnabled = true;
          return;
        }
        DifficultyMode.setState(10);
        return;
      } else if (mode == 2) {
        if (HintFlags.showHints()) {
          DifficultyMode.setState(1);
          progress = 0;
          GameScene.rewardFlash = 0;
          HintFlags.hintsEnabled = true;
          return;
        }
        DifficultyMode.setState(10);
        return;
      }
      DifficultyMode.setState(10);
      return;
    }
    // Tally animation: each tick turns part of the remaining stunt percentage into time.
    // percentStep is 10 divided by the level parameter, using integer division; a parameter of 5
    // gives 2, which doubles to 4 while more than 10 percent remains. Each such tick removes 4
    // percent of the points (spawnTimer is 1 percent of the maximum) and 2 ticks of time, matching
    // the rate used on entering phase 40.
    if (state == 41) {
      if ((GameScene.checkpointReached || !GameScene.ended) && !GameScene.gotStuck) {
        int percentLeft = GameScene.stuntPoints * 100 / GameScene.stuntPointsMax;
        int percentStep = 10 / LevelData.levelParams[GameScene.levelNumber][10];
        if (percentLeft > percentStep * 5) {
          percentStep <<= 1;
        }
        if (percentLeft > percentStep) {
          GameScene.raceTicks -= percentStep / 2;
          // Clamping stops integer rounding from taking the time below the computed target.
          if (GameScene.raceTicks < targetSteps) {
            GameScene.raceTicks = targetSteps;
          }
          GameScene.stuntPoints -= percentStep * GameScene.spawnTimer;
          GameScene.shownStuntPoints -= percentStep * GameScene.spawnTimer;
          return;
        }
        // Once no more than one step's worth of points remains, the tally finishes exactly at
        // targetSteps.
        GameScene.stuntPoints = 0;
        GameScene.shownStuntPoints = 0;
        GameScene.raceTicks = targetSteps;
      }
      return;
    }
  }

  /**
   * Records the result of run number run, which starts at 1, into the arrays at index run-1.
   * Progress is playerX as a percentage of finishX and stunts as a percentage of stuntPointsMax,
   * each capped at 100. finishX and stuntPointsMax must be nonzero.
   */
  public static void storeSlotResult(int run) {
    GameScene.runTimes[run - 1] = GameScene.raceTicks;
    GameScene.runProgress[run - 1] = GameScene.playerX * 100 / GameScene.finishX;
    if (GameScene.runProgress[run - 1] > 100) {
      GameScene.runProgress[run - 1] = 100;
    }
    GameScene.runStunts[run - 1] = GameScene.stuntPoints * 100 / GameScene.stuntPointsMax;
    if (GameScene.runStunts[run - 1] > 100) {
      GameScene.runStunts[run - 1] = 100;
    }
  }

  public static void exitRace() {
    // Phases 31 and 32 reach here only when no retry is left; mode 1 then moves the saved career
    // to stage 2 with the run count reset. Each phase posts its own event code.
    if (state == 31 || state == 32) {
      if (mode == 1) {
        GameSaver.careerStage = 2;
        GameSaver.careerRun = 0;
        GameSaver.saveState();
      }
      HG.postEvent(8195);
    } else {
      HG.postEvent(8196);
    }
  }

  /**
   * Allocates four move slots of six ints. In this class, index 0 is the move type, 1 is the timer
   * (0 ready, positive cooldown, negative active countdown), 2 is tested for slot 0 only, 3 is the
   * cooldown to reload, 4 is the active duration, and 5 is a per-move parameter.
   */
  public static void initMoveSlots() {
    GameScene.moveSlots = new int[4][6];
  }

  /**
   * Derives the vehicle's run values from its ratings. speedRating 50 gives topSpeed 260 and
   * minSpeed 40; brakePower 50 gives brakeFactor 900; handling 70 gives steerRamp 2. moveSlotCount
   * 2 limits updateTrackPoints to the first two slots.
   */
  public static void initRunValues() {
    GameScene.currentMove = 0;
    GameScene.moveSlotCount = 2;
    GameScene.topSpeed = GameScene.speedRating * 200 / 100 + 160;
    GameScene.minSpeed = GameScene.speedRating * 40 / 100 + 20;
    GameScene.heightBonus = 100;
    GameScene.pickupSpeedPercent = 100;
    GameScene.pickupSpeedTicks = 0;
    GameScene.brakeFactor = 200 - (GameScene.brakePower << 1) + 800;
    GameScene.steerRamp = (100 - GameScene.handling) / 15;
    GameScene.condition = 100000;
    GameScene.excessWear = 0;
    GameScene.leftWheelHealth = 100000;
    GameScene.rightWheelHealth = 100000;
    GameScene.leftWheelDamage = 0;
    GameScene.rightWheelDamage = 0;
    GameScene.steerHold = 0;
    GameScene.fixSide = 0;
  }

  /**
   * Clears the per-run flags, timers and counters before a run. moveSlots must already be
   * allocated, because the timers of slots 0 and 1 are reset here, and only when those slots hold
   * a move type.
   */
  public static void initState() {
    GameScene.lastHint = 0;
    // Fresh five-entry ring buffer indexed through segmentIndex and read by maxTrackHeight.
    GameScene.trackHeights = new int[5];
    GameScene.segmentIndex = 0;
    GameScene.airborne = false;
    GameScene.onRamp = false;
    GameScene.leftRamp = false;
    GameScene.descending = false;
    GameScene.flashing = false;
    GameScene.wheelBroken = false;
    GameScene.fixingWheel = false;
    GameScene.fixTap = false;
    GameScene.gotStuck = false;
    GameScene.raceStarted = false;
    GameScene.ended = false;
    GameScene.quitRequested = false;
    GameScene.checkpointReached = false;
    GameScene.jumpRequested = false;
    GameScene.landed = false;
    GameScene.hitWall = false;
    GameScene.finished = false;
    GameScene.warned = false;
    GameScene.warningTimer = 0;
    GameScene.lookAheadIndex = 0;
    GameScene.raceTicks = 0;
    GameScene.bonusCount = 0;
    GameScene.rewardPoints = 0;
    GameScene.timeLeft = 0;
    GameScene.hurtTimer = 0;
    GameScene.hurtCooldown = 0;
    // -1 marks that no event index has been assigned to the player yet.
    GameScene.playerEventIndex = -1;
    GameScene.wallHitBits = 0;
    GameScene.shownStuntPoints = 0;
    GameScene.fadeTimer = 0;
    GameScene.comboLevel = 0;
    GameScene.rowOffset = 0;
    GameScene.burstTimer = 0;
    GameScene.stuntPoints = 0;
    GameScene.bounceTimer = 0;
    GameScene.stumbleTimer = 0;
    stuckChecks = 0;
    stuckX = 0;
    if (GameScene.moveSlots[0][0] != 0) {
      GameScene.moveSlots[0][1] = 0;
    }
    if (GameScene.moveSlots[1][0] != 0) {
      GameScene.moveSlots[1][1] = 0;
    }
    GameScene.steerDirection = 0;
    GameScene.steerHold = 0;
    GameScene.steerPose = 0;
  }

  /**
   * Copies row level of levelParams into the scene; the column order differs from the field order.
   * Both derived values are fractions of stuntPointsMax: with a maximum of 5000, spawnTimer is 50
   * (1 percent) and backgroundOffset is 100 (2 percent). A maximum below 100 makes spawnTimer 0,
   * which updateCombo divides by.
   */
  public static void loadLevel(int level) {
    GameScene.courseLength = LevelData.levelParams[level][0];
    GameScene.stuntPointsMax = LevelData.levelParams[level][3];
    GameScene.bonusPoints = LevelData.levelParams[level][4];
    GameScene.stompPoints = LevelData.levelParams[level][9];
    GameScene.impactPoints = LevelData.levelParams[level][5];
    GameScene.dropPoints = LevelData.levelParams[level][6];
    GameScene.jumpPoints = LevelData.levelParams[level][7];
    GameScene.zoom = LevelData.levelParams[level][8];
    GameScene.targetHeight = LevelData.levelParams[level][1];
    GameScene.wearRate = LevelData.levelParams[level][2];
    LevelData.initConstants();
    Vehicle.recalculateTotals();
    GameScene.spawnTimer = GameScene.stuntPointsMax / 100;
    GameScene.backgroundOffset = GameScene.stuntPointsMax / 50;
  }

  /**
   * Replaces the message box content with text and sizes the box. The payload holds the item's
   * layout and colour values, with its width measured in font 0 plus 32. The box is one line high
   * plus the extra content height, capped at lowerPanelY, or at gaugeHeight when withStandings is
   * set.
   */
  private static void showMessage(ScrollText scrollText, String text, boolean withStandings) {
    int[] textPayload = new int[7];
    textPayload[0] = 20;
    textPayload[1] = SpriteCache.stringWidth(text, SpriteCache.getFont(0)) + 32;
    textPayload[2] = GameScene.messageLineHeight;
    textPayload[3] = 2;
    textPayload[4] = 0;
    textPayload[5] = 0xFFFFFF;
    textPayload[6] = 8421631;
    scrollText.reset(scrollText.boxWidth, GameScene.messageLineHeight, scrollText.layoutFlags);
    scrollText.clearScroll();
    scrollText.addItem(text, textPayload);
    int textHeight = scrollText.contentHeight;
    int maxScroll = RaceRenderer.lowerPanelY;
    if (withStandings) {
      maxScroll = RaceRenderer.gaugeHeight;
    }
    GameScene.messageExtraHeight = 0;
    // The assignment inside the condition sets the extra height only when the text is taller than
    // one line, then clamps it. For example, with a line height of 20, content of 80 and a cap of
    // 50, the extra height is 60, clamped to 50, so the box is 70 high.
    if (textHeight > GameScene.messageLineHeight && (GameScene.messageExtraHeight = textHeight - GameScene.messageLineHeight) > maxScroll) {
      GameScene.messageExtraHeight = maxScroll;
    }
    scrollText.boxHeight = GameScene.messageExtraHeight + GameScene.messageLineHeight;
  }

  /**
   * Returns the terrain height change from x to x+dx, or 0 when x+dx lies past the end of the
   * profile. It also updates rampPower from the current ramp's data while on a ramp.
   */
  public static int heightDelta(int x, int dx) {
    int delta = 0;
    if (x + dx < Terrain.terrainProfile[0].length) {
      delta = Terrain.getHeight(x + dx) - Terrain.getHeight(x);
    }
    if (GameScene.onRamp) {
      GameScene.rampPower = GameWorld.rampData[GameScene.rampIndex][5];
    }
    return delta;
  }

  /**
   * Terrain height at x, or 0 past the end of the profile.
   */
  public static int terrainHeightAt(int x) {
    int height = 0;
    if (x < Terrain.terrainProfile[0].length) {
      height = Terrain.getHeight(x);
    }
    return height;
  }

  /**
   * Looks at the other four ring entries only when the current segment's height is negative. It
   * returns the highest of them if none is negative; for example, current -3 with the others 4, 7,
   * 2 and 0 gives 7. It returns 0 if any of them is negative or if the current entry is not
   * negative.
   */
  public static int maxTrackHeight() {
    int result = 0;
    int highest = 0;
    boolean othersNonNegative = true;
    if (GameScene.trackHeights[GameScene.segmentIndex] < 0) {
      for (int i = 1; i < 5; ++i) {
        if (GameScene.trackHeights[(i + GameScene.segmentIndex) % 5] < 0) {
          othersNonNegative = false;
          continue;
        }
        if (highest >= GameScene.trackHeights[(i + GameScene.segmentIndex) % 5]) continue;
        highest = GameScene.trackHeights[(i + GameScene.segmentIndex) % 5];
      }
    }
    if (othersNonNegative) {
      result = highest;
    }
    return result;
  }

  /**
   * Counts a bonus pickup and adds its points, capped at the maximum. fadeTimer gets the same
   * amount without a cap and later feeds updateCombo. The hurt timer is set to 1 only when it is
   * at most 1, so the higher values set by moves are not overwritten.
   */
  public static void collectBonus() {
    ++GameScene.bonusCount;
    GameScene.stuntPoints += GameScene.bonusPoints;
    GameScene.fadeTimer += GameScene.bonusPoints;
    if (GameScene.hurtTimer <= 1) {
      GameScene.hurtCooldown = 20;
      GameScene.hurtTimer = 1;
    }
    if (GameScene.stuntPoints > GameScene.stuntPointsMax) {
      GameScene.stuntPoints = GameScene.stuntPointsMax;
    }
    SoundBank.queueEntry(16);
  }

  /**
   * Applies the pickup's speed percentage and duration and rescales the current speed at once:
   * speed 200 at 120 percent becomes 240. pickupSpeedPercent also raises the speed cap in
   * handleAction.
   */
  public static void applyPrimaryBoost() {
    GameScene.pickupSpeedPercent = GameScene.boostPercent;
    GameScene.pickupSpeedTicks = GameScene.boostTicks;
    GameScene.speed = GameScene.speed * GameScene.pickupSpeedPercent / 100;
    SoundBank.queueEntry(28);
  }

  /**
   * Same as applyPrimaryBoost, but uses the slow percentage and duration and a different sound.
   */
  public static void applySecondaryBoost() {
    GameScene.pickupSpeedPercent = GameScene.slowPercent;
    GameScene.pickupSpeedTicks = GameScene.slowTicks;
    GameScene.speed = GameScene.speed * GameScene.pickupSpeedPercent / 100;
    SoundBank.queueEntry(27);
  }

  /**
   * Only the length beyond minJumpLength scores: with a minimum of 10, a length of 25 and 4 jump
   * points, 60 points are added.
   */
  public static void applyJumpBonus(int jumpLength) {
    if (jumpLength > GameScene.minJumpLength) {
      GameScene.stuntPoints += (jumpLength - GameScene.minJumpLength) * GameScene.jumpPoints;
      GameScene.fadeTimer += (jumpLength - GameScene.minJumpLength) * GameScene.jumpPoints;
      if (GameScene.stuntPoints > GameScene.stuntPointsMax) {
        GameScene.stuntPoints = GameScene.stuntPointsMax;
      }
      SoundBank.queueEntry(13);
    }
  }

  /**
   * Impacts above speed 75 score on the excess; every impact wears down condition. For a hit at 90
   * with toughness 60: 15 reward points, 15 times impactPoints stunt points, and a condition loss
   * of 40*90/10 = 360.
   */
  public static void applyImpact(int hitSpeed) {
    if (hitSpeed > 75) {
      GameScene.rewardPoints += hitSpeed - 75;
      GameScene.stuntPoints += (hitSpeed - 75) * GameScene.impactPoints;
      GameScene.fadeTimer += (hitSpeed - 75) * GameScene.impactPoints;
      if (GameScene.stuntPoints > GameScene.stuntPointsMax) {
        GameScene.stuntPoints = GameScene.stuntPointsMax;
      }
    }
    GameScene.condition -= (100 - GameScene.toughness) * hitSpeed / 10;
  }

  /**
   * n is used with its sign flipped. With n = -8, timeLeft rises by 8, stunt points rise by 8
   * times dropPoints, and condition falls by (100-toughness)*8/20. Points are capped only from
   * above.
   */
  public static void applyDrop(int n) {
    GameScene.timeLeft -= n;
    GameScene.stuntPoints += -n * GameScene.dropPoints;
    GameScene.fadeTimer += -n * GameScene.dropPoints;
    if (GameScene.stuntPoints > GameScene.stuntPointsMax) {
      GameScene.stuntPoints = GameScene.stuntPointsMax;
    }
    GameScene.condition -= (100 - GameScene.toughness) * -n / 20;
  }

  /**
   * Turns banked fadeTimer points into combo bursts and moves rowOffset into the displayed counter
   * by backgroundOffset per tick. n is the strength of the current combo. A new combo starts when
   * its strength, units times burst length, beats n.
   */
  public static void updateCombo() {
    int n = GameScene.comboLevel * GameScene.burstTimer;
    if (GameScene.burstTimer > 0) {
      --GameScene.burstTimer;
      GameScene.flashTimer += GameScene.pauseTimer;
    }
    if (GameScene.rowOffset > 0) {
      if (GameScene.rowOffset >= GameScene.backgroundOffset) {
        GameScene.shownStuntPoints += GameScene.backgroundOffset;
        GameScene.rowOffset -= GameScene.backgroundOffset;
      } else {
        GameScene.shownStuntPoints += GameScene.rowOffset;
        GameScene.rowOffset = 0;
      }
    }
    if (GameScene.shownStuntPoints > GameScene.stuntPointsMax) {
      GameScene.shownStuntPoints = GameScene.stuntPointsMax;
    }
    // Units are whole spawnTimer amounts (1 percent of the maximum). With spawnTimer 50 and
    // fadeTimer 420: 8 units, burst length 5*(8/3+1) = 15, 400 points moved to rowOffset, 20 left
    // in fadeTimer, and pauseTimer 500/8 = 62.
    int n2 = GameScene.fadeTimer / GameScene.spawnTimer;
    int n3 = GameScene.fadeTimer / GameScene.spawnTimer / 3 + 1;
    int n4 = 5 * n3;
    if (n4 * n2 > n) {
      if (n2 >= 1) {
        GameScene.comboLevel = n2;
        GameScene.burstTimer = n4;
        GameScene.rowOffset += n2 * GameScene.spawnTimer;
        GameScene.fadeTimer -= n2 * GameScene.spawnTimer;
        GameScene.flashTimer = 24;
        GameScene.pauseTimer = 500 / GameScene.comboLevel;
      }
    }
  }

  /**
   * Per-tick move handling. First it picks the current slot: while lastHint counts down the choice
   * is kept; otherwise slot 1 is chosen when airborne more than 128 above the terrain. Then each
   * slot's timer is stepped and the effects of active moves are applied.
   */
  public static void updateTrackPoints() {
    int elapsed;
    if (GameScene.lastHint > 0) {
      --GameScene.lastHint;
    } else {
      GameScene.currentMove = 0;
      if (GameScene.airborne) {
        if (GameScene.carHeight - DifficultyMode.terrainHeightAt(GameScene.playerX) <= 128) {
          GameScene.currentMove = 0;
        } else {
          GameScene.currentMove = 1;
          // Slot 1 is not chosen while it is cooling down and slot 0's index-2 value is 2.
          if (GameScene.moveSlots[1][1] > 0 && GameScene.moveSlots[0][2] == 2) {
            GameScene.currentMove = 0;
          }
        }
      } else {
        GameScene.currentMove = 0;
      }
    }
    for (int i = 0; i < GameScene.moveSlotCount; ++i) {
      if (GameScene.moveSlots[i][1] > 0) {
        --GameScene.moveSlots[i][1];
        continue;
      }
      // A timer of 0 means the slot is ready, so it is skipped. A negative timer counts up, and on
      // reaching 0 it reloads the cooldown from index 3. Effects therefore run while the timer
      // goes from -duration+1 to -1, and -1 is the last active tick.
      if (GameScene.moveSlots[i][1] >= 0) continue;
      ++GameScene.moveSlots[i][1];
      if (GameScene.moveSlots[i][1] == 0) {
        GameScene.moveSlots[i][1] = GameScene.moveSlots[i][3];
        continue;
      }
      if (GameScene.moveSlots[i][0] == 11) {
        if (GameScene.frameTick % 5 == 0 && GameScene.airborne) {
          GameScene.jumpSpeed -= 40;
        }
        if (GameScene.frameTick % 5 == 1 && GameScene.airborne) {
          GameScene.jumpSpeed -= 30;
        }
        if (GameScene.moveSlots[i][1] >= -1) {
          GameScene.landed = false;
        }
      }
      if (GameScene.moveSlots[i][0] == 13) {
        GameScene.jumpSpeed += 20;
        GameScene.speed = GameScene.speed * 95 / 100;
        if (GameScene.moveSlots[i][1] >= -1) {
          GameScene.landed = false;
        }
      }
      // While these moves are active they add a tenth of zoom each tick. When the action is not
      // held, mapLeft drains, and on reaching 0 the move ends early: its timer set to -1 becomes
      // the cooldown next tick, and lastHint 1 frees the slot choice.
      if (GameScene.moveSlots[i][0] == 6 || GameScene.moveSlots[i][0] == 8 || GameScene.moveSlots[i][0] == 7 || GameScene.moveSlots[i][0] == 9 || GameScene.moveSlots[i][0] == 10) {
        GameScene.stuntPoints += GameScene.zoom / 10;
        GameScene.fadeTimer += GameScene.zoom / 10;
        if (GameScene.stuntPoints > GameScene.stuntPointsMax) {
          GameScene.stuntPoints = GameScene.stuntPointsMax;
        }
        if (!GameScene.isHolding) {
          if (--GameScene.mapLeft <= 0) {
            GameScene.hurtCooldown = 0;
            GameScene.hurtTimer = 0;
            GameScene.mapLeft = 0;
            GameScene.moveSlots[i][1] = -1;
            GameScene.lastHint = 1;
          }
        }
      }
      if (GameScene.moveSlots[i][0] == 4) {
        if (GameScene.moveSlots[i][1] < -1) {
          GameScene.heightBonus = GameScene.moveSlots[i][5];
        }
        if (GameScene.moveSlots[i][1] == -1) {
          GameScene.heightBonus = 100;
        }
        // The speed boost applies only to the early active ticks. With parameter 20 and duration
        // 30 the timer runs -29 to -16 while it is below -15, which is 14 ticks. heightBonus stays
        // at the parameter and returns to 100 on the last tick.
        if (GameScene.moveSlots[i][1] < -(GameScene.moveSlots[i][5] - 5)) {
          GameScene.speed += GameScene.moveSlots[i][5] * 10;
        }
      }
      if (GameScene.moveSlots[i][0] == 2) {
        if (GameScene.moveSlots[i][1] < -1) {
          GameScene.heightBonus = GameScene.moveSlots[i][5];
        }
        if (GameScene.moveSlots[i][1] == -1) {
          GameScene.heightBonus = 100;
        }
        if (GameScene.moveSlots[i][1] < -(GameScene.moveSlots[i][5] - 5)) {
          GameScene.speed += GameScene.moveSlots[i][5] * 10;
        }
      }
      // Types 1 and 5 drive a moving bump wave. elapsed counts up from 1 as the timer rises, and
      // each tick the wave front moves by (speed+topSpeed)/40 and launches props between its old
      // and new positions.
      if (GameScene.moveSlots[i][0] != 1 && GameScene.moveSlots[i][0] != 5) continue;
      elapsed = GameScene.maxDistance + GameScene.moveSlots[i][1];
      if (GameScene.moveSlots[i][1] == -1) {
        GameScene.bumpActive = false;
      }
      GameWorld.launchPropsInRange(GameScene.lastBumpX, GameScene.bumpX);
      GameScene.lives = (GameScene.speed + GameScene.topSpeed) * 75 / 3000;
      GameScene.lastBumpX = GameScene.bumpX;
      GameScene.bumpX = GameScene.bumpX + GameScene.lives;
      // The height peaks at elapsed 50: with coinCount 150, elapsed 50 gives 150+75 = 225 and
      // elapsed 10 gives 105. The width grows in step with elapsed.
      GameScene.bumpHeight = (50 - Math.abs(50 - elapsed)) * GameScene.coinCount / 50 + GameScene.coinCount / 2;
      GameScene.bumpWidth = elapsed * GameScene.bonus / 100 + GameScene.bonus / 2;
      // These timer values correspond to elapsed 5 and 10, giving two vibration pulses early in
      // the wave.
      if (GameScene.moveSlots[i][1] == -(GameScene.maxDistance - 5)) {
        PlatformUtil.vibrateIfEnabled(800);
      }
      if (GameScene.moveSlots[i][1] != -(GameScene.maxDistance - 10)) continue;
      PlatformUtil.vibrateIfEnabled(500);
    }
  }

  /**
   * Input handler. Above the cap topSpeed*(heightBonus+pickupSpeedPercent)/400, which is
   * topSpeed/2 when both values are 100, speed is first damped by 3 percent. The phase then
   * decides the rest: in phase 0 input is ignored, phases 30 to 42 are advanced, the pre-start
   * phases are skipped or started, and during the race the current move is fired.
   */
  public static void handleAction() {
    if (GameScene.speed > GameScene.topSpeed * (GameScene.heightBonus + GameScene.pickupSpeedPercent) / 400) {
      GameScene.speed = GameScene.speed * 97 / 100;
    }
    GameScene.isHolding = true;
    if (state == 0) {
      return;
    }
    if (state >= 30 && state <= 42) {
      // Phase 31 ignores input, so the retry decision happens only through update's timing.
      if (GameScene.actionDone || state == 31) return;
      DifficultyMode.advanceState();
      return;
    }
    if (GameScene.raceTicks >= 2) {
      // A launch inside the start window gives a boost of (5-|t-5|)^2*topSpeed/25: the full
      // topSpeed at tick 5 and 9/25 of it at ticks 2 and 8. Only the first press counts, because
      // raceStarted is set here.
      if (GameScene.raceTicks < 10 && !GameScene.raceStarted && !GameScene.actionDone) {
        GameScene.raceStarted = true;
        GameScene.speed += (5 - Math.abs(GameScene.raceTicks - 5)) * (5 - Math.abs(GameScene.raceTicks - 5)) * GameScene.topSpeed / 25;
        SoundBank.queueEntry(13);
        DifficultyMode.setState(20);
        return;
      }
      // While a wheel is broken, presses go to the repair instead of moves, and the sound plays
      // only on the first press of the repair.
      if (GameScene.wheelBroken) {
        if (!GameScene.fixingWheel) {
          SoundBank.queueEntry(29);
        }
        GameScene.fixingWheel = true;
        GameScene.fixTap = true;
        return;
      }
      if (GameScene.currentMove < 0) return;
      if (GameScene.actionDone) return;
      if (GameScene.finished) return;
      // The move fires only when the slot's timer is 0, meaning it is neither active nor cooling
      // down.
      if (GameScene.moveSlots[GameScene.currentMove][1] != 0) return;
    } else {
      if (GameScene.actionDone) return;
      // Before the countdown, input outside phases 1 to 3 starts it at tick 2 in phase 11. Phase 2
      // ignores input, and phases 1 and 3 are skipped ahead.
      if (state < 1 || state > 3) {
        GameScene.raceTicks = 2;
        SoundBank.queueEntry(12);
        DifficultyMode.setState(11);
        return;
      }
      if (state == 2) return;
      DifficultyMode.advanceState();
      return;
    }
    int move = GameScene.currentMove;
    if (GameScene.moveSlots[move][1] != 0) {
      return;
    }
    int duration = GameScene.moveSlots[move][4];
    if (GameScene.moveSlots[move][0] == 14 || GameScene.moveSlots[move][0] == 3) {
      GameScene.jumpRequested = true;
      GameScene.launched = false;
    }
    if (GameScene.moveSlots[move][0] == 11) {
      GameScene.landed = true;
      SoundBank.queueEntry(24);
    }
    // A stomp scores stompPoints per unit of height above the terrain, capped at the maximum, and
    // forces a landing.
    if (GameScene.moveSlots[move][0] == 13) {
      if (GameScene.carHeight - DifficultyMode.terrainHeightAt(GameScene.playerX) > 0) {
        GameScene.stuntPoints += GameScene.stompPoints * (GameScene.carHeight - DifficultyMode.terrainHeightAt(GameScene.playerX));
        GameScene.fadeTimer += GameScene.stompPoints * (GameScene.carHeight - DifficultyMode.terrainHeightAt(GameScene.playerX));
      }
      if (GameScene.stuntPoints > GameScene.stuntPointsMax) {
        GameScene.stuntPoints = GameScene.stuntPointsMax;
      }
      GameScene.landed = true;
      SoundBank.queueEntry(13);
    }
    // Moves 6 to 10 share the same setup: the cooldown comes from the duration, the hurt timer
    // takes a value from 2 to 6 that differs per type, and mapLeft takes the slot parameter that
    // updateTrackPoints drains.
    if (GameScene.moveSlots[move][0] == 6) {
      GameScene.hurtCooldown = duration;
      GameScene.hurtTimer = 2;
      GameScene.mapLeft = GameScene.moveSlots[move][5];
      SoundBank.queueEntry(20);
    }
    if (GameScene.moveSlots[move][0] == 8) {
      GameScene.hurtCooldown = duration;
      GameScene.hurtTimer = 3;
      GameScene.mapLeft = GameScene.moveSlots[move][5];
      SoundBank.queueEntry(22);
    }
    if (GameScene.moveSlots[move][0] == 7) {
      GameScene.hurtCooldown = duration;
      GameScene.hurtTimer = 4;
      GameScene.mapLeft = GameScene.moveSlots[move][5];
      SoundBank.queueEntry(12);
    }
    if (GameScene.moveSlots[move][0] == 9) {
      GameScene.hurtCooldown = duration;
      GameScene.hurtTimer = 6;
      GameScene.mapLeft = GameScene.moveSlots[move][5];
      SoundBank.queueEntry(21);
    }
    if (GameScene.moveSlots[move][0] == 10) {
      GameScene.hurtCooldown = duration;
      GameScene.hurtTimer = 5;
      GameScene.mapLeft = GameScene.moveSlots[move][5];
      SoundBank.queueEntry(12);
    }
    if (GameScene.moveSlots[move][0] == 4 || GameScene.moveSlots[move][0] == 2) {
      SoundBank.queueEntry(28);
    }
    // Starts the bump wave: type 1 has a base height of 225 and type 5 of 150. The front starts
    // half the width ahead of the player, and maxDistance stores the duration so that
    // updateTrackPoints can derive elapsed.
    if (GameScene.moveSlots[move][0] == 1 || GameScene.moveSlots[move][0] == 5) {
      GameScene.bumpActive = true;
      GameScene.lives = (GameScene.speed + GameScene.topSpeed) * 75 / 3000;
      GameScene.bumpHeight = 1;
      if (GameScene.moveSlots[move][0] == 1) {
        GameScene.coinCount = 225;
      }
      if (GameScene.moveSlots[move][0] == 5) {
        GameScene.coinCount = 150;
      }
      GameScene.bonus = 150;
      GameScene.bumpWidth = 1;
      GameScene.maxDistance = duration;
      GameScene.bumpX = GameScene.playerX + GameScene.bonus / 2;
      GameScene.lastBumpX = GameScene.playerX;
      if (GameScene.moveSlots[move][0] == 1) {
        PlatformUtil.vibrateIfEnabled(900);
      }
      if (GameScene.moveSlots[move][0] == 5) {
        PlatformUtil.vibrateIfEnabled(450);
      }
      SoundBank.queueEntry(23);
    }
    // A negative timer marks the slot active for duration ticks, and lastHint keeps this slot
    // selected for the same time.
    GameScene.moveSlots[move][1] = -duration;
    GameScene.lastHint = duration;
  }

  /**
   * Counts calls in which x stays within viewDepth/3 of the recorded position. The first call
   * records x; calls two to five increase the count, so the fifth call returns true, and later
   * calls stay true until x moves past the threshold. That call resets the count and returns
   * false, and the next call records a new position.
   */
  public static boolean checkStuck(int x) {
    boolean stuck = false;
    if (stuckChecks == 0) {
      stuckX = x;
      stuckChecks = 1;
    } else if (x < stuckX + GameScene.viewDepth / 3) {
      if (++stuckChecks >= 5) {
        stuck = true;
      }
    } else {
      stuckChecks = 0;
    }
    return stuck;
  }
}
