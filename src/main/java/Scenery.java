/*
 * Drawing helpers for scenes: depth-chosen sprite chains, tiled horizontal strips, a layered
 * parallax stage backdrop with a sky gradient, a shaded arc with three icons, the composite dancer
 * figure and soft-key icons, plus routines that lock groups of sprites in SpriteCache. Everything
 * is drawn through SpriteCache onto the Graphics passed in. Sprite ids and offsets come from
 * tables in RaceRenderer and ShapeData, indexed by stage or driver. The class keeps no state of
 * its own. Each lock routine first calls setLockedByFlag for one flag group, then sets individual
 * ids.
 */
import javax.microedition.lcdui.Graphics;

public final class Scenery {
    /** Draws one of a chain of sprites, picked by how far the depth lies along the row depths; returns the step drawn. */
    public static int drawDepthSprite(
            Graphics g, int drawX, int drawY, int spriteIndex,
            int frame, int steps, int depth) {
        // The farthest row depth is the reference: with far 1000, 4 steps and depth 300, step =
        // 700 * 4 / 1000 = 2. Depth 0 gives 4, clamped to 3, and depths beyond far go negative and
        // clamp to 0.
        int step = (RaceRenderer.rowDepths[GameScene.viewRows - 1] - depth)
                * steps
                / RaceRenderer.rowDepths[GameScene.viewRows - 1];
        if (step < 0) {
            step = 0;
        }
        if (step > steps - 1) {
            step = steps - 1;
        }
        // The sprite is placed with its bottom centre at the given point, measured from the frame
        // actually drawn.
        SpriteCache.drawSprite(g, drawX
                - SpriteCache.getFrameWidthOf(spriteIndex + step, 0)
                / 2, drawY
                - SpriteCache.getFrameHeightOf(spriteIndex + step, 0),
                         spriteIndex + step, frame);
        return step;
    }

    public static void drawStrip(
            Graphics g, int left, int top, int pixelWidth, int spriteIndex,
            int edgeMode) {
        int tileWidth = SpriteCache.getFrameWidth(spriteIndex);
        // The last x at which a whole tile still ends inside the strip.
        int limit = left + pixelWidth - tileWidth;
        int cursor = left;
        int middleFrame = 0;
        int endFrame = 0;
        // Mode 0 uses frame 0 throughout, mode 1 frame 1 throughout, mode 2 plain middles with end
        // frame 1, and mode 3 middles of frame 1 with end frame 2; any other mode behaves like 0.
        switch (edgeMode) {
                case 0:
                    middleFrame = 0;
                    endFrame = 0;
                    break;
                case 1:
                    middleFrame = 1;
                    endFrame = 1;
                    break;
                case 2:
                    middleFrame = 0;
                    endFrame = 1;
                    break;
                case 3:
                    middleFrame = 1;
                    endFrame = 2;
                    break;
        }
        // The clip trims whichever tile overflows the strip width; the clip is reset to the screen
        // at the end.
        g.setClip(left, top, pixelWidth,
                          SpriteCache.getFrameHeight(spriteIndex));
        SpriteCache.drawSprite(g, left, top, spriteIndex, 0);
        // Paint in the middle.
        while ((cursor += tileWidth) < limit) {
            SpriteCache.drawSprite(g, cursor, top,
                                         spriteIndex, middleFrame);
        }
        // Paint in the end.
        if (endFrame > 0) {
            SpriteCache.drawSprite(
                        g, limit, top, spriteIndex, endFrame);
        } else {
            SpriteCache.drawSprite(
                        g, cursor, top, spriteIndex, endFrame);
        }
        SpriteCache.setClipToScreen(g);
    }

