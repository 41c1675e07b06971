/**
 * Holds the shop's part choices in static arrays. loadItems turns LevelData offer bitmasks into up
 * to seven packed slots, one per category that has offers; each slot lists its choices and a
 * selected choice index. loadItems also fits the vehicle with each category's default part.
 * applyItems later re-fits the vehicle from the selected choices, and drawStats and drawHint turn
 * the current slot and choice into text ids. showNewItems lists parts that only the current level
 * offers, while updateFade and animateStats ease displayed values once per call. init must run
 * first because it allocates the arrays.
 */
public final class Shop
{
    /**
     * Per slot: [0] category 0 to 6, [1] number of choices, [2] index of the selected choice
     * within itemRows.
     */
    public static int[][] itemSlots;
    /**
     * Per slot, the item index of each choice, with -1 for the empty choice; there is room for 20
     * choices per slot.
     */
    public static int[][] itemRows;
    /**
     * Number of filled slots. Slots are packed, so slot i is not necessarily category i.
     */
    public static int slotCount;
    /**
     * slotBase plus slotOffset picks the slot that drawStats shows.
     */
    public static int slotBase;
    public static int slotOffset;
    public static int keyDelay;
    public static boolean keyLatched = false;
    public static int leftArrowTimer;
    public static int rightArrowTimer;
    public static int upArrowTimer;
    public static int downArrowTimer;
    public static int visibleRows;
    public static boolean partsChanged = false;
    /**
     * Fade position from 0 to 1000, driven by updateFade. It is not clamped, so it can pass either
     * end by up to one step.
     */
    public static int animProgress = 0;
    public static boolean messageShown = false;
    public static boolean fadeIn = false;
    public static boolean fadeOut = false;
    /**
     * Values currently displayed for the four stats, eased toward their targets by animateStats.
     */
    public static int toughnessShown;
    public static int speedShown;
    public static int weightShown;
    public static int styleShown;

    /**
     * Allocates tables for 7 slots of up to 20 choices each and empties them.
     */
    public static void init() {
        Shop.itemRows = new int[7][20];
        Shop.itemSlots = new int[7][3];
        Shop.slotCount = 0;
        Shop.slotBase = 0;
        Shop.slotOffset = 0;
        SoundBank.setTrack(10);
    }

    /**
     * Fills slots in category order, only for categories whose combined mask is non-zero. Every
     * category is still passed to its Vehicle call, with -1 when nothing is offered. For example,
     * category 1 with mask binary 1010 gets choices 1 and 3 and fits part 1, while category 5 with
     * mask binary 100 gets choices -1 and 2 and fits -1.
     */
    public static void loadItems(final int level, final int group) {
        int slot = 0;
        int first = level;
        int last = level;
        // Difficulty mode 2 merges the offers of levels 0 to openWorlds*3-1; otherwise only the
        // given level counts.
        if (DifficultyMode.getMode() == 2) {
            first = 0;
            last = GameScene.openWorlds * 3 - 1;
        }
        for (int i = 0; i < 7; ++i) {
            int mask = 0;
            // Category 0 takes its offers from level group*3 alone, not from the level range.
            if (i == 0) {
                mask = LevelData.levelOffers[group * 3][i];
            }
            else {
                for (int j = first; j <= last; ++j) {
                    mask |= LevelData.levelOffers[j][i];
                }
            }
            int selected = -1;
            if (mask > 0) {
                int count = 0;
                Shop.itemSlots[slot][0] = i;
                Shop.itemSlots[slot][2] = 0;
                // these categories offer an empty choice first
                if (i == 4 || i == 5 || i == 6) {
                    Shop.itemRows[slot][0] = -1;
                    Shop.itemSlots[slot][2] = 0;
                    ++count;
                }
                // Only a bit found while count is still 0 becomes the default. Categories 4 to 6
                // already hold the empty choice, so their default stays -1.
                int firstBit = -1;
                int bit = 1;
                // Only bits 0 to 30 are scanned.
                for (int k = 0; k < 31; ++k) {
                    if ((mask & bit) == bit) {
                        Shop.itemRows[slot][count] = k;
                        if (count == 0) {
                            firstBit = k;
                            Shop.itemSlots[slot][2] = count;
                        }
                        ++count;
                    }
                    bit <<= 1;
                }
                if (i == 0 && firstBit == -1) {
                    Shop.itemSlots[slot][2] = 0;
                    firstBit = Shop.itemRows[slot][0];
                }
                Shop.itemSlots[slot][1] = count;
                selected = firstBit;
                ++slot;
            }
            switch (i) {
                case 0:
                    Vehicle.loadChassis(selected);
                    break;
                case 1:
                    Vehicle.loadWheels(selected);
                    break;
                case 2:
                    Vehicle.setArmorIndex(selected);
                    break;
                case 3:
                    Vehicle.setTrackIndex(selected);
                    break;
                case 4:
                    Vehicle.loadTurret(selected);
                    break;
                case 5:
                    Vehicle.loadWeapon0(selected);
                    break;
                case 6:
                    Vehicle.loadWeapon1(selected);
                    break;
                default:
                    break;
            }
        }
        Shop.slotCount = slot;
    }

