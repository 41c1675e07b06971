public final class DifficultyMode {
  private static int state;

  private static int mode;

  private static int targetSteps;

  private static int stuckChecks;

  private static int stuckX;

  public static int progress;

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
        if (GameScene.ended && !HintFlags.isFlagSet(10) && !GameScene.quitRequested) {
          message = TextTable.getString(112) + "\n";
          HintFlags.setFlag(10);
        }
        if (GameScene.crashed && !HintFlags.isFlagSet(9)) {
          message += TextTable.getString(113) + "\n";
          HintFlags.setFlag(9);
        }
        if (GameScene.difficulty < 3) {
          message += TextTable.getString(65677);
          DifficultyMode.showMessage(GameScene.playerSprite, TextTable.getString(65677), true);
        } else {
          message += TextTable.getString(65675);
        }
        DifficultyMode.showMessage(GameScene.playerSprite, message, true);
        return;
      }
      case 40: {
        if (!GameScene.checkpointReached && GameScene.ended || GameScene.crashed) {
          if (GameScene.ended) {
            if (!HintFlags.isFlagSet(10) && !GameScene.quitRequested) {
              HintFlags.setFlag(10);
              DifficultyMode.showMessage(GameScene.playerSprite, TextTable.getString(9) + "\n" + TextTable.getString(112), false);
            } else {
              DifficultyMode.showMessage(GameScene.playerSprite, TextTable.getString(1), false);
            }
          }
          if (GameScene.crashed) {
            if (HintFlags.isFlagSet(9)) {
              DifficultyMode.showMessage(GameScene.playerSprite, TextTable.getString(9), false);
              return;
            }
            HintFlags.setFlag(9);
            DifficultyMode.showMessage(GameScene.playerSprite, TextTable.getString(9) + "\n" + TextTable.getString(113), false);
          }
          return;
        }
        int i;
        i = GameScene.covered * 100 / GameScene.totalDistance;
        i *= LevelData3.levelGrid[GameScene.levelNumber][10];
        targetSteps = GameScene.stepCount - i / 10;
        String bonusText = TextTable.getString(8) + " " + (i / 100) + "," + ((i % 100) / 10) + " " + TextTable.getString(7) + ".";
        String bestText = "";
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
        DifficultyMode.showMessage(GameScene.playerSprite, bonusText + bestText, false);
        return;
      }
      case 42:
        if ((GameScene.checkpointReached || !GameScene.ended) && !GameScene.crashed) {
          GameScene.stepCount = targetSteps;
          GameScene.covered = 0;
          GameScene.shownDistance = 0;
        }
    }
  }

  public static int getPhase() {
    return state;
  }

  public static void setMode(int newMode) {
    mode = newMode;
  }

  public static int getSubPhase() {
    return mode;
  }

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
        DifficultyMode.setState(11);
        return;
      }
      case 30: {
        DifficultyMode.setState(31);
        progress = 1000;
        return;
      }
      case 31: {
        if (GameScene.difficulty < 3) {
          DifficultyMode.setState(32);
          progress = 1000;
          return;
        }
        DifficultyMode.exitRace();
        return;
      }
      case 32: {
        if (GameScene.difficulty < 3) {
          ++GameScene.difficulty;
          GameWorld.initQueue();
          GameWorld.initTables();
          DifficultyMode.initState();
          DifficultyMode.loadLevel(GameScene.levelNumber);
          DifficultyMode.loadMonsters();
          Terrain.resetState();
          Terrain.populateTerrain(GameScene.levelNumber);
          GameWorld.scheduleUpdate();
          GameWorld.sortEvents(GameWorld.eventQueue, 0, GameWorld.eventCount - 1);
          if (mode == 1) {
            GameSaver.score = GameScene.difficulty;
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
        if ((GameScene.checkpointReached || !GameScene.ended) && !GameScene.crashed) {
          int level = GameScene.levelNumber;
          int time = GameScene.stepCount;
          boolean newBest = false;
          if (ValueStore.stateValuesA[level] == -1 || time < ValueStore.stateValuesA[level]) {
            newBest = true;
          }
          if (newBest) {
            ValueStore.setValue(GameScene.levelNumber, GameScene.stepCount, 3);
          }
        }
        DifficultyMode.exitRace();
        return;
      }
    }
  }

  public static void update() {
    if (state >= 2 && state <= 20) {
      GameScene.rewardFlash = 0;
    }
    if (state == 1 || state == 30 || state == 40) {
      int step = (1000 - progress) * RaceRenderer.markerData[2] / RaceRenderer.markerData[3];
      if (step <= 5) {
        step = 5;
      }
      progress += step;
      if (state == 1 && !HintFlags.hintsEnabled) {
        GameScene.rewardFlash = (1000 - progress) * SpriteCache.screenHeight / 1000;
      }
      if (progress >= 1000) {
        DifficultyMode.advanceState();
      }
      return;
    }
    if (state == 3 || state == 32 || state == 42) {
      int step = (1000 - progress) * RaceRenderer.markerData[2] / RaceRenderer.markerData[3];
      if (step <= 5) {
        step = 5;
      }
      progress -= step;
      if (state == 32) {
        GameScene.rewardFlash = (1000 - progress) * SpriteCache.screenHeight / 1000;
      }
      if (progress <= 0) {
        DifficultyMode.advanceState();
      }
      return;
    }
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
    if (state == 41) {
      if ((GameScene.checkpointReached || !GameScene.ended) && !GameScene.crashed) {
        int percentLeft = GameScene.covered * 100 / GameScene.totalDistance;
        int percentStep = 10 / LevelData3.levelGrid[GameScene.levelNumber][10];
        if (percentLeft > percentStep * 5) {
          percentStep <<= 1;
        }
        if (percentLeft > percentStep) {
          GameScene.stepCount -= percentStep / 2;
          if (GameScene.stepCount < targetSteps) {
            GameScene.stepCount = targetSteps;
          }
          GameScene.covered -= percentStep * GameScene.spawnTimer;
          GameScene.shownDistance -= percentStep * GameScene.spawnTimer;
          return;
        }
        GameScene.covered = 0;
        GameScene.shownDistance = 0;
        GameScene.stepCount = targetSteps;
      }
      return;
    }
  }

  public static void storeSlotResult(int run) {
    GameScene.slotCounts[run - 1] = GameScene.stepCount;
    GameScene.slotLimits[run - 1] = GameScene.playerX * 100 / GameScene.checkpointX;
    if (GameScene.slotLimits[run - 1] > 100) {
      GameScene.slotLimits[run - 1] = 100;
    }
    GameScene.slotValues[run - 1] = GameScene.covered * 100 / GameScene.totalDistance;
    if (GameScene.slotValues[run - 1] > 100) {
      GameScene.slotValues[run - 1] = 100;
    }
  }

  public static void exitRace() {
    if (state == 31 || state == 32) {
      if (mode == 1) {
        GameSaver.level = 2;
        GameSaver.score = 0;
        GameSaver.saveState();
      }
      HG.postEvent(8195);
    } else {
      HG.postEvent(8196);
    }
  }

  public static void initBattleLookup() {
    GameScene.trackPoints = new int[4][6];
  }

  public static void loadMonsters() {
    GameScene.hintIndex = 0;
    GameScene.hintCount = 2;
    GameScene.maxHeight = GameScene.stamina * 200 / 100 + 160;
    GameScene.bounceLimit = GameScene.stamina * 40 / 100 + 20;
    GameScene.heightBonus = 100;
    GameScene.heightBonusTimer = 100;
    GameScene.bonusTimer = 0;
    GameScene.bounceMax = 200 - (GameScene.power << 1) + 800;
    GameScene.trackLength = (100 - GameScene.fuel) / 15;
    GameScene.funds = 100000;
    GameScene.debt = 0;
    GameScene.leftBlockHealth = 100000;
    GameScene.rightBlockHealth = 100000;
    GameScene.leftBlockStacks = 0;
    GameScene.rightBlockStacks = 0;
    GameScene.jumpCharge = 0;
    GameScene.activeSide = 0;
  }

  public static void initState() {
    GameScene.lastHint = 0;
    GameScene.trackHeights = new int[5];
    GameScene.segmentIndex = 0;
    GameScene.airborne = false;
    GameScene.sliding = false;
    GameScene.keyHeld = false;
    GameScene.descending = false;
    GameScene.flashing = false;
    GameScene.onGround = false;
    GameScene.inMiniGame = false;
    GameScene.miniGameBoost = false;
    GameScene.crashed = false;
    GameScene.gameOverFlag = false;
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
    GameScene.stepCount = 0;
    GameScene.bonusCount = 0;
    GameScene.rewardPoints = 0;
    GameScene.timeLeft = 0;
    GameScene.hurtTimer = 0;
    GameScene.hurtCooldown = 0;
    GameScene.hudIconIndex = -1;
    GameScene.lastHudValue = 0;
    GameScene.shownDistance = 0;
    GameScene.fadeTimer = 0;
    GameScene.comboLevel = 0;
    GameScene.rowOffset = 0;
    GameScene.burstTimer = 0;
    GameScene.covered = 0;
    GameScene.bounceTimer = 0;
    GameScene.stumbleTimer = 0;
    stuckChecks = 0;
    stuckX = 0;
    if (GameScene.trackPoints[0][0] != 0) {
      GameScene.trackPoints[0][1] = 0;
    }
    if (GameScene.trackPoints[1][0] != 0) {
      GameScene.trackPoints[1][1] = 0;
    }
    GameScene.jumpDirection = 0;
    GameScene.jumpCharge = 0;
    GameScene.runPhase = 0;
  }

  public static void loadLevel(int level) {
    GameScene.timeLimit = LevelData3.levelGrid[level][0];
    GameScene.totalDistance = LevelData3.levelGrid[level][3];
    GameScene.mapRight = LevelData3.levelGrid[level][4];
    GameScene.cameraBase = LevelData3.levelGrid[level][9];
    GameScene.mapTop = LevelData3.levelGrid[level][5];
    GameScene.mapBottom = LevelData3.levelGrid[level][6];
    GameScene.cameraOffset = LevelData3.levelGrid[level][7];
    GameScene.zoom = LevelData3.levelGrid[level][8];
    GameScene.targetHeight = LevelData3.levelGrid[level][1];
    GameScene.costFactor = LevelData3.levelGrid[level][2];
    LevelData3.initConstants();
    Vehicle.recalculateTotals();
    GameScene.spawnTimer = GameScene.totalDistance / 100;
    GameScene.backgroundOffset = GameScene.totalDistance / 50;
  }

  private static void showMessage(ScrollText scrollText, String text, boolean withStandings) {
    int[] textPayload = new int[7];
    textPayload[0] = 20;
    textPayload[1] = SpriteCache.stringWidth(text, SpriteCache.getFont(0)) + 32;
    textPayload[2] = GameScene.spriteWidth;
    textPayload[3] = 2;
    textPayload[4] = 0;
    textPayload[5] = 0xFFFFFF;
    textPayload[6] = 8421631;
    scrollText.reset(scrollText.height, GameScene.spriteWidth, scrollText.width);
    scrollText.clearScroll();
    scrollText.addItem(text, textPayload);
    int textHeight = scrollText.contentHeight;
    int maxScroll = RaceRenderer.lowerPanelY;
    if (withStandings) {
      maxScroll = RaceRenderer.gaugeHeight;
    }
    GameScene.spriteX = 0;
    if (textHeight > GameScene.spriteWidth && (GameScene.spriteX = textHeight - GameScene.spriteWidth) > maxScroll) {
      GameScene.spriteX = maxScroll;
    }
    scrollText.lineHeight = GameScene.spriteX + GameScene.spriteWidth;
  }

  public static int heightDelta(int x, int dx) {
    int delta = 0;
    if (x + dx < Terrain.terrainProfile[0].length) {
      delta = Terrain.getHeight(x + dx) - Terrain.getHeight(x);
    }
    if (GameScene.sliding) {
      GameScene.windStrength = GameWorld.obstacleData[GameScene.activeIndex][5];
    }
    return delta;
  }

  public static int terrainHeightAt(int x) {
    int height = 0;
    if (x < Terrain.terrainProfile[0].length) {
      height = Terrain.getHeight(x);
    }
    return height;
  }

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

  public static void collectBonus() {
    ++GameScene.bonusCount;
    GameScene.covered += GameScene.mapRight;
    GameScene.fadeTimer += GameScene.mapRight;
    if (GameScene.hurtTimer <= 1) {
      GameScene.hurtCooldown = 20;
      GameScene.hurtTimer = 1;
    }
    if (GameScene.covered > GameScene.totalDistance) {
      GameScene.covered = GameScene.totalDistance;
    }
    SoundBank.startChannel(16);
  }

  public static void applyPrimaryBoost() {
    GameScene.heightBonusTimer = GameScene.optionIndex;
    GameScene.bonusTimer = GameScene.itemIndex;
    GameScene.speed = GameScene.speed * GameScene.heightBonusTimer / 100;
    SoundBank.startChannel(28);
  }

  public static void applySecondaryBoost() {
    GameScene.heightBonusTimer = GameScene.pageIndex;
    GameScene.bonusTimer = GameScene.levelIndex;
    GameScene.speed = GameScene.speed * GameScene.heightBonusTimer / 100;
    SoundBank.startChannel(27);
  }

  public static void applyRotationBonus(int jumpLength) {
    if (jumpLength > GameScene.rotation) {
      GameScene.covered += (jumpLength - GameScene.rotation) * GameScene.cameraOffset;
      GameScene.fadeTimer += (jumpLength - GameScene.rotation) * GameScene.cameraOffset;
      if (GameScene.covered > GameScene.totalDistance) {
        GameScene.covered = GameScene.totalDistance;
      }
      SoundBank.startChannel(13);
    }
  }

  public static void applyImpact(int hitSpeed) {
    if (hitSpeed > 75) {
      GameScene.rewardPoints += hitSpeed - 75;
      GameScene.covered += (hitSpeed - 75) * GameScene.mapTop;
      GameScene.fadeTimer += (hitSpeed - 75) * GameScene.mapTop;
      if (GameScene.covered > GameScene.totalDistance) {
        GameScene.covered = GameScene.totalDistance;
      }
    }
    GameScene.funds -= (100 - GameScene.energy) * hitSpeed / 10;
  }

  public static void applyDrop(int n) {
    GameScene.timeLeft -= n;
    GameScene.covered += -n * GameScene.mapBottom;
    GameScene.fadeTimer += -n * GameScene.mapBottom;
    if (GameScene.covered > GameScene.totalDistance) {
      GameScene.covered = GameScene.totalDistance;
    }
    GameScene.funds -= (100 - GameScene.energy) * -n / 20;
  }

  public static void updateCombo() {
    int n = GameScene.comboLevel * GameScene.burstTimer;
    if (GameScene.burstTimer > 0) {
      --GameScene.burstTimer;
      GameScene.flashTimer += GameScene.pauseTimer;
    }
    if (GameScene.rowOffset > 0) {
      if (GameScene.rowOffset >= GameScene.backgroundOffset) {
        GameScene.shownDistance += GameScene.backgroundOffset;
        GameScene.rowOffset -= GameScene.backgroundOffset;
      } else {
        GameScene.shownDistance += GameScene.rowOffset;
        GameScene.rowOffset = 0;
      }
    }
    if (GameScene.shownDistance > GameScene.totalDistance) {
      GameScene.shownDistance = GameScene.totalDistance;
    }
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

  public static void updateTrackPoints() {
    int elapsed;
    if (GameScene.lastHint > 0) {
      --GameScene.lastHint;
    } else {
      GameScene.hintIndex = 0;
      if (GameScene.airborne) {
        if (GameScene.targetOffset - DifficultyMode.terrainHeightAt(GameScene.playerX) <= 128) {
          GameScene.hintIndex = 0;
        } else {
          GameScene.hintIndex = 1;
          if (GameScene.trackPoints[1][1] > 0 && GameScene.trackPoints[0][2] == 2) {
            GameScene.hintIndex = 0;
          }
        }
      } else {
        GameScene.hintIndex = 0;
      }
    }
    for (int i = 0; i < GameScene.hintCount; ++i) {
      if (GameScene.trackPoints[i][1] > 0) {
        --GameScene.trackPoints[i][1];
        continue;
      }
      if (GameScene.trackPoints[i][1] >= 0) continue;
      ++GameScene.trackPoints[i][1];
      if (GameScene.trackPoints[i][1] == 0) {
        GameScene.trackPoints[i][1] = GameScene.trackPoints[i][3];
        continue;
      }
      if (GameScene.trackPoints[i][0] == 11) {
        if (GameScene.frameTick % 5 == 0 && GameScene.airborne) {
          GameScene.jumpSpeed -= 40;
        }
        if (GameScene.frameTick % 5 == 1 && GameScene.airborne) {
          GameScene.jumpSpeed -= 30;
        }
        if (GameScene.trackPoints[i][1] >= -1) {
          GameScene.landed = false;
        }
      }
      if (GameScene.trackPoints[i][0] == 13) {
        GameScene.jumpSpeed += 20;
        GameScene.speed = GameScene.speed * 95 / 100;
        if (GameScene.trackPoints[i][1] >= -1) {
          GameScene.landed = false;
        }
      }
      if (GameScene.trackPoints[i][0] == 6 || GameScene.trackPoints[i][0] == 8 || GameScene.trackPoints[i][0] == 7 || GameScene.trackPoints[i][0] == 9 || GameScene.trackPoints[i][0] == 10) {
        GameScene.covered += GameScene.zoom / 10;
        GameScene.fadeTimer += GameScene.zoom / 10;
        if (GameScene.covered > GameScene.totalDistance) {
          GameScene.covered = GameScene.totalDistance;
        }
        if (!GameScene.isHolding) {
          if (--GameScene.mapLeft <= 0) {
            GameScene.hurtCooldown = 0;
            GameScene.hurtTimer = 0;
            GameScene.mapLeft = 0;
            GameScene.trackPoints[i][1] = -1;
            GameScene.lastHint = 1;
          }
        }
      }
      if (GameScene.trackPoints[i][0] == 4) {
        if (GameScene.trackPoints[i][1] < -1) {
          GameScene.heightBonus = GameScene.trackPoints[i][5];
        }
        if (GameScene.trackPoints[i][1] == -1) {
          GameScene.heightBonus = 100;
        }
        if (GameScene.trackPoints[i][1] < -(GameScene.trackPoints[i][5] - 5)) {
          GameScene.speed += GameScene.trackPoints[i][5] * 10;
        }
      }
      if (GameScene.trackPoints[i][0] == 2) {
        if (GameScene.trackPoints[i][1] < -1) {
          GameScene.heightBonus = GameScene.trackPoints[i][5];
        }
        if (GameScene.trackPoints[i][1] == -1) {
          GameScene.heightBonus = 100;
        }
        if (GameScene.trackPoints[i][1] < -(GameScene.trackPoints[i][5] - 5)) {
          GameScene.speed += GameScene.trackPoints[i][5] * 10;
        }
      }
      if (GameScene.trackPoints[i][0] != 1 && GameScene.trackPoints[i][0] != 5) continue;
      elapsed = GameScene.maxDistance + GameScene.trackPoints[i][1];
      if (GameScene.trackPoints[i][1] == -1) {
        GameScene.spun = false;
      }
      GameWorld.fireBulletsInRange(GameScene.distance, GameScene.scoreBase);
      GameScene.lives = (GameScene.speed + GameScene.maxHeight) * 75 / 3000;
      GameScene.distance = GameScene.scoreBase;
      GameScene.scoreBase = GameScene.scoreBase + GameScene.lives;
      GameScene.lapCount = (50 - Math.abs(50 - elapsed)) * GameScene.coinCount / 50 + GameScene.coinCount / 2;
      GameScene.comboCount = elapsed * GameScene.bonus / 100 + GameScene.bonus / 2;
      if (GameScene.trackPoints[i][1] == -(GameScene.maxDistance - 5)) {
        PlatformUtil.vibrate2(800);
      }
      if (GameScene.trackPoints[i][1] != -(GameScene.maxDistance - 10)) continue;
      PlatformUtil.vibrate2(500);
    }
  }

  public static void handleAction() {
    if (GameScene.speed > GameScene.maxHeight * (GameScene.heightBonus + GameScene.heightBonusTimer) / 400) {
      GameScene.speed = GameScene.speed * 97 / 100;
    }
    GameScene.isHolding = true;
    if (state == 0) {
      return;
    }
    if (state >= 30 && state <= 42) {
      if (GameScene.actionDone || state == 31) return;
      DifficultyMode.advanceState();
      return;
    }
    if (GameScene.stepCount >= 2) {
      if (GameScene.stepCount < 10 && !GameScene.gameOverFlag && !GameScene.actionDone) {
        GameScene.gameOverFlag = true;
        GameScene.speed += (5 - Math.abs(GameScene.stepCount - 5)) * (5 - Math.abs(GameScene.stepCount - 5)) * GameScene.maxHeight / 25;
        SoundBank.startChannel(13);
        DifficultyMode.setState(20);
        return;
      }
      if (GameScene.onGround) {
        if (!GameScene.inMiniGame) {
          SoundBank.startChannel(29);
        }
        GameScene.inMiniGame = true;
        GameScene.miniGameBoost = true;
        return;
      }
      if (GameScene.hintIndex < 0) return;
      if (GameScene.actionDone) return;
      if (GameScene.finished) return;
      if (GameScene.trackPoints[GameScene.hintIndex][1] != 0) return;
    } else {
      if (GameScene.actionDone) return;
      if (state < 1 || state > 3) {
        GameScene.stepCount = 2;
        SoundBank.startChannel(12);
        DifficultyMode.setState(11);
        return;
      }
      if (state == 2) return;
      DifficultyMode.advanceState();
      return;
    }
    int move = GameScene.hintIndex;
    if (GameScene.trackPoints[move][1] != 0) {
      return;
    }
    int duration = GameScene.trackPoints[move][4];
    if (GameScene.trackPoints[move][0] == 14 || GameScene.trackPoints[move][0] == 3) {
      GameScene.jumpRequested = true;
      GameScene.launched = false;
    }
    if (GameScene.trackPoints[move][0] == 11) {
      GameScene.landed = true;
      SoundBank.startChannel(24);
    }
    if (GameScene.trackPoints[move][0] == 13) {
      if (GameScene.targetOffset - DifficultyMode.terrainHeightAt(GameScene.playerX) > 0) {
        GameScene.covered += GameScene.cameraBase * (GameScene.targetOffset - DifficultyMode.terrainHeightAt(GameScene.playerX));
        GameScene.fadeTimer += GameScene.cameraBase * (GameScene.targetOffset - DifficultyMode.terrainHeightAt(GameScene.playerX));
      }
      if (GameScene.covered > GameScene.totalDistance) {
        GameScene.covered = GameScene.totalDistance;
      }
      GameScene.landed = true;
      SoundBank.startChannel(13);
    }
    if (GameScene.trackPoints[move][0] == 6) {
      GameScene.hurtCooldown = duration;
      GameScene.hurtTimer = 2;
      GameScene.mapLeft = GameScene.trackPoints[move][5];
      SoundBank.startChannel(20);
    }
    if (GameScene.trackPoints[move][0] == 8) {
      GameScene.hurtCooldown = duration;
      GameScene.hurtTimer = 3;
      GameScene.mapLeft = GameScene.trackPoints[move][5];
      SoundBank.startChannel(22);
    }
    if (GameScene.trackPoints[move][0] == 7) {
      GameScene.hurtCooldown = duration;
      GameScene.hurtTimer = 4;
      GameScene.mapLeft = GameScene.trackPoints[move][5];
      SoundBank.startChannel(12);
    }
    if (GameScene.trackPoints[move][0] == 9) {
      GameScene.hurtCooldown = duration;
      GameScene.hurtTimer = 6;
      GameScene.mapLeft = GameScene.trackPoints[move][5];
      SoundBank.startChannel(21);
    }
    if (GameScene.trackPoints[move][0] == 10) {
      GameScene.hurtCooldown = duration;
      GameScene.hurtTimer = 5;
      GameScene.mapLeft = GameScene.trackPoints[move][5];
      SoundBank.startChannel(12);
    }
    if (GameScene.trackPoints[move][0] == 4 || GameScene.trackPoints[move][0] == 2) {
      SoundBank.startChannel(28);
    }
    if (GameScene.trackPoints[move][0] == 1 || GameScene.trackPoints[move][0] == 5) {
      GameScene.spun = true;
      GameScene.lives = (GameScene.speed + GameScene.maxHeight) * 75 / 3000;
      GameScene.lapCount = 1;
      if (GameScene.trackPoints[move][0] == 1) {
        GameScene.coinCount = 225;
      }
      if (GameScene.trackPoints[move][0] == 5) {
        GameScene.coinCount = 150;
      }
      GameScene.bonus = 150;
      GameScene.comboCount = 1;
      GameScene.maxDistance = duration;
      GameScene.scoreBase = GameScene.playerX + GameScene.bonus / 2;
      GameScene.distance = GameScene.playerX;
      if (GameScene.trackPoints[move][0] == 1) {
        PlatformUtil.vibrate2(900);
      }
      if (GameScene.trackPoints[move][0] == 5) {
        PlatformUtil.vibrate2(450);
      }
      SoundBank.startChannel(23);
    }
    GameScene.trackPoints[move][1] = -duration;
    GameScene.lastHint = duration;
  }

  public static boolean checkRapidTaps(int x) {
    boolean stuck = false;
    if (stuckChecks == 0) {
      stuckX = x;
      stuckChecks = 1;
    } else if (x < stuckX + GameScene.hudSlotX / 3) {
      if (++stuckChecks >= 5) {
        stuck = true;
      }
    } else {
      stuckChecks = 0;
    }
    return stuck;
  }
}