    public static void drawStagePanel(
            Graphics g, int drawX, int drawY, int heightPercent,
            int baseStage, boolean drawFront, boolean summit, boolean drawGround,
            boolean darkSky) {
        // By default the far layer shifts by up to a tenth of the screen width and the near layer
        // by up to a quarter, as drawX goes from 0 to levelWidth.
        int farDrawX = -(((SpriteCache.screenWidth
                        << 1)
                        / 10 * drawX)
                        / (GameScene.levelWidth
                            << 1));
        int nearDrawX = -(
                (SpriteCache.screenWidth
                        * 5) / 10 * drawX
                        / (GameScene.levelWidth
                            << 1));
        int groundSprite = RaceRenderer.spriteIds[baseStage * 3];
        int farSprite = RaceRenderer.spriteIds[baseStage * 3 + 1];
        int nearSprite = RaceRenderer.spriteIds[baseStage * 3 + 2];
        // When the layer image is narrower than 1.2 or 1.5 screen widths, the shift becomes half
        // the image's excess over the screen, so an image 24 pixels wider than the screen moves at
        // most 12.
        if (
                (SpriteCache.screenWidth * 12) / 10
                     > SpriteCache.getFrameWidth(farSprite)) {
            farDrawX = -(
                                    ((SpriteCache.getFrameWidth(
                                                farSprite)
                                            - SpriteCache.screenWidth)
                                            * drawX)
                                        / (GameScene.levelWidth
                            << 1));
        }
        if (
                (SpriteCache.screenWidth * 15) / 10
                     > SpriteCache.getFrameWidth(nearSprite)) {
            nearDrawX = -(
                                    ((SpriteCache.getFrameWidth(
                                                nearSprite)
                                            - SpriteCache.screenWidth)
                                            * drawX)
                                        / (GameScene.levelWidth
                            << 1));
        }
        // Shifting left by 2 and dividing by 400 is the same as size * heightPercent / 100; a
        // section size of 40 at 50 percent puts farY 20 pixels above drawY.
        int farY = drawY
                - ((RaceRenderer.sectionSizes[baseStage << 1] << 2)
                * heightPercent) / 400;
        // The ground line sits above drawY by the sum of both section sizes, scaled the same way.
        int groundY = drawY
                - ((RaceRenderer.sectionSizes[baseStage << 1]
                + RaceRenderer.sectionSizes[
                    (baseStage << 1) + 1])
                        << 2) * heightPercent / 400;

        // For a dark sky, the whole screen is first filled with a colour blended from black and
        // the stage's first sky colour.
        if (darkSky) {
            g.setColor(RaceRenderer.blendColor(
                    0, 0, 0,
                    0, RaceRenderer.redOf(
                        RaceRenderer.skyColors[baseStage << 1]),
                    RaceRenderer.greenOf(
                        RaceRenderer.skyColors[baseStage << 1]),
                    RaceRenderer.blueOf(
                        RaceRenderer.skyColors[baseStage << 1]),
                    drawY));
            g.fillRect(0, 0, SpriteCache.screenWidth,
                              SpriteCache.screenHeight);
        }
        // Draw the sky gradient upward from the horizon line.
        for (int blockTop = 0; blockTop <= drawY; blockTop++) {
            if (darkSky) {
                    g.setColor(RaceRenderer.blendColor(
                            0, 0, 0,
                            blockTop, RaceRenderer.redOf(
                                RaceRenderer.skyColors[baseStage
                                        << 1]),
                            RaceRenderer.greenOf(
                                RaceRenderer.skyColors[
                                    baseStage << 1]),
                            RaceRenderer.blueOf(
                                RaceRenderer.skyColors[
                                    baseStage << 1]),
                            drawY - blockTop));
                } else {
                    g.setColor(RaceRenderer.blendColor(
                            RaceRenderer.redOf(
                                RaceRenderer.skyColors[
                                    (baseStage << 1) + 1]),
                            RaceRenderer.greenOf(
                                RaceRenderer.skyColors[
                                    (baseStage << 1) + 1]),
                            RaceRenderer.blueOf(
                                RaceRenderer.skyColors[
                                    (baseStage << 1) + 1]),
                            blockTop,
                            RaceRenderer.redOf(
                                RaceRenderer.skyColors[
                                    baseStage << 1]),
                            RaceRenderer.greenOf(
                                RaceRenderer.skyColors[
                                    baseStage << 1]),
                            RaceRenderer.blueOf(
                                RaceRenderer.skyColors[
                                    baseStage << 1]),
                            drawY - blockTop));
                }
                g.drawLine(0, groundY - blockTop,
                                   SpriteCache.screenWidth,
                                   groundY - blockTop);
        }

        if (drawGround) {
            // Draw the ground strip from right to left.
            int drawPosX = SpriteCache.screenWidth;
            int slot = 0;
            while ((drawPosX) > 0) {
                slot = 1;
                if (drawPosX == SpriteCache.screenWidth) {
                    slot = 0;
                }
                SpriteCache.drawSpriteAnchored(
                        g, drawPosX, groundY,
                        groundSprite, slot, 40);
                drawPosX -= SpriteCache.getFrameWidth(groundSprite);
            }
            // Fills the band between the ground tiles and drawY with the stage's first track
            // colour.
            g.setColor(RaceRenderer.trackColors[baseStage * 3]);
            g.fillRect(
                    0, groundY, SpriteCache.screenWidth,
                    drawY - groundY);
        }

        // Draw the middle scenery layer.
        SpriteCache.drawSpriteAnchored(
                g, farDrawX + (SpriteCache.screenWidth
                    - SpriteCache.getFrameWidth(farSprite))
                    / 2, farY, farSprite, 0, 36);
        g.setColor(RaceRenderer.trackColors[
                baseStage * 3 + 1]);
        g.fillRect(0, farY, SpriteCache.screenWidth,
                drawY - farY);

        // Draw the front scenery layer.
        if (drawFront) {
             SpriteCache.drawSpriteAnchored(
                     g, nearDrawX + (SpriteCache.screenWidth
                        - SpriteCache.getFrameWidth(nearSprite))
                        / 2, drawY, nearSprite, 0, 36);
        }
    }

