import javax.microedition.lcdui.Graphics;

public final class BoardRenderer {
  // Layout values computed by layout()
  public static int leftIconX;
  public static int rightIconX;
  public static int iconGap;
  private static int panelX, panelY;
  private static int boardX, boardY;
  private static int statsX, statsY;
  private static int infoX, topY;
  private static int innerWidth;
  private static int bottomReserve;
  private static int barWidth;
  private static int gridOffset;
  private static int arrowWidth;
  private static int gap;
  private static int pad;
  private static int leftIconY;
  private static int rightIconY;
  private static int topMargin;
  private static int popupWidth, popupHeight;
  private static int textOffsetX, textOffsetY;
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
    gap = 2; pad = 4; iconGap = 6;
    int statusBar = Sprites.getHeight(1);
    arrowBand = Sprites.getHeight(440) - 2;
    arrowIconWidth = Sprites.getWidth(437);
    frameWidth = Sprites.getWidth(447);
    cellHeight = Sprites.getHeight(447) - 2;
    int avail = Sprites.screenHeight - statusBar - 2*arrowBand;
    UpgradeMenu.statBonus = avail / cellHeight; if (UpgradeMenu.statBonus > UpgradeMenu.slotCount) UpgradeMenu.statBonus = UpgradeMenu.slotCount;
    boardX = arrowIconWidth; boardY = Sprites.screenHeight - statusBar - arrowBand - UpgradeMenu.statBonus*cellHeight;
    topMargin = Sprites.getLineHeight(0) + 8; Sprites.getLineHeight(0);
    leftIconX = 2*arrowIconWidth + frameWidth;
    leftIconY = 4; rightIconX = leftIconX + (iconGap<<1); rightIconY = topMargin + 4;
    gridOffset = Sprites.getHeight(445) - 4;
    arrowWidth = Sprites.getWidth(442);
    bottomReserve = 4*(Sprites.getHeight(466) + pad);
    int availH = Sprites.screenHeight - 2*topMargin - 4 - statusBar - gridOffset;
    int availW = Sprites.screenWidth - 2*arrowIconWidth - frameWidth - arrowWidth + 16;
    infoX = Sprites.screenWidth - availW; topY = Sprites.screenHeight - availH - statusBar; innerWidth = availW - gap;
    statsX = infoX; statsY = Sprites.screenHeight - statusBar - bottomReserve;
    if (availH > bottomReserve + popupHeight) {
      popupShown = true;
      panelX = infoX + (availW - popupWidth)/2;
      panelY = topY + ((availH - popupHeight - bottomReserve)/2);
    } else if (availW > 80 + popupWidth) {
      popupCompact = true; innerWidth -= popupWidth; panelX = infoX + innerWidth; panelY = topY + availH - popupHeight - ((bottomReserve - popupHeight)/2);
    } else if (availH > bottomReserve + popupHeight - 40) {
      popupShown = true; panelX = infoX + (availW - popupWidth)/2; panelY = topY;
    }
    barWidth = innerWidth - (Sprites.getWidth(471) + 4*gap);
  }
  
  public static void paint(Graphics g) {
    int grads = Sprites.screenHeight;
    for (int i = 0; i < grads; i++) {
      g.setColor(ColorUtil.blendColor(255, 203, 115, Sprites.screenHeight - i, 201, 160, 107, i));
      g.drawLine(0, i, Sprites.screenWidth, i);
    }
    g.setColor(0xFFFFD9); g.fillRect(infoX, topY, Sprites.screenWidth - infoX, Sprites.screenHeight - topY);
    int x = topY - gridOffset;
    Sprites.drawFrameAnchored(g, infoX, x, 442, 0, 8);
    x += Sprites.getHeight(442);
    while (x < Sprites.screenHeight) { Sprites.drawFrameAnchored(g, infoX, x, 443, 0, 8); x += Sprites.getHeight(443);} 
    Sprites.drawFrameAnchored(g, infoX, Sprites.screenHeight - Sprites.getHeight(444), 444, 0, 8);
    for (int t = infoX; t < Sprites.screenWidth; t += Sprites.getWidth(445)) {
      int sprite = 0; if (t >= Sprites.screenWidth - Sprites.getWidth(446)) sprite = 1;
      Sprites.drawFrame(g, t, topY - gridOffset, 445 + sprite, 0);
    }
    if (popupShown || popupCompact) {
      int chassisTag = Vehicle.chassisTable[UpgradeMenu.itemRows[0][UpgradeMenu.itemSlots[0][2]]][20];
      textOffsetX = (popupWidth - Sprites.getWidth(chassisTag))/2; 
      textOffsetY = (popupHeight - Sprites.getHeight(chassisTag))/2;
      Sprites.drawSprite(g, Sprites.screenWidth - Sprites.getWidth(469), topY, 469); 
      Sprites.drawSprite(g, panelX + textOffsetX, panelY + textOffsetY, chassisTag);
      if (Vehicle.getTurretIndex() >= 0) {
        int icon = Vehicle.turretCode; 
        int ox = (Vehicle.chassisTable[Vehicle.getChassisIndex()][25]<<2)/4; 
        int oy = (Vehicle.chassisTable[Vehicle.getChassisIndex()][26]<<2)/4;
        if (icon != -1) Sprites.drawFrameAnchored(g, panelX + textOffsetX + ox, panelY + textOffsetY + oy, icon, 0, 10);
      }
      for (int k = 0; k < 2; k++) {
        int icon = Vehicle.bodyPrice; 
        int ox = (Vehicle.chassisTable[Vehicle.getChassisIndex()][21 + (k<<1)]<<2)/4;
        int oy = (Vehicle.chassisTable[Vehicle.getChassisIndex()][22 + (k<<1)]<<2)/4;
        if (icon != -1) Sprites.drawFrameAnchored(g, panelX + textOffsetX + ox, panelY + textOffsetY + oy, icon, 0, 3);
      }
      Sprites.drawSprite(g, Sprites.screenWidth - Sprites.getWidth(470), panelY + 4, 470);
    }
    Sprites.drawFrameAnchored(g, infoX - 10, Sprites.screenHeight, 451, 0, 36); 
    int arrowState = 0; if (UpgradeMenu.statMax > 0) arrowState = 1;
    if (UpgradeMenu.slotOffset + UpgradeMenu.slotBase > 0) Sprites.drawFrame(g, boardX + 14, boardY - arrowBand, arrowState + 440, 0);
    int sx = 0, sy = 0, iconSprite = 0;
    for (x = 0; x < UpgradeMenu.statBonus; x++) {
      int cat = UpgradeMenu.itemSlots[x + UpgradeMenu.slotOffset][0];
      int level = UpgradeMenu.itemSlots[x + UpgradeMenu.slotOffset][2]; 
      int item = UpgradeMenu.itemRows[x + UpgradeMenu.slotOffset][level];
      switch (cat) {
        case 0:
          iconSprite = 454 + Game.iconVariant; sx = level; sy = 0;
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
            int index = Vehicle.weaponTable[item][0] - 1; sx = index % Sprites.getIconColumns(); sy = index / Sprites.getIconColumns();
          } else { sx = -1; sy = -1; }
          break;
        case 6:
          iconSprite = 392;
          if (item >= 0) {
            int index = Vehicle.weaponTable[item][0] - 1; sx = index % Sprites.getIconColumns(); sy = index / Sprites.getIconColumns();
          } else { sx = -1; sy = -1; }
          break;
        }
      if (sx < 0 || sy < 0) { iconSprite = 465; sx = 0; sy = 0; }
      Sprites.drawSprite(g, boardX + 2, boardY + x*cellHeight + 2, 449 + ((x + UpgradeMenu.slotOffset) % 2));
      Sprites.drawFrame(g, boardX + 2 + ((Sprites.getWidth(449) - Sprites.getWidth(iconSprite))/2), boardY + x*cellHeight + 2 + ((Sprites.getHeight(449) - Sprites.getHeight(iconSprite))/2), iconSprite, sx + (sy<<4));
      int shift = ((((x + UpgradeMenu.slotOffset + 1) % 2) << 2)/2);
      if (UpgradeMenu.itemSlots[x + UpgradeMenu.slotOffset][2] > 0) {
        arrowState = 0; if (UpgradeMenu.statTarget > 0 && x == UpgradeMenu.slotBase) arrowState = 1;
        Sprites.drawFrame(g, boardX + 2 - arrowIconWidth - shift, boardY + x*cellHeight + 18, arrowState + 437, 0);
      }
      if (UpgradeMenu.itemSlots[x + UpgradeMenu.slotOffset][2] < UpgradeMenu.itemSlots[x + UpgradeMenu.slotOffset][1] - 1) {
        arrowState = 0; if (UpgradeMenu.statCurrent > 0 && x == UpgradeMenu.slotBase) arrowState = 1;
        Sprites.drawFrame(g, boardX - 2 + frameWidth - shift, boardY + x*cellHeight + 18, arrowState + 437, 1);
      }
    }
    Sprites.drawSprite(g, boardX, boardY + UpgradeMenu.slotBase*cellHeight, 447 + ((x + UpgradeMenu.slotOffset + UpgradeMenu.slotBase + UpgradeMenu.statBonus) % 2));
    arrowState = 0; if (UpgradeMenu.statDisplay > 0) arrowState = 1;
    if (UpgradeMenu.slotOffset + UpgradeMenu.slotBase < UpgradeMenu.slotCount - 1) Sprites.drawFrame(g, boardX + 14, boardY + UpgradeMenu.statBonus*cellHeight, arrowState + 440, 1);
    StripPainter.drawStrip(g, rightIconX - (iconGap<<1), rightIconY + topMargin - Sprites.getHeight(452), Sprites.screenWidth - rightIconX + (iconGap<<1), 452, 1); 
    if (Game.centerSprite != null) Game.centerSprite.draw(g, rightIconX, rightIconY, 20);
    StripPainter.drawStrip(g, leftIconX - (iconGap<<1), leftIconY + topMargin - Sprites.getHeight(453), Sprites.screenWidth - leftIconX + (iconGap<<1), 453, 1); 
    if (Game.leftSprite != null) Game.leftSprite.draw(g, leftIconX, leftIconY, 20);
    int barY = statsY;
    for (sx = 0; sx < 4; sx++) {
      Sprites.drawFrame(g, statsX, barY, 471, sx); 
      StripPainter.drawStrip(g, statsX + Sprites.getWidth(471) + gap, barY, innerWidth - (Sprites.getWidth(471) + 2*gap), 466, 3);
      int val = 0, max = 100, fill = 0, overflow = 0;
      switch (sx) {
        case 0: val = UpgradeMenu.expShown; break;
        case 1: val = UpgradeMenu.coinsShown; break;
        case 2: val = UpgradeMenu.goldShown; break;
        case 3: val = UpgradeMenu.levelShown; max = 80; break;
      }
      if (val > max) { 
        overflow = val - max;
        val = max;
        if (sx == 3) fill = 1;
      }
      if (val < 0) val = 0;
      sy = (barWidth * val)/max; 
      StripPainter.drawStrip(g, statsX + Sprites.getWidth(471) + (gap<<1), barY + 3, sy, 467 + fill, 0);
      // Overflow part of the last bar blinks
      if (fill == 1 && ((Game.frameCounter % 6) / 3) == 1) {
        int over = (barWidth * overflow)/max; 
        StripPainter.drawStrip(g, statsX + Sprites.getWidth(471) + (gap<<1) + sy - over, barY + 3, over, 467, 0);
      }
      barY += Sprites.getHeight(466) + pad;
    }
    StripPainter.finish(g, 1);
  }
}
