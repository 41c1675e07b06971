/*
 * Static callbacks for a menu screen. A MenuCommand drives it to run commands, lay out and size
 * rows, handle events, change options through checkbox and slider rows, and paint the title,
 * soft-key overlay and each row. Behind the menu it animates a road scene: update advances a
 * scroll offset, a car that sways and jumps over obstacles, and a fade value. renderBackground
 * draws the scene from those same static fields, so update must run between frames for anything to
 * move. startRequested and stopRequested are one-tick inputs that update clears on every call.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollScene {
   /**
    * When false, renderBackground paints a flat sky over the whole screen, and layoutItem drops
    * the logo height from the top margin.
    */
   private static boolean showLandscape = true;
   private static int hillTop;
   private static int horizonY;
   private static int tickCount;
   private static int carX;
   /**
    * Vertical jump offset of the car in pixels: 0 on the road, negative while it is in the air.
    */
   private static int dropOffset;
   private static int wobble;
   private static int wobbleDir;
   private static int frameIndex;
   /**
    * Vertical speed in hundredths of a pixel per tick. It is negative on take-off and rises by 250
    * each tick while jumping.
    */
   private static int velocity;
   /**
    * Obstacle x in hundredths of a pixel. -99999 means no obstacle is active.
    */
   private static int obstacleX;
   private static boolean jumping;
   /**
    * Scroll position in hundredths of a pixel. It starts at Integer.MAX_VALUE and falls by 1800
    * (18 px) each tick.
    */
   private static int scrollOffset;
   public static boolean startRequested;
   public static boolean stopRequested;
   /**
    * Sway phase: 0 idle oscillation, 1 and 2 a swing to the negative side and back, 3 and 4 a
    * swing to the positive side and back.
    */
   private static int state;
   /**
    * Counts obstacles that scrolled off since the last jump began. At 10 or more the sky turns
    * darker, and above 10 a number is drawn.
    */
   private static int missStreak;
   /**
    * Fade position from 0 to 1000. Above 0 it shifts the landscape by up to half the screen
    * height.
    */
   private static int fadeAmount;
   private static boolean fadingIn;
   private static boolean fadingOut;
   /**
    * Starts true, so the first shift is applied downward. Cleared when a fade finishes, after
    * which shifts go upward.
    */
   private static boolean slideIn;

   /**
    * Reacts to a menu command by number. Several cases start a fade by setting exactly one of
    * fadingIn and fadingOut, so the two never run against each other.
    */
   public static void handleCommand(MenuCommand menu, int command) {
      // Runs for every command before the switch, including numbers this method otherwise ignores.
      MoreGamesController.addMenuRow(menu);
      switch(command) {
      case 0:
         showLandscape = true;
         // Starts the loader only when image 0 is not yet present, so returning to this command
         // does not reload it.
         if (!SpriteCache.hasImage(0)) {
            HG.startLoader(8, 0);
         }

         SoundBank.setTrack(1);
         fadingIn = false;
         // Fading out eases fadeAmount down to 0, which removes the landscape shift.
         fadingOut = true;
         break;
      case 1:
         // With a saved game and a career stage set, only command 1 is sent. Otherwise command 0
         // is sent first, then command 1.
         if (GameScene.hasSaved && GameSaver.careerStage != -1) {
            menu.sendCommand(1);
         } else {
            menu.sendCommand(0);
            menu.sendCommand(1);
         }
         break;
      case 4:
         fadingIn = false;
         fadingOut = true;
         showLandscape = false;
         break;
      case 5:
         fadingIn = false;
         fadingOut = true;
         showLandscape = false;
         break;
      case 6:
         showLandscape = false;
         break;
      case 8:
         fadingIn = true;
         fadingOut = false;
         HG.start();
         break;
      case 9:
         fadingIn = true;
         fadingOut = false;
         break;
      case 10:
         String text;
         // Adds rows only when a description exists. A type 106 row with height 10 acts as a
         // spacer before the text row, whose string joins entry 77 and the description across a
         // newline. Control then falls through to the shared break.
         if ((text = MathUtil.getDescription()) != null) {
            menu.addRow(new int[]{106, 0, 0, 10});
            menu.addRow(new int[]{102, 0, 0, TextTable.registerString(TextTable.getString(77) + "\n" + text), 20});
         }
      case 2:
      case 3:
      case 7:
      case 11:
      case 12:
      case 13:
      case 14:
      default:
         break;
      case 15:
         menu.addRow(new int[]{102, 0, 0, TextTable.registerString("(c) " + "24-07-2009 12:37:33".substring(6, 10)), 20}, 0);
         menu.addRow(new int[]{102, 0, 0, TextTable.registerString(HG.midlet.getAppProperty("MIDlet-Version")), 20}, 3);
      }

   }

   /**
    * Advances the animation by one tick. Scene motion only runs when a menu is given, but the
    * request flags are cleared and the fade advances on every call.
    */
   public static void update(MenuCommand menu) {
      if (menu != null) {
         ++tickCount;
         // One tick moves the scene 18 px left. render divides by 100 to get pixels.
         scrollOffset -= 1800;
         frameIndex = (frameIndex + 1) % 3;
         if (tickCount % 10 == 0) {
            MathUtil.random(3);
            MathUtil.random(3);
         }

         // Jump physics. Example: velocity -3000 gives (-30 << 2) / 8 = -15, so the car rises 15
         // px. Adding 250 per tick slows the rise until the offset passes 0, where the car lands
         // and the jump ends.
         if (jumping) {
            dropOffset += (velocity / 100 << 2) / 8;
            if (dropOffset > 0) {
               dropOffset = 0;
               velocity = 0;
               jumping = false;
            }

            velocity += 250;
         } else {
            dropOffset = 0;
            // Start and stop requests only take effect on the ground while the sway is idle. In
            // any other state they are dropped, because the flags are cleared later in the same
            // call.
            if (state == 0) {
               if (startRequested) {
                  state = 1;
               }

               if (stopRequested) {
                  state = 3;
               }
            }
         }

         switch(state) {
         case 0:
            // The idle sway walks one step per tick and turns at -5 and 5, so it stays in the
            // range -5..5.
            wobble += wobbleDir;
            if (wobble < -4) {
               wobbleDir = 1;
            }

            if (wobble > 4) {
               wobbleDir = -1;
            }
            break;
         // State 1 moves 4 per tick until the sway drops below -10, then state 2 climbs back and
         // clamps at 0. States 3 and 4 mirror this on the positive side.
         case 1:
            wobble -= 4;
            if (wobble < -10) {
               state = 2;
            }
            break;
         case 2:
            wobble += 4;
            if (wobble > 0) {
               wobble = 0;
               state = 0;
            }
            break;
         case 3:
            wobble += 4;
            if (wobble > 10) {
               state = 4;
            }
            break;
         case 4:
            wobble -= 4;
            if (wobble < 0) {
               wobble = 0;
               state = 0;
            }
         }

         // With no obstacle active, a new one is spawned when MathUtil.random(75) returns 0. It
         // starts just past the right edge, half of sprite 3's width beyond the screen.
         if (obstacleX == -99999) {
            if (MathUtil.random(75) == 0) {
               obstacleX = (SpriteCache.screenWidth + SpriteCache.getFrameWidth(3) / 2) * 100;
            }
         } else {
            // The obstacle moves at the same 18 px per tick as the scroll. Once it is past -50 px
            // it is retired to the sentinel and counted.
            obstacleX -= 1800;
            if (obstacleX < -5000) {
               obstacleX = -99999;
               ++missStreak;
            }

            // A jump triggers when the obstacle is within half the car sprite's width of carX, the
            // car is on the ground, and the sway is in -2..1. A car swung to either side lets the
            // obstacle pass without jumping.
            if (obstacleX / 100 < carX + SpriteCache.getFrameWidth(4) / 2 && obstacleX / 100 > carX - SpriteCache.getFrameWidth(4) / 2 && !jumping && wobble < 2 && wobble >= -2) {
               missStreak = 0;
               dropOffset = 0;
               // Take-off speed is negative so dropOffset goes up. When MathUtil.random(10)
               // returns 0 the speed is tripled for a higher jump.
               velocity = -MathUtil.random(3000) - 1500;
               if (MathUtil.random(10) == 0) {
                  velocity *= 3;
               }

               jumping = true;
            }
         }
      }

      // Cleared after use, so each request affects at most one tick.
      startRequested = false;
      stopRequested = false;
      int step;
      if (fadingIn) {
         // Fade in: the step is the remaining gap to 1000, scaled by easeFractions[2] /
         // easeFractions[3], so it shrinks near the end. The floor of 5 makes sure 1000 is
         // reached, and then the value is clamped.
         step = (1000 - fadeAmount) * RaceRenderer.easeFractions[2] / RaceRenderer.easeFractions[3];
         if (step <= 5) {
            step = 5;
         }

         fadeAmount += step;
         if (fadeAmount >= 1000) {
            fadingIn = false;
            fadeAmount = 1000;
            slideIn = false;
         }
      }

      if (fadingOut) {
         // Fade out mirrors fade in, with the step scaled from the distance to 0.
         step = fadeAmount * RaceRenderer.easeFractions[2] / RaceRenderer.easeFractions[3];
         if (step <= 5) {
            step = 5;
         }

         fadeAmount -= step;
         if (fadeAmount <= 0) {
            fadingOut = false;
            fadeAmount = 0;
            slideIn = false;
         }
      }

   }

   /**
    * Style 3 gets wide padding and quarter-screen margins, and its selection does not wrap. Other
    * styles reserve the logo frame (when the landscape is shown) and the title font above, and
    * sprite 1's height below for the soft-key icons.
    */
   public static void layoutItem(MenuCommand menu) {
      switch(menu.style) {
      case 3:
         menu.padY = 20;
         menu.padX = 20;
         menu.marginTop = menu.marginBottom = SpriteCache.screenHeight / 4;
         menu.wrapSelection = false;
         break;
      default:
         menu.padY = 5;
         menu.padX = 5;
         if (showLandscape) {
            menu.marginTop = SpriteCache.getFrameHeight(0) + SpriteCache.getFontHeight(0) + 20;
         } else {
            menu.marginTop = SpriteCache.getFontHeight(0) + 22;
         }

         menu.marginBottom = SpriteCache.getFrameHeight(1);
      }

   }

   /**
    * Events 1 to 3 set the title or a soft key from the row data and return false. Any other event
    * returns true. Left and right take command, argument and icon frame from indices 4, 5 and 3.
    */
   public static boolean handleEvent(MenuCommand menu, int event, int[] data) {
      switch(event) {
      case 1:
         menu.setLabel(TextTable.getString(data[3]));
         return false;
      case 2:
         menu.leftCommand = data[4];
         menu.leftArg = data[5];
         menu.leftFrame = data[3];
         return false;
      case 3:
         menu.rightCommand = data[4];
         menu.rightArg = data[5];
         menu.rightFrame = data[3];
         return false;
      default:
         return true;
      }
   }

   /**
    * Builds the wrapped text for a row and stores its pixel height in item[1]. Example: type 101
    * wrapping to 3 lines at font height 12 gives 3*12+10 = 46.
    */
   public static Object createItem(MenuCommand menu, int index, int type, int[] item) {
      Object result = null;
      switch(type) {
      case 101:
         result = menu.makeItem(index, TextTable.getString(item[3]), 0);
         item[1] = MenuCommand.toArray(result).length * SpriteCache.getFontHeight(0) + 10;
         break;
      case 102:
         result = menu.makeItem(index, TextTable.getString(item[3]), 0);
         item[1] = MenuCommand.toArray(result).length * SpriteCache.getFontHeight(0);
         break;
      case 103:
         result = menu.makeItem(index, DependencyTracker.describe(item[5], item[3]), 0);
         item[1] = MenuCommand.toArray(result).length * SpriteCache.getFontHeight(0);
         break;
      case 104:
         item[1] = SpriteCache.getFrameHeight(item[3]);
         break;
      case 105:
         int image = item[3];
         int imageFrame = item[4];
         int textId = item[5];
         int lineHeight = SpriteCache.getFontHeight(0);
         int sideLines = 0;
         int imageWidth = 0;
         int imageHeight = 0;
         // The rule for text beside the image is repeated in renderItemContent and must stay
         // identical there, or the drawn height would differ from the stored one. Example: areaW
         // 200 and image width 60 leave 135 > 40. A 40 px image with 12 px lines then gives
         // 40/12+1 = 4 side lines.
         if (SpriteCache.hasFrame(image)) {
            imageWidth = SpriteCache.getFrameWidthOf(image, imageFrame);
            imageHeight = SpriteCache.getFrameHeightOf(image, imageFrame);
            // text flows beside the image only when enough width is left
            if (menu.areaW - imageWidth - 5 > 40) {
               sideLines = imageHeight / lineHeight + 1;
            }
         }

         result = menu.makeItem(index, TextTable.getString(textId), 0, menu.areaW, sideLines, imageWidth + 5);
         // Without side text the image sits above the text, and the 5 px gap is added only when
         // there is a frame. With side text the row is as tall as the taller of the text and the
         // image.
         if (sideLines == 0) {
            item[1] = MenuCommand.toArray(result).length * lineHeight + imageHeight;
            if (SpriteCache.hasFrame(image)) {
               item[1] += 5;
            }
         } else {
            item[1] = Math.max(MenuCommand.toArray(result).length * lineHeight, imageHeight);
         }
         break;
      case 106:
         item[1] = item[3];
         break;
      case 201:
      case 202:
         item[1] = SpriteCache.getFontHeight(4);
         item[1] += 3;
         break;
      case 203:
         result = menu.makeItem(index, item[6] != -1 ? TextTable.getString(item[6]) : null, 4);
         item[1] = SpriteCache.getFontHeight(4);
         break;
      case 204:
         item[1] = SpriteCache.getFontHeight(4);
         if (item[5] != -1) {
            item[7] = HG.getOption(item[5]) == item[6] ? 1 : 0;
         }
         break;
      // Slider row: item[3] min, item[4] max, item[5] current value, item[6] option id, item[7]
      // step, item[8] step count. Whichever of step or count is 0 is derived from the other.
      // Example: 0..100 with step 10 gives 10 steps.
      case 205:
         item[1] = SpriteCache.getFontHeight(4);
         item[1] += SpriteCache.getFontHeight(4);
         item[5] = HG.getOption(item[6]);
         if (item[8] == 0) {
            item[8] = (item[4] - item[3]) / item[7];
         } else {
            item[7] = (item[4] - item[3]) / item[8];
         }
      }

      return result;
   }

   /**
    * Expandable rows of type 203 grow by their wrapped lines only while expanded.
    */
   public static void measureItem(MenuCommand menu, int index, int type, int[] item, boolean expanded) {
      switch(type) {
      case 203:
         item[1] = SpriteCache.getFontHeight(4);
         if (expanded && menu.getLines(index) != null) {
            item[1] += menu.getLines(index).length * SpriteCache.getFontHeight(4);
         }
      }

   }

   /**
    * Writes a checkbox to its option: item[6] when checked, 0 otherwise. Each path reaches the
    * single return false.
    */
   public static boolean applyItemState(int type, int[] item) {
      switch(type) {
      case 204:
         HG.setValue(item[5], item[7] != 0 ? item[6] : 0);
      default:
         return false;
      }
   }

   /**
    * Keys 3 and 4 move the slider down or up by one step, clamped to item[3]..item[4]. The option
    * and item[5] are written only when the value actually changed. The method returns false on
    * every path.
    */
   public static boolean adjustSlider(MenuCommand menu, int type, int[] item, int key) {
      switch(type) {
      case 205:
         int value = HG.getOption(item[6]);
         switch(key) {
         case 3:
            value -= item[7];
            if (value < item[3]) {
               value = item[3];
            }
            break;
         case 4:
            value += item[7];
            if (value > item[4]) {
               value = item[4];
            }
         }

         if (item[5] != value) {
            item[5] = value;
            HG.setValue(item[6], value);
            // settings 4 and 5 are linked: changing one resets the other
            int linked = -1;
            switch(item[6]) {
            case 4:
               linked = 5;
               SoundBank.previewVolume(item[6], !HG.getSettings().isOn(0) ? 2 : 1);
               break;
            case 5:
               linked = 4;
               SoundBank.stopAll();
               SoundBank.previewVolume(item[6], 17);
            }

            // Resets only the first slider row bound to the linked option, setting it to its
            // minimum row[3], and keeps that row's displayed value in step with the stored option.
            if (linked != -1) {
               for(int i = 0; i < menu.getRowCount(); ++i) {
                  int[] row;
                  if ((row = menu.getRow(i))[0] == 205 && row[6] == linked) {
                     HG.setValue(row[6], row[3]);
                     row[5] = row[3];
                     break;
                  }
               }
            }
         }
      default:
         return false;
      }
   }

   /**
    * Paints sky, ground, road and sprites, back to front. Items drawn later cover earlier ones, so
    * the order of blocks sets the depth.
    */
   public static void renderBackground(Graphics g, MenuCommand menu) {
      // Example: hillTop 64 and horizonY 96 on a 240x320 screen give roadTop 128 and skyBottom 192
      // before the fade shift.
      int hillTopY = (hillTop << 2) / 2;
      int skyBottom = (horizonY << 2) / 2;
      // Example: screen height 320 and fadeAmount 500 give a shift of 80. With slideIn set it
      // becomes -80 and moves the scene down.
      int shift = SpriteCache.screenHeight / 2 * fadeAmount / 1000;
      if (slideIn) {
         shift = -shift;
      }

      int roadTop = hillTopY - shift;
      int slope = (skyBottom -= shift) - roadTop;

      int spriteX;
      int row;
      // Sky gradient, one line per row. The two colour weights change in opposite directions as
      // the row advances.
      for(row = 0; row < skyBottom; ++row) {
         g.setColor(RaceRenderer.blendColor(39, 188, 244, skyBottom - row, 138, 233, 255, row));
         if (missStreak >= 10) {
            g.setColor(RaceRenderer.blendColor(18, 99, 122, skyBottom - row, 127, 116, 69, row));
         }

         g.drawLine(0, row, SpriteCache.screenWidth, row);
      }

      if (missStreak > 10) {
         g.setColor(16777215);
         SpriteCache.drawNumber(g, SpriteCache.screenWidth, 0, missStreak - 1, 24, -1);
      }

      // A flat fill over the whole screen hides the gradient when the landscape is off.
      if (!showLandscape) {
         g.setColor(39, 188, 244);
         g.fillRect(0, 0, SpriteCache.screenWidth, SpriteCache.screenHeight);
      }

      if (showLandscape) {
         // The ground gradient starts 8 px above the horizon so it tucks under the sloped edge.
         for(row = skyBottom - 8; row <= SpriteCache.screenHeight; ++row) {
            g.setColor(RaceRenderer.blendColor(123, 169, 47, skyBottom - 8 + SpriteCache.screenHeight - row, 70, 121, 28, row - (skyBottom - 8)));
            g.drawLine(0, row, SpriteCache.screenWidth, row);
         }

         g.setColor(123, 169, 47);
         // Fills the wedge between the sloped horizon and the flat ground start, so no sky shows
         // below the slope.
         g.fillTriangle(0, roadTop - 8, SpriteCache.screenWidth, skyBottom - 8, 0, skyBottom - 8);

         int spriteY;
         // Far scenery: sprites 120 px apart wrap around a band of screenWidth+240, starting 120
         // px off the left edge. Example: width 240 gives 480/120 = 4 sprites with x in -120..359,
         // and y follows the slope at that x.
         for(row = 0; row < (SpriteCache.screenWidth + 240) / 120; ++row) {
            spriteX = (scrollOffset / 100 + row * 120) % (SpriteCache.screenWidth + 240) - 120;
            spriteY = roadTop + spriteX * slope / SpriteCache.screenWidth + 12;
            SpriteCache.drawSpriteAnchored(g, spriteX, spriteY, 2, 0, 33);
         }

         // A 49-line road band with border lines at rows 0 and 48. Each line runs across the
         // slope.
         for(row = 0; row <= 48; ++row) {
            g.setColor(RaceRenderer.blendColor(183, 168, 157, 48 - row, 164, 149, 143, row));
            if (row == 0 || row == 48) {
               g.setColor(90, 107, 58);
            }

            g.drawLine(0, roadTop + row + 24, SpriteCache.screenWidth, roadTop + row + 24 + slope);
            // The same line is drawn again one pixel to the right so the sloped rows leave no
            // gaps.
            g.drawLine(1, roadTop + row + 24, SpriteCache.screenWidth + 1, roadTop + row + 24 + slope);
         }

         for(row = 0; row < (SpriteCache.screenWidth + 60) / 30; ++row) {
            spriteX = (scrollOffset / 100 + row * 30) % (SpriteCache.screenWidth + 60) - 30;
            spriteY = roadTop + spriteX * slope / SpriteCache.screenWidth + 28;
            SpriteCache.drawSpriteAnchored(g, spriteX, spriteY, 3, 0, 33);
         }

         // The obstacle is drawn behind the car when the sway is positive and in front of it
         // otherwise, giving a lane depth.
         if (wobble > 0) {
            spriteX = obstacleX / 100;
            spriteY = roadTop + spriteX * slope / SpriteCache.screenWidth + 50;
            SpriteCache.drawSpriteAnchored(g, spriteX, spriteY, 3, 0, 33);
         }

         // While jumping, the car uses sprite 4 with the frame cycled by update. On the ground it
         // uses sprite 5 frame 0. The sway moves it diagonally.
         if (jumping) {
            spriteY = roadTop + carX * slope / SpriteCache.screenWidth + 46;
            SpriteCache.drawSpriteAnchored(g, carX - wobble, spriteY + dropOffset + wobble, 4, frameIndex, 33);
         } else {
            spriteY = roadTop + carX * slope / SpriteCache.screenWidth + 46;
            SpriteCache.drawSpriteAnchored(g, carX - wobble, spriteY + dropOffset + wobble, 5, 0, 33);
         }

         if (wobble <= 0) {
            spriteX = obstacleX / 100;
            spriteY = roadTop + spriteX * slope / SpriteCache.screenWidth + 50;
            SpriteCache.drawSpriteAnchored(g, spriteX, spriteY, 3, 0, 33);
         }

         // Foreground rows use the same wrapping, with their phase shifted by 56 or 64 px and
         // drawn lower, so they overlap the road from the front.
         for(row = 0; row < (SpriteCache.screenWidth + 60) / 30; ++row) {
            spriteX = (scrollOffset / 100 - 56 + row * 30) % (SpriteCache.screenWidth + 60) - 30;
            spriteY = roadTop + 56 + spriteX * slope / SpriteCache.screenWidth + 24;
            SpriteCache.drawSpriteAnchored(g, spriteX, spriteY, 3, 0, 33);
         }

         for(row = 0; row < (SpriteCache.screenWidth + 240) / 120; ++row) {
            spriteX = (scrollOffset / 100 - 64 + row * 120) % (SpriteCache.screenWidth + 240) - 120;
            spriteY = roadTop + 64 + spriteX * slope / SpriteCache.screenWidth + 20;
            SpriteCache.drawSpriteAnchored(g, spriteX, spriteY, 2, 0, 33);
         }
      }

   }

   /**
    * Draws the title under the logo when image 0 exists, and 2 px from the top otherwise. Then it
    * draws the style's backdrop and lets the menu paint its rows last.
    */
   public static void renderPanel(Graphics g, MenuCommand menu) {
      String label = menu.getLabel();
      if (label != null) {
         int titleY = 2;
         if (SpriteCache.hasImage(0)) {
            titleY = SpriteCache.getFrameHeight(0);
         }

         menu.drawTitle(g, titleY, SpriteCache.screenWidth, SpriteCache.getFontHeight(0) + 25, SpriteCache.getPalette(10), SpriteCache.getPalette(11));
      }

      switch(menu.style) {
      case 3:
         g.setColor(8421504);
         SpriteCache.drawHatch(g, 0, 0, SpriteCache.screenWidth, SpriteCache.screenHeight);
         SpriteCache.drawTiledSprite(g, menu.areaX + SpriteCache.getFrameWidth(397) / 2, menu.areaY + SpriteCache.getFrameHeight(397) / 2, menu.areaW - 1 * SpriteCache.getFrameWidth(397), menu.areaH - 1 * SpriteCache.getFrameHeight(397), 397, -1, 4031211);
         break;
      default:
         if (SpriteCache.hasImage(0)) {
            SpriteCache.drawFrame(g, SpriteCache.screenWidth / 2, 10, 0);
         }
      }

      menu.paint(g);
   }

   /**
    * Icons from sprite 1 sit at the bottom edge. Frames 6 and 5 are the scroll arrows on either
    * side of centre, and a soft-key icon appears only when its command is not -1.
    */
   public static void renderOverlay(Graphics g, MenuCommand menu) {
      SpriteCache.setClipToScreen(g);
      if (menu.arrowUp) {
         SpriteCache.drawSprite(g, SpriteCache.screenWidth / 2 + 2, SpriteCache.screenHeight, 1, 6);
      }

      if (menu.arrowDown) {
         SpriteCache.drawSprite(g, SpriteCache.screenWidth / 2 - 2 - SpriteCache.getFrameWidth(1), SpriteCache.screenHeight, 1, 5);
      }

      if (menu.leftCommand != -1) {
         SpriteCache.drawSprite(g, 1, -1 + SpriteCache.screenHeight, 1, menu.leftFrame);
      }

      if (menu.rightCommand != -1) {
         SpriteCache.drawSprite(g, SpriteCache.screenWidth - SpriteCache.getFrameWidth(1) - 1, SpriteCache.screenHeight - 1, 1, menu.rightFrame);
      }

   }

   public static void renderItemContent(Graphics g, MenuCommand menu, int top, int index, int type, boolean enabled, boolean selected, int[] item) {
      // The vertical clip is limited to the menu area while the horizontal clip is kept, so rows
      // scrolled past the area are cut off.
      g.setClip(g.getClipX(), menu.areaY, g.getClipWidth(), menu.areaH);
      switch(type) {
      case 101:
         menu.drawLines(g, menu.getLines(index), 0, 1, 1, SpriteCache.getPalette(10), SpriteCache.getPalette(11));
         break;
      case 102:
      case 103:
         int lineStyle = 0;
         if (menu.kind == 7) {
            lineStyle = 1;
         }

         menu.drawLines(g, menu.getLines(index), 0, item[4], lineStyle, enabled ? SpriteCache.getPalette(16) : SpriteCache.getPalette(13), 0);
         break;
      case 104:
         int sprite = item[3];
         int frame = item[4];
         SpriteCache.drawSprite(g, menu.areaX, top, sprite, frame);
         break;
      case 105:
         int image = item[3];
         int imageFrame = item[4];
         int lineHeight = SpriteCache.getFontHeight(0);
         int imageWidth = 0;
         int imageHeight = 0;
         int sideLines = 0;
         String[] lines = menu.getLines(index);
         if (SpriteCache.hasFrame(image)) {
            imageWidth = SpriteCache.getFrameWidthOf(image, imageFrame);
            imageHeight = SpriteCache.getFrameHeightOf(image, imageFrame);
            // Same side-text rule as createItem, so the lines drawn here match the stored row
            // height.
            sideLines = menu.areaW - imageWidth - 5 > 40 ? imageHeight / lineHeight + 1 : 0;
         }

         // Side text moves cursorX past the image only for the first sideLines lines, then
         // restores it. The restore must follow, or the remaining lines would start indented.
         if (sideLines != 0) {
            SpriteCache.drawSpriteAnchored(g, MenuCommand.cursorX, top, image, imageFrame, 20);
            MenuCommand.cursorX += imageWidth + 5;
            menu.drawLines(g, lines, 0, sideLines, 0, 4, 0, enabled ? SpriteCache.getPalette(16) : SpriteCache.getPalette(13), 0);
            MenuCommand.cursorX -= imageWidth + 5;
            MenuCommand.cursorY += sideLines * lineHeight;
         } else if (SpriteCache.hasFrame(image)) {
            SpriteCache.drawSpriteAnchored(g, MenuCommand.cursorX + MenuCommand.availWidth / 2, top, image, imageFrame, 17);
            MenuCommand.cursorY += imageHeight + 5;
         }

         // Draws the rest of the lines at full width, starting after the side lines.
         menu.drawLines(g, lines, sideLines, lines.length, 0, 4, 0, enabled ? SpriteCache.getPalette(16) : SpriteCache.getPalette(13), 0);
         break;
      case 201:
      case 202:
      case 203:
      case 204:
         switch(type) {
         case 201:
         case 202:
         case 203:
         case 204:
            // Selectable rows get a highlight, then the content box is inset 4 px left and right
            // and 1 px top and bottom. centerY is recomputed for the smaller box.
            if (selected) {
               SpriteCache.drawTiledSprite(g, MenuCommand.cursorX + SpriteCache.getFrameWidth(6), MenuCommand.cursorY + SpriteCache.getFrameHeight(6), MenuCommand.availWidth - 2 * SpriteCache.getFrameWidth(6), MenuCommand.availHeight - 2 * SpriteCache.getFrameHeight(6) + 1, 6, -1, 14824006);
            }

            MenuCommand.cursorX += 4;
            ++MenuCommand.cursorY;
            MenuCommand.availWidth -= 8;
            MenuCommand.availHeight -= 2;
            MenuCommand.centerY = MenuCommand.cursorY + MenuCommand.availHeight / 2;
         }

         // The checkbox shows frame 1 of sprite 7 when item[7] is set. The label is then moved
         // right by the box width plus 10.
         if (type == 204) {
            int checkWidth = SpriteCache.getFrameWidth(7);
            SpriteCache.drawSpriteAnchored(g, MenuCommand.cursorX + 5 + checkWidth / 2, MenuCommand.centerY, 7, item[7] == 0 ? 0 : 1, 3);
            MenuCommand.cursorX += checkWidth + 10;
            MenuCommand.availWidth -= checkWidth + 10;
         }

         int barStyle;
         int textColor;
         int shadowColor;
         // Disabled rows use bar style 0 with no shadow. Type 202 rows get their own palette, and
         // an unselected normal row uses bar style 2.
         if (enabled) {
            if (selected) {
               if (type == 202) {
                  barStyle = 1;
                  textColor = SpriteCache.getPalette(7);
                  shadowColor = SpriteCache.getPalette(8);
               } else {
                  barStyle = 1;
                  textColor = SpriteCache.getPalette(16);
                  shadowColor = SpriteCache.getPalette(17);
               }
            } else if (type == 202) {
               barStyle = 1;
               textColor = SpriteCache.getPalette(5);
               shadowColor = SpriteCache.getPalette(6);
            } else {
               barStyle = 2;
               textColor = SpriteCache.getPalette(16);
               shadowColor = SpriteCache.getPalette(17);
            }
         } else {
            barStyle = 0;
            textColor = SpriteCache.getPalette(13);
            shadowColor = 0;
         }

         menu.drawBar(g, TextTable.getString(item[3]), 4, 3, barStyle, textColor, shadowColor, selected);
         // A selected expandable row shows its wrapped lines below the label, 1.5 font lines down.
         if (type == 203 && selected) {
            MenuCommand.cursorY += SpriteCache.getFontHeight(4) * 3 / 2;
            menu.drawLines(g, menu.getLines(index), 4, 6, 0, enabled ? SpriteCache.getPalette(16) : SpriteCache.getPalette(13), 0);
         }
         break;
      case 205:
         MenuCommand.centerY = top;
         // Example: value 50 of max 100 gives 50%. A track frame 108 px wide gives trackWidth 100
         // and knobOffset 50-8 = 42, measured from the track's left edge at screen centre.
         int percent = item[5] * 100 / item[4];
         int sliderHeight = SpriteCache.getFrameHeight(394);
         MenuCommand.cursorY += 6;
         if (selected) {
            SpriteCache.drawTiledSprite(g, MenuCommand.cursorX + SpriteCache.getFrameWidth(6), MenuCommand.cursorY + SpriteCache.getFrameHeight(6) - 4, MenuCommand.availWidth - 2 * SpriteCache.getFrameWidth(6), sliderHeight - 2 * SpriteCache.getFrameHeight(6) + 10, 6, -1, 14824006);
         }

         SpriteCache.drawSpriteAnchored(g, SpriteCache.screenWidth / 2, MenuCommand.cursorY, 394, 0, 17);
         int trackWidth;
         int knobOffset = (trackWidth = SpriteCache.getFrameWidth(394) - 8) * percent / 100 - 8;
         SpriteCache.drawSpriteAnchored(g, SpriteCache.screenWidth / 2 - trackWidth / 2 + knobOffset, MenuCommand.cursorY, 395, 0, 20);
      }

   }

   /**
    * Returns eight flags where indices 1 and 6 are 1. The rest stay 0, because Java zero-fills new
    * byte arrays.
    */
   public static byte[] createFlags() {
      byte[] flags;
      (flags = new byte[8])[6] = 1;
      flags[7] = 0;
      flags[1] = 1;
      flags[2] = 0;
      flags[0] = 0;
      return flags;
   }

   static {
      // Example: screen height 320 gives (1280/5)/4 = 64. With width 240, horizonY adds 1920/60 =
      // 32, giving 96.
      hillTop = (SpriteCache.screenHeight << 1 << 1) / 5 / 4;
      horizonY = hillTop + (SpriteCache.screenWidth << 2 << 1) / 60;
      tickCount = 0;
      // Places the car's centre one twelfth of the way across the screen, plus half the car
      // sprite's width.
      carX = SpriteCache.screenWidth / 12 + SpriteCache.getFrameWidth(4) / 2;
      dropOffset = 0;
      wobble = 0;
      wobbleDir = 1;
      frameIndex = 0;
      velocity = 100;
      obstacleX = -99999;
      jumping = false;
      // Starting at the largest int keeps the offset positive for a very long run, so the wrapped
      // sprite positions stay in range.
      scrollOffset = Integer.MAX_VALUE;
      startRequested = false;
      stopRequested = false;
      state = 0;
      missStreak = 0;
      // Starting at 500 puts the landscape partway through its shift on the first frame.
      fadeAmount = 500;
      fadingIn = false;
      fadingOut = false;
      slideIn = true;
   }
}