    /** Draws a shaded blue arc with three icons placed around it. */
    public static void drawGlow(
            Graphics g, int x, int width, int glow, int baseY, int step) {
        g.setColor(0, 0, 255);
        for (int n = 0; n < glow; n++) {
            if (n < glow / 3) {
                g.setColor(0, 0, 127 + ((n * 127) / (glow / 3)));
            } else if (n > (glow << 1) / 3) {
                g.setColor(0, 0, 255
                        - ((n - ((glow << 1) / 3))
                            * 127) / (glow / 3));
            } else {
                g.setColor(0, 0, 255);
            }
            g.drawArc(x - n, baseY - (width / 2) - n, width + (n << 1), width + (n << 1), 0,
                              180);
            g.drawArc(x - n, baseY - (width / 2) - n - 1,
                              width + (n << 1), width + (n << 1), 0, 180);
        }
        // The first icon is centred above the arc's top, raised by half the glow width.
        SpriteCache.drawFrame(
                g, x + width / 2 - SpriteCache.getFrameWidthOf(
                    step + 316, 0)
                / 2,
                baseY - (width / 2) - (glow / 2)
                - SpriteCache.getFrameHeightOf(
                    step + 316, 0)
                / 2, step + 316);
        // 707 / 1000 approximates cos 45 degrees, so the two side icons sit about 45 degrees out
        // on either side of the arc. The step parameter picks the same offset within each group of
        // ids starting at 316, 324 and 332.
        SpriteCache.drawFrame(
                g, x + width / 2 - (width * 707) / 2000
                    - (glow / 2) - SpriteCache.getFrameWidthOf(
                        step + 324, 0) / 2,
                baseY - (width / 4) - ((width * 707) / 4000)
                + (glow / 2) - SpriteCache.getFrameHeightOf(
                    step + 324, 0) / 2, step + 324);
        SpriteCache.drawFrame(
                g, x + width / 2 + (width * 707) / 2000
                    + (glow / 2) - SpriteCache.getFrameWidthOf(
                        step + 332, 0) / 2,
                baseY - (width / 4) - ((width * 707) / 4000) + (glow / 2)
                    - SpriteCache.getFrameHeightOf(
                        step + 332, 0) / 2,
                step + 332);
    }

