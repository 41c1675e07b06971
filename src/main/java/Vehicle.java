/**
 * Parts tables plus the current selection. The load methods copy columns into public fields, the
 * weapon loaders write GameScene.moveSlots, and recalculateTotals sums the stat columns into
 * GameScene. Chassis columns 20-26 are read by ShopView for the shop preview: 20 the preview
 * sprite, separate from race sprite 12; 21-24 wheel positions; 25-26 turret position. Armor, track
 * and preset rows are bytes, so their values must stay within -128..127.
 */
public final class Vehicle {
	
	// ============================================================
	// ============  CHASSIS TABLE (14 entries × 30)  ============
	// ============================================================
	//
	// Each row: 30 int fields in order:
	//   0  wheel x shift    (wheelShiftX)
	//   1  far wheel lift   (farWheelLift)
	//   2  far wheel spread (farWheelSpread)
	//   3  near wheel spread, also the half width hit by objects (nearWheelSpread)
	//   4  far wheel steer shift (farWheelSteer)
	//   5  chassis drop     (chassisDrop)
	//   6  turret x         (turretMountX)
	//   7  turret y         (turretMountY)
	//   8-11 not read by this class
	//   12 race sprite      (chassisSprite)
	//   13 carWeightBonus   (stat bonus)
	//   14 toughnessBonus      (stat bonus)
	//   15 styleBonus      (stat bonus)
	//   16 speedBonus     (stat bonus)
	//   17 handlingBonus        (stat bonus)
	//   18 brakePowerBonus       (stat bonus)
	//   19 turret steer sway (turretSway)
	//   20-26 not read by this class
	//   27 extra sprite, -1 for none (chassisExtraSprite)
	//   28 extra sprite x   (chassisExtraX)
	//   29 extra sprite y   (chassisExtraY)
	//
	public static int[][] chassisTable = {
		/* 0 */ {-1,3,12,16,4,14, 0, -5,0,0,0,0, 9,13,20,15,45,40, 50,12,414,22,43,64,43,16,16,-1,-1,-1},
		/* 1 */ { 2,3,16,20,4,14, 0,-12,0,0,0,0,10,16,25,20,50,40, 50, 8,415,19,58,64,58,16,16,-1,-1,-1},
		/* 2 */ { 0,3,18,22,4,14, 0,-12,0,0,0,0,13,28,100,25,40,30, 30,10,408,15,56,53,56,10,15,-1,-1,-1},
		/* 3 */ { 1,3,18,20,4,14, 0,-12,0,0,0,0,14,31,100,20,43,25, 50,10,409,14,51,68,51,13,21,-1,-1,-1},
		/* 4 */ { 0,5,16,18,4,14, 0,-12,0,0,0,0,21,14,35,17,54,40, 60,10,412,15,56,59,56, 7,23,-1,-1,-1},
		/* 5 */ { 1,3,14,18,4,14, 0,-12,0,0,0,0,22,12,25,22,57,40, 50,10,413,21,68,64,68,11, 7,-1,-1,-1},
		/* 6 */ { 0,5,22,26,4,14, 0,-12,0,0,0,0,15,13,17,28,44,40, 50,10,410,17,45,63,43, 8,13,-1,-1,-1},
		/* 7 */ { 1,5,28,32,4,14, 0,-12,0,0,0,0,16,20,25,10,48,40, 50,10,411,16,48,68,48,12,13,-1,-1,-1},
		/* 8 */ { 2,3,20,22,4,14, 0,-12,0,0,0,0,17,11,10,25,45,40, 50,10,416,13,35,69,35,10, 9,-1,-1,-1},
		/* 9 */ { 0,5,25,29,4,14, 0,-12,0,0,0,0,18,19,25,25,47,20, 30,10,417, 7,61,50,61, 9,25,-1,-1,-1},
		/*10 */ { 1,5,14,18,4,14, 0,-12,0,0,0,0,19,14,20,12,43,40, 50,10,418,12,35,72,35,16,15,-1,-1,-1},
		/*11 */ { 0,3,20,24,4,14, 0,-12,0,0,0,0,20,18,10,15,48,40, 50,10,419,16,57,60,57,11,28,-1,-1,-1},
		/*12 */ {-2,5,24,28,4,14, 0,-12,0,0,0,0,12,17,18,20,50,40, 50,10,420,14,46,70,46,15,21,-1,-1,-1},
		/*13 */ {-1,9,16,22,4,14, 0,-12,0,0,0,0,11,13,20,15,50,40, 50,10,421,15,69,66,69,13,26,23, 0,-24}
	};

