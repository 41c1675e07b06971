/*
 * Loads a chunked binary resource into static tables of sprite records, frame regions, sequences,
 * fonts and a palette, then creates, keeps and draws the images they describe. load must run
 * first. setSpriteLocked or setLockedByFlag marks the sprites to keep, and refreshImages then
 * drops unmarked images and creates marked ones, sizing each frame as the image size divided by
 * its grid. drawSpriteAnchored handles all sprite drawing: it resolves a frame from
 * frameTransforms or from nibbles packed in the frame number, applies anchor and reference
 * offsets, culls against the screen and calls drawRegion. Scroll-text state lives in an int array
 * that the caller owns.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteCache
{
  /**
   * Read by fillScreen, setClipToScreen and the culling test in drawSpriteAnchored; it stays 0
   * until set from outside.
   */
  public static int screenWidth = 0;
  public static int screenHeight = 0;

  /**
   * Field 7 holds the flags: the low nibble picks the file extension in getImagePath, 0x100 marks
   * a palette-linked sprite and 0x200 a copy. Field 8 is the group mask tested by setLockedByFlag,
   * and field 9 holds lock bits (1 locked, 2 kept as the source of a linked sprite). Fields 0 and
   * 1 stay 0 until refreshImages sets them.
   */
  private static short[][] spriteInfo = null; // {iFrameWidth, iFrameHeight, iColumns, iRows, iAnchor, iRefPixelX, iRefPixelY, iFlags, iCache, iLock, iLinkedSprite, iLinkedPalNum}
  /**
   * Seven shorts per frame. A width of 0 means the sprite's own frame size is used, and the column
   * and row are then grid cells rather than pixels.
   */
  private static short[] frameTransforms = null; // {iFrameWidth, iFrameHeight, iColumn, iRow, iRefPixelX, iRefPixelY, iTransform, {repeated for frame 1}, ...}
  private static Image[] images = null;
  private static Font[] fonts = null;
  private static int[][] fontMetrics = null; // {iOffsetX, iOffsetY, iSpacing, iHeight}
  private static short[][] sequences = null;
  private static int[] palette = null;

  public static void fillScreen(Graphics g, int iColor)
  {
    g.setColor(iColor);
    g.fillRect(0, 0, screenWidth, screenHeight);
  }

  public static void setClipToScreen(Graphics g)
  {
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Draws a nine-slice box. Corners and edges sit one tile outside the rectangle, and the body
   * fills it. Each frame number is column | (row << 4) with no 0x4000 bit, so drawSpriteAnchored
   * takes its packed path: frame 17 is column 1, row 1, the centre tile. Every do-while draws at
   * least one tile, even for a zero width or height.
   */
  public static void drawTiledSprite(Graphics g, int iX, int iY, int iWidth, int iHeight, int iSpriteNum, int iBorders, int iFillColor)
  {
    int iTileWidth = spriteInfo[iSpriteNum][0];
    int iTileHeight = spriteInfo[iSpriteNum][1];
    int iStartX = iX;
    int iStartY = iY;
    int iEndX = iX + iWidth;
    int iEndY = iY + iHeight;
    // Left column and top row positions, one whole tile outside the rectangle, where the left
    // edge, top edge and corners are drawn.
    int iClipX = iX - iTileWidth;
    int iClipY = iY - iTileHeight;
    // The caller's clip is saved here and restored after each strip, so each later strip starts
    // from the caller's clip again.
    int iPrevClipX = g.getClipX();
    int iPrevClipY = g.getClipY();
    int iPrevClipWidth = g.getClipWidth();
    int iPrevClipHeight = g.getClipHeight();

    // Border bits: 0x04 left, 0x08 right, 0x10 top, 0x20 bottom.
    // Frames pick the tile as column | (row << 4) in a 3x3 grid.
    if ((iBorders & 0x04) != 0)
    {
      if ((iBorders & 0x10) != 0)
      {
        drawSprite(g, iClipX, iClipY, iSpriteNum, 0);
      }
      // clipRect intersects with the caller's clip, while the top and bottom strips use setClip,
      // which replaces it.
      g.clipRect(iClipX, iStartY, iTileWidth, iHeight);
      int iY2 = iStartY;
      do
      {
        drawSprite(g, iClipX, iY2, iSpriteNum, 16);
        iY2 += iTileHeight;
      }
      while (iY2 < iEndY);
      g.setClip(iPrevClipX, iPrevClipY, iPrevClipWidth, iPrevClipHeight);
      if ((iBorders & 0x20) != 0)
      {
        drawSprite(g, iClipX, iEndY, iSpriteNum, 32);
      }
    }
    if ((iBorders & 0x10) != 0)
    {
      g.setClip(iStartX, iClipY, iWidth, iTileHeight);
      int iX2 = iStartX;
      do
      {
        drawSprite(g, iX2, iClipY, iSpriteNum, 1);
        iX2 += iTileWidth;
      }
      while (iX2 < iEndX);
      g.setClip(iPrevClipX, iPrevClipY, iPrevClipWidth, iPrevClipHeight);
    }
    if (iFillColor == -1) // -1 tiles the body, anything else fills it with that colour
    {
      // The body is clipped to the rectangle so partial tiles are cut off: with a width of 50 and
      // 16-pixel tiles, tiles start at offsets 0, 16, 32 and 48, and only 2 pixels of the last one
      // show.
      g.setClip(iStartX, iStartY, iWidth, iHeight);
      int iX2 = iStartX;
      do
      {
        int iY2 = iStartY;
        do
        {
          drawSprite(g, iX2, iY2, iSpriteNum, 17);
          iY2 += iTileHeight;
        }
        while (iY2 < iEndY);
        iX2 += iTileWidth;
      }
      while (iX2 < iEndX);
      g.setClip(iPrevClipX, iPrevClipY, iPrevClipWidth, iPrevClipHeight);
    }
    else
    {
      g.setColor(iFillColor);
      g.fillRect(iX, iY, iWidth, iHeight);
    }
    if ((iBorders & 0x20) != 0)
    {
      g.setClip(iStartX, iEndY, iWidth, iTileHeight);
      int iX2 = iStartX;
      do
      {
        drawSprite(g, iX2, iEndY, iSpriteNum, 33);
        iX2 += iTileWidth;
      }
      while (iX2 < iEndX);
      g.setClip(iPrevClipX, iPrevClipY, iPrevClipWidth, iPrevClipHeight);
    }
    if ((iBorders & 0x08) != 0)
    {
      if ((iBorders & 0x10) != 0)
      {
        drawSprite(g, iEndX, iClipY, iSpriteNum, 2);
      }
      g.clipRect(iEndX, iStartY, iTileWidth, iHeight);
      int iY2 = iStartY;
      do
      {
        drawSprite(g, iEndX, iY2, iSpriteNum, 18);
        iY2 += iTileHeight;
      }
      while (iY2 < iEndY);
      g.setClip(iPrevClipX, iPrevClipY, iPrevClipWidth, iPrevClipHeight);
      if ((iBorders & 0x20) != 0)
      {
        drawSprite(g, iEndX, iEndY, iSpriteNum, 34);
      }
    }
  }

  /**
   * Fills a rectangle with 45-degree lines two pixels apart, each running down and to the left.
   * With a width of 5 and a height of 3, the first loop starts at 6 and draws from x offsets 4, 2
   * and 0. For 4, the end passes the bottom, so the line goes from (4,0) to (1,3).
   */
  public static final void drawHatch(Graphics g, int iX, int iY, int iWidth, int iHeight)
  {
    // Diagonal lines starting on the top edge
    int iStart = iWidth + (iWidth & 1);
    while ((iStart -= 2) >= 0)
    {
      int iLineEndX = 0;
      int iLineEndY = iStart;
      if (iStart > iHeight)
      {
        iLineEndX = iLineEndY - iHeight;
        iLineEndY = iHeight;
      }
      g.drawLine(iX + iStart, iY, iX + iLineEndX, iY + iLineEndY);
    }

    // Diagonal lines starting on the right edge
    int iStartY = iHeight + ((iWidth + iHeight) & 1);
    // The start is chosen so that width + y is always even, keeping these lines on the same
    // diagonals as the top-edge ones. With width 5 and height 3 only y = 1 is drawn, from (5,1) to
    // (3,3).
    while ((iStartY -= 2) >= 0)
    {
      int iLineEndX = 0;
      int iLineEndY = iStartY + iWidth;
      if (iLineEndY > iHeight)
      {
        iLineEndX = iLineEndY - iHeight;
        iLineEndY = iHeight;
      }
      g.drawLine(iX + iWidth, iY + iStartY, iX + iLineEndX, iY + iLineEndY);
    }
  }

  public static final int getPalette(int color)
  {
    return palette[color];
  }

  /**
   * Subtracts fixed percentages of shadeLevel from white, per channel. Operator precedence gives
   * (255+red)<<16 | (255+green)<<8 | (255+blue). For a shadeLevel of 100: 105, 137 and 175, which
   * is 0x6989AF. Each channel stays in 0..255 only for shadeLevel 0..170.
   */
  public static final int shadeColor(int color, int shadeLevel)
  {
    int red = shadeLevel * -150 / 100, green = shadeLevel * -118 / 100, blue = shadeLevel * -80 / 100;
    return 255+red<<16 | 255+green<<8 | 255+blue;
  }

  /**
   * Falls back to the default font before load has read fonts and for any out-of-range index.
   */
  public static Font getFont(int font)
  {
    if(fonts != null && font < fonts.length && font >= 0)
    {
      return fonts[font];
    }
    else
    {
      return Font.getDefaultFont();
    }
  }

  private static void setFont(Graphics g, int font)
  {
    if(fonts != null && font < fonts.length && font >= 0)
    {
      g.setFont(fonts[font]);
    }
    else
    {
      g.setFont(Font.getDefaultFont());
    }
  }

  /**
   * Sums per-character widths from the last character to the first; an empty string gives 0.
   */
  public static int stringWidth(String str, Font font)
  {
    int characterWidth = 0;
    for (int i = str.length(); --i >= 0; characterWidth += font.charWidth(str.charAt(i)));
    return characterWidth;
  }

  /**
   * The stored height already includes the font's spacing, added by computeFontHeights.
   */
  public static int getFontHeight(int font)
  {
    if(fonts != null && font < fonts.length && font >= 0)
    {
      return fontMetrics[font][3];
    }
    else
    {
      return Font.getDefaultFont().getHeight();
    }
  }

  /**
   * A stored height of -1 takes the font's own height, and the spacing is then added. For example,
   * -1 with a 14-pixel font and spacing 2 gives 16. Both fonts and fontMetrics must be filled
   * first, as the font chunk in load does.
   */
  private static void computeFontHeights()
  {
    for(int i = 0, iLen = fonts.length; i < iLen; i++)
    {
      if(fontMetrics[i][3] == -1)
      {
        fontMetrics[i][3] = fonts[i].getHeight(); // Automatic font base
      }
      fontMetrics[i][3] += fontMetrics[i][2];
    }
    System.gc();
  }

  /**
   * Reads a header, then chunks made of an id short and a length short, until an id of -1. Known
   * chunks parse their own contents and ignore the length, while others are skipped by it. Any
   * exception stops parsing silently and keeps the tables read so far; the stream is closed in
   * finally.
   */
  public static void load(String fileName)
  {
    InputStream inputStream = null;

    if((inputStream = MathUtil.openResource(fileName)) == null)
    {
      return;
    }

    try
    {
      short version, identifier, dataLength;
      DataInputStream dis = new DataInputStream(inputStream);

      identifier = dis.readShort();
      version = dis.readShort();
      // Returning here still runs the finally block, which closes the stream.
      if(identifier != 0x4754 && version != 0x0501)
      {
        return;
      }

      while((identifier = dis.readShort()) != -1) // FOR EACH CHUNK
      {
        dataLength = dis.readShort();
        switch(identifier) // CHECK THE SECTION TYPE
        {
          case 0x4954: //spriteinfo
            int spriteInfoLen = dis.readShort();
            // Both arrays are sized together, so a sprite number indexes its record and its image
            // alike.
            spriteInfo = new short[spriteInfoLen][];
            images = new Image[spriteInfoLen];

            for(int i = 0; i < spriteInfoLen; i++)
            {
              // readByte sign-extends, so a 0xFF byte reads as -1 and that slot stays null.
              short imageType = dis.readByte();
              if(imageType != -1) // -1 marks an empty sprite
              {
                spriteInfo[i] = new short[12];
                // Shifting the type into bits 8-15 lets it be ORed into field 7 next to the
                // low-byte format flags without overlap.
                imageType = (short)(imageType << 8);
                if((imageType & 0x200) != 0) // copy of another sprite
                {
                  short spriteLink = dis.readShort();
                  // Copies the whole record of another sprite, which must already have been read
                  // and not be empty. Field 10 then records the source for refreshImages.
                  System.arraycopy(spriteInfo[spriteLink], 0, spriteInfo[i], 0, spriteInfo[i].length);
                  spriteInfo[i][7] |= imageType;
                  spriteInfo[i][10] = spriteLink;
                }
                else
                {
                  int formatFlags = dis.readByte();
                  int gridSize = dis.readByte();
                  spriteInfo[i][7] = (short)(imageType | formatFlags);
                  // High nibble columns, low nibble rows: 0x34 gives 3 columns and 4 rows.
                  // refreshImages divides by these counts, so a zero count throws there.
                  spriteInfo[i][2] = (short)((gridSize >> 4) & 0x0f);
                  spriteInfo[i][3] = (short)(gridSize & 0x0f);
                  spriteInfo[i][4] = dis.readByte();
                  spriteInfo[i][5] = dis.readShort();
                  spriteInfo[i][6] = dis.readShort();
                  // Group mask, matched bitwise by setLockedByFlag.
                  spriteInfo[i][8] = dis.readShort();

                  if((imageType & 0x100) != 0)
                  {
                    // Field 10 names the sprite whose image file is loaded. Field 11 is a signed
                    // byte, and -1 makes refreshImages skip the linked load.
                    spriteInfo[i][10] = dis.readShort();
                    int palMap = dis.readByte();
                    spriteInfo[i][11] = (short)palMap;
                  }
                }
              }
            }
            break;
          case 0x414e: //custsequence
            int customSequenceCount = dis.readShort();
            sequences = new short[customSequenceCount][];
            for(int i = 0, iLen = customSequenceCount; i < iLen; i++)
            {
              int seqLength = dis.readShort();
              // Each sequence stores seqLength + 2 shorts, all read straight from the stream.
              sequences[i] = new short[seqLength + 2];
              for(int j = 0, jLen = seqLength + 2; j < jLen; j++)
              {
                sequences[i][j] = dis.readShort();
              }
            }
            break;
          case 0x464e: //fontlook
            int fontCount = dis.readShort();
            fonts = new Font[fontCount];
            fontMetrics = new int[fontCount][4];
            for(int i = 0, iLength = fontCount; i < iLength; i++)
            {
              int val = dis.readByte(); // Font options
              if(val == -1) //standard font
              {
                fonts[i] = Font.getDefaultFont();
              }
              else
              {
                // The masks line up with the MIDP Font constants: face uses 32 and 64, style uses
                // 1, 2 and 4, and size uses 8 and 16.
                fonts[i] = Font.getFont((val & 0x60), (val & 0x07), (val & 0x18));
              }
              // Signed bytes, so offsets may be negative. A height of -1 is resolved in
              // computeFontHeights.
              fontMetrics[i][0] = dis.readByte(); // OffsetX
              fontMetrics[i][1] = dis.readByte(); // OffsetY
              fontMetrics[i][2] = dis.readByte(); // Spacing
              fontMetrics[i][3] = dis.readByte(); // Height
            }

            computeFontHeights();
            break;
          case 0x4654: // MANIPULATION SECTION
            int frameCount = dis.readShort();
            frameTransforms = new short[frameCount * 7];

            for(int i = 0; i < frameCount; i++)
            {
              int destStart = i * 7;
              // The stream order (column, row, width, height) differs from the storage order shown
              // for frameTransforms. Sizes are unsigned (0..255), while the offsets and transform
              // are signed.
              frameTransforms[destStart + 2] = (short)dis.readUnsignedByte();  //column
              frameTransforms[destStart + 3] = (short)dis.readUnsignedByte();  //row
              frameTransforms[destStart] = (short)dis.readUnsignedByte();      //frame width
              frameTransforms[destStart + 1] = (short)dis.readUnsignedByte();  //frame height
              frameTransforms[destStart + 4] = dis.readByte();                 //ref_pixelx
              frameTransforms[destStart + 5] = dis.readByte();                 //ref_pixely
              frameTransforms[destStart + 6] = dis.readByte();                 //transform
            }
            break;
          case 0x434f: //palette
            // A short count followed by that many 32-bit colours.
            palette = new int[dis.readShort()];
            for(int i = 0, iLen = palette.length; i < iLen; i++)
            {
              palette[i] = dis.readInt();
            }
            break;
          case 0x504c: // not used, skipped
          default:
            dis.skipBytes(dataLength);
        }
      }
    }
    catch(Throwable ex)
    {

    }
    finally
    {
      try
      {
        inputStream.close();
      }
      catch(Throwable ex)
      {
        // Do nothing
      }
    }
  }

  /**
   * Negative numbers and empty slots are ignored. Unlocking clears every bit, including bit 2.
   * Locking a copy or linked sprite that has no image yet sets bit 2 on its source and drops the
   * source's image. Because bit 2 keeps the source marked, the next refreshImages recreates it.
   */
  public static void setSpriteLocked(int spriteNum, boolean locked)
  {
    short[] spriteArray;

    if (spriteNum >= 0 && (spriteArray = spriteInfo[spriteNum]) != null)
    {
      if (locked == true && images[spriteNum] == null && (spriteArray[7] & 0x300) != 0 && spriteArray[10] != spriteNum)
      {
        int realSprite = spriteArray[10];
        spriteInfo[realSprite][9] |= 2;
        images[realSprite] = null;
      }

      if (locked == true)
      {
        spriteArray[9] |= 1;
      }
      else
      {
        spriteArray[9] = 0;
      }
    }
  }

  /**
   * Walks every sprite from last to first and locks or unlocks each one whose mask shares a bit
   * with flag; for example, flag 0x04 matches mask 0x06.
   */
  public static void setLockedByFlag(int flag, boolean locked)
  {
    short[] spriteArray;

    for (int spriteNum = spriteInfo.length; --spriteNum >= 0;)
    {
      if ((spriteArray = spriteInfo[spriteNum]) != null && (spriteArray[8] & flag) != 0)
      {
        setSpriteLocked(spriteNum, locked);
      }
    }
  }

  /**
   * Phase one frees every image whose sprite has no lock bits, then runs gc. Phase two creates the
   * missing images of marked sprites in ascending order. A copy's source has a lower number,
   * because its record had to exist when the copy was read, so the copy finds the source image
   * already created.
   */
  public static void refreshImages(boolean bNotify)
  {
    short[] spriteArray;

    for (int spriteNum = 0; spriteNum < images.length; spriteNum++)
    {
      if ((spriteArray = spriteInfo[spriteNum]) != null && spriteArray[9] == 0)
      {
        images[spriteNum] = null;
      }
    }

    System.gc();

    try
    {
      for(int spriteNum = 0; spriteNum < spriteInfo.length; spriteNum++)
      {
        if ((spriteArray = spriteInfo[spriteNum]) != null)
        {
          int flags = spriteArray[7];

          if (spriteArray[9] != 0 && ! hasImage(spriteNum))
          {
            Image image = null;

            try
            {
              // A sprite loads its own file when it is not linked or when it links to itself.
              if ((flags & 0x300) == 0 || spriteArray[10] == spriteNum)
              {
                image = Image.createImage(getImagePath(spriteNum));
              }

              if ((flags & 0x200) != 0)
              {
                image = images[spriteArray[10]];
              }
              else if ((flags & 0x100) != 0 && spriteArray[11] != -1) //Check if cloning
              {
                int realSprite = spriteArray[10];

                // If the source image is not loaded, a separate image is created from the source's
                // file instead of sharing one.
                if (images[realSprite] == null)
                {
                  image = Image.createImage(getImagePath(realSprite));
                }
                else
                {
                  image = images[realSprite];
                }
              }
            }
            catch(Throwable ex)
            {
            }

            if (image != null)
            {
              // Frame size is the image size divided by the grid: a 96x64 image with 3 columns and
              // 2 rows gives 32x32 frames.
              spriteArray[0] = (short)(image.getWidth() / spriteInfo[spriteNum][2]);
              spriteArray[1] = (short)(image.getHeight() / spriteInfo[spriteNum][3]);
            }

            images[spriteNum] = image;
          }

          // loading progress runs from 33 to 66
          HG.setProgress(33 + (spriteNum * 33) / images.length);
        }
      }
    }
    catch(Throwable ex)
    {
    }
  }

  /**
   * Zero-pads the number to three digits: 7 gives "/007", 42 gives "/042" and 123 gives "/123".
   * The low nibble of field 7 adds ".png" for 0 or ".jpg" for 1; any other value adds no
   * extension. Copies inherit the source's field 7 and so its format.
   */
  private static String getImagePath(int spriteNum)
  {
    String name = null;

    if (spriteNum < 10)
    {
      name = new StringBuffer().append("/00").append(spriteNum).toString();
    }
    else if (spriteNum < 100)
    {
      name = new StringBuffer().append("/0").append(spriteNum).toString();
    }
    else
    {
      name = new StringBuffer().append("/").append(spriteNum).toString();
    }

    switch (spriteInfo[spriteNum][7] & 0x0f)
    {
      case 0:
        name = new StringBuffer().append(name).append(".png").toString();
        break;
      case 1:
        name = new StringBuffer().append(name).append(".jpg").toString();
        break;
    }

    return name;
  }

  /**
   * False for a slot that load marked as an empty sprite.
   */
  public static boolean hasFrame(int spriteNum)
  {
    if (spriteInfo[spriteNum] != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static boolean hasImage(int spriteNum)
  {
    if (images[spriteNum] != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns 0 until refreshImages has created the image.
   */
  public static int getFrameWidth(int spriteNum)
  {
    return spriteInfo[spriteNum][0];
  }

  public static int getFrameHeight(int spriteNum)
  {
    return spriteInfo[spriteNum][1];
  }

  public static int getFixedSpriteColumns()
  {
    // Number of frame columns of sprite 392
    return spriteInfo[392][2];
  }

  /**
   * Only frame numbers with bit 0x4000 consult the table; 0x4003 reads frameTransforms[21]. An
   * unflagged number, or a table width of 0, falls back to the sprite's grid frame width.
   */
  public static int getFrameWidthOf(int spriteNum, int frameNum)
  {
    frameNum = decodeIndex(frameNum);
    short width = 0x00;

    if(frameNum == -1 || (width = SpriteCache.frameTransforms[(frameNum * 7) + 0]) == 0x00)
    {
      return SpriteCache.spriteInfo[spriteNum][0x00];
    }

    return width;
  }

  public static int getFrameHeightOf(int spriteNum, int frameNum)
  {
    frameNum = decodeIndex(frameNum);

    short height = 0x00;

    if(frameNum == -1 || (height = SpriteCache.frameTransforms[(frameNum * 7) + 1 + 0]) == 0x00)
    {
      return SpriteCache.spriteInfo[spriteNum][0x01];
    }

    return height;
  }

  /**
   * Draws the whole image rather than one frame, shifted by the reference pixel and using the
   * stored anchor, and does nothing if the image is not loaded.
   */
  public static void drawFrame(Graphics g, int pixelX, int pixelY, int spriteNum)
  {
    Image image = images[spriteNum];

    if(image != null)
    {
      short[] spriteData = spriteInfo[spriteNum];

      g.drawImage(image, pixelX + spriteData[5], pixelY + spriteData[6], spriteData[4]);
    }
  }

  /**
   * An anchor of 0 makes drawSpriteAnchored use the sprite's stored anchor.
   */
  public static void drawSprite(Graphics g, int pixelX, int pixelY, int spriteNum, int frameNum)
  {
    drawSpriteAnchored(g, pixelX, pixelY, spriteNum, frameNum, 0);
  }

  public static void drawSpriteAnchored(Graphics g, int pixelX, int pixelY, int spriteNum, int frameNum, int anchor)
  {
    if(spriteNum == -1)
    {
      return; // No sprite to draw
    }

    int cloneNum = spriteNum & 0xffff; // Low 16 bits select the sprite
    int iSrcX, iSrcY, iWidth, iHeight, iTransform;

    if(!hasImage(cloneNum))
    {
      return;
    }

    if(frameNum == -1)
    {
      return; // Dont show this frame
    }

    short[] spriteData = spriteInfo[cloneNum];
    // Flagged numbers select a table record; all others keep -1 and use the packed path below. For
    // a table entry with width 0 at column 2, row 1 in a 16x16 grid, the source is (32,16).
    int frameIndex = decodeIndex(frameNum);

    if(anchor == 0)
    {
      anchor = spriteData[4];
    }

    if(frameIndex != -1)
    {
      iSrcX = SpriteCache.frameTransforms[(frameIndex * 7) + 2];
      iSrcY = SpriteCache.frameTransforms[(frameIndex * 7) + 3];
      iWidth = SpriteCache.frameTransforms[(frameIndex * 7) + 0];
      iHeight = SpriteCache.frameTransforms[(frameIndex * 7) + 1];
      iTransform = SpriteCache.frameTransforms[(frameIndex * 7) + 6];
      pixelX += SpriteCache.frameTransforms[(frameIndex * 7) + 4];
      pixelY += SpriteCache.frameTransforms[(frameIndex * 7) + 5];

      if(iWidth == 0)
      {
        iWidth = spriteData[0x00];
        iHeight = spriteData[0x01];
        iSrcX = (iSrcX) * iWidth;
        iSrcY = (iSrcY) * iHeight;
      }
    }
    else // frameNum not in table: column, row and transform packed in nibbles
    {
      // Frame 0x213 gives column 3, row 1 and transform 2; with 16x16 frames the source is
      // (48,16).
      iSrcX = (frameNum >> 0) & 0x0f;
      iSrcY = (frameNum >> 4) & 0x0f;
      iTransform = (frameNum >> 8) & 0x0f;

      iWidth = spriteData[0x00];
      iHeight = spriteData[0x01];
      iSrcX = iSrcX * iWidth;
      iSrcY = iSrcY * iHeight;
    }

    // The anchor shift uses the source region's width and height, giving a top-left corner; this
    // is why drawRegion below is called with TOP | LEFT.
    if (anchor != 0)
    {
      if((anchor & Graphics.HCENTER) != 0)
      {
        pixelX -= iWidth>>1; //horizontal center
      }
      else if((anchor & Graphics.RIGHT) != 0)
      {
        pixelX -= iWidth; // flush right
      }

      if((anchor & Graphics.VCENTER) != 0)
      {
        pixelY -= iHeight>>1; //vertical center
      }
      else if((anchor & Graphics.BOTTOM) != 0)
      {
        pixelY -= iHeight; // flush bottom
      }
    }

    pixelX += spriteData[5];
    pixelY += spriteData[6];

    //only if the sprite is in this rect
    if ((pixelX > SpriteCache.screenWidth - g.getTranslateX()) ||
        (pixelY > (SpriteCache.screenHeight - g.getTranslateY())) ||
        (pixelX + iWidth + g.getTranslateX()) < 0 ||
        (pixelY + iHeight + g.getTranslateY()) < 0)
    {
      return;
    }

    g.drawRegion(images[cloneNum], iSrcX, iSrcY, iWidth, iHeight, iTransform, pixelX, pixelY, Graphics.TOP | Graphics.LEFT);
  }


  /**
   * Font -1 uses the default font without fontMetrics offsets; other fonts add their stored x and
   * y offsets. Centring and right alignment use stringWidth, and vertical alignment uses the
   * stored height, which includes spacing. Modes 1 and 2 draw color2 copies first, and the final
   * text is then drawn in color1.
   */
  public static void drawText(Graphics g, int pixelX, int pixelY, String str, int font, int anchor, int mode, int color1, int color2)
  {
    if(str == null)
    {
      return;
    }
    Font fnt = null;


    if(font == -1)
    {
      fnt = Font.getDefaultFont();
    }
    else
    {
      fnt = SpriteCache.getFont(font);
      pixelX += SpriteCache.fontMetrics[font][0];
      pixelY += SpriteCache.fontMetrics[font][1];
    }

    if((anchor & Graphics.HCENTER) != 0)
    {
      pixelX -= stringWidth(str, fnt) >> 1; // centre
    }
    else if((anchor & Graphics.RIGHT) != 0)
    {
      pixelX -= stringWidth(str, fnt);
    }

    if((anchor & Graphics.VCENTER) != 0)
    {
      pixelY -= (getFontHeight(font) >> 1);
    }
    else if((anchor & Graphics.BOTTOM) != 0)
    {
      pixelY -= getFontHeight(font);
    }

    SpriteCache.setFont(g, font);

    switch(mode)
    {
      default:
        break;
      case 1: // outline
        // This shift moves both the outline and the final text one pixel right.
        pixelX++;
        g.setColor(color2);
        g.drawString(str, pixelX - 1, pixelY - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, pixelX + 1, pixelY - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, pixelX + 1, pixelY + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, pixelX - 1, pixelY + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, pixelX, pixelY - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, pixelX, pixelY + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, pixelX - 1, pixelY, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, pixelX + 1, pixelY, Graphics.TOP | Graphics.LEFT);
        break;
      case 2: // drop shadow
        g.setColor(color2);
        g.drawString(str, pixelX + 1, pixelY + 1, Graphics.TOP | Graphics.LEFT);
        break;
      case 3: // shadow in color1, text in color2
        g.setColor(color1);
        g.drawString(str, pixelX + 1, pixelY + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(color2);
        g.drawString(str, pixelX, pixelY, Graphics.TOP | Graphics.LEFT);
        // Returning here skips the shared color1 draw below.
        return;
    }
    g.setColor(color1);
    g.drawString(str, pixelX, pixelY, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws the digits from right to left, and returns gap plus one character width per digit, plus
   * one more for a minus sign: 123 with 8-pixel characters returns 26. Sprite digits use packed
   * frames: frame rem is column rem, row 0, and frame 10 is the minus sign.
   */
  public static int drawNumber(Graphics g, int x, int y, int number, int anchor, int digitSprite)
  {
    final int gap = 2;
    int charWidth = digitSprite != -1 ? SpriteCache.spriteInfo[digitSprite][0] : stringWidth("0", getFont(2));
    int charHeight = digitSprite != -1 ? SpriteCache.spriteInfo[digitSprite][1] : getFontHeight(2);
    int stepX = -1 * charWidth;
    int width = gap;
    boolean negative = false;

    if(number < 0)
    {
      number = 0 - number; // Obtain the absolute value
      negative = true;
    }

    if((anchor & Graphics.RIGHT) != 0)
    {
      // With RIGHT, x is the right edge, and the units digit starts one character to its left.
      x += stepX;
    }
    else
    {
      int remaining = number;
      int totalWidth = 0;
      if(digitSprite != -1)
      {
        while((remaining = remaining / 10) > 0)
        {
          totalWidth += charWidth;
        }
      }
      else
      {
        while((remaining = remaining / 10) > 0)
        {
          totalWidth += charWidth;
        }
      }
      if((anchor & Graphics.LEFT) != 0)
      {
        // totalWidth is one character width for each digit except the first; for 123 with width 8
        // it is 16. The units digit then sits at x + 16 and the hundreds digit at x.
        x += totalWidth;
      }
      else if((anchor & Graphics.HCENTER) != 0)
      {
        // For 123 with width 8, x moves by 4, so the digits sit at x+4, x-4 and x-12, spanning
        // x-12 to x+12. The minus sign is not counted in this centring.
        x += (totalWidth - charWidth)/2;
      }
    }

    if((anchor & Graphics.BOTTOM) != 0)
    {
      y -= charHeight;
    }
    else if((anchor & Graphics.VCENTER) != 0)
    {
      y -= (charHeight/2);
    }

    SpriteCache.setFont(g, 2);

    // Digits are drawn right to left
    int rem;
    do
    {
      rem = number % 10;
      number = number / 10;
      width += charWidth;
      if(digitSprite != -1)
      {
        SpriteCache.drawSpriteAnchored(g, x, y, digitSprite, rem, Graphics.TOP | Graphics.LEFT);
        x += stepX;
      }
      else
      {
        // Adding 48 turns the digit into its ASCII character, '0' to '9'.
        g.drawChar((char)(rem + 48), x, y, Graphics.TOP | Graphics.LEFT);
        x += stepX;
      }
    }
    while(number > 0);

    if(negative)
    {
      if(digitSprite != -1)
      {
        SpriteCache.drawSpriteAnchored(g, x, y, digitSprite, 10, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.drawChar('-', x, y, Graphics.TOP | Graphics.LEFT);
      }
      width += charWidth;
    }

    return width;
  }

  /**
   * Fills or reuses a 13-int state array: box x, y, width and height (a height of 0 or less
   * becomes font height + 2), then text width, font height, scroll offset, step per call, anchor,
   * mode, two colours and the pause countdown. Text wider than the box scrolls by 2 per call.
   * Narrower text gets step 0 and is centred.
   */
  public static int[] initScrollText(int[] scrollInfo, String str, int font, int x, int y, int width, int height, int mode, int color1, int color2)
  {
    int pauseTime = 1000;

    if(scrollInfo == null)
    {
      scrollInfo = new int[13];
    }

    scrollInfo[0] = x;
    scrollInfo[1] = y;
    scrollInfo[2] = width;
    scrollInfo[3] = (height > 0) ? height : getFontHeight(font) + 2;
    scrollInfo[4] = stringWidth(str, getFont(font));
    scrollInfo[5] = getFontHeight(font);
    scrollInfo[6] = 0; // Start at text start
    scrollInfo[7] = (scrollInfo[4] > width) ? 2 : 0;
    scrollInfo[8] = (scrollInfo[4] > width) ? Graphics.VCENTER : Graphics.VCENTER | Graphics.HCENTER;
    scrollInfo[9] = mode;
    scrollInfo[10] = color1;
    scrollInfo[11] = color2;
    scrollInfo[12] = pauseTime;

    if(scrollInfo[4] <= scrollInfo[2])
    {
      // Centre Text
      if((scrollInfo[8] & Graphics.HCENTER) != 0)
      {
        // drawText draws at x - offset, so an offset of -width/2 puts the HCENTER anchor at the
        // middle of the box.
        scrollInfo[6] = -(scrollInfo[2] / 2);
      }
      if((scrollInfo[8] & Graphics.RIGHT) != 0)
      {
        scrollInfo[6] = -scrollInfo[2];
      }
    }
    return scrollInfo;
  }

  /**
   * Must follow initScrollText on the same array. The clip is narrowed vertically to its overlap
   * with the current clip and left set to the box on return. A call that draws nothing does not
   * advance the scroll.
   */
  public static void drawScrollText(Graphics g, int[] scrollInfo, String str, int font)
  {
    int x = scrollInfo[0];
    int y = scrollInfo[1];

    int width = scrollInfo[2];
    int height = scrollInfo[3];
    int anchor = scrollInfo[8];

    int startPixel = scrollInfo[6];
    // textY comes from the unpruned y, so the text stays in place while only the clip shrinks.
    int textY = y;

    if((anchor & Graphics.VCENTER) != 0)
    {
      textY += height / 2;
    }
    else if((anchor & Graphics.BOTTOM) != 0)
    {
      textY += height;
    }

    int top = g.getClipY();
    int bottom = top + g.getClipHeight();

    if(top > y)
    {
      int prune = top - y;
      y += prune;
      height -= prune;
    }

    if(bottom < y + height)
    {
      height -= (y + height) - bottom;
    }

    if(height > 0)
    {
      g.setClip(x, y, width, height);

      drawText(g, x - startPixel, textY, str, font, anchor, scrollInfo[9], scrollInfo[10], scrollInfo[11]);

      // Starting from 1000, ten drawn calls pass before scrolling begins. The pause is not reset
      // when the text wraps.
      if(scrollInfo[12] > 0)
      {
        scrollInfo[12] -= 100;
      }
      else
      {
        startPixel = startPixel + scrollInfo[7];
        if(startPixel > scrollInfo[4]) // Total width of text
        {
          // Wraps to -width so the text re-enters from the right edge: with a width of 80 and text
          // 200 wide, the offset reaches 202 and becomes -80.
          startPixel = -scrollInfo[2];
        }
      }
      scrollInfo[6] = startPixel;
    }
  }

  /**
   * 0x4005 decodes to index 5. A number without bit 0x4000, such as 0x0105, gives -1, meaning no
   * table entry.
   */
  private static int decodeIndex(int encodedIndex)
  {
    if((encodedIndex & 0x4000) != 0)
    {
      return (encodedIndex & 0x3fff);
    }

    return -1;
  }
}
