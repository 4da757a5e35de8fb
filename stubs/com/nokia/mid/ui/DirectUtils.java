// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// only what this game calls, built on MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    private static final int FLIP_HORIZONTAL = 8192;
    private static final int FLIP_VERTICAL = 16384;

    /**
     * MIDP transforms mirror first and then turn clockwise: index mirror * 4 + quarter turns.
     */
    private static final int[] TRANSFORMS = {
        Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270,
        Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270
    };

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                boolean flipX = (manipulation & FLIP_HORIZONTAL) != 0;
                boolean flipY = (manipulation & FLIP_VERTICAL) != 0;
                // A vertical flip is a mirror turned by half; a counter-clockwise quarter turn is
                // three clockwise ones.
                int turns = (flipY ? 2 : 0) + (manipulation & 0x1ff) / ROTATE_90 * 3;
                int mirror = flipX != flipY ? 4 : 0;
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[mirror + turns % 4],
                        x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