	// ============================================================
	// ============  WHEEL TABLE (8 entries × 9)  =================
	// ============================================================
	//
	// Each row: 9 int fields in order:
	//   0  not read
	//   1  race sprite      (wheelSprite)
	//   2  carWeightBonus
	//   3  toughnessBonus
	//   4  styleBonus
	//   5  speedBonus
	//   6  handlingBonus
	//   7  brakePowerBonus
	//   8  shop icon sprite (wheelIcon)
	//
	private static int[][] wheelTable = {
		/* 0 */ { 0,28,10, 5,15, 0, 0, 0,422},
		/* 1 */ { 0,26,12, 0,20, 7,-5, 0,423},
		/* 2 */ { 0,30,19,10,18, 6, 0, 0,427},
		/* 3 */ { 0,27, 5,-5,25,10, 0, 0,424},
		/* 4 */ { 0,29,15, 7,10, 8, 0, 0,425},
		/* 5 */ { 0,31,22,25,14, 9, 0, 0,426},
		/* 6 */ { 0,24,18,15, 5,23, 0, 0,428},
		/* 7 */ { 0,25,20,20,12,12, 0, 0,429}
	};

	// ============================================================
	// =========  TURRET TABLE (9 entries × 12)  ==================
	// ============================================================
	//
	// Each row: 12 int fields in order:
	//   0  turret x offset  (turretOffsetX)
	//   1  turret y offset  (turretOffsetY)
	//   2  race sprite, -1 for none (turretSprite)
	//   3  carWeightBonus
	//   4  toughnessBonus
	//   5  styleBonus
	//   6  speedBonus
	//   7  handlingBonus
	//   8  brakePowerBonus
	//   9  gravityBonus
	//   10 percent of the steer sway (turretSwayPercent)
	//   11 shop icon sprite, -1 for none (turretIcon)
	//
	private static int[][] turretTable = {
		/* 0 */ { 0,0,34, 4, 4,20,-1, 0, 0, 0,300,433},
		/* 1 */ { 0,0,-1,25,15, 0,14, 0, 0, 1,300, -1},
		/* 2 */ { 0,0,35,20,10, 5,12, 0, 0, 1,300,434},
		/* 3 */ { 0,0,33, 6, 2,25, 3, 0, 0, 0,300,432},
		/* 4 */ { 0,0,32,12,15,10,15, 0, 0, 0,250,430},
		/* 5 */ { 0,0,36,10,10,15,10, 0, 0, 0,300,431},
		/* 6 */ { 0,0,-1, 6, 2, 5,13, 0, 0, 0,300,435},
		/* 7 */ { 0,0,-1, 5,25, 3, 0, 0, 0, 0,100, -1},
		/* 8 */ { 0,0,37,-5, 5,17, 0, 0, 0,-1,300,436}
	};

	// ============================================================
	// =========  ARMOR TABLE (4 entries × 6)  =================
	// ============================================================
	//
	// Each row: 6 byte fields:
	//   0  carWeightBonus
	//   1  toughnessBonus
	//   2  styleBonus
	//   3  speedBonus
	//   4  handlingBonus
	//   5  brakePowerBonus
	//
	private static byte[][] armorTable = {
		/* 0 */ {11,10,15, 3,0,10},
		/* 1 */ {15,15,10, 3,0,20},
		/* 2 */ {18,20, 0, 4,0,35},
		/* 3 */ {21,18, 5, 4,0,50}
	};

	// ============================================================
	// ===========  TRACK TABLE (7 entries × 6)  ===============
	// ============================================================
	//
	// Each row: 6 byte fields:
	//   0  carWeightBonus
	//   1  toughnessBonus
	//   2  styleBonus
	//   3  speedBonus
	//   4  handlingBonus
	//   5  brakePowerBonus
	//
	private static byte[][] trackTable = {
		/* 0 */ { 4,-5,15,0,25,0},
		/* 1 */ { 8, 4,10,4,31,0},
		/* 2 */ {10,10, 5,0,37,0},
		/* 3 */ {12,15,18,0,43,0},
		/* 4 */ {15,12, 6,2,49,0},
		/* 5 */ {17,14,17,0,55,0},
		/* 6 */ {15, 5, 8,5,60,0}
	};

