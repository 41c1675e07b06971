/*
 * draws the level select screen from values that layout must compute before render is first
 * called. The screen has a title strip, a top choice line, three level rows with lock or level
 * icons and scores for the selected row group, a driver line, and a dancer figure on the right.
 * These sit over a blue bar framed by a vertical colour gradient. LevelSelect.cursorLine picks
 * which line gets arrows: 0 the top line, 1 to 3 the rows and 4 the driver line.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelSelectView {

	private static int arrowWidth;

	private static int arrowHeight;

	private static int textHeight;

	private static int padding;

	private static int margin;

	private static int topMargin;

	private static int titleHeight;

	public static int titleWidth;

	private static int rowHeight;

	private static int panelY;

	private static int iconX;

	private static int firstRowY;

	private static int figureY;

	private static int barHeight;

	private static int rowGap;

	private static int contentY;

	private static int bottomRowY;

	public static int driverNameWidth;

	public static int worldNameWidth;

	private static int figureX;

	private static int figureWidth;

	public LevelSelectView() {
	}

	/**
	 * textHeight is the taller of the font and the arrow sprite, and the level rows sit inside a
	 * bar whose height covers three rows, two row gaps and four spacing units
	 */
	public static void layout() {
		padding = 4;
		arrowWidth = SpriteCache.getFrameWidth(439);
		arrowHeight = SpriteCache.getFrameHeight(439);
		textHeight = SpriteCache.getFontHeight(0);
		if (arrowHeight > textHeight)
			textHeight = arrowHeight;
		margin = SpriteCache.screenWidth / 5;
		topMargin = 4;
		titleHeight = SpriteCache.getFontHeight(0) + 8;
		titleWidth = SpriteCache.screenWidth - margin - 1 * padding;
		rowHeight = SpriteCache.getFrameHeight(342) + 4;
		iconX = 8 + arrowWidth;
		int used = 0 + (titleHeight + 2 * textHeight);
		used += 3 * rowHeight;
		used += SpriteCache.getFrameHeight(1);
		// the remaining height is shared out as spacing
		int spacing = (SpriteCache.screenHeight - used) / 7;
		rowGap = spacing / 2;
		contentY = topMargin + titleHeight + spacing;
		panelY = contentY + textHeight;
		barHeight = 3 * rowHeight + (rowGap << 1) + (spacing << 2);
		firstRowY = panelY + (spacing << 1);
		bottomRowY = panelY + barHeight;
		figureWidth = 64;
		figureY = panelY + barHeight + 22;
		// keeps the figure at least the height of sprite 1 plus 8 above the bottom edge
		if (figureY > SpriteCache.screenHeight
				- SpriteCache.getFrameHeight(1) - 8)
			figureY = SpriteCache.screenHeight
					- SpriteCache.getFrameHeight(1) - 8;
		// centre of a figureWidth column flush with the right edge, e.g. 240 wide gives 208
		figureX = SpriteCache.screenWidth - figureWidth / 2;
		// e.g. 240 wide with 10-wide arrows leaves 240 - 64 - 12 - 20 = 144 for each name
		worldNameWidth = driverNameWidth = SpriteCache.screenWidth - figureWidth - 12 - 2 * arrowWidth;
	}

	public static void render(Graphics graphics) {
		int mode = DifficultyMode.getMode();
		int leftFrame = 0;
		int rightFrame = 1;
		if (DifficultyMode.getMode() == 1) {
			leftFrame = 1;
			rightFrame = 0;
		}

		graphics.setColor(0, 0, 255);
		graphics.fillRect(0, panelY, SpriteCache.screenWidth, barHeight);
		Scenery.drawStagePanel(graphics, 0, panelY + barHeight,
				25, LevelSelect.selectedRow, false, true, false, false);

		// only lines outside the bar get the gradient, weighted by their distance from top and
		// bottom
		for (int line = 0; line < SpriteCache.screenHeight; ++line) {
			if (line <= panelY || line >= panelY + barHeight) {
				graphics.setColor(RaceRenderer.blendColor(254, 226, 85, line, 253, 179,
						62, SpriteCache.screenHeight - line));
				graphics.drawLine(0, line, SpriteCache.screenWidth, line);
			}
		}

		graphics.setColor(63, 63, 63);
		graphics.fillRect(0, panelY, SpriteCache.screenWidth, 3);
		graphics.fillRect(0, panelY + barHeight - 3, SpriteCache.screenWidth, 3);
		// the dancer gets the true flag in mode 1, in mode 2 when openWorlds exceeds
		// selectedDriver, and in mode 3 when it reaches it
		if (mode != 1
				&& (GameScene.openWorlds <= LevelSelect.selectedDriver || mode != 2)
				&& (GameScene.openWorlds < LevelSelect.selectedDriver || mode != 3))
			Scenery.drawDancer(graphics, figureX, figureY, 0,
					false);
		else
			Scenery.drawDancer(graphics, figureX, figureY,
					0, true);

		int rowY = firstRowY + rowHeight / 2;
		// arrow frame offsets are 0 normal, 1 while its press timer runs, and 2 when no move is
		// possible with selectedRow at 0 or 6; in mode 1 without skipRequested both stay 2
		int leftArrow = 2;
		int rightArrow = 2;
		if (mode != 1 || GameScene.skipRequested) {
			if (LevelSelect.selectedRow > 0) {
				leftArrow = 0;
				if (LevelSelect.leftArrowTimer > 0)
					leftArrow = 1;
			}

			if (LevelSelect.selectedRow < 6) {
				rightArrow = 0;
				if (LevelSelect.rightArrowTimer > 0)
					rightArrow = 1;
			}
		}

		GameScene.choiceLine.paint(graphics, figureWidth + 4 + arrowWidth, contentY
				+ textHeight / 2, 2);
		if (LevelSelect.cursorLine == 0) {
			SpriteCache.drawSpriteAnchored(graphics, figureWidth, contentY
					+ textHeight / 2, leftArrow + 437, leftFrame, 2);
			SpriteCache.drawSpriteAnchored(graphics, figureX
					+ figureWidth / 2 - 4, contentY + textHeight / 2,
					rightArrow + 437, rightFrame, 10);
		}

		for (int row = 0; row < 3; ++row) {
			int x = iconX;
			int textX;
			if (row == LevelSelect.selectedCol)
				Scenery.drawStrip(graphics, 4, rowY - SpriteCache
						.getFrameHeight(665) / 2, figureX - figureWidth
						/ 2 - 8, 665, 3);

			// same test as the dancer but against selectedRow: failing it shows the 668 icon,
			// passing shows the 666 frame for this row
			if (mode != 1
					&& (GameScene.openWorlds <= LevelSelect.selectedRow || mode != 2)
					&& (GameScene.openWorlds < LevelSelect.selectedRow || mode != 3)) {
				SpriteCache.drawSpriteAnchored(graphics, x, rowY,
						668, 0, 2);
				textX = x + (SpriteCache.getFrameWidth(668) + 4);
			} else {
				SpriteCache.drawSpriteAnchored(graphics, x, rowY,
						666, row, 2);
				textX = x + (SpriteCache.getFrameWidth(666) + 4);
			}

			// three scores per row group, e.g. selectedRow 2 and row 1 read value 7
			int score = ValueStore.getValue(LevelSelect.selectedRow * 3 + row, mode);
			int tierX;
			if (LevelSelect.cursorLine == row + 1) {
				SpriteCache.drawSpriteAnchored(graphics, 8, rowY, leftArrow + 437,
						leftFrame, 2);
				SpriteCache.drawSpriteAnchored(graphics, figureX - figureWidth / 2 - 8,
						rowY, rightArrow + 437, rightFrame, 10);
			}

			int index;
			if (mode == 3) {
				// the score carries one digit after the sprite 343 mark: 1234 draws 123, the mark
				// and 4, and the two checks move textX past the extra digits of 123
				if (score > 0) {
					SpriteCache.drawNumber(graphics, textX, rowY + 2, score / 10, 6,
							342);
					if (score >= 100)
						textX += SpriteCache.getFrameWidth(342);

					if (score >= 1000)
						textX += SpriteCache.getFrameWidth(342);

					textX += SpriteCache.getFrameWidth(342) / 2;
					SpriteCache.drawSpriteAnchored(graphics, textX, rowY + 2,
							343, 1, 2);
					textX += SpriteCache.getFrameWidth(343) * 3 / 4;
					SpriteCache.drawNumber(graphics, textX, rowY + 2, score % 10, 6,
							342);
				} else {
					// no score yet shows three placeholder frames
					index = 0;

					while (true) {
						if (index >= 3)
							break;

						SpriteCache.drawSpriteAnchored(graphics, textX, rowY,
								343, 4, 2);
						textX += SpriteCache.getFrameWidth(343) + 2;
						++index;
					}
				}
			} else if (score > 0) {
				SpriteCache.drawNumber(graphics, textX, rowY + 2, score / 10, 6,
						342);
				if (score >= 100)
					textX += SpriteCache.getFrameWidth(342);

				textX += SpriteCache.getFrameWidth(342) / 2;
				SpriteCache.drawSpriteAnchored(graphics, textX, rowY + 2,
						343, 1, 2);
				textX += SpriteCache.getFrameWidth(343) * 3 / 4;
				SpriteCache.drawNumber(graphics, textX, rowY + 2, score % 10, 6,
						342);
				tierX = textX + SpriteCache.getFrameWidth(342);
				// medals appear only outside mode 3; index stays -1 below the lowest threshold,
				// drawing none
				index = -1;

				// highest threshold reached picks the medal frame
				for (int tier = 0; tier < 3; ++tier)
					if (score >= ResultScreen.tierThresholds[tier])
						index = tier;

				if (index >= 0)
					SpriteCache.drawSpriteAnchored(graphics, tierX + 4,
							rowY + 2, 667, index, 2);
			} else {
				for (index = 0; index < 3; ++index) {
					SpriteCache.drawSpriteAnchored(graphics, textX, rowY,
							343, 4, 2);
					textX += SpriteCache.getFrameWidth(343) + 2;
				}
			}

			rowY += rowGap + rowHeight;
		}

		GameScene.driverLine.paint(graphics, 8 + arrowWidth, bottomRowY + textHeight / 2, 2);
		if (LevelSelect.cursorLine == 4) {
			leftArrow = 2;
			rightArrow = 2;
			if (DifficultyMode.getMode() != 1 || GameScene.skipRequested) {
				// in mode 2 the driver line's arrows follow selectedDriver instead of selectedRow,
				// both ranging 0 to 6
				if (LevelSelect.selectedRow > 0 && DifficultyMode.getMode() != 2 || LevelSelect.selectedDriver > 0 && DifficultyMode.getMode() == 2) {
					leftArrow = 0;
					if (LevelSelect.leftArrowTimer > 0)
						leftArrow = 1;
				}

				if (LevelSelect.selectedRow < 6 && DifficultyMode.getMode() != 2 || LevelSelect.selectedDriver < 6 && DifficultyMode.getMode() == 2) {
					rightArrow = 0;
					if (LevelSelect.rightArrowTimer > 0)
						rightArrow = 1;
				}
			}

			SpriteCache.drawSpriteAnchored(graphics, 4, bottomRowY + textHeight
					/ 2, leftArrow + 437, leftFrame, 2);
			SpriteCache.drawSpriteAnchored(graphics, figureX - figureWidth / 2,
					bottomRowY + textHeight / 2, rightArrow + 437, rightFrame, 10);
		}

		Scenery.drawStrip(graphics, margin - padding
				* 3, topMargin + titleHeight - SpriteCache
				.getFrameHeight(453), SpriteCache.screenWidth - margin + padding
				* 3, 453, 1);
		// a null title line skips the text but the strip is still drawn
		if (GameScene.titleLine != null)
			GameScene.titleLine.paint(graphics, margin, topMargin,
					20);

		Scenery.drawSoftKeys(graphics, 1);
	}

}