    /**
     * Re-fits the vehicle from each slot's selected choice; categories without a slot keep
     * whatever loadItems set.
     */
    public static void applyItems() {
        for (int i = 0; i < Shop.slotCount; ++i) {
            final int category = Shop.itemSlots[i][0];
            final int selected = Shop.itemRows[i][Shop.itemSlots[i][2]];
            switch (category) {
                case 0:
                    Vehicle.loadChassis(selected);
                    break;
                case 1:
                    Vehicle.loadWheels(selected);
                    break;
                case 2:
                    Vehicle.setArmorIndex(selected);
                    break;
                case 3:
                    Vehicle.setTrackIndex(selected);
                    break;
                case 4:
                    Vehicle.loadTurret(selected);
                    break;
                case 5:
                    Vehicle.loadWeapon0(selected);
                    break;
                case 6:
                    Vehicle.loadWeapon1(selected);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both directions size the step from the distance to 1000, with a minimum of 5. Fading in
     * slows as it nears 1000, while fading out starts at 5 per call and speeds up as progress
     * falls. Finishing a fade-out also clears messageShown.
     */
    public static void updateFade() {
        if (Shop.fadeIn) {
            int step;
            if ((step = (1000 - Shop.animProgress) * RaceRenderer.easeFractions[2] / RaceRenderer.easeFractions[3]) <= 5) {
                step = 5;
            }
            Shop.animProgress += step;
            if (Shop.animProgress >= 1000) {
                Shop.fadeIn = false;
            }
        }
        if (Shop.fadeOut) {
            int step;
            if ((step = (1000 - Shop.animProgress) * RaceRenderer.easeFractions[2] / RaceRenderer.easeFractions[3]) <= 5) {
                step = 5;
            }
            Shop.animProgress -= step;
            if (Shop.animProgress <= 0) {
                Shop.fadeOut = false;
                Shop.messageShown = false;
            }
        }
    }

    /**
     * The text id is the category base plus the item index, or one fixed id for a negative (empty)
     * choice. Categories 5 and 6 share a base, and an unknown category leaves the base at 0.
     */
    public static void drawHint(final ScrollText scrollText, final int category, final int index) {
        int baseText = 0;
        switch (category) {
            case 0: {
                baseText = 65560;
                break;
            }
            case 1: {
                baseText = 65649;
                break;
            }
            case 2: {
                baseText = 65541;
                break;
            }
            case 3: {
                baseText = 65632;
                break;
            }
            case 4: {
                baseText = 65614;
                break;
            }
            case 5: {
                baseText = 65591;
                break;
            }
            case 6: {
                baseText = 65591;
                break;
            }
            default: {
                break;
            }
        }
        int textId;
        if (index < 0) {
            textId = 65575;
        }
        else {
            textId = baseText + index;
        }
        LevelSelect.showMessage(scrollText, TextTable.getString(textId), -1, true);
    }

    /**
     * Shows the category title and the selected choice's text for slot slotBase + slotOffset,
     * which must be a filled slot.
     */
    public static void drawStats() {
        final int category = Shop.itemSlots[Shop.slotBase + Shop.slotOffset][0];
        final int selected = Shop.itemRows[Shop.slotBase + Shop.slotOffset][Shop.itemSlots[Shop.slotBase + Shop.slotOffset][2]];
        int titleText = 0;
        int baseText = 0;
        switch (category) {
            case 0: {
                titleText = 65545;
                baseText = 65546;
                break;
            }
            case 1: {
                titleText = 65640;
                baseText = 65641;
                break;
            }
            case 2: {
                titleText = 65536;
                baseText = 65537;
                break;
            }
            case 3: {
                titleText = 65624;
                baseText = 65625;
                break;
            }
            case 4: {
                titleText = 65604;
                baseText = 65605;
                break;
            }
            case 5: {
                titleText = 65590;
                baseText = 65576;
                break;
            }
            case 6: {
                titleText = 65589;
                baseText = 65576;
                break;
            }
        }
        int valueText;
        if (selected < 0) {
            valueText = 65574;
        }
        else {
            valueText = baseText + selected;
        }
        LevelSelect.drawCenteredText(GameScene.titleLine, TextTable.getString(titleText), 0, 16777215, 11254477);
        LevelSelect.drawCenteredText(GameScene.choiceLine, TextTable.getString(valueText), 0, 16777215, 11254477);
    }

    /**
     * Reports current-level parts in categories 1 to 6 that no other counted level offers: a
     * header, then one line per part. Returns true only if something was shown.
     */
    public static boolean showNewItems() {
        boolean shown = false;
        int hasOthers = 0;
        int newCount = 0;
        final int[] newTexts = new int[31];
        for (int i = 1; i < 7; ++i) {
            int knownMask = 0;
            for (int j = 0; j < 21; ++j) {
                // Levels 0 to 20 other than the current one count when their kind-1 value is set.
                // If none count, nothing is reported at all.
                if (j != GameScene.levelNumber && ValueStore.isSet(j, 1)) {
                    knownMask |= LevelData.levelOffers[j][i];
                    hasOthers = 1;
                }
            }
            int levelMask;
            if ((levelMask = LevelData.levelOffers[GameScene.levelNumber][i]) > 0 && hasOthers != 0) {
                int bit = 1;
                for (int k = 0; k < 31; ++k) {
                    // items of this level not offered by any other completed level
                    if ((levelMask & bit) == bit && (knownMask & bit) == 0x0) {
                        switch (i) {
                            case 1: {
                                newTexts[newCount] = k + 65641;
                                break;
                            }
                            case 2: {
                                newTexts[newCount] = k + 65537;
                                break;
                            }
                            case 3: {
                                newTexts[newCount] = k + 65625;
                                break;
                            }
                            case 4: {
                                newTexts[newCount] = k + 65605;
                                break;
                            }
                            case 5: {
                                newTexts[newCount] = k + 65576;
                                break;
                            }
                            case 6: {
                                newTexts[newCount] = k + 65576;
                                break;
                            }
                        }
                        ++newCount;
                    }
                    bit <<= 1;
                }
            }
        }
        if (newCount > 0) {
            shown = true;
            // One header text is used for a single part and another for several. Only the header
            // passes true to showMessage; the part lines pass false.
            if (newCount == 1) {
                LevelSelect.showMessage(GameScene.messageBox, TextTable.getString(65703) + "\n" + "\n", -1, true);
            }
            else {
                LevelSelect.showMessage(GameScene.messageBox, TextTable.getString(65704) + "\n" + "\n", -1, true);
            }
            for (int l = 0; l < newCount; ++l) {
                LevelSelect.showMessage(GameScene.messageBox, "- " + TextTable.getString(newTexts[l]) + "\n", -1, false);
            }
        }
        return shown;
    }

    /**
     * Eases each shown stat toward its target by the fraction easeFractions[2]/easeFractions[3] of
     * the gap, at least 1 per call, so it lands exactly on the target.
     */
    public static void animateStats() {
        int i = 0;
        while (i < 4) {
            int shown = 0;
            int target = 0;
            switch (i) {
                case 0: {
                    shown = Shop.styleShown;
                    // Style is shown as a percentage of the level's parameter 14: rating 30
                    // against 60 gives 50. A 0 there throws ArithmeticException.
                    target = GameScene.styleRating * 100 / LevelData.levelParams[GameScene.levelNumber][14];
                    break;
                }
                case 1: {
                    shown = Shop.weightShown;
                    target = GameScene.carWeight;
                    break;
                }
                case 2: {
                    shown = Shop.toughnessShown;
                    target = GameScene.toughness;
                    break;
                }
                case 3: {
                    shown = Shop.speedShown;
                    target = GameScene.speedRating;
                    break;
                }
            }
            if (target < shown) {
                int step;
                if ((step = (shown - target) * RaceRenderer.easeFractions[2] / RaceRenderer.easeFractions[3]) == 0) {
                    step = 1;
                }
                shown -= step;
            }
            if (target > shown) {
                int step;
                if ((step = (target - shown) * RaceRenderer.easeFractions[2] / RaceRenderer.easeFractions[3]) == 0) {
                    step = 1;
                }
                shown += step;
            }
            switch (i) {
                case 0: {
                    Shop.styleShown = shown;
                    break;
                }
                case 1: {
                    Shop.weightShown = shown;
                    break;
                }
                case 2: {
                    Shop.toughnessShown = shown;
                    break;
                }
                case 3: {
                    Shop.speedShown = shown;
                    break;
                }
            }
            ++i;
        }
    }
}