	// ============================================================
	// ==============  WEAPON TABLE (13 entries × 11)  =========
	// ============================================================
	//
	// Each row: 11 int fields in order:
	//   0  weaponClass      (copied to moveSlots slot 0)
	//   1  fireMode         (copied to moveSlots slot 2)
	//   2  fireRange        (copied to moveSlots slot 3)
	//   3  cooldownWindow   (copied to moveSlots slot 4)
	//   4  carWeightBonus
	//   5  toughnessBonus
	//   6  styleBonus
	//   7  speedBonus
	//   8  handlingBonus
	//   9  brakePowerBonus
	//   10 creditPrice      (copied to moveSlots slot 5)
	//
	public static int[][] weaponTable = {
		/* 0 */ { 6,2, 60,25,4, 0, 5,0,0,0, 10},
		/* 1 */ { 3,0, 75,25,5, 0,12,0,0,0,130},
		/* 2 */ { 8,2, 75,30,8, 0,15,0,0,0, 10},
		/* 3 */ {10,2, 60,25,2, 0, 5,0,0,0, 15},
		/* 4 */ { 5,0,150,10,8, 0, 7,0,0,0, 50},
		/* 5 */ { 9,2, 25,10,4, 0,10,0,0,0, 50},
		/* 6 */ { 4,2,9999,35,9, 0, 5,0,0,0,200},
		/* 7 */ { 2,2,150,15,12,-5, 0,0,0,0,150},
		/* 8 */ { 7,2, 40,20,4, 0,10,0,0,0, 10},
		/* 9 */ { 1,0,200,15,12, 0,11,0,0,0,100},
		/*10 */ {11,1, 75,15,2, 0, 8,0,0,0,134},
		/*11 */ {14,1, 50,25,3, 0,14,0,0,0,126},
		/*12 */ {13,1, 50, 5,9, 5,10,0,0,0,135}
	};

	// ============================================================
	// ==========  PRESET TABLE (21 entries × 7)  ===============
	// ============================================================
	//
	// Each row: 7 byte fields:
	//   0  chassisIndex
	//   1  wheelIndex
	//   2  turretIndex
	//   3  armorIndex
	//   4  trackIndex
	//   5  weapon0Index
	//   6  weapon1Index
	//
	private static byte[][] presetTable = {
		/*00*/ {2,1,-1,0,0,-1,-1},
		/*01*/ {2,2,-1,0,0,0,-1},
		/*02*/ {2,2,-1,0,0,0,-1},
		/*03*/ {7,4,-1,0,1,0,-1},
		/*04*/ {6,4,-1,0,1,0,-1},
		/*05*/ {7,4,-1,0,1,0,-1},
		/*06*/ {4,5,-1,1,0,2,-1},
		/*07*/ {5,2,-1,1,0,2,-1},
		/*08*/ {4,5,3,1,0,2,-1},
		/*09*/ {0,1,4,2,5,3,10},
		/*10*/ {1,1,4,2,5,3,10},
		/*11*/ {0,1,4,2,5,3,10},
		/*12*/ {8,2,6,0,2,5,11},
		/*13*/ {9,2,6,0,2,5,11},
		/*14*/ {8,2,6,0,2,5,11},
		/*15*/ {10,6,7,2,3,6,10},
		/*16*/ {11,3,7,2,3,6,10},
		/*17*/ {10,6,7,2,3,6,10},
		/*18*/ {13,0,8,3,6,9,12},
		/*19*/ {12,0,8,2,6,9,12},
		/*20*/ {13,0,8,3,6,9,12}
	};

	// ============================================================
	// =======  CURRENTLY-SELECTED CHOICE INDICES  ==============
	// ============================================================

