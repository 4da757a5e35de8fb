import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the menu, rules, about and ranking screens on a layout fixed at 128 by 128 pixels.
 */
public class GameScreen
  implements GameConstants
{
  static Random random = new Random(System.currentTimeMillis());
  pecMidlet midlet;
  int tick;
  int offsetX;
  int offsetY;
  int screenWidth;
  int screenHeight;
  int fontHeight;
  int level;
  int[] nameLetters = new int[3];
  int cursorX;
  int cursorY;
  int backgroundIndex = 0;
  int imageIndex = 0;
  Image backgroundImage;
  TileMap backgroundMap;
  SizedImage menuSprite;
  SizedImage titleSprite;
  SizedImage alphaSprite;
  SizedImage arrowSprite;
  Image tileImage;
  int screenState;
  HighScores scoreData;
  public boolean isReady = false;

  public GameScreen(pecMidlet midlet)
  {
    this.midlet = midlet;
  }

  void setup(HighScores highScores)
  {
    this.scoreData = highScores;
    this.screenWidth = 128;
    this.screenHeight = 128;
    this.screenState = 0;
    this.level = 1;
    // Name characters for the ranking entry start at code 1, the first glyph drawCharacter draws.
    this.nameLetters[0] = (this.nameLetters[1] = this.nameLetters[2] = 1);
    this.fontHeight = Font.getFont(0, 0, 8).getHeight();
    // level was just set to 1, so only the first branch runs here.
    if (this.level == 1)
    {
      this.cursorY = 36;
      this.cursorX = 73;
    }
    else if (this.level == 2)
    {
      this.cursorY = 32;
      this.cursorX = 17;
    }
    else
    {
      this.cursorX = (this.cursorY = 0);
    }
    this.backgroundMap = new TileMap();
    this.backgroundMap.init((short) 16, (short) 16, (short) 8, (short) 8);
    // The leading slash makes the path absolute within the application's resources.
    InputStream localInputStream = Runtime.getRuntime().getClass().getResourceAsStream("/bg.dat");
    this.backgroundMap.readTiles(localInputStream);
    loadImages();
  }

  /**
   * Each group loads only while its field is null, so after releaseImages a call reloads just the
   * four sprites.
   */
  void loadImages()
  {
    if (this.backgroundImage == null)
      try
      {
        this.backgroundImage = Image.createImage("/images/bg.png");
        this.backgroundMap.setTileset(this.backgroundImage);
      }
      catch (Exception localException1)
      {
      }
    if (this.menuSprite == null)
    {
      this.menuSprite = loadSprite(this.imageIndex, "menu");
      this.titleSprite = loadSprite(this.imageIndex, "title");
      this.alphaSprite = loadSprite(this.imageIndex, "alpha");
      this.arrowSprite = loadSprite(this.imageIndex, "arrow");
    }
    if (this.tileImage == null)
      this.tileImage = loadImage("/images/back.png");
  }

  void releaseImages()
  {
    this.menuSprite = null;
    this.titleSprite = null;
    this.alphaSprite = null;
    this.arrowSprite = null;
  }

  void drawInfo(Graphics paramGraphics)
  {
    Rect localRect1 = new Rect();
    Rect localRect2 = new Rect();
    setRect(localRect1, 5, 5, this.screenWidth - 5, this.screenHeight - 12);
    setRect(localRect2, 0, 0, this.screenWidth, this.screenHeight);
    fillRectColored(paramGraphics, this.backgroundIndex, localRect2, rgb(96, 146, 197));
    drawBackground(paramGraphics);
    drawCorners(paramGraphics, 5, 5, this.screenWidth - 10, this.screenHeight - 10);
    int i = (this.screenHeight - 40) / Font.getFont(0, 0, 8).getHeight() - 1;
    // Wrap width is 20 pixels less than the screen, 108 at width 128, matching the 10-pixel left
    // margin used when drawing.
    Vector localVector = this.midlet.screen.play.wrapText("连续答对3题奖生命1,生命上限为9.\n[菜单]上下键选择,OK键或左软键确定.\n[游戏]方向键选择,OK键或左软键确定,右软键呼叫退出菜单.数字1234直接选择答案.", Font.getFont(0, 0, 8), this.screenWidth - 10 * 2, "");
    paramGraphics.setColor(16777215);
    for (int j = 0; j < localVector.size(); j++)
    {
      int m = 12 + Font.getFont(0, 0, 8).getHeight() * j;
      paramGraphics.drawString((String)localVector.elementAt(j), 10, m, 20);
    }
    localRect1 = null;
    localRect2 = null;
  }

  void drawAbout(Graphics paramGraphics)
  {
    String str1 = "";
    String str2 = "";
    // Centers six 20-pixel rows: (128 - 105) / 2 = 11, so rows start at y 11 through 111. Anchor 1
    // | 0x10 is HCENTER | TOP.
    int i = (this.screenHeight - 21 * 5) / 2;
    drawBackground(paramGraphics);
    drawCorners(paramGraphics, 5, 5, this.screenWidth - 10, this.screenHeight - 10);
    paramGraphics.setColor(16777215);
    paramGraphics.drawString(aboutTexts[0], this.screenWidth / 2, i, 1 | 0x10);
    paramGraphics.drawString(aboutTexts[1], this.screenWidth / 2, i + 20, 1 | 0x10);
    String str3 = aboutTexts[2];
    paramGraphics.drawString(aboutTexts[3], this.screenWidth / 2, i + 40, 1 | 0x10);
    paramGraphics.drawString(aboutTexts[4], this.screenWidth / 2, i + 60, 1 | 0x10);
    paramGraphics.drawString(aboutTexts[5], this.screenWidth / 2, i + 80, 1 | 0x10);
    paramGraphics.drawString(aboutTexts[6], this.screenWidth / 2, i + 100, 1 | 0x10);
  }

  /**
   * Five entries 17 pixels apart from y = screenHeight / 3 - 8 (34 at height 128); the entry equal
   * to paramInt is drawn 5 pixels further right.
   */
  void drawMenu(Graphics paramGraphics, int paramInt)
  {
    int i = 9;
    int j = 32;
    int k = 16;
    int m = 20;
    int n = this.screenHeight / 3 - 8;
    this.backgroundMap.drawMap(paramGraphics, 0, 0);
    drawSprite(paramGraphics, this.titleSprite, (this.screenWidth - 103) / 2, i);
    // Each entry is a 32 by 16 cell; entry i comes from y offset 16 * i of the menu image.
    setSpriteRegion(this.menuSprite, 1, j, k);
    for (int i1 = 0; i1 < 5; i1++)
    {
      setSpriteRegion(this.menuSprite, 2, 0, k * i1);
      if (i1 == paramInt)
        drawSprite(paramGraphics, this.menuSprite, m + 5, n);
      else
        drawSprite(paramGraphics, this.menuSprite, m, n);
      n += 17;
    }
  }

  void drawBackground(Graphics paramGraphics)
  {
    // One extra column and row cover a partial tile at the edges: a 40-pixel tile on 128 pixels
    // gives 128 / 40 + 1 = 4. tileImage must already be loaded.
    for (int i = 0; i < this.screenWidth / this.tileImage.getWidth() + 1; i++)
      for (int j = 0; j < this.screenHeight / this.tileImage.getHeight() + 1; j++)
        paramGraphics.drawImage(this.tileImage, this.tileImage.getWidth() * i, this.tileImage.getHeight() * j, 20);
  }

  void update()
  {
  }

  void drawNumber(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3)
  {
    paramGraphics.drawString("" + paramInt3, paramInt1, paramInt2, 0);
  }

  void setRectBounds(Rect paramRect, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  void fillRectArea(Graphics paramGraphics, int paramInt1, Rect paramRect, int paramInt2, int paramInt3)
  {
  }

  int textWidth(String paramString, int paramInt, byte paramByte)
  {
    return 0;
  }

  void drawArrow(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // The two arrows move apart by 0 to 2 pixels with tick, the upper one up and the lower one
    // down.
    int i = this.tick % 3;
    setSpriteRegion(this.arrowSprite, 1, 10, 5);
    setSpriteRegion(this.arrowSprite, 2, 0, 0);
    drawSprite(paramGraphics, this.arrowSprite, paramInt1, paramInt2 - i);
    setSpriteRegion(this.arrowSprite, 2, 0, 5);
    drawSprite(paramGraphics, this.arrowSprite, paramInt3, paramInt4 + i);
  }

  /**
   * Codes index a glyph strip laid out without gaps: 1-12 are 8 wide from x 0, 13 and 14 are 10
   * wide at 96 and 106, 15-22 are 8 wide from 116, 23 is 10 wide at 180, 24-26 are 8 wide from
   * 190. Other codes, including 0, draw nothing.
   */
  void drawCharacter(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3)
  {
    if ((paramInt3 >= 1) && (paramInt3 <= 12))
    {
      setSpriteRegion(this.alphaSprite, 1, 8, 10);
      setSpriteRegion(this.alphaSprite, 2, 8 * (paramInt3 - 1), 0);
      drawSprite(paramGraphics, this.alphaSprite, paramInt1, paramInt2);
    }
    else if (paramInt3 == 13)
    {
      setSpriteRegion(this.alphaSprite, 1, 10, 10);
      setSpriteRegion(this.alphaSprite, 2, 96, 0);
      drawSprite(paramGraphics, this.alphaSprite, paramInt1, paramInt2);
    }
    else if (paramInt3 == 14)
    {
      setSpriteRegion(this.alphaSprite, 1, 10, 10);
      setSpriteRegion(this.alphaSprite, 2, 106, 0);
      drawSprite(paramGraphics, this.alphaSprite, paramInt1, paramInt2);
    }
    else if ((paramInt3 > 14) && (paramInt3 < 23))
    {
      setSpriteRegion(this.alphaSprite, 1, 8, 10);
      setSpriteRegion(this.alphaSprite, 2, 116 + 8 * (paramInt3 - 15), 0);
      drawSprite(paramGraphics, this.alphaSprite, paramInt1, paramInt2);
    }
    else if (paramInt3 == 23)
    {
      setSpriteRegion(this.alphaSprite, 1, 10, 10);
      setSpriteRegion(this.alphaSprite, 2, 180, 0);
      drawSprite(paramGraphics, this.alphaSprite, paramInt1, paramInt2);
    }
    else if ((paramInt3 > 23) && (paramInt3 < 27))
    {
      setSpriteRegion(this.alphaSprite, 1, 8, 10);
      setSpriteRegion(this.alphaSprite, 2, 190 + 8 * (paramInt3 - 24), 0);
      drawSprite(paramGraphics, this.alphaSprite, paramInt1, paramInt2);
    }
  }

  void drawRanking(Graphics paramGraphics, int paramInt)
  {
    int i = this.tick % 10;
    int j = 14;
    int k = 11;
    int m = 0;
    // m shifts the whole table: 35 pixels at level 3, 5 at level 2, none otherwise.
    if (this.level == 3)
      m = 35;
    else if (this.level == 2)
      m = 5;
    drawBackground(paramGraphics);
    paramGraphics.drawString("排名", 40 + m, k + m, 0);
    paramGraphics.drawString("名字", 24 + m, k + 15 + m, 0);
    paramGraphics.drawString("积分", 70 + m, k + 15 + m, 0);
    for (int n = 0; n <= 4; n++)
    {
      drawNumber(paramGraphics, 8 + m, k + 35 + 15 * n + m, n + 1);
      drawNumber(paramGraphics, 70 + m, k + 35 + 15 * n + m, this.scoreData.scores[n]);
    }
    for (int i1 = 0; i1 <= 4; i1++)
    {
      // The row being edited is drawn below from nameLetters and paramInt instead.
      if (i1 == this.scoreData.latestSlot)
        continue;
      // each stored name packs three character codes in base 30
      int i2 = this.scoreData.names[i1];
      // Example: 1234 gives 1234 / 900 = 1, 334 / 30 = 11 and 334 - 330 = 4, so codes 1, 11 and 4.
      drawCharacter(paramGraphics, 24 + m, k + 35 + 15 * i1 + m, i2 / 900);
      drawCharacter(paramGraphics, 34 + m, k + 35 + 15 * i1 + m, (i2 - i2 / 900 * 900) / 30);
      drawCharacter(paramGraphics, 44 + m, k + 35 + 15 * i1 + m, i2 - i2 / 900 * 900 - (i2 - i2 / 900 * 900) / 30 * 30);
    }
    // Slot 5 lies past the five table rows; editPos 3 draws the stored name there without arrows.
    if (this.scoreData.latestSlot == 5)
      this.scoreData.editPos = 3;
    // editPos 0 to 2 picks which of the three characters shows the live choice paramInt, with
    // arrows above and below; the others come from nameLetters.
    switch (this.scoreData.editPos)
    {
    case 0:
      drawArrow(paramGraphics, 23 + m, k + 35 + 15 * this.scoreData.latestSlot - 5 + m, 23 + m, k + 35 + 15 * this.scoreData.latestSlot + 10 + m);
      drawCharacter(paramGraphics, 24 + m, k + 35 + 15 * this.scoreData.latestSlot + m, paramInt);
      drawCharacter(paramGraphics, 34 + m, k + 35 + 15 * this.scoreData.latestSlot + m, this.nameLetters[1]);
      drawCharacter(paramGraphics, 44 + m, k + 35 + 15 * this.scoreData.latestSlot + m, this.nameLetters[2]);
      break;
    case 1:
      drawArrow(paramGraphics, 33 + m, k + 35 + 15 * this.scoreData.latestSlot - 5 + m, 33 + m, k + 35 + 15 * this.scoreData.latestSlot + 10 + m);
      drawCharacter(paramGraphics, 24 + m, k + 35 + 15 * this.scoreData.latestSlot + m, this.nameLetters[0]);
      drawCharacter(paramGraphics, 34 + m, k + 35 + 15 * this.scoreData.latestSlot + m, paramInt);
      drawCharacter(paramGraphics, 44 + m, k + 35 + 15 * this.scoreData.latestSlot + m, this.nameLetters[2]);
      break;
    case 2:
      drawArrow(paramGraphics, 43 + m, k + 35 + 15 * this.scoreData.latestSlot - 5 + m, 43 + m, k + 35 + 15 * this.scoreData.latestSlot + 10 + m);
      drawCharacter(paramGraphics, 24 + m, k + 35 + 15 * this.scoreData.latestSlot + m, this.nameLetters[0]);
      drawCharacter(paramGraphics, 34 + m, k + 35 + 15 * this.scoreData.latestSlot + m, this.nameLetters[1]);
      drawCharacter(paramGraphics, 44 + m, k + 35 + 15 * this.scoreData.latestSlot + m, paramInt);
      break;
    case 3:
      drawCharacter(paramGraphics, 24 + m, k + 35 + 15 * this.scoreData.latestSlot + m, this.nameLetters[0]);
      drawCharacter(paramGraphics, 34 + m, k + 35 + 15 * this.scoreData.latestSlot + m, this.nameLetters[1]);
      drawCharacter(paramGraphics, 44 + m, k + 35 + 15 * this.scoreData.latestSlot + m, this.nameLetters[2]);
    }
  }

  Image loadImage(String paramString)
  {
    Image localImage = null;
    try
    {
      localImage = Image.createImage(paramString);
    }
    catch (Exception localException)
    {
    }
    return localImage;
  }

  int nextRandom()
  {
    // Clearing the sign bit keeps the result in 0 to Integer.MAX_VALUE, so % gives a non-negative
    // index.
    return random.nextInt() & 0x7FFFFFFF;
  }

  /**
   * Shows a paramInt5 by paramInt6 window of the image, taken from source point (paramInt3,
   * paramInt4), at (paramInt1, paramInt2). setClip replaces the caller's clip rather than
   * intersecting it; the old clip is restored afterwards.
   */
  static void drawImageClipped(Graphics paramGraphics, Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    int i = paramGraphics.getClipX();
    int j = paramGraphics.getClipY();
    int k = paramGraphics.getClipWidth();
    int m = paramGraphics.getClipHeight();
    paramGraphics.setClip(paramInt1, paramInt2, paramInt5, paramInt6);
    paramGraphics.drawImage(paramImage, paramInt1 - paramInt3, paramInt2 - paramInt4, 20);
    paramGraphics.setClip(i, j, k, m);
  }

  SizedImage loadSprite(int paramInt, String paramString)
  {
    return new SizedImage(loadImage(new StringBuffer().append("/images/").append(paramString).append(".png").toString()));
  }

  /**
   * Mode 1 sets the window size, 2 its source offset; other modes do nothing. Settings stay on the
   * shared SizedImage, so later draws reuse them until changed.
   */
  static void setSpriteRegion(SizedImage paramSizedImage, int paramInt1, int paramInt2, int paramInt3)
  {
    if (paramInt1 == 1)
    {
      paramSizedImage.width = paramInt2;
      paramSizedImage.height = paramInt3;
    }
    else if (paramInt1 == 2)
    {
      paramSizedImage.offsetX = paramInt2;
      paramSizedImage.offsetY = paramInt3;
    }
  }

  static void drawSprite(Graphics paramGraphics, SizedImage paramSizedImage, int paramInt1, int paramInt2)
  {
    drawImageClipped(paramGraphics, paramSizedImage.image, paramInt1, paramInt2, paramSizedImage.offsetX, paramSizedImage.offsetY, paramSizedImage.width, paramSizedImage.height);
  }

  void setRect(Rect paramRect, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    paramRect.x = paramInt1;
    paramRect.y = paramInt2;
    paramRect.width = paramInt3;
    paramRect.height = paramInt4;
  }

  void fillRectColored(Graphics paramGraphics, int paramInt1, Rect paramRect, int paramInt2)
  {
    paramGraphics.setColor(paramInt2);
    paramGraphics.fillRect(paramRect.x, paramRect.y, paramRect.width, paramRect.height);
  }

  /**
   * Components must be 0 to 255, since nothing masks them; rgb(96, 146, 197) = 0x6092C5.
   */
  int rgb(int paramInt1, int paramInt2, int paramInt3)
  {
    return paramInt1 << 16 | paramInt2 << 8 | paramInt3;
  }

  void drawFrame(Graphics paramGraphics, int paramInt, Rect paramRect)
  {
  }

  /**
   * Outline plus an L-shaped mark, a 6 by 3 and a 3 by 6 bar inset 2 pixels, in each corner.
   */
  void drawCorners(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    paramGraphics.setColor(255, 23, 255);
    paramGraphics.drawRect(paramInt1, paramInt2, paramInt3, paramInt4);
    paramGraphics.fillRect(paramInt1 + 2, paramInt2 + 2, 6, 3);
    paramGraphics.fillRect(paramInt1 + 2, paramInt2 + 2, 3, 6);
    paramGraphics.fillRect(paramInt1 + paramInt3 - 8, paramInt2 + 2, 6, 3);
    paramGraphics.fillRect(paramInt1 + paramInt3 - 5, paramInt2 + 2, 3, 6);
    paramGraphics.fillRect(paramInt1 + 2, paramInt2 + paramInt4 - 5, 6, 3);
    paramGraphics.fillRect(paramInt1 + 2, paramInt2 + paramInt4 - 8, 3, 6);
    paramGraphics.fillRect(paramInt1 + paramInt3 - 8, paramInt2 + paramInt4 - 5, 6, 3);
    paramGraphics.fillRect(paramInt1 + paramInt3 - 5, paramInt2 + paramInt4 - 8, 3, 6);
  }

  /**
   * Shows half of the diamond glyph by clipping: 1 top, 2 bottom (glyph raised by half its height
   * less one), 3 left, 4 right. The clip set here stays in force after return.
   */
  void drawSelector(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    String str = "◆";
    Font localFont = paramGraphics.getFont();
    paramGraphics.setColor(paramInt4);
    switch (paramInt3)
    {
    case 1:
      paramGraphics.setClip(paramInt1, paramInt2, localFont.stringWidth(str), localFont.getHeight() / 2 - 1);
      paramGraphics.drawString(str, paramInt1, paramInt2, 20);
      break;
    case 2:
      paramGraphics.setClip(paramInt1, paramInt2, localFont.stringWidth(str), localFont.getHeight() / 2 - 1);
      paramGraphics.drawString(str, paramInt1, paramInt2 - (localFont.getHeight() / 2 - 1), 20);
      break;
    case 3:
      paramGraphics.setClip(paramInt1, paramInt2, localFont.stringWidth(str) / 2, localFont.getHeight());
      paramGraphics.drawString(str, paramInt1, paramInt2, 20);
      break;
    case 4:
      paramGraphics.setClip(paramInt1, paramInt2, localFont.stringWidth(str) / 2, localFont.getHeight());
      paramGraphics.drawString(str, paramInt1 - localFont.stringWidth(str) / 2, paramInt2, 20);
    }
  }
}
