/*
 * Keeps a list of text lines, or sprite ids stored as Integer, each paired with an int[] style,
 * and paints them clipped to a fixed box. addItem measures or wraps the text and grows the content
 * size. Each paint call advances the scroll state one step unless HG reports a pause, then limits
 * or wraps it according to the layout flags. It then draws either a vertical list (scrollStep 0)
 * or a horizontal strip. scrollBy switches to eased vertical scrolling, setPause delays horizontal
 * auto-scroll, and clearScroll returns to the start; reset clears the items for reuse without
 * touching the scroll state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollText
{
    // layout flags: bit 0 keeps lines unwrapped, bit 1 wraps scrolling around, bits 0 and 2 lay items out in a row
    int layoutFlags;
    // width of the visible area
    int boxWidth;
    // height of the visible area
    int boxHeight;
    /**
     * Total size of the items as laid out by addItem. paint draws nothing while either value is 0,
     * and reset sets both back to 0.
     */
    int contentWidth;
    int contentHeight;

    private int scrollX;
    private int scrollY;
    /**
     * Pixels added to scrollX per frame in automatic mode. paint also uses it to pick the layout:
     * a vertical list when 0, a horizontal strip otherwise.
     */
    int scrollStep;
    /**
     * 0 runs automatic horizontal scrolling and 1 eases scrollY toward scrollTarget. Only scrollBy
     * sets 1 and only clearScroll sets 0.
     */
    private int scrollMode;
    /**
     * The scrollY wanted in eased mode. scrollBy moves it, and paint pulls it back to the top or
     * bottom edge once scrolling reaches that edge.
     */
    private int scrollTarget;
    /**
     * Sprite whose frames are drawn as scroll arrows and whose frame width is reserved beside
     * wrapped and aligned text. 0 stops the arrows being drawn.
     */
    private int arrowSprite;
    /**
     * Frames left before automatic horizontal scrolling starts moving; set by setPause.
     */
    private int pauseFrames;
    /**
     * Counts down once per unpaused frame in automatic mode; setPause sets it to 0.
     */
    private int pauseCounter;

    /**
     * Parallel to itemData: entry i of each describes the same line or sprite.
     */
    Vector items;
    /**
     * Each entry is an int[] style: [0] alignment bits, [1] width, [2] line height, [3] font
     * index, and [4] to [6] passed on to SpriteCache.drawText. All wrapped lines from one addItem
     * call share the same array.
     */
    Vector itemData;

    private ScrollText() {
    }

    /**
     * Starts with arrow sprite 1, eased target 0 and empty vectors that grow by 10 entries at a
     * time.
     */
    public ScrollText(int visibleWidth, int visibleHeight, int flags) {
        this.layoutFlags = flags;
        this.boxWidth = visibleWidth;
        this.boxHeight = visibleHeight;
        this.arrowSprite = 1;
        this.items = new Vector(10, 10);
        this.itemData = new Vector(10, 10);
        this.scrollMode = 0;
        this.scrollTarget = 0;
    }

    /**
     * Replaces the box and flags and drops all items, but the scroll position, mode and pause stay
     * as they were; call clearScroll to restart scrolling.
     */
    public final void reset(int visibleWidth, int visibleHeight, int flags) {
        this.layoutFlags = flags;
        this.boxWidth = visibleWidth;
        this.boxHeight = visibleHeight;
        this.items.removeAllElements();
        this.itemData.removeAllElements();
        this.contentWidth = 0;
        this.contentHeight = 0;
    }

    /**
     * Writes the measured width into style[1] and the font height into style[2], so the caller's
     * array is changed and kept by reference. Unwrapped example: two items 40 and 30 wide with
     * 12-pixel fonts give 70x12 content when bits 0 and 2 are set, or 40x24 with bit 0 alone.
     */
    public final void addItem(String text, int[] style) {
        final int fontHeight = SpriteCache.getFontHeight(style[3]);
        if ((this.layoutFlags & 0x1) == 0x1) {
            this.items.addElement(text);
            this.itemData.addElement(style);
            final int textWidth = SpriteCache.getFont(style[3]).stringWidth(text);
            style[1] = textWidth;
            style[2] = fontHeight;
            if ((this.layoutFlags & 0x5) == 0x5) {
                this.contentWidth += textWidth;
                this.contentHeight = Math.max(this.contentHeight, fontHeight);
            }
            else {
                this.contentWidth = Math.max(this.contentWidth, textWidth);
                this.contentHeight += fontHeight;
            }
        }
        else {
            // leave room for the scroll arrows when wrapping
            final int arrowWidth = SpriteCache.getFrameWidth(this.arrowSprite);
            final String[] textArray = TextTable.wrapText(text, SpriteCache.getFont(style[3]), this.boxWidth - arrowWidth);
            // Every wrapped line is recorded as full box width, so content width becomes at least
            // boxWidth, and content height grows by one font height per line.
            style[1] = this.boxWidth;
            style[2] = fontHeight;
            for (int i = 0; i < textArray.length; ++i) {
                this.items.addElement(textArray[i]);
                this.itemData.addElement(style);
                this.contentHeight += fontHeight;
            }
            this.contentWidth = Math.max(this.contentWidth, this.boxWidth);
        }
    }

    public final void paint(final Graphics graphics, int x, int y, final int flags) {
        if (this.contentWidth == 0 || this.contentHeight == 0) {
            return;
        }
        // Bit 1 or 8 moves x so the box is centred on or right-aligned to the given point, and bit
        // 2 or 0x20 does the same for y. With 0 the point is the top-left corner.
        if (flags != 0) {
            if ((flags & 0x1) == 0x1) {
                x -= this.boxWidth / 2;
            }
            else if ((flags & 0x8) == 0x8) {
                x -= this.boxWidth;
            }
            if ((flags & 0x2) == 0x2) {
                y -= this.boxHeight / 2;
            }
            else if ((flags & 0x20) == 0x20) {
                y -= this.boxHeight;
            }
        }
        // Scroll state only advances while HG.isPaused() is false; drawing happens either way.
        if (!HG.isPaused()) {
            if (this.scrollMode == 0) {
                // Automatic horizontal scrolling only runs when the content is wider than the box,
                // and it first waits out pauseFrames.
                if (this.contentWidth > this.boxWidth) {
                    if (this.pauseFrames > 0) {
                        --this.pauseFrames;
                    }
                    else {
                        this.scrollX += this.scrollStep;
                    }
                }
                if (this.pauseCounter > 0) {
                    --this.pauseCounter;
                }
            }
            if (this.scrollMode == 1) {
                // ease towards the target position
                if (this.scrollTarget < this.scrollY) {
                    int step;
                    // Moves by the fraction easeFractions[2]/easeFractions[3] of the remaining
                    // distance, at least 1 pixel, so it lands exactly on the target. With a
                    // fraction of 1/2, a target 10 away is reached through 5, 7, 8, 9, 10.
                    if ((step = (this.scrollY - this.scrollTarget) * RaceRenderer.easeFractions[2] / RaceRenderer.easeFractions[3]) == 0) {
                        step = 1;
                    }
                    this.scrollY -= step;
                }
                if (this.scrollTarget > this.scrollY) {
                    int step;
                    if ((step = (this.scrollTarget - this.scrollY) * RaceRenderer.easeFractions[2] / RaceRenderer.easeFractions[3]) == 0) {
                        step = 1;
                    }
                    this.scrollY += step;
                }
            }
            // Wrap layout keeps both offsets from 0 to the content size minus 1, adding the size
            // back after a negative remainder: scrollX -5 with width 100 becomes 95.
            if ((this.layoutFlags & 0x2) == 0x2) {
                this.scrollX %= this.contentWidth;
                this.scrollY %= this.contentHeight;
                if (this.scrollX < 0) {
                    this.scrollX += this.contentWidth;
                }
                if (this.scrollY < 0) {
                    this.scrollY += this.contentHeight;
                }
            }
            else if ((this.layoutFlags & 0x1) == 0x1) {
                // Single unwrapped lines scroll past their full width and then restart from
                // -contentWidth.
                if (this.scrollX > this.contentWidth) {
                    this.scrollX = -this.contentWidth;
                }
            }
            else {
                // Other layouts limit each offset with MathUtil.clamp, using content size minus
                // box size.
                this.scrollX = MathUtil.clamp(this.scrollX, this.contentWidth - this.boxWidth);
                this.scrollY = MathUtil.clamp(this.scrollY, this.contentHeight - this.boxHeight);
                // When eased scrolling hits an edge the target is reset to that edge, so scrollBy
                // calls past the end do not pile up.
                if (this.scrollMode == 1) {
                    if (this.scrollY <= 0) {
                        this.scrollTarget = 0;
                    }
                    if (this.scrollY >= this.contentHeight - this.boxHeight) {
                        this.scrollTarget = this.contentHeight - this.boxHeight;
                    }
                }
            }
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipHeight = graphics.getClipHeight();
        final int clipWidth = graphics.getClipWidth();
        // The drawing area is the current clip intersected with the box at x,y. A negative y is
        // used as the top instead of the clip's top.
        final int clipTop = (y < 0) ? y : clipY;
        final int areaX = Math.max(clipX, x);
        final int areaY = Math.max(clipTop, y);
        // Width runs from x to the clip's right edge, capped at boxWidth: a clip from 0 to 240
        // with x at 200 gives 40.
        final int areaWidth = Math.min(clipX - x + clipWidth, this.boxWidth);
        final int areaHeight = Math.min(clipTop - y + clipHeight, this.boxHeight);
        // Nothing is drawn when the box lies outside the clip; the clip is still unchanged at this
        // point.
        if (areaWidth <= 0 || areaHeight <= 0) {
            return;
        }
        graphics.setClip(areaX, areaY, areaWidth, areaHeight);
        // With scrollStep 0, items are stacked downward and shifted up by scrollY.
        if (this.scrollStep == 0) {
            final int top = this.scrollY;
            final int bottom = top + this.boxHeight;
            int lineY = -top;
            final int frameWidth = SpriteCache.getFrameWidth(this.arrowSprite);
            final int frameHeight = SpriteCache.getFrameHeight(this.arrowSprite);
            for (int i = 0; i < this.items.size(); ++i) {
                final Object item = this.items.elementAt(i);
                final int[] data = (int[]) this.itemData.elementAt(i);
                // Lines lying wholly above the box are skipped but still advance lineY.
                if (lineY + data[2] < 0) {
                    lineY += data[2];
                }
                else {
                    final int drawY = lineY + areaY;
                    int drawX = 0;
                    if (item instanceof String) {
                        int anchor;
                        // Alignment comes from data[0] masked with 0xD: 1 centres, 8 right-aligns
                        // and anything else left-aligns. Anchors 17, 24 and 20 are Graphics.TOP
                        // combined with HCENTER, RIGHT and LEFT.
                        switch (data[0] & 0xD) {
                            case 1: {
                                // While all content fits without scrolling no arrows are drawn, so
                                // the full width is used; otherwise the point shifts left by the
                                // arrow frame width.
                                if (this.scrollY <= 0 && this.boxHeight >= this.contentHeight - this.scrollY) {
                                    drawX = areaX + areaWidth / 2;
                                }
                                else {
                                    drawX = areaX + areaWidth / 2 - frameWidth / 2 + 1;
                                }
                                anchor = 17;
                                break;
                            }
                            case 8: {
                                if (this.scrollY <= 0 && this.boxHeight >= this.contentHeight - this.scrollY) {
                                    drawX = areaX + areaWidth;
                                }
                                else {
                                    drawX = areaX + areaWidth - frameWidth;
                                }
                                anchor = 24;
                                break;
                            }
                            default: {
                                drawX = areaX;
                                anchor = 20;
                                break;
                            }
                        }
                        SpriteCache.drawText(graphics, drawX, drawY, (String) item, data[3], anchor, data[4], data[5], data[6]);
                    }
                    // Integer items are sprite ids, drawn as frame 0 at a point chosen by the same
                    // alignment rules.
                    if (item instanceof Integer) {
                        switch (data[0] & 0xD) {
                            case 8: {
                                if (this.scrollY > 0 || this.boxHeight < this.contentHeight - this.scrollY) {
                                    drawX = areaX + areaWidth - frameWidth;
                                    break;
                                }
                                drawX = areaX + areaWidth;
                                break;
                            }
                            case 1: {
                                if (this.scrollY <= 0 && this.boxHeight >= this.contentHeight - this.scrollY) {
                                    drawX = areaX + areaWidth / 2;
                                    break;
                                }
                                drawX = areaX + areaWidth / 2 - frameWidth / 2 + 1;
                                break;
                            }
                            default: {
                                drawX = areaX;
                                break;
                            }
                        }
                        SpriteCache.drawSprite(graphics, drawX, drawY, ((Integer) item).shortValue(), 0);
                    }
                    lineY += data[2];
                    if (lineY > bottom) {
                        break;
                    }
                }
            }
            // scroll arrows
            if (this.arrowSprite != 0) {
                graphics.setClip(areaX, areaY, areaWidth, areaHeight);
                // Frame 5 goes at the right edge once scrolled below the top, but only if two
                // arrow heights fit within areaHeight plus 12.
                if (this.scrollY > 0 && SpriteCache.getFrameHeight(this.arrowSprite) * 2 <= areaHeight + 12) {
                    SpriteCache.drawSprite(graphics, areaX + areaWidth - frameWidth, areaY + frameHeight, this.arrowSprite, 5);
                }
                // Frame 6 is drawn while content remains below the box; its y works out to areaY
                // plus areaHeight.
                if (this.boxHeight < this.contentHeight - this.scrollY) {
                    SpriteCache.drawSprite(graphics, areaX + areaWidth - frameWidth, areaY + areaHeight - frameHeight + frameHeight, this.arrowSprite, 6);
                }
            }
        }
        else {
            // A non-zero scrollStep lays items out left to right, shifted by scrollX; only String
            // items are drawn in this layout.
            final int left = this.scrollX;
            final int right = left + this.boxWidth;
            int itemX = -left;
            for (int j = 0; j < this.items.size(); ++j) {
                final Object item = this.items.elementAt(j);
                final int[] data = (int[]) this.itemData.elementAt(j);
                // Items lying wholly left of the box are skipped but still advance itemX.
                if (itemX + data[1] < 0) {
                    itemX += data[1];
                }
                else {
                    final int scrolledX = itemX + areaX;
                    final int drawY = areaY;
                    if (item instanceof String) {
                        int drawX;
                        int anchor;
                        switch (data[0] & 0xD) {
                            case 8: {
                                drawX = areaX + areaWidth;
                                anchor = 24;
                                break;
                            }
                            case 1: {
                                drawX = areaX + areaWidth / 2;
                                anchor = 17;
                                break;
                            }
                            default: {
                                drawX = areaX;
                                anchor = 20;
                                break;
                            }
                        }
                        // content wider than the area scrolls from the left edge
                        if (this.boxWidth < this.contentWidth) {
                            drawX = scrolledX;
                            anchor = 20;
                        }
                        SpriteCache.drawText(graphics, drawX, drawY, (String) item, data[3], anchor, data[4], data[5], data[6]);
                    }
                    itemX += data[1];
                    if (itemX > right) {
                        break;
                    }
                }
            }
        }
        // Restores the clip the caller had before paint.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Delays automatic scrolling by the given number of unpaused frames and clears pauseCounter.
     */
    public final void setPause(final int pauseFrames) {
        this.pauseFrames = pauseFrames;
        this.pauseCounter = 0;
    }

    /**
     * Switches to eased vertical scrolling and moves the target by n pixels, with positive values
     * moving toward later lines; paint does the actual movement.
     */
    public final void scrollBy(final int n) {
        this.scrollMode = 1;
        this.scrollTarget += n;
    }

    /**
     * Returns to offset 0,0 and automatic mode. scrollTarget keeps its value, so a later scrollBy
     * adds to it.
     */
    public final void clearScroll() {
        this.scrollX = 0;
        this.scrollY = 0;
        this.scrollMode = 0;
    }
}