	/** Selected chassis index. */
	public static int chassisIndex = 0;
	/** Selected wheel index. */
	private static int wheelIndex   = 0;
	/** Selected turret index. */
	private static int turretIndex  = 0;
	/** Selected weapon 1 index. */
	private static int weapon1Index = 0;
	/** Selected weapon 0 index. */
	private static int weapon0Index = 0;
	/** Selected armor index. */
	private static int armorIndex  = 0;
	/** Selected track index. */
	private static int trackIndex  = 0;

	// ============================================================
	// =======  CONVENIENCE FIELDS (read by other classes)  =====
	// ============================================================

	/** Race sprite of the wheels (-1 if no wheels selected). */
	public static int wheelSprite;
	/** Race sprite of the chassis. */
	public static int chassisSprite;
	/** Race sprite of the turret (-1 if no turret selected). */
	public static int turretSprite;
	/** Lift of the far wheels. */
	public static int farWheelLift;
	/** Steer shift of the far wheels. */
	public static int farWheelSteer;
	/** Half spacing of the far wheels. */
	public static int farWheelSpread;
	/** Half spacing of the near wheels, also the half width hit by objects. */
	public static int nearWheelSpread;
	/** X shift of the wheels. */
	public static int wheelShiftX;
	/** How far the chassis sits down on the wheels. */
	public static int chassisDrop;
	/** Turret x sway when steering. */
	public static int turretSway;
	/** Turret x on the chassis. */
	public static int turretMountX;
	/** Turret y on the chassis. */
	public static int turretMountY;
	/** Extra chassis sprite (-1 for none). */
	public static int chassisExtraSprite;
	/** X of the extra chassis sprite. */
	public static int chassisExtraX;
	/** Y of the extra chassis sprite. */
	public static int chassisExtraY;
	/** Turret x offset (0 if no turret selected). */
	public static int turretOffsetX;
	/** Turret y offset (0 if no turret selected). */
	public static int turretOffsetY;
	/** Shop icon sprite of the turret (-1 if no turret selected). */
	public static int turretIcon;
	/** Percent of the steer sway the turret takes (0 if no turret selected). */
	public static int turretSwayPercent;
	/** Shop icon sprite of the wheels (-1 if no wheels selected). */
	public static int wheelIcon;

	// ============================================================
	// ==================  ACCESSOR METHODS  ===================
	// ============================================================

	/** Loads chassis row at index into the chassis fields. */
	public static void loadChassis(int index) {
		// index must be 0..13; unlike wheels and turret there is no -1 case.
		chassisIndex = index;
		chassisSprite    = chassisTable[index][12];
		farWheelLift    = chassisTable[index][1];
		farWheelSteer = chassisTable[index][4];
		farWheelSpread   = chassisTable[index][2];
		nearWheelSpread   = chassisTable[index][3];
		wheelShiftX     = chassisTable[index][0];
		chassisDrop    = chassisTable[index][5];
		turretMountX     = chassisTable[index][6];
		turretMountY   = chassisTable[index][7];
		turretSway     = chassisTable[index][19];
		// Only row 13 has an extra sprite; every other row holds -1 here and in both positions.
		chassisExtraSprite   = chassisTable[index][27];
		chassisExtraX   = chassisTable[index][28];
		chassisExtraY   = chassisTable[index][29];
	}

	/** Loads wheel row at index. Pass -1 for none. */
	public static void loadWheels(int index) {
		// -1 means no wheels: sprite and icon become -1, ShopView then skips the wheel icons, and
		// recalculateTotals skips the wheel row.
		wheelIndex = index;
		if(index >= 0) {
			wheelSprite = wheelTable[index][1];
			wheelIcon = wheelTable[index][8];
		} else {
			wheelSprite = -1;
			wheelIcon = -1;
		}
	}

	/** Loads turret row at index. Pass -1 for none. */
	public static void loadTurret(int index) {
		// -1 means no turret. A valid row can still carry sprite -1 (rows 1, 6, 7) or icon -1
		// (rows 1, 7), so only getTurretIndex() tells whether a turret is fitted; its stats and
		// gravity still count.
		turretIndex = index;
		if(index >= 0) {
			turretOffsetX      = turretTable[index][0];
			turretOffsetY      = turretTable[index][1];
			turretSprite     = turretTable[index][2];
			turretSwayPercent      = turretTable[index][10];
			turretIcon  = turretTable[index][11];
		} else {
			turretOffsetX     = 0;
			turretOffsetY     = 0;
			turretSprite    = -1;
			turretIcon = -1;
			turretSwayPercent     = 0;
		}
	}

