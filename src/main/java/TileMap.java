/*
 * Holds a grid of 16-bit tile entries read from a stream and draws the part that falls within a
 * 128 by 128 pixel view. Each entry's low byte picks a tile from the tileset, counted left to
 * right and then row by row. Its high byte carries flip and rotate bits, which drawTile turns into
 * source offsets and a DirectGraphics transform. Entries of -1 are left empty. init must run
 * before readTiles because it sizes the grid, and setTileset before drawMap.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    public static final short FLIP_X = 8192;
    public static final short FLIP_Y = 16384;
    public static final short ROTATE = 4096;
    public static final short FLIP_XY = 24576;
    public static final short FLIP_XY_ROTATE_90 = 24666;

    public short tiles[][];
    private short tileWidth;
    private short tileHeight;
    private short columns;
    private short rows;

    private short mapWidth;
    private short mapHeight;
    private Image tileset;
    private short tilesetWidth;
    private short tilesetHeight;

    public TileMap() {
    }

    public void init(short tileWidth, short tileHeight, short columns, short rows) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.columns = columns;
        this.rows = rows;

        // Pixel size is tile size times count, cast to short. Example: 16 pixel tiles in 20
        // columns give 320.
        this.mapWidth = (short) (this.tileWidth * this.columns);
        this.mapHeight = (short) (this.tileHeight * this.rows);

        this.tiles = new short[this.rows][this.columns];
    }

    public void setTileset(Image tileset) {
        this.tileset = tileset;
        this.tilesetWidth = (short) tileset.getWidth();
        this.tilesetHeight = (short) tileset.getHeight();
    }

    public void readTiles(InputStream is) {
        try {
            for (int r = 0; r < rows; r++) {
                for (int col = 0; col < columns; col++) {
                    // Entries fill row by row at two bytes each, so the stream must hold rows *
                    // columns * 2 bytes.
                    tiles[r][col] = readShort(is);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawMap(Graphics g, int mapX, int mapY) {
        int startCol = mapX / this.tileWidth;
        int startRow = mapY / this.tileHeight;

        // Takes the tiles touching the 128 pixel view, limited to the last column and row.
        // Example: with 16 pixel tiles and mapX 40, columns 2 to 10 are drawn, and offsetX of -8
        // shifts the first one partly off screen.
        int endCol = (mapX + 128) / this.tileWidth;
        endCol = (columns - 1) > endCol ? endCol : (columns - 1);
        int endRow = (mapY + 128) / this.tileHeight;
        endRow = (rows - 1) > endRow ? endRow : (rows - 1);
        int offsetX = -mapX % this.tileWidth;
        int offsetY = -mapY % this.tileHeight;
        try {
            for (int row = startRow; row <= endRow; row++) {
                for (int col = startCol; col <= endCol; col++) {
                    if (tiles[row][col] != -1) {
                        int x = offsetX + (col - startCol) * this.tileWidth;
                        int y = offsetY + (row - startRow) * this.tileHeight;
                        short grid = tiles[row][col];
                        // Example: with a 64 wide tileset and 16 pixel tiles there are 4 tiles per
                        // row, so index 6 comes from srcX 32, srcY 16.
                        int srcX = ((grid & 0xff) % (tilesetWidth / tileWidth)) * tileWidth;
                        int srcY = ((grid & 0xff) / (tilesetWidth / tileWidth)) * tileHeight;

                        drawTile(g, x, y, this.tileset, srcX, srcY, this.tileWidth, this.tileHeight, this.tilesetWidth, this.tilesetHeight, (tiles[row][col] & 0xff00));
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e1) {
            e1.printStackTrace();
        }

        // Each drawTile narrows the clip, so the full view clip is set again at the end.
        g.setClip(0, 0, 128, 128);
    }

    public static short readShort(InputStream is) {
        short s = 0;
        short b[] = new short[2];
        try {
            // little-endian: low byte first
            b[0] = (short) is.read();
            b[1] = (short) is.read();
            // Example: bytes 0x34 then 0x12 give 0x1234.
            s = (short) ((b[1] << 8) + b[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Clips to the destination cell, then draws the whole image shifted so the chosen cell lands
     * at x, y.
     */
    public static void drawTile(Graphics g, int x, int y, Image img, int srcX, int srcY,
                                int srcWidth, int srcHeight, int srcImgWidth, int srcImgHeight, int tileFlags) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        g.setClip(x, y, srcWidth, srcHeight);

        if ((tileFlags & FLIP_X) != 0) {
            // A flip mirrors the whole image, so the cell is taken from its mirrored position.
            // Example: in a 64 wide image, a 16 wide cell at x 16 becomes x 32.
            srcX = srcImgWidth - (srcX + srcWidth);
        }

        if ((tileFlags & FLIP_Y) != 0) {
            srcY = srcImgHeight - (srcY + srcHeight);
        }

        if ((tileFlags & ROTATE) != 0) {
            // The ROTATE bit is swapped for the DirectGraphics 90 degree flag, and the source
            // position moves to where the cell lands in the rotated image.
            tileFlags &= ~ROTATE;
            tileFlags |= DirectGraphics.ROTATE_90;

            int temp = srcX;
            srcX = srcY;
            srcY = srcImgWidth - (temp + srcWidth);
        }
        try {
            dg.drawImage(img, x - srcX, y - srcY, 0, tileFlags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
