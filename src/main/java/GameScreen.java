/*
 * Draws the title menu, rules text, about page and high-score table of a fixed 128 by 128 display
 * from tile, sprite and string resources. setup must run before any drawing: it builds the tile
 * map from /bg.dat and, through loadImages, loads the tileset, four sprite sheets and the
 * repeating back image. Sprites are drawn in two steps: setSpriteRegion stores a window size (mode
 * 1) and source offset (mode 2) in a SizedImage, then drawSprite blits that window through
 * drawImageClipped, so a region stays set until the next call. drawRanking reads scores and packed
 * names from the shared HighScores.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
  implements GameConstants
{
  /**
   * Seeded once from the clock and shared by every instance; nextRandom draws from it.
   */
  static Random random = new Random(System.currentTimeMillis());
  pecMidlet midlet;
  int tick;
  int offsetX;
  int offsetY;
  int screenWidth;
  int screenHeight;
  int fontHeight;
  int level;
  /**
   * Character codes for the name being entered, shown by drawRanking at the positions not being
   * edited; setup starts all three at 1, the first 8-pixel glyph.
   */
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
    this.nameLetters[0] = (this.nameLetters[1] = this.nameLetters[2] = 1);
    this.fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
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
    this.backgroundMap.readTiles(Runtime.getRuntime().getClass().getResourceAsStream("/bg.dat"));
    // loadImages hands the tileset to backgroundMap, so the map must exist first; a null map would
    // throw inside its try and the error would be swallowed.
    loadImages();
  }

  void loadImages()
  {
    // The null checks let loadImages run again after releaseImages and reload only what is
    // missing.
    if (this.backgroundImage == null)
      try
      {
        this.backgroundImage = Image.createImage("/images/bg.png");
        this.backgroundMap.setTileset(this.backgroundImage);
      }
      catch (Exception e)
      {
      }
    // menuSprite alone guards all four sprite sheets, which is why releaseImages clears the four
    // together.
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

  void drawInfo(Graphics g)
  {
    Rect rect = new Rect();
    setRect(rect, 0, 0, this.screenWidth, this.screenHeight);
    // rgb(96, 146, 197) packs to 0x6092C5, which is 6329029.
    fillRectColored(g, this.backgroundIndex, rect, rgb(96, 146, 197));
    drawBackground(g);
    drawCorners(g, 5, 5, this.screenWidth - 10, this.screenHeight - 10);
    // Wraps to 128 - 2 * 10 = 108 pixels, matching the 10-pixel left margin of the loop below.
    Vector lines = this.midlet.screen.play.wrapText("连续答对3题奖生命1,生命上限为9.\n[菜单]上下键选择,OK键或左软键确定.\n[游戏]方向键选择,OK键或左软键确定,右软键呼叫退出菜单.数字1234直接选择答案.", Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), this.screenWidth - 10 * 2, "");
    g.setColor(16777215);
    for (int j = 0; j < lines.size(); j++)
    {
      // Lines start at y 12 and step by the small font height: with a 12-pixel font, line index 3
      // sits at 12 + 36 = 48.
      int y = 12 + Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() * j;
      g.drawString((String)lines.elementAt(j), 10, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  void drawAbout(Graphics g)
  {
    // Centers six 20-pixel rows: (128 - 105) / 2 = 11, so rows start at y 11 through 111.
    int top = (this.screenHeight - 21 * 5) / 2;
    drawBackground(g);
    drawCorners(g, 5, 5, this.screenWidth - 10, this.screenHeight - 10);
    g.setColor(16777215);
    g.drawString(texts[0], this.screenWidth / 2, top, Graphics.HCENTER | Graphics.TOP);
    g.drawString(texts[1], this.screenWidth / 2, top + 20, Graphics.HCENTER | Graphics.TOP);
    g.drawString(texts[3], this.screenWidth / 2, top + 40, Graphics.HCENTER | Graphics.TOP);
    g.drawString(texts[4], this.screenWidth / 2, top + 60, Graphics.HCENTER | Graphics.TOP);
    g.drawString(texts[5], this.screenWidth / 2, top + 80, Graphics.HCENTER | Graphics.TOP);
    g.drawString(texts[6], this.screenWidth / 2, top + 100, Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Five entries 17 pixels apart from y = screenHeight / 3 - 8 (34 at height 128); the entry equal
   * to selected is drawn 5 pixels further right.
   */
  void drawMenu(Graphics g, int selected)
  {
    int titleY = 9;
    int cellWidth = 32;
    int cellHeight = 16;
    int entryX = 20;
    int entryY = this.screenHeight / 3 - 8;
    this.backgroundMap.drawMap(g, 0, 0);
    // Centers a 103-pixel title: (128 - 103) / 2 = 12.
    drawSprite(g, this.titleSprite, (this.screenWidth - 103) / 2, titleY);
    // Every entry uses the same 32 by 16 window; only the source offset changes per entry.
    setSpriteRegion(this.menuSprite, 1, cellWidth, cellHeight);
    for (int entry = 0; entry < 5; entry++)
    {
      // Entry k takes row k of the menu sheet, 16 * k pixels down, so entry 3 reads from y 48.
      setSpriteRegion(this.menuSprite, 2, 0, cellHeight * entry);
      if (entry == selected)
        drawSprite(g, this.menuSprite, entryX + 5, entryY);
      else
        drawSprite(g, this.menuSprite, entryX, entryY);
      entryY += 17;
    }
  }

  void drawBackground(Graphics g)
  {
    // One extra column and row cover the remainder: with 24-pixel tiles, 128 / 24 + 1 = 6 columns
    // reach x 144, past the 128-pixel edge.
    for (int i = 0; i < this.screenWidth / this.tileImage.getWidth() + 1; i++)
      for (int j = 0; j < this.screenHeight / this.tileImage.getHeight() + 1; j++)
        g.drawImage(this.tileImage, this.tileImage.getWidth() * i, this.tileImage.getHeight() * j, Graphics.TOP | Graphics.LEFT);
  }

  void update()
  {
  }

  void drawNumber(Graphics g, int x, int y, int value)
  {
    // MIDP treats anchor 0 as TOP | LEFT.
    g.drawString("" + value, x, y, 0);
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

  void drawArrow(Graphics g, int upX, int upY, int downX, int downY)
  {
    // tick % 3 gives 0, 1 or 2, moving the up arrow up and the down arrow down by that much, so
    // the pair bobs as tick advances.
    int shift = this.tick % 3;
    // Both arrows are 10 by 5 windows: the up arrow from the sheet's top-left, the down arrow from
    // y 5.
    setSpriteRegion(this.arrowSprite, 1, 10, 5);
    setSpriteRegion(this.arrowSprite, 2, 0, 0);
    drawSprite(g, this.arrowSprite, upX, upY - shift);
    setSpriteRegion(this.arrowSprite, 2, 0, 5);
    drawSprite(g, this.arrowSprite, downX, downY + shift);
  }

  void drawCharacter(Graphics g, int x, int y, int code)
  {
    // Codes 1 to 26 map to consecutive strips at y 0 of the alpha sheet, 10 pixels high; 13, 14
    // and 23 are 10 wide, the rest 8, so the strips cover x 0 to 214 without gaps. Any other code,
    // including 0, draws nothing.
    if ((code >= 1) && (code <= 12))
    {
      setSpriteRegion(this.alphaSprite, 1, 8, 10);
      setSpriteRegion(this.alphaSprite, 2, 8 * (code - 1), 0);
      drawSprite(g, this.alphaSprite, x, y);
    }
    else if (code == 13)
    {
      setSpriteRegion(this.alphaSprite, 1, 10, 10);
      setSpriteRegion(this.alphaSprite, 2, 96, 0);
      drawSprite(g, this.alphaSprite, x, y);
    }
    else if (code == 14)
    {
      setSpriteRegion(this.alphaSprite, 1, 10, 10);
      setSpriteRegion(this.alphaSprite, 2, 106, 0);
      drawSprite(g, this.alphaSprite, x, y);
    }
    else if ((code > 14) && (code < 23))
    {
      setSpriteRegion(this.alphaSprite, 1, 8, 10);
      // For example, code 20 starts at 116 + 8 * 5 = 156.
      setSpriteRegion(this.alphaSprite, 2, 116 + 8 * (code - 15), 0);
      drawSprite(g, this.alphaSprite, x, y);
    }
    else if (code == 23)
    {
      setSpriteRegion(this.alphaSprite, 1, 10, 10);
      setSpriteRegion(this.alphaSprite, 2, 180, 0);
      drawSprite(g, this.alphaSprite, x, y);
    }
    else if ((code > 23) && (code < 27))
    {
      setSpriteRegion(this.alphaSprite, 1, 8, 10);
      // Codes 24, 25 and 26 start at 190, 198 and 206.
      setSpriteRegion(this.alphaSprite, 2, 190 + 8 * (code - 24), 0);
      drawSprite(g, this.alphaSprite, x, y);
    }
  }

  void drawRanking(Graphics g, int letter)
  {
    int top = 11;
    int shift = 0;
    // shift moves the whole table: 35 pixels at level 3, 5 at level 2, none otherwise.
    if (this.level == 3)
      shift = 35;
    else if (this.level == 2)
      shift = 5;
    drawBackground(g);
    g.drawString("排名", 40 + shift, top + shift, 0);
    g.drawString("名字", 24 + shift, top + 15 + shift, 0);
    g.drawString("积分", 70 + shift, top + 15 + shift, 0);
    for (int row = 0; row <= 4; row++)
    {
      drawNumber(g, 8 + shift, top + 35 + 15 * row + shift, row + 1);
      // Reads scores[0] to scores[4], so HighScores must hold at least five entries.
      drawNumber(g, 70 + shift, top + 35 + 15 * row + shift, this.scoreData.scores[row]);
    }
    for (int row = 0; row <= 4; row++)
    {
      // The row being edited is drawn below from nameLetters and letter instead.
      if (row == this.scoreData.latestSlot)
        continue;
      // each stored name packs three character codes in base 30
      int name = this.scoreData.names[row];
      // Unpacks the digits: name 1234 gives 1234 / 900 = 1, then 334 / 30 = 11, then 334 - 330 =
      // 4, so codes 1, 11 and 4.
      drawCharacter(g, 24 + shift, top + 35 + 15 * row + shift, name / 900);
      drawCharacter(g, 34 + shift, top + 35 + 15 * row + shift, (name - name / 900 * 900) / 30);
      drawCharacter(g, 44 + shift, top + 35 + 15 * row + shift, name - name / 900 * 900 - (name - name / 900 * 900) / 30 * 30);
    }
    // latestSlot 5 lies outside rows 0 to 4; editPos is forced to 3, so case 3 draws nameLetters
    // without arrows at y 11 + 35 + 75 = 121 when shift is 0.
    if (this.scoreData.latestSlot == 5)
      this.scoreData.editPos = 3;
    // editPos 0 to 2 picks which of the three characters shows the live choice letter, with
    // arrows above and below; the others come from nameLetters.
    switch (this.scoreData.editPos)
    {
    case 0:
      // Arrows sit one pixel left of the character column, 5 pixels above and 10 below the row's
      // y.
      drawArrow(g, 23 + shift, top + 35 + 15 * this.scoreData.latestSlot - 5 + shift, 23 + shift, top + 35 + 15 * this.scoreData.latestSlot + 10 + shift);
      drawCharacter(g, 24 + shift, top + 35 + 15 * this.scoreData.latestSlot + shift, letter);
      drawCharacter(g, 34 + shift, top + 35 + 15 * this.scoreData.latestSlot + shift, this.nameLetters[1]);
      drawCharacter(g, 44 + shift, top + 35 + 15 * this.scoreData.latestSlot + shift, this.nameLetters[2]);
      break;
    case 1:
      drawArrow(g, 33 + shift, top + 35 + 15 * this.scoreData.latestSlot - 5 + shift, 33 + shift, top + 35 + 15 * this.scoreData.latestSlot + 10 + shift);
      drawCharacter(g, 24 + shift, top + 35 + 15 * this.scoreData.latestSlot + shift, this.nameLetters[0]);
      drawCharacter(g, 34 + shift, top + 35 + 15 * this.scoreData.latestSlot + shift, letter);
      drawCharacter(g, 44 + shift, top + 35 + 15 * this.scoreData.latestSlot + shift, this.nameLetters[2]);
      break;
    case 2:
      drawArrow(g, 43 + shift, top + 35 + 15 * this.scoreData.latestSlot - 5 + shift, 43 + shift, top + 35 + 15 * this.scoreData.latestSlot + 10 + shift);
      drawCharacter(g, 24 + shift, top + 35 + 15 * this.scoreData.latestSlot + shift, this.nameLetters[0]);
      drawCharacter(g, 34 + shift, top + 35 + 15 * this.scoreData.latestSlot + shift, this.nameLetters[1]);
      drawCharacter(g, 44 + shift, top + 35 + 15 * this.scoreData.latestSlot + shift, letter);
      break;
    case 3:
      drawCharacter(g, 24 + shift, top + 35 + 15 * this.scoreData.latestSlot + shift, this.nameLetters[0]);
      drawCharacter(g, 34 + shift, top + 35 + 15 * this.scoreData.latestSlot + shift, this.nameLetters[1]);
      drawCharacter(g, 44 + shift, top + 35 + 15 * this.scoreData.latestSlot + shift, this.nameLetters[2]);
    }
  }

  Image loadImage(String path)
  {
    Image image = null;
    try
    {
      image = Image.createImage(path);
    }
    catch (Exception e)
    {
    }
    return image;
  }

  int nextRandom()
  {
    // Clearing the sign bit keeps results in 0 to Integer.MAX_VALUE; Integer.MIN_VALUE becomes 0.
    return random.nextInt() & Integer.MAX_VALUE;
  }

  /**
   * Shows a width by height window of the image, taken from source point (imgX, imgY), at
   * (clipX, clipY). setClip replaces the caller's clip rather than intersecting it; the old clip
   * is restored afterwards.
   */
  static void drawImageClipped(Graphics g, Image img, int clipX, int clipY, int imgX, int imgY, int width, int height)
  {
    int originalClipX = g.getClipX();
    int originalClipY = g.getClipY();
    int originalClipWidth = g.getClipWidth();
    int originalClipHeight = g.getClipHeight();
    g.setClip(clipX, clipY, width, height);
    // Offsetting by the source point puts (imgX, imgY) at (clipX, clipY): source x 96 drawn at x
    // 40 places the image at -56, so the clip shows columns 96 onward.
    g.drawImage(img, clipX - imgX, clipY - imgY, Graphics.TOP | Graphics.LEFT);
    g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
  }

  SizedImage loadSprite(int imageIndex, String name)
  {
    // Builds /images/<name>.png; the image handed to SizedImage is null when loading fails.
    return new SizedImage(loadImage(new StringBuffer().append("/images/").append(name).append(".png").toString()));
  }

  static void setSpriteRegion(SizedImage sprite, int mode, int horizontal, int vertical)
  {
    // Any mode other than 1 or 2 leaves the sprite unchanged.
    if (mode == 1)
    {
      sprite.width = horizontal;
      sprite.height = vertical;
    }
    else if (mode == 2)
    {
      sprite.offsetX = horizontal;
      sprite.offsetY = vertical;
    }
  }

  static void drawSprite(Graphics g, SizedImage sprite, int x, int y)
  {
    drawImageClipped(g, sprite.image, x, y, sprite.offsetX, sprite.offsetY, sprite.width, sprite.height);
  }

  void setRect(Rect rect, int x, int y, int width, int height)
  {
    rect.x = x;
    rect.y = y;
    rect.width = width;
    rect.height = height;
  }

  void fillRectColored(Graphics g, int index, Rect rect, int color)
  {
    g.setColor(color);
    g.fillRect(rect.x, rect.y, rect.width, rect.height);
  }

  int rgb(int red, int green, int blue)
  {
    // Each component must be 0 to 255; a larger value spills into the neighbouring field.
    return red << 16 | green << 8 | blue;
  }

  void drawFrame(Graphics paramGraphics, int paramInt, Rect paramRect)
  {
  }

  void drawCorners(Graphics g, int x, int y, int width, int height)
  {
    g.setColor(255, 23, 255);
    g.drawRect(x, y, width, height);
    // Each corner gets an L of a 6 by 3 and a 3 by 6 bar, inset 2 pixels; with x 5 and width 118,
    // the right-hand bars start at 115 and 118.
    g.fillRect(x + 2, y + 2, 6, 3);
    g.fillRect(x + 2, y + 2, 3, 6);
    g.fillRect(x + width - 8, y + 2, 6, 3);
    g.fillRect(x + width - 5, y + 2, 3, 6);
    g.fillRect(x + 2, y + height - 5, 6, 3);
    g.fillRect(x + 2, y + height - 8, 3, 6);
    g.fillRect(x + width - 8, y + height - 5, 6, 3);
    g.fillRect(x + width - 5, y + height - 8, 3, 6);
  }

  void drawSelector(Graphics g, int x, int y, int half, int color)
  {
    String glyph = "◆";
    Font font = g.getFont();
    g.setColor(color);
    // half picks the visible part: 1 the top, 2 the bottom moved up to y, 3 the left, 4 the right
    // moved left to x; other values draw nothing. Unlike drawImageClipped, the clip set here stays
    // on g afterwards.
    switch (half)
    {
    case 1:
      g.setClip(x, y, font.stringWidth(glyph), font.getHeight() / 2 - 1);
      g.drawString(glyph, x, y, Graphics.TOP | Graphics.LEFT);
      break;
    case 2:
      g.setClip(x, y, font.stringWidth(glyph), font.getHeight() / 2 - 1);
      // Drawing font.getHeight() / 2 - 1 higher puts the glyph's lower part inside the clip: with
      // a 14-pixel font, glyph rows 6 to 11 show.
      g.drawString(glyph, x, y - (font.getHeight() / 2 - 1), Graphics.TOP | Graphics.LEFT);
      break;
    case 3:
      g.setClip(x, y, font.stringWidth(glyph) / 2, font.getHeight());
      g.drawString(glyph, x, y, Graphics.TOP | Graphics.LEFT);
      break;
    case 4:
      g.setClip(x, y, font.stringWidth(glyph) / 2, font.getHeight());
      g.drawString(glyph, x - font.stringWidth(glyph) / 2, y, Graphics.TOP | Graphics.LEFT);
    }
  }
}