	/** Loads weapon 1 at index into GameScene.moveSlots[1]. Pass -1 for nothing. */
	public static void loadWeapon1(int index) {
		// Columns 0-3 and 10 go to slots 0, 2, 3, 4 and 5; slot 1 is 0 for a loaded weapon and
		// 99999 for none.
		if(index >= 0) {
			GameScene.moveSlots[1][0] = weaponTable[index][0];
			GameScene.moveSlots[1][1] = 0;
			GameScene.moveSlots[1][2] = weaponTable[index][1];
			GameScene.moveSlots[1][3] = weaponTable[index][2];
			GameScene.moveSlots[1][4] = weaponTable[index][3];
			GameScene.moveSlots[1][5] = weaponTable[index][10];
		} else {
			GameScene.moveSlots[1][0] = 0;
			GameScene.moveSlots[1][1] = 99999;
			// An empty weapon 1 gets 1 in slot 2, where an empty weapon 0 gets 0; the two loaders
			// differ only there.
			GameScene.moveSlots[1][2] = 1;
			GameScene.moveSlots[1][3] = 99999;
			GameScene.moveSlots[1][4] = 0;
			GameScene.moveSlots[1][5] = 0;
		}
		weapon1Index = index;
	}

	/** Loads weapon 0 at index into GameScene.moveSlots[0]. Pass -1 for nothing. */
	public static void loadWeapon0(int index) {
		if(index >= 0) {
			GameScene.moveSlots[0][0] = weaponTable[index][0];
			GameScene.moveSlots[0][1] = 0;
			GameScene.moveSlots[0][2] = weaponTable[index][1];
			GameScene.moveSlots[0][3] = weaponTable[index][2];
			GameScene.moveSlots[0][4] = weaponTable[index][3];
			GameScene.moveSlots[0][5] = weaponTable[index][10];
		} else {
			GameScene.moveSlots[0][0] = 0;
			GameScene.moveSlots[0][1] = 99999;
			GameScene.moveSlots[0][2] = 0;
			GameScene.moveSlots[0][3] = 99999;
			GameScene.moveSlots[0][4] = 0;
			GameScene.moveSlots[0][5] = 0;
		}
		weapon0Index = index;
	}

	/** Sets the selected armor index. */
	public static void setArmorIndex(int index) { armorIndex = index; }

	/** Sets the selected track index. */
	public static void setTrackIndex(int index) { trackIndex = index; }

	/** Returns selected chassis index. */
	public static int getChassisIndex() { return chassisIndex; }
	/** Returns selected wheel index. */
	public static int getWheelIndex()    { return wheelIndex;    }
	/** Returns selected turret index. */
	public static int getTurretIndex()   { return turretIndex;   }
	/** Returns selected weapon 1 index. */
	public static int getWeapon1Index()  { return weapon1Index;  }
	/** Returns selected weapon 0 index. */
	public static int getWeapon0Index()  { return weapon0Index;  }
	/** Returns selected armor index. */
	public static int getArmorIndex()    { return armorIndex;    }
	/** Returns selected track index. */
	public static int getTrackIndex()    { return trackIndex;    }

	/**
	 * Loads an entire preset: chassis, wheels, turret, armor, track, weapon0, weapon1.
	 * @param index 0..20
	 */
	public static void loadPreset(int index) {
		// Every row names a chassis in 0..13; -1 in the wheel, turret or weapon columns means
		// none. Totals are not updated here, so call recalculateTotals afterwards.
		loadChassis(presetTable[index][0]);
		loadWheels(presetTable[index][1]);
		loadTurret(presetTable[index][2]);
		armorIndex  = presetTable[index][3];
		trackIndex  = presetTable[index][4];
		loadWeapon0(presetTable[index][5]);
		loadWeapon1(presetTable[index][6]);
	}

	// ============================================================
	// ==========  RECALCULATE LIFE / ENERGY TOTALS  ===========
	// ============================================================

