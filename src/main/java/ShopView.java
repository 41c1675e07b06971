/*
 * Lays out and draws the shop screen: a board of item slots on the left, an info panel on the
 * right with an optional vehicle preview, title and item-name labels, and four stat bars. layout
 * derives every position from the screen size and sprite frame sizes and also sets
 * Shop.visibleRows, so it must run before paint. paint reads the cursor, scroll and arrow timers
 * from Shop, the fitted parts from Vehicle and the labels from GameScene, and keeps no state
 * beyond the layout fields.
 */
import javax.microedition.lcdui.Graphics;

public final class ShopView {
  // Layout values computed by layout()
  public static int titleX;
  public static int itemNameX;
  public static int labelGap;
  private static int panelX, panelY;
  private static int boardX, boardY;
  private static int statsX, statsY;
  private static int infoX, topY;
  private static int innerWidth;
  private static int bottomReserve;
  private static int barWidth;
  private static int gridOffset;
  private static int borderWidth;
  private static int gap;
  private static int pad;
  private static int titleY;
  private static int itemNameY;
  private static int topMargin;
  private static int popupWidth, popupHeight;
  private static int carOffsetX, carOffsetY;
  private static int arrowBand;
  private static int arrowIconWidth;
  private static int frameWidth;
  private static int cellHeight;
  
  private static boolean popupShown = false;
  private static boolean popupCompact = false;
  
  public static void layout() {
    popupShown = false;
    popupCompact = false;
    popupWidth = 120; popupHeight = 100;
    gap = 2; pad = 4; labelGap = 6;
    int statusBar = SpriteCache.getFrameHeight(1);
    arrowBand = SpriteCache.getFrameHeight(440) - 2;
    arrowIconWidth = SpriteCache.getFrameWidth(437);
    frameWidth = SpriteCache.getFrameWidth(447);
    cellHeight = SpriteCache.getFrameHeight(447) - 2;
    int avail = SpriteCache.screenHeight - statusBar - 2*arrowBand;
    // Rows that fit between the two arrow bands above the status bar, capped at slotCount; boardY
    // then puts the board's bottom just above the down-arrow band.
    Shop.visibleRows = avail / cellHeight; if (Shop.visibleRows > Shop.slotCount) Shop.visibleRows = Shop.slotCount;
    boardX = arrowIconWidth; boardY = SpriteCache.screenHeight - statusBar - arrowBand - Shop.visibleRows*cellHeight;
    topMargin = SpriteCache.getFontHeight(0) + 8;
    titleX = 2*arrowIconWidth + frameWidth;
    titleY = 4; itemNameX = titleX + (labelGap<<1); itemNameY = topMargin + 4;
    gridOffset = SpriteCache.getFrameHeight(445) - 4;
    borderWidth = SpriteCache.getFrameWidth(442);
    // Four stat rows of a 466 frame plus pad each; paint advances barY by the same step, so the
    // bars exactly fill this reserve and end at the status bar.
    bottomReserve = 4*(SpriteCache.getFrameHeight(466) + pad);
    int availH = SpriteCache.screenHeight - 2*topMargin - 4 - statusBar - gridOffset;
    int availW = SpriteCache.screenWidth - 2*arrowIconWidth - frameWidth - borderWidth + 16;
    infoX = SpriteCache.screenWidth - availW; topY = SpriteCache.screenHeight - availH - statusBar; innerWidth = availW - gap;
    statsX = infoX; statsY = SpriteCache.screenHeight - statusBar - bottomReserve;
    // Preview placement: centred above the stats when the height allows; else beside the stats,
    // narrowing innerWidth, when the width leaves 80 px; else pinned to the panel top when at most
    // 40 px short; otherwise none. Example: availH 250 and bottomReserve 64 give panelY = topY +
    // (250 - 100 - 64) / 2 = topY + 43.
    if (availH > bottomReserve + popupHeight) {
      popupShown = true;
      panelX = infoX + (availW - popupWidth)/2;
      panelY = topY + ((availH - popupHeight - bottomReserve)/2);
    } else if (availW > 80 + popupWidth) {
      popupCompact = true; innerWidth -= popupWidth; panelX = infoX + innerWidth; panelY = topY + availH - popupHeight - ((bottomReserve - popupHeight)/2);
    } else if (availH > bottomReserve + popupHeight - 40) {
      popupShown = true; panelX = infoX + (availW - popupWidth)/2; panelY = topY;
    }
    barWidth = innerWidth - (SpriteCache.getFrameWidth(471) + 4*gap);
  }
  
