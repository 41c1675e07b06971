import javax.microedition.lcdui.Graphics;

public final class Scenery {
    /** Draws one of a row of sprites, picked by how far the value lies along the curve; returns the step drawn. */
    public static int drawScrollBar(
            Graphics g, int drawX, int drawY, int spriteIndex,
            int frame, int steps, int value) {
        int step = (RaceRenderer.curveLeft[GameScene.hudSlotY - 1] - value)
                * steps
                / RaceRenderer.curveLeft[GameScene.hudSlotY - 1];
        if (step < 0) {
            step = 0;
        }
        if (step > steps - 1) {
            step = steps - 1;
        }
        SpriteCache.drawSprite(g, drawX
                - SpriteCache.getScaledWidth(spriteIndex + step, 0)
                / 2, drawY
                - SpriteCache.getScaledHeight(spriteIndex + step, 0),
                         spriteIndex + step, frame);
        return step;
    }

    public static void drawStrip(
            Graphics g, int left, int top, int pixelWidth, int spriteIndex,
            int edgeMode) {
        int innerWidth = SpriteCache.getFrameWidth(spriteIndex);
        int limit = left + pixelWidth - innerWidth;
        int cursor = left;
        int startFlip = 0;
        int endFlip = 0;
        switch (edgeMode) {
                case 0:
                    startFlip = 0;
                    endFlip = 0;
                    break;
                case 1:
                    startFlip = 1;
                    endFlip = 1;
                    break;
                case 2:
                    startFlip = 0;
                    endFlip = 1;
                    break;
                case 3:
                    startFlip = 1;
                    endFlip = 2;
                    break;
        }
        g.setClip(left, top, pixelWidth,
                          SpriteCache.getFrameHeight(spriteIndex));
        SpriteCache.drawSprite(g, left, top, spriteIndex, 0);
        // Paint in the middle.
        while ((cursor += innerWidth) < limit) {
            SpriteCache.drawSprite(g, cursor, top,
                                         spriteIndex, startFlip);
        }
        // Paint in the end.
        if (endFlip > 0) {
            SpriteCache.drawSprite(
                        g, limit, top, spriteIndex, endFlip);
        } else {
            SpriteCache.drawSprite(
                        g, cursor, top, spriteIndex, endFlip);
        }
        SpriteCache.setClipToScreen(g);
    }