    public static void drawDancer(
            Graphics g, int drawX, int drawY, int dancer, boolean doPaint) {
        // Keeps the unmodified y, because the pedestal branch works from the original position
        // while drawY is changed below.
        int y = drawY;
        int driver = ShapeData.getDriver();
        // Each driver owns a block of 14 consecutive sprite ids starting at 565, and every part of
        // the figure is an offset into that block.
        int ballSprite = 565 + driver * 14;
        int ballFrame = ShapeData.getBallFrame(dancer);
        int eyeSprite = 566 + driver * 14;
        int highlightSprite = -1;
        int leftArmPose = ShapeData.getLeftArmPose(dancer);
        int leftArmSprite = 573 + driver * 14 + leftArmPose;
        int rightArmPose = ShapeData.getRightArmPose(dancer);
        int rightArmSprite = 576 + driver * 14 + rightArmPose;
        int leftLegPose = ShapeData.getLeftLegPose(dancer);
        int leftLegSprite = 567 + driver * 14
            + ShapeData.getLeftLegPose(dancer);
        int rightLegPose = ShapeData.getRightLegPose(dancer);
        int rightLegSprite = 570 + driver * 14
            + ShapeData.getRightLegPose(dancer);
        int baseSprite = 567 + driver * 14;

        // Shifting left by 2 and dividing by 4 returns the table value unchanged. The top of the
        // figure is lifted by the height of the block's leg sprite plus a per-driver leg offset.
        drawY = drawY - (SpriteCache.getFrameHeight(
                    baseSprite) + ((ShapeData.legOffsets[
                                driver * 12 + (1)] << 2) / 4));
        // When both leg poses are 1, the figure is lowered by the driver's crouch amount.
        if (ShapeData.getLeftLegPose(dancer) == 1
                && ShapeData.getRightLegPose(dancer) == 1) {
            drawY += ((ShapeData.crouchDrop[driver] << 2) / 4);
        }
        if (ShapeData.getHighlight(dancer) >= 0) {
            highlightSprite = 663;
        }
        // The highlight is drawn whether or not the figure is painted, at the height of the
        // figure's feet.
        if (highlightSprite >= 0) {
            SpriteCache.drawSpriteAnchored(
                    g, drawX, drawY
                    + ((ShapeData.legOffsets[driver * 12 + (1)] << 2) / 4)
                    + SpriteCache.getFrameHeight(
                        baseSprite) - 2, 663, 0, 3);
        }
        if (doPaint) {
            // Parts are placed relative to the left edge of the eye sprite, centred on drawX. Leg
            // offsets use 4 entries per pose, arm offsets 2 per pose with the right arm 6 entries
            // later, and each driver has 12 entries in total.
            int offsetX = drawX - SpriteCache.getFrameWidth(
                    eyeSprite) / 2;
            SpriteCache.drawFrame(g, offsetX, drawY, eyeSprite);
            SpriteCache.drawFrame(g, offsetX + (
                        (ShapeData.legOffsets[driver * 12 + (leftLegPose << 2)]
                            << 2) / 4),
                        drawY + (
                            (ShapeData.legOffsets[driver * 12 + (leftLegPose << 2)
                                + 1] << 2) / 4), leftLegSprite);
            SpriteCache.drawFrame(g, offsetX + (
                        (ShapeData.legOffsets[driver * 12 + (rightLegPose << 2)
                                + 2] << 2) / 4),
                        drawY + ((ShapeData.legOffsets[driver * 12
                                + (rightLegPose << 2)
                                + 3]
                            << 2) / 4), rightLegSprite);
            SpriteCache.drawFrame(
                    g, offsetX + ((ShapeData.armOffsets[driver * 12 + (leftArmPose
                                    << 1)] << 2) / 4),
                    drawY + ((ShapeData.armOffsets[driver * 12 + (leftArmPose << 1)
                                + 1] << 2) / 4), leftArmSprite);
            SpriteCache.drawFrame(
                    g, offsetX + ((ShapeData.armOffsets[driver * 12 + (rightArmPose
                                    << 1) + 6] << 2) / 4),
                    drawY + ((ShapeData.armOffsets[driver * 12 + (rightArmPose << 1)
                                + 7] << 2) / 4),
                    rightArmSprite);
            // The ball's per-dancer vertical offset is doubled by the shift-and-divide, unlike the
            // other offsets.
            SpriteCache.drawSprite(g, offsetX + ((ShapeData.ballOffsets[
                                driver << 1] << 2) / 4),
                    drawY + ((ShapeData.ballOffsets[(driver << 1) + 1] << 2) / 4)
                    + ((ShapeData.getBallOffsetY(dancer) << 2) / 2),
                    ballSprite, ballFrame);
            // the local is reused for the frame of the medal held up (-1: none)
            leftLegPose = ShapeData.getHeldMedal(dancer);
            // The medal frame comes from setHeldMedal, which ResultScreen sets to the reached
            // tier.
            if (leftLegPose >= 0) {
                SpriteCache.drawSprite(g, offsetX
                        + ((ShapeData.medalOffsets[driver << 1] << 2) / 4),
                    drawY + ((ShapeData.medalOffsets[(driver << 1) + 1] << 2) / 4),
                    554, leftLegPose);
            }
        } else {
            // Without painting, only a pedestal sprite is drawn, 4 pixels below drawY, with the
            // ball placed on top of it using pedestal-specific offsets.
            y += 4;
            SpriteCache.drawSpriteAnchored(g, drawX, y, 664, 0, 33);
            y -= SpriteCache.getFrameHeight(664);
            SpriteCache.drawSpriteAnchored(g, drawX + ((ShapeData.pedestalBallOffsets[
                                driver << 1] << 2) / 4),
                    y + ((ShapeData.pedestalBallOffsets[(driver << 1) + 1] << 2) / 4),
                    ballSprite, ballFrame, 33);
        }
    }