  public static void paint(Graphics g) {
    int grads = SpriteCache.screenHeight;
    for (int i = 0; i < grads; i++) {
      // One line per pixel row; the first colour gets weight screenHeight - i and the second
      // weight i.
      g.setColor(RaceRenderer.blendColor(255, 203, 115, SpriteCache.screenHeight - i, 201, 160, 107, i));
      g.drawLine(0, i, SpriteCache.screenWidth, i);
    }
    g.setColor(0xFFFFD9); g.fillRect(infoX, topY, SpriteCache.screenWidth - infoX, SpriteCache.screenHeight - topY);
    int y = topY - gridOffset;
    SpriteCache.drawSpriteAnchored(g, infoX, y, 442, 0, 8);
    y += SpriteCache.getFrameHeight(442);
    // The panel's left edge: cap 442, then 443 tiled to the screen bottom, then cap 444 drawn over
    // the end.
    while (y < SpriteCache.screenHeight) { SpriteCache.drawSpriteAnchored(g, infoX, y, 443, 0, 8); y += SpriteCache.getFrameHeight(443);} 
    SpriteCache.drawSpriteAnchored(g, infoX, SpriteCache.screenHeight - SpriteCache.getFrameHeight(444), 444, 0, 8);
    for (int t = infoX; t < SpriteCache.screenWidth; t += SpriteCache.getFrameWidth(445)) {
      // The tile within the 446 width of the right edge is swapped for 446.
      int sprite = 0; if (t >= SpriteCache.screenWidth - SpriteCache.getFrameWidth(446)) sprite = 1;
      SpriteCache.drawSprite(g, t, topY - gridOffset, 445 + sprite, 0);
    }
    if (popupShown || popupCompact) {
      // The preview body is the chassis sprite (column 20) of the item chosen in slot 0, centred
      // in the popup box.
      int chassisTag = Vehicle.chassisTable[Shop.itemRows[0][Shop.itemSlots[0][2]]][20];
      carOffsetX = (popupWidth - SpriteCache.getFrameWidth(chassisTag))/2; 
      carOffsetY = (popupHeight - SpriteCache.getFrameHeight(chassisTag))/2;
      SpriteCache.drawFrame(g, SpriteCache.screenWidth - SpriteCache.getFrameWidth(469), topY, 469); 
      SpriteCache.drawFrame(g, panelX + carOffsetX, panelY + carOffsetY, chassisTag);
      if (Vehicle.getTurretIndex() >= 0) {
        int icon = Vehicle.turretIcon; 
        // The turret and both wheels sit at offsets from the current chassis row, columns 25-26
        // for the turret and 21-24 for the two wheels; an icon of -1 is not drawn.
        int ox = (Vehicle.chassisTable[Vehicle.getChassisIndex()][25]<<2)/4; 
        int oy = (Vehicle.chassisTable[Vehicle.getChassisIndex()][26]<<2)/4;
        if (icon != -1) SpriteCache.drawSpriteAnchored(g, panelX + carOffsetX + ox, panelY + carOffsetY + oy, icon, 0, 10);
      }
      for (int k = 0; k < 2; k++) {
        int icon = Vehicle.wheelIcon; 
        int ox = (Vehicle.chassisTable[Vehicle.getChassisIndex()][21 + (k<<1)]<<2)/4;
        int oy = (Vehicle.chassisTable[Vehicle.getChassisIndex()][22 + (k<<1)]<<2)/4;
        if (icon != -1) SpriteCache.drawSpriteAnchored(g, panelX + carOffsetX + ox, panelY + carOffsetY + oy, icon, 0, 3);
      }
      SpriteCache.drawFrame(g, SpriteCache.screenWidth - SpriteCache.getFrameWidth(470), panelY + 4, 470);
    }
    SpriteCache.drawSpriteAnchored(g, infoX - 10, SpriteCache.screenHeight, 451, 0, 36); 
    // A positive arrow timer picks the next frame, the pressed look; the up arrow shows only when
    // the cursor is past slot 0.
    int arrowState = 0; if (Shop.upArrowTimer > 0) arrowState = 1;
    if (Shop.slotOffset + Shop.slotBase > 0) SpriteCache.drawSprite(g, boardX + 14, boardY - arrowBand, arrowState + 440, 0);
    int sx = 0, sy = 0, iconSprite = 0;
    for (y = 0; y < Shop.visibleRows; y++) {
      // Each slot holds {category, number of choices, current choice}; the item shown is
      // itemRows[slot][choice].
      int cat = Shop.itemSlots[y + Shop.slotOffset][0];
      int choice = Shop.itemSlots[y + Shop.slotOffset][2]; 
      int item = Shop.itemRows[y + Shop.slotOffset][choice];
      switch (cat) {
        case 0:
          iconSprite = 454 + GameScene.driverIndex; sx = choice; sy = 0;
          break;
        case 1:
          iconSprite = 461; sx = item; sy = 0;
          break;
        case 2:
          iconSprite = 462; sx = item; sy = 0;
          break;
        case 3:
          iconSprite = 463; sx = item; sy = 0;
          break;
        case 4:
          iconSprite = 464; sx = item; sy = 0;
          break;
        case 5:
          iconSprite = 392;
          if (item >= 0) {
            // Weapon icons come from a grid: index = weaponTable[item][0] - 1 splits into column
            // and row by getFixedSpriteColumns, and the frame is sx + sy * 16. Example: index 20
            // with 8 columns gives sx 4, sy 2, frame 36.
            int index = Vehicle.weaponTable[item][0] - 1; sx = index % SpriteCache.getFixedSpriteColumns(); sy = index / SpriteCache.getFixedSpriteColumns();
          } else { sx = -1; sy = -1; }
          break;
        case 6:
          iconSprite = 392;
          if (item >= 0) {
            int index = Vehicle.weaponTable[item][0] - 1; sx = index % SpriteCache.getFixedSpriteColumns(); sy = index / SpriteCache.getFixedSpriteColumns();
          } else { sx = -1; sy = -1; }
          break;
        }
      // Any negative frame, such as an empty weapon slot, shows placeholder 465 instead.
      if (sx < 0 || sy < 0) { iconSprite = 465; sx = 0; sy = 0; }
      // The background alternates 449 and 450 by absolute slot parity, so the stripes move with
      // the slots when scrolled.
      SpriteCache.drawFrame(g, boardX + 2, boardY + y*cellHeight + 2, 449 + ((y + Shop.slotOffset) % 2));
      SpriteCache.drawSprite(g, boardX + 2 + ((SpriteCache.getFrameWidth(449) - SpriteCache.getFrameWidth(iconSprite))/2), boardY + y*cellHeight + 2 + ((SpriteCache.getFrameHeight(449) - SpriteCache.getFrameHeight(iconSprite))/2), iconSprite, sx + (sy<<4));
      // 2 px for even slots and 0 for odd ones, nudging the arrows on alternate rows.
      int shift = ((((y + Shop.slotOffset + 1) % 2) << 2)/2);
      // A left arrow when an earlier choice exists, a right arrow when a later one does; only the
      // cursor row lights up.
      if (Shop.itemSlots[y + Shop.slotOffset][2] > 0) {
        arrowState = 0; if (Shop.leftArrowTimer > 0 && y == Shop.slotBase) arrowState = 1;
        SpriteCache.drawSprite(g, boardX + 2 - arrowIconWidth - shift, boardY + y*cellHeight + 18, arrowState + 437, 0);
      }
      if (Shop.itemSlots[y + Shop.slotOffset][2] < Shop.itemSlots[y + Shop.slotOffset][1] - 1) {
        arrowState = 0; if (Shop.rightArrowTimer > 0 && y == Shop.slotBase) arrowState = 1;
        SpriteCache.drawSprite(g, boardX - 2 + frameWidth - shift, boardY + y*cellHeight + 18, arrowState + 437, 1);
      }
    }
    // After the loop y equals visibleRows, so the parity of this sum is that of slotOffset +
    // slotBase, the cursor's absolute slot, matching the stripe under it.
    SpriteCache.drawFrame(g, boardX, boardY + Shop.slotBase*cellHeight, 447 + ((y + Shop.slotOffset + Shop.slotBase + Shop.visibleRows) % 2));
    arrowState = 0; if (Shop.downArrowTimer > 0) arrowState = 1;
    if (Shop.slotOffset + Shop.slotBase < Shop.slotCount - 1) SpriteCache.drawSprite(g, boardX + 14, boardY + Shop.visibleRows*cellHeight, arrowState + 440, 1);
    Scenery.drawStrip(g, itemNameX - (labelGap<<1), itemNameY + topMargin - SpriteCache.getFrameHeight(452), SpriteCache.screenWidth - itemNameX + (labelGap<<1), 452, 1); 
    if (GameScene.choiceLine != null) GameScene.choiceLine.paint(g, itemNameX, itemNameY, 20);
    Scenery.drawStrip(g, titleX - (labelGap<<1), titleY + topMargin - SpriteCache.getFrameHeight(453), SpriteCache.screenWidth - titleX + (labelGap<<1), 453, 1); 
    if (GameScene.titleLine != null) GameScene.titleLine.paint(g, titleX, titleY, 20);
    int barY = statsY;
    for (sx = 0; sx < 4; sx++) {
      SpriteCache.drawSprite(g, statsX, barY, 471, sx); 
      Scenery.drawStrip(g, statsX + SpriteCache.getFrameWidth(471) + gap, barY, innerWidth - (SpriteCache.getFrameWidth(471) + 2*gap), 466, 3);
      int val = 0, max = 100, fill = 0, overflow = 0;
      switch (sx) {
        case 0: val = Shop.speedShown; break;
        case 1: val = Shop.toughnessShown; break;
        case 2: val = Shop.styleShown; break;
        case 3: val = Shop.weightShown; max = 80; break;
      }
      // Values above the scale are clamped; only the weight bar records the excess, switches to
      // fill 468 and blinks it. Example: weight 100 with barWidth 80 fills 80 px and blinks the 20
      // px from 60 to 80.
      if (val > max) { 
        overflow = val - max;
        val = max;
        if (sx == 3) fill = 1;
      }
      if (val < 0) val = 0;
      sy = (barWidth * val)/max; 
      Scenery.drawStrip(g, statsX + SpriteCache.getFrameWidth(471) + (gap<<1), barY + 3, sy, 467 + fill, 0);
      // Overflow part of the last bar blinks
      if (fill == 1 && ((GameScene.frameCounter % 6) / 3) == 1) {
        // The blink test holds for counter values 3 to 5 of every 6, and the excess is redrawn in
        // the normal fill over the bar's right end.
        int over = (barWidth * overflow)/max; 
        Scenery.drawStrip(g, statsX + SpriteCache.getFrameWidth(471) + (gap<<1) + sy - over, barY + 3, over, 467, 0);
      }
      barY += SpriteCache.getFrameHeight(466) + pad;
    }
    Scenery.drawSoftKeys(g, 1);
  }
}
