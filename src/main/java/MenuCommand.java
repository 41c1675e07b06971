/*
 * Builds and drives one on-screen menu from a static table of row definitions, leaving item
 * creation, measurement, sliders and drawing to ScrollScene and command dispatch to HG. init must
 * fill the table before any menu is constructed. The constructor copies each row, lets ScrollScene
 * accept or drop it, selects the first selectable row (type above 200) and lays out the scroll
 * area. Key presses move the selection, scroll, adjust sliders or run a row's or a soft key's
 * command. While painting, the static cursor fields describe the row being drawn and are read back
 * by ScrollScene and the draw helpers.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuCommand {
   // origin and box of the row being painted, shared with ScrollScene.renderItemContent
   public static int cursorX;
   public static int cursorY;
   public static int availWidth;
   public static int availHeight;
   public static int centerY;
   // menu definitions by id; row = {type, height, 0, ...} as ScrollScene reads it
   private static int[][][] menus;
   public int kind;
   public int style;
   public int padX;
   public int padY;
   public int marginTop;
   public int marginBottom;
   public boolean wrapSelection = true;
   public int areaX;
   public int areaY;
   public int areaW;
   public int areaH;
   public boolean arrowUp;
   public boolean arrowDown;
   public int leftCommand = -1;
   public int rightCommand = -1;
   public int leftFrame;
   public int rightFrame;
   public int leftArg;
   public int rightArg;
   private String label;
   private int[][] rows;
   private int count;
   private String[][] lines;
   private int selected;
   private int scroll;
   private int total;
   private int hold;
   private int[] scrollInfo;
   private int scrollRow = -1;

   public static void init() {
      // soft keys: {2|3, 0, 0, icon frame of sprite 1, command (0 = the selected row), arg}
      int[] ok = {2, 0, 0, 1, 0, 0};
      int[] back = {3, 0, 0, 0, 0x1001, 0};
      menus = new int[16][][];
      // Menu 7's rows run their command and then replace the menu with menu 0 (see run).
      menus[7] = new int[][]{{102, 0, 0, 150, 17}, {201, 0, 0, 151, 0x4010, 0}, {201, 0, 0, 152, 0x4011, 0}, ok};
      // Through HG.sendCommand, 0x5001 opens menu 1, 0x5003 menu 3, 0x500A menu 10 and 0x500F menu
      // 15; 0x1004 exits.
      menus[0] = new int[][]{{201, 0, 0, 153, 0x5001, 0}, {201, 0, 0, 154, 0x5003, 0}, {201, 0, 0, 155, 0x500A, 0}, {201, 0, 0, 156, 0x500F, 0}, {201, 0, 0, 157, 0x1004, 0}, ok};
      // GameScene.onMenuCommand(2, arg): arg/100 0 career, 1 time trial, 2 free play
      menus[1] = new int[][]{{1, 0, 0, 153}, {201, 0, 0, 158, 0x400C, 0}, {201, 0, 0, 65681, 0x4002, 0}, {201, 0, 0, 90, 0x4002, 100}, {201, 0, 0, 65705, 0x4002, 200}, ok, back};
      menus[2] = new int[][]{{102, 0, 0, 159, 17}, {201, 0, 0, 158, 0x400C, 0}, {201, 0, 0, 160, 0x400D, 0}, ok, back};
      menus[3] = new int[][]{{1, 0, 0, 154}, {102, 0, 0, 161, 17}, {205, 0, 0, 0, 100, 0, 4, 10, 0}, {102, 0, 0, 162, 17}, {205, 0, 0, 0, 100, 0, 5, 10, 0}, {204, 0, 0, 163, 0, 6, 1, 0}, {201, 0, 0, 164, 0x400E, 0}, {201, 0, 0, 165, 0x400F, 0}, ok, back};
      menus[4] = new int[][]{{1, 0, 0, 172}, {201, 0, 0, 158, 0x1001, 0}, {201, 0, 0, 154, 0x5003, 0}, {201, 0, 0, 155, 0x500A, 0}, {201, 0, 0, 173, 0x4005, 0}, ok, back};
      menus[5] = new int[][]{{1, 0, 0, 172}, {201, 0, 0, 158, 0x1001, 0}, {201, 0, 0, 174, 0x400B, 0}, {201, 0, 0, 154, 0x5003, 0}, {201, 0, 0, 155, 0x500A, 0}, {201, 0, 0, 173, 0x4006, 0}, ok, back};
      menus[6] = new int[][]{{201, 0, 0, 175, 0x4008, 0}, {201, 0, 0, 176, 0x4009, 0}, {201, 0, 0, 177, 0x400A, 0}, ok, back};
      // help: {103, 0, 0, hint (ScreenConstants.keyTextIds), anchor, keyMap entry}
      menus[10] = new int[][]{{1, 0, 0, 155}, {101, 0, 0, 166}, {103, 0, 0, 2, 20, 2}, {103, 0, 0, 3, 20, 5}, {103, 0, 0, 5, 20, 3}, {103, 0, 0, 6, 20, 4}, {103, 0, 0, 7, 20, 6}, {103, 0, 0, 8, 20, 8}, {103, 0, 0, 15, 20, 1},
            {101, 0, 0, 167}, {103, 0, 0, 0, 20, 2}, {103, 0, 0, 1, 20, 5}, {103, 0, 0, 4, 20, 3}, {103, 0, 0, 10, 20, 4}, {103, 0, 0, 9, 20, 6}, {103, 0, 0, 12, 20, 7}, {103, 0, 0, 11, 20, 8},
            {101, 0, 0, 168}, {102, 0, 0, 169, 20}, back};
      // ScrollScene adds "(c) year" as row 0 and the version as row 3
      menus[15] = new int[][]{{1, 0, 0, 156}, {102, 0, 0, 170, 20}, {102, 0, 0, 171, 20}, back};
   }

   public MenuCommand(int kind) {
      this.kind = kind;
      style = kind == 2 || kind == 6 ? 3 : 0;
      int[][] def = menus[kind];
      // Four spare slots beyond the definition: rows that ScrollScene inserts later must fit in
      // them, since addRow shifts within these fixed arrays.
      rows = new int[def.length + 4][];
      lines = new String[rows.length][];
      selected = -1;
      // Laying out before any row is added sets areaW, which makeItem uses to wrap each row's text
      // as it is created.
      layout();
      for(int i = 0; i < def.length; ++i) {
         // Each row is cloned because activate toggles row[7] in place, which would otherwise
         // change the shared definition for every later menu of this kind.
         addRow(def[i].clone());
      }

      // With wrapping on, next(-1, 1) starts at index 0, so this picks the first selectable row,
      // or -1 when there is none.
      select(next(-1, 1));
      ScrollScene.handleCommand(this, kind);
      // the scene may have changed the margins (menus 4, 5)
      layout();
   }

   public static String[] toArray(Object o) {
      return (String[]) o;
   }

   public void addRow(int[] row) {
      addRow(row, count);
   }

   // a row's text is read once, here (registered strings free themselves when read)
   public void addRow(int[] row, int pos) {
      // A row for which handleEvent returns false is dropped. Insertion moves rows and lines at
      // pos and above up one place; count grows inside the second copy, so both copies move count
      // - pos entries. Example: count 3 and pos 1 move entries 1..2 to 2..3, and a selection at or
      // after pos moves up with them.
      if (ScrollScene.handleEvent(this, row[0], row)) {
         System.arraycopy(rows, pos, rows, pos + 1, count - pos);
         System.arraycopy(lines, pos, lines, pos + 1, count++ - pos);
         rows[pos] = row;
         lines[pos] = null;
         ScrollScene.createItem(this, pos, row[0], row);
         if (pos <= selected) {
            ++selected;
         }

         place();
      }
   }

   // 0 drops the selected row (the play menu's Continue); both then select the first selectable row
   public void sendCommand(int op) {
      // Removal example: count 5 and selected 1 leave count 4 and move entries 2..4 to 1..3.
      // Clearing selected first keeps select from re-measuring the removed row.
      if (op == 0 && selected >= 0) {
         System.arraycopy(rows, selected + 1, rows, selected, --count - selected);
         System.arraycopy(lines, selected + 1, lines, selected, count - selected);
         selected = -1;
      }

      select(next(-1, 1));
   }

   public int getRowCount() {
      return count;
   }

   public int[] getRow(int i) {
      return rows[i];
   }

   public void setLabel(String text) {
      label = text;
   }

   public String getLabel() {
      return label;
   }

   public Object makeItem(int index, String text, int font) {
      return makeItem(index, text, font, areaW, 0, 0);
   }

   public Object makeItem(int index, String text, int font, int width, int narrowLines, int indent) {
      return lines[index] = text == null ? null : TextTable.wrapTextInRange(text, SpriteCache.getFont(font), width, narrowLines, indent);
   }

   public String[] getLines(int index) {
      return lines[index];
   }

   // re-reads the selectable rows (settings shown by sliders and check boxes)
   public void refreshRows(int unused) {
      // Selectable rows are rebuilt from current state, then select(selected) measures the same
      // row unselected and again selected so its highlight matches the new item.
      for(int i = 0; i < count; ++i) {
         if (rows[i][0] > 200) {
            ScrollScene.createItem(this, i, rows[i][0], rows[i]);
         }
      }

      select(selected);
   }

   private void layout() {
      // layoutItem sets the padding and margins the area is derived from. Example: a 176 x 208
      // screen with padX 4, padY 2, marginTop 20 and marginBottom 16 gives areaW 168 and areaH
      // 168.
      ScrollScene.layoutItem(this);
      areaX = padX;
      areaY = marginTop + padY;
      areaW = SpriteCache.screenWidth - 2 * padX;
      areaH = SpriteCache.screenHeight - marginTop - marginBottom - 2 * padY;
      place();
   }

   // content height, scroll that keeps the selected row in view, arrows
   private void place() {
      int top = total = 0;
      for(int i = 0; i < count; total += rows[i++][1]) {
         if (i == selected) {
            top = total;
         }
      }

      if (selected >= 0) {
         // The smallest change that shows the whole selected row: with areaH 100, a row at top 120
         // of height 20 and scroll 0, max gives 40 and min keeps 40, so the row's bottom meets the
         // area's bottom.
         scroll = Math.min(top, Math.max(scroll, top + rows[selected][1] - areaH));
      }

      // Clamped to 0..total - areaH; when content is shorter than the area that bound is negative,
      // scroll becomes 0 and neither arrow shows.
      scroll = MathUtil.clamp(scroll, total - areaH);
      arrowUp = scroll > 0;
      arrowDown = scroll < total - areaH;
   }

   private int next(int i, int dir) {
      // At most count steps, so a full wrap ends the search; without wrapping it stops at either
      // end. Returns the first row of type above 200 in that direction, or -1, and with count 0
      // the loop never runs. Example: count 4, i 3, dir 1 with wrapping gives 0.
      for(int n = count; n-- > 0; ) {
         i = wrapSelection ? (i + dir + count) % count : i + dir;
         if (i < 0 || i >= count) {
            break;
         }

         if (rows[i][0] > 200) {
            return i;
         }
      }

      return -1;
   }

   private void select(int i) {
      // The old row is measured as unselected before the new one as selected; scrollRow is reset
      // so drawBar rebuilds the scrolling text for the new row.
      if (selected >= 0) {
         ScrollScene.measureItem(this, selected, rows[selected][0], rows[selected], false);
      }

      if ((selected = i) >= 0) {
         ScrollScene.measureItem(this, i, rows[i][0], rows[i], true);
      }

      scrollRow = -1;
      place();
   }

   private void run(int command, int arg) {
      HG.sendCommand(command, arg);
      // HG.popMenu removes the top menu, so menu 7 must be on top when its command runs.
      if (kind == 7) {
         HG.popMenu();
         HG.openMenu(0);
      }
   }

   private void activate() {
      if (selected >= 0) {
         int[] row = rows[selected];
         // A check box (204) flips bit 0 of row[7], applies it and rebuilds the rows; any other
         // row runs command row[4] with argument row[5], and only when the command is nonzero.
         if (row[0] == 204) {
            row[7] ^= 1;
            ScrollScene.applyItemState(204, row);
            refreshRows(0);
         } else if (row[4] != 0) {
            run(row[4], row[5]);
         }
      }
   }

   // true when the key is used up; held directions return false so they repeat
   public boolean keyPressed(int action, boolean repeat) {
      if (repeat) {
         // Only direction actions 2..5 repeat, and only from the fourth repeat of a held key on; a
         // fresh press resets the count.
         if (action > 5 || ++hold < 4) {
            return false;
         }
      } else {
         hold = 0;
      }

      switch(action) {
      case 2:
      case 5:
         int dir = action == 2 ? -1 : 1;
         ScrollScene.startRequested = dir < 0;
         ScrollScene.stopRequested = dir > 0;
         // When no other selectable row lies that way, or the only one is already selected, the
         // list scrolls by one line of font 0 instead, bounded by place.
         int i = next(selected, dir);
         if (i >= 0 && i != selected) {
            select(i);
         } else {
            scroll += dir * SpriteCache.getFontHeight(0);
            place();
         }

         return false;
      case 3:
      case 4:
         if (selected >= 0) {
            ScrollScene.adjustSlider(this, rows[selected][0], rows[selected], action);
         }

         return false;
      case 7:
         // With no left command the left soft key falls through and acts as fire on the selected
         // row.
         if (leftCommand > 0) {
            run(leftCommand, leftArg);
            return true;
         }
      case 6:
         activate();
         return true;
      case 8:
         if (rightCommand > 0) {
            run(rightCommand, rightArg);
         }

         return true;
      default:
         return false;
      }
   }

   public void update() {
      ScrollScene.update(this);
   }

   public void render(Graphics g) {
      SpriteCache.setClipToScreen(g);
      ScrollScene.renderBackground(g, this);
      ScrollScene.renderPanel(g, this);
      ScrollScene.renderOverlay(g, this);
   }

   public void paint(Graphics g) {
      // Content shorter than the area is centred: total 60 in areaH 100 starts 20 px down;
      // otherwise rows start scroll pixels above the area. Only rows overlapping the area are
      // drawn, each after the shared cursor fields are set for it.
      int y = areaY + (total < areaH ? (areaH - total) / 2 : -scroll);
      for(int i = 0; i < count; y += rows[i++][1]) {
         if (y < areaY + areaH && y + rows[i][1] > areaY) {
            SpriteCache.setClipToScreen(g);
            cursorX = areaX;
            cursorY = y;
            availWidth = areaW;
            availHeight = rows[i][1];
            centerY = y + availHeight / 2;
            ScrollScene.renderItemContent(g, this, y, i, rows[i][0], true, i == selected, rows[i]);
         }
      }
   }

   // the title, centred in the band (0, y, w, h)
   public void drawTitle(Graphics g, int y, int w, int h, int c1, int c2) {
      SpriteCache.drawText(g, w / 2, y + h / 2, label, 0, 3, 1, c1, c2);
   }

   private static int anchorX(int anchor) {
      // Anchor bit 1 (HCENTER) uses the row centre, bit 8 (RIGHT) the row's right edge, otherwise
      // its left edge.
      return (anchor & 1) != 0 ? cursorX + availWidth / 2 : (anchor & 8) != 0 ? cursorX + availWidth : cursorX;
   }

   public void drawLines(Graphics g, String[] text, int font, int anchor, int mode, int c1, int c2) {
      drawLines(g, text, 0, text == null ? 0 : text.length, font, anchor, mode, c1, c2);
   }

   public void drawLines(Graphics g, String[] text, int from, int to, int font, int anchor, int mode, int c1, int c2) {
      for(int i = from; i < to; ++i) {
         SpriteCache.drawText(g, anchorX(anchor), cursorY + (i - from) * SpriteCache.getFontHeight(font), text[i], font, anchor, mode, c1, c2);
      }
   }

   // a selected label wider than its row scrolls
   public void drawBar(Graphics g, String text, int font, int anchor, int mode, int c1, int c2, boolean isSelected) {
      if (isSelected && SpriteCache.stringWidth(text, SpriteCache.getFont(font)) > availWidth) {
         // The scroll state is built once per selected row, and the clip is saved and restored
         // around drawScrollText so later rows keep the clip they had.
         if (scrollRow != selected) {
            scrollInfo = SpriteCache.initScrollText(scrollInfo, text, font, 0, 0, availWidth, availHeight, mode, c1, c2);
            scrollRow = selected;
         }

         scrollInfo[0] = cursorX;
         scrollInfo[1] = cursorY;
         int x = g.getClipX();
         int y = g.getClipY();
         int w = g.getClipWidth();
         int h = g.getClipHeight();
         SpriteCache.drawScrollText(g, scrollInfo, text, font);
         g.setClip(x, y, w, h);
      } else {
         SpriteCache.drawText(g, anchorX(anchor), centerY, text, font, anchor, mode, c1, c2);
      }
   }
}