	/**
	 * Sums all stat contributions from the selected chassis, wheels, turret,
	 * armor, track, and both weapons, then updates GameScene.carWeight,
	 * GameScene.toughness, GameScene.handling, GameScene.styleRating, GameScene.speedRating,
	 * GameScene.brakePower and GameScene.gravity.
	 */
	public static void recalculateTotals() {
		// All totals restart from zero, and gravity from 8, so repeated calls don't accumulate.
		// Preset 0 (chassis 2, wheels 1, armor 0, track 0, no turret or weapons) gives weight 55,
		// toughness 105, style 75, speed 50, handling 50, brake 40, gravity 8.
		GameScene.carWeight  = 0;
		GameScene.toughness  = 0;
		GameScene.handling  = 0;
		GameScene.styleRating  = 0;
		GameScene.speedRating  = 0;
		GameScene.brakePower = 0;
		GameScene.gravity = 8; // default gravity, modified by turret

		// chassis
		if(chassisIndex >= 0) {
			GameScene.carWeight  += chassisTable[chassisIndex][13];
			GameScene.toughness  += chassisTable[chassisIndex][14];
			GameScene.styleRating  += chassisTable[chassisIndex][15];
			GameScene.speedRating += chassisTable[chassisIndex][16];
			GameScene.handling  += chassisTable[chassisIndex][17];
			GameScene.brakePower   += chassisTable[chassisIndex][18];
		}

		// wheels
		if(wheelIndex >= 0) {
			GameScene.carWeight  += wheelTable[wheelIndex][2];
			GameScene.toughness  += wheelTable[wheelIndex][3];
			GameScene.styleRating  += wheelTable[wheelIndex][4];
			GameScene.speedRating += wheelTable[wheelIndex][5];
			GameScene.handling  += wheelTable[wheelIndex][6];
			GameScene.brakePower   += wheelTable[wheelIndex][7];
		}

		// turret
		if(turretIndex >= 0) {
			GameScene.carWeight  += turretTable[turretIndex][3];
			GameScene.toughness  += turretTable[turretIndex][4];
			GameScene.styleRating  += turretTable[turretIndex][5];
			GameScene.speedRating += turretTable[turretIndex][6];
			GameScene.handling  += turretTable[turretIndex][7];
			GameScene.brakePower   += turretTable[turretIndex][8];
			// Column 9 is -1, 0 or 1 in every row, so gravity ends at 7, 8 or 9.
			GameScene.gravity += turretTable[turretIndex][9];
		}

		// armor
		if(armorIndex >= 0) {
			GameScene.carWeight  += armorTable[armorIndex][0];
			GameScene.toughness  += armorTable[armorIndex][1];
			GameScene.styleRating  += armorTable[armorIndex][2];
			GameScene.speedRating += armorTable[armorIndex][3];
			GameScene.handling  += armorTable[armorIndex][4];
			GameScene.brakePower   += armorTable[armorIndex][5];
		}

		// track
		if(trackIndex >= 0) {
			GameScene.carWeight  += trackTable[trackIndex][0];
			GameScene.toughness  += trackTable[trackIndex][1];
			GameScene.styleRating  += trackTable[trackIndex][2];
			GameScene.speedRating += trackTable[trackIndex][3];
			GameScene.handling  += trackTable[trackIndex][4];
			GameScene.brakePower   += trackTable[trackIndex][5];
		}

		// weapon 1
		if(weapon1Index >= 0) {
			GameScene.carWeight  += weaponTable[weapon1Index][4];
			GameScene.toughness  += weaponTable[weapon1Index][5];
			GameScene.styleRating  += weaponTable[weapon1Index][6];
			GameScene.speedRating += weaponTable[weapon1Index][7];
			GameScene.handling  += weaponTable[weapon1Index][8];
			GameScene.brakePower   += weaponTable[weapon1Index][9];
		}

		// weapon 0
		if(weapon0Index >= 0) {
			GameScene.carWeight  += weaponTable[weapon0Index][4];
			GameScene.toughness  += weaponTable[weapon0Index][5];
			GameScene.styleRating  += weaponTable[weapon0Index][6];
			GameScene.speedRating += weaponTable[weapon0Index][7];
			GameScene.handling  += weaponTable[weapon0Index][8];
			GameScene.brakePower   += weaponTable[weapon0Index][9];
		}
	}
}