    public static void drawStagePanel(
            Graphics g, int drawX, int drawY, int animStage,
            int baseStage, boolean drawFront, boolean summit, boolean drawGround,
            boolean darkSky) {
        int farDrawX = -(((SpriteCache.screenWidth
                        << 1)
                        / 10 * drawX)
                        / (GameScene.levelWidth
                            << 1));
        int skyDrawX = -(
                (SpriteCache.screenWidth
                        * 5) / 10 * drawX
                        / (GameScene.levelWidth
                            << 1));
        int spriteIndex1 = RaceRenderer.spriteIds[baseStage * 3];
        int spriteIndex2 = RaceRenderer.spriteIds[baseStage * 3 + 1];
        int spriteIndex3 = RaceRenderer.spriteIds[baseStage * 3 + 2];
        if (
                (SpriteCache.screenWidth * 12) / 10
                     > SpriteCache.getFrameWidth(spriteIndex2)) {
            farDrawX = -(
                                    ((SpriteCache.getFrameWidth(
                                                spriteIndex2)
                                            - SpriteCache.screenWidth)
                                            * drawX)
                                        / (GameScene.levelWidth
                            << 1));
        }
        if (
                (SpriteCache.screenWidth * 15) / 10
                     > SpriteCache.getFrameWidth(spriteIndex3)) {
            skyDrawX = -(
                                    ((SpriteCache.getFrameWidth(
                                                spriteIndex3)
                                            - SpriteCache.screenWidth)
                                            * drawX)
                                        / (GameScene.levelWidth
                            << 1));
        }
        int pointHeight = drawY;
        int sceneryHeight = drawY
                - ((RaceRenderer.sectionSizes[baseStage << 1] << 2)
                * animStage) / 400;
        int roadHeight = drawY
                - ((RaceRenderer.sectionSizes[baseStage << 1]
                + RaceRenderer.sectionSizes[
                    (baseStage << 1) + 1])
                        << 2) * animStage / 400;

        if (darkSky) {
            g.setColor(RaceRenderer.blendColor(
                    0, 0, 0,
                    0, RaceRenderer.redOf(
                        RaceRenderer.gridColors[baseStage << 1]),
                    RaceRenderer.greenOf(
                        RaceRenderer.gridColors[baseStage << 1]),
                    RaceRenderer.blueOf(
                        RaceRenderer.gridColors[baseStage << 1]),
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
                                RaceRenderer.gridColors[baseStage
                                        << 1]),
                            RaceRenderer.greenOf(
                                RaceRenderer.gridColors[
                                    baseStage << 1]),
                            RaceRenderer.blueOf(
                                RaceRenderer.gridColors[
                                    baseStage << 1]),
                            drawY - blockTop));
                } else {
                    g.setColor(RaceRenderer.blendColor(
                            RaceRenderer.redOf(
                                RaceRenderer.gridColors[
                                    (baseStage << 1) + 1]),
                            RaceRenderer.greenOf(
                                RaceRenderer.gridColors[
                                    (baseStage << 1) + 1]),
                            RaceRenderer.blueOf(
                                RaceRenderer.gridColors[
                                    (baseStage << 1) + 1]),
                            blockTop,
                            RaceRenderer.redOf(
                                RaceRenderer.gridColors[
                                    baseStage << 1]),
                            RaceRenderer.greenOf(
                                RaceRenderer.gridColors[
                                    baseStage << 1]),
                            RaceRenderer.blueOf(
                                RaceRenderer.gridColors[
                                    baseStage << 1]),
                            drawY - blockTop));
                }
                g.drawLine(0, roadHeight - blockTop,
                                   SpriteCache.screenWidth,
                                   roadHeight - blockTop);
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
                        g, drawPosX, roadHeight,
                        spriteIndex1, slot, 40);
                drawPosX -= SpriteCache.getFrameWidth(spriteIndex1);
            }
            g.setColor(RaceRenderer.trackColors[baseStage * 3]);
            g.fillRect(
                    0, roadHeight, SpriteCache.screenWidth,
                    drawY - roadHeight);
        }

        // Draw the middle scenery layer.
        SpriteCache.drawSpriteAnchored(
                g, farDrawX + (SpriteCache.screenWidth
                    - SpriteCache.getFrameWidth(spriteIndex2))
                    / 2, sceneryHeight, spriteIndex2, 0, 36);
        g.setColor(RaceRenderer.trackColors[
                baseStage * 3 + 1]);
        g.fillRect(0, sceneryHeight, SpriteCache.screenWidth,
                drawY - sceneryHeight);

        // Draw the front scenery layer.
        if (drawFront) {
             SpriteCache.drawSpriteAnchored(
                     g, skyDrawX + (SpriteCache.screenWidth
                        - SpriteCache.getFrameWidth(spriteIndex3))
                        / 2, pointHeight, spriteIndex3, 0, 36);
        }
    }

    /** Draws a shaded blue arc with three icons placed around it. */
    public static void drawGlow(
            Graphics g, int x, int y, int glow, int y2, int spriteIndex) {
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
            g.drawArc(x - n, y2 - (y / 2) - n, y + (n << 1), y + (n << 1), 0,
                              180);
            g.drawArc(x - n, y2 - (y / 2) - n - 1,
                              y + (n << 1), y + (n << 1), 0, 180);
        }
        SpriteCache.drawFrame(
                g, x + y / 2 - SpriteCache.getScaledWidth(
                    spriteIndex + 316, 0)
                / 2,
                y2 - (y / 2) - (glow / 2)
                - SpriteCache.getScaledHeight(
                    spriteIndex + 316, 0)
                / 2, spriteIndex + 316);
        SpriteCache.drawFrame(
                g, x + y / 2 - (y * 707) / 2000
                    - (glow / 2) - SpriteCache.getScaledWidth(
                        spriteIndex + 324, 0) / 2,
                y2 - (y / 4) - ((y * 707) / 4000)
                + (glow / 2) - SpriteCache.getScaledHeight(
                    spriteIndex + 324, 0) / 2, spriteIndex + 324);
        SpriteCache.drawFrame(
                g, x + y / 2 + (y * 707) / 2000
                    + (glow / 2) - SpriteCache.getScaledWidth(
                        spriteIndex + 332, 0) / 2,
                y2 - (y / 4) - ((y * 707) / 4000) + (glow / 2)
                    - SpriteCache.getScaledHeight(
                        spriteIndex + 332, 0) / 2,
                spriteIndex + 332);
    }

    public static void drawSlot(
            Graphics g, int drawX, int drawY, int drawValue, boolean doPaint) {
        int y = drawY;
        int selectVal = ShapeData.getCurrentSlot();
        int ballSprite = 565 + selectVal * 14;
        int ballFlip = ShapeData.getSlotX(drawValue);
        int eyeSprite = 566 + selectVal * 14;
        int highlightSprite = -1;
        int wingState = ShapeData.getFrameIndex(drawValue);
        int wingSprite = 573 + selectVal * 14 + wingState;
        int hopState = ShapeData.getFrameDelay(drawValue);
        int hopSprite = 576 + selectVal * 14 + hopState;
        int growState = ShapeData.getHitCount(drawValue);
        int growSprite = 567 + selectVal * 14
            + ShapeData.getHitCount(drawValue);
        int spinState = ShapeData.getLoopCount(drawValue);
        int spinSprite = 570 + selectVal * 14
            + ShapeData.getLoopCount(drawValue);
        int baseSprite = 567 + selectVal * 14;

        drawY = drawY - (SpriteCache.getFrameHeight(
                    baseSprite) + ((ShapeData.pathC[
                                selectVal * 12 + (1)] << 2) / 4));
        if (ShapeData.getHitCount(drawValue) == 1
                && ShapeData.getLoopCount(drawValue) == 1) {
            drawY += ((ShapeData.pathE[selectVal] << 2) / 4);
        }
        if (ShapeData.getDropCount(drawValue) >= 0) {
            highlightSprite = 663;
        }
        if (highlightSprite >= 0) {
            SpriteCache.drawSpriteAnchored(
                    g, drawX, drawY
                    + ((ShapeData.pathC[selectVal * 12 + (1)] << 2) / 4)
                    + SpriteCache.getFrameHeight(
                        baseSprite) - 2, 663, 0, 3);
        }
        if (doPaint) {
            int offsetX = drawX - SpriteCache.getFrameWidth(
                    eyeSprite) / 2;
            SpriteCache.drawFrame(g, offsetX, drawY, eyeSprite);
            SpriteCache.drawFrame(g, offsetX + (
                        (ShapeData.pathC[selectVal * 12 + (growState << 2)]
                            << 2) / 4),
                        drawY + (
                            (ShapeData.pathC[selectVal * 12 + (growState << 2)
                                + 1] << 2) / 4), growSprite);
            SpriteCache.drawFrame(g, offsetX + (
                        (ShapeData.pathC[selectVal * 12 + (spinState << 2)
                                + 2] << 2) / 4),
                        drawY + ((ShapeData.pathC[selectVal * 12
                                + (spinState << 2)
                                + 3]
                            << 2) / 4), spinSprite);
            SpriteCache.drawFrame(
                    g, offsetX + ((ShapeData.pathD[selectVal * 12 + (wingState
                                    << 1)] << 2) / 4),
                    drawY + ((ShapeData.pathD[selectVal * 12 + (wingState << 1)
                                + 1] << 2) / 4), wingSprite);
            SpriteCache.drawFrame(
                    g, offsetX + ((ShapeData.pathD[selectVal * 12 + (hopState
                                    << 1) + 6] << 2) / 4),
                    drawY + ((ShapeData.pathD[selectVal * 12 + (hopState << 1)
                                + 7] << 2) / 4),
                    hopSprite);
            SpriteCache.drawSprite(g, offsetX + ((ShapeData.pathA[
                                selectVal << 1] << 2) / 4),
                    drawY + ((ShapeData.pathA[(selectVal << 1) + 1] << 2) / 4)
                    + ((ShapeData.getSlotY(drawValue) << 2) / 2),
                    ballSprite, ballFlip);
            growState = ShapeData.getLastSlot(drawValue);
            if (growState >= 0) {
                SpriteCache.drawSprite(g, offsetX
                        + ((ShapeData.pathF[selectVal << 1] << 2) / 4),
                    drawY + ((ShapeData.pathF[(selectVal << 1) + 1] << 2) / 4),
                    554, growState);
            }
        } else {
            y += 4;
            SpriteCache.drawSpriteAnchored(g, drawX, y, 664, 0, 33);
            y -= SpriteCache.getFrameHeight(664);
            SpriteCache.drawSpriteAnchored(g, drawX + ((ShapeData.pathB[
                                selectVal << 1] << 2) / 4),
                    y + ((ShapeData.pathB[(selectVal << 1) + 1] << 2) / 4),
                    ballSprite, ballFlip, 33);
        }
    }

    public static void drawHeader(Graphics g, int baseStage) {
        if (baseStage >= 0) {
            SpriteCache.drawSpriteAnchored(
                    g, 2, SpriteCache.screenHeight,
                                 1, baseStage, 36);
        }
        SpriteCache.drawSpriteAnchored(g, SpriteCache.screenWidth - 2,
                                             SpriteCache.screenHeight,
                                             1, 2, 40);
    }

    /** Locks the sprites used by the given stage. */
    public static void showStageSprites(int baseStage) {
        SpriteCache.setLockedByFlag(8, false);
        if (baseStage >= 0) {
            SpriteCache.setFrameLocked(476 + baseStage * 3, true);
            SpriteCache.setFrameLocked(477 + baseStage * 3, true);
            SpriteCache.setFrameLocked(478 + baseStage * 3, true);
            SpriteCache.setFrameLocked(497
                    + (baseStage << 2), true);
            SpriteCache.setFrameLocked(498
                    + (baseStage << 2), true);
            SpriteCache.setFrameLocked(499
                    + (baseStage << 2), true);
            SpriteCache.setFrameLocked(500
                    + (baseStage << 2), true);
            SpriteCache.setFrameLocked(525, true);
            SpriteCache.setFrameLocked(526, true);
        }
    }

    /** Locks the fourteen sprites of the given set. */
    public static void showTierSprites(int tier) {
        SpriteCache.setLockedByFlag(32, false);
        if (tier >= 0) {
            for (int n = 0; n < 14; n++) {
                SpriteCache.setFrameLocked(
                        565 + tier * 14 + n, true);
            }
        }
    }

    /** Locks the sprites used by the menu. */
    public static void showMenuSprites(boolean isFirstTime) {
        SpriteCache.setLockedByFlag(1, true);
        if (!isFirstTime) {
            SpriteCache.setFrameLocked(2, false);
            SpriteCache.setFrameLocked(0, false);
            SpriteCache.setFrameLocked(3, false);
            SpriteCache.setFrameLocked(4, false);
            SpriteCache.setFrameLocked(5, false);
        }
        SpriteCache.setFrameLocked(342, true);
        SpriteCache.setFrameLocked(343, true);
        SpriteCache.setFrameLocked(344, true);
        SpriteCache.setFrameLocked(345, true);
        SpriteCache.setFrameLocked(396, true);
        SpriteCache.setFrameLocked(397, true);
        SpriteCache.setFrameLocked(398, true);
        SpriteCache.setFrameLocked(452, true);
        SpriteCache.setFrameLocked(453, true);
        SpriteCache.setFrameLocked(525, true);
        SpriteCache.setFrameLocked(667, true);
        SpriteCache.setFrameLocked(472, true);
        SpriteCache.setFrameLocked(473, true);
        SpriteCache.setFrameLocked(474, true);
        SpriteCache.setFrameLocked(475, true);
        SpriteCache.setFrameLocked(300, true);
        SpriteCache.setFrameLocked(308, true);
        SpriteCache.setFrameLocked(284, true);
        SpriteCache.setFrameLocked(292, true);
        SpriteCache.setFrameLocked(394, true);
        SpriteCache.setFrameLocked(395, true);
    }
}