    public static void drawSoftKeys(Graphics g, int leftKeyFrame) {
        // A negative frame leaves out the left icon; the right icon is always frame 2 of sprite 1.
        if (leftKeyFrame >= 0) {
            SpriteCache.drawSpriteAnchored(
                    g, 2, SpriteCache.screenHeight,
                                 1, leftKeyFrame, 36);
        }
        SpriteCache.drawSpriteAnchored(g, SpriteCache.screenWidth - 2,
                                             SpriteCache.screenHeight,
                                             1, 2, 40);
    }

    /** Locks the sprites used by the given stage. */
    public static void showStageSprites(int baseStage) {
        // A negative stage only applies the flag call and locks nothing. Otherwise three ids per
        // stage are locked from 476, four per stage from 497, and then 525 and 526.
        SpriteCache.setLockedByFlag(8, false);
        if (baseStage >= 0) {
            SpriteCache.setSpriteLocked(476 + baseStage * 3, true);
            SpriteCache.setSpriteLocked(477 + baseStage * 3, true);
            SpriteCache.setSpriteLocked(478 + baseStage * 3, true);
            SpriteCache.setSpriteLocked(497
                    + (baseStage << 2), true);
            SpriteCache.setSpriteLocked(498
                    + (baseStage << 2), true);
            SpriteCache.setSpriteLocked(499
                    + (baseStage << 2), true);
            SpriteCache.setSpriteLocked(500
                    + (baseStage << 2), true);
            SpriteCache.setSpriteLocked(525, true);
            SpriteCache.setSpriteLocked(526, true);
        }
    }

    /** Locks the fourteen sprites of the given driver. */
    public static void showDriverSprites(int driver) {
        // Locks the same 14-id block starting at 565 + driver * 14 that drawDancer draws from; a
        // negative driver locks nothing.
        SpriteCache.setLockedByFlag(32, false);
        if (driver >= 0) {
            for (int n = 0; n < 14; n++) {
                SpriteCache.setSpriteLocked(
                        565 + driver * 14 + n, true);
            }
        }
    }

    /** Locks the sprites used by the menu. */
    public static void showMenuSprites(boolean isFirstTime) {
        // Unless this is the first time, ids 0 and 2 to 5 are released after the flag call; the
        // fixed list below is locked in every case.
        SpriteCache.setLockedByFlag(1, true);
        if (!isFirstTime) {
            SpriteCache.setSpriteLocked(2, false);
            SpriteCache.setSpriteLocked(0, false);
            SpriteCache.setSpriteLocked(3, false);
            SpriteCache.setSpriteLocked(4, false);
            SpriteCache.setSpriteLocked(5, false);
        }
        SpriteCache.setSpriteLocked(342, true);
        SpriteCache.setSpriteLocked(343, true);
        SpriteCache.setSpriteLocked(344, true);
        SpriteCache.setSpriteLocked(345, true);
        SpriteCache.setSpriteLocked(396, true);
        SpriteCache.setSpriteLocked(397, true);
        SpriteCache.setSpriteLocked(398, true);
        SpriteCache.setSpriteLocked(452, true);
        SpriteCache.setSpriteLocked(453, true);
        SpriteCache.setSpriteLocked(525, true);
        SpriteCache.setSpriteLocked(667, true);
        SpriteCache.setSpriteLocked(472, true);
        SpriteCache.setSpriteLocked(473, true);
        SpriteCache.setSpriteLocked(474, true);
        SpriteCache.setSpriteLocked(475, true);
        SpriteCache.setSpriteLocked(300, true);
        SpriteCache.setSpriteLocked(308, true);
        SpriteCache.setSpriteLocked(284, true);
        SpriteCache.setSpriteLocked(292, true);
        SpriteCache.setSpriteLocked(394, true);
        SpriteCache.setSpriteLocked(395, true);
    }
}
