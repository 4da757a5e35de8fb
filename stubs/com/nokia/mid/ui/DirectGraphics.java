// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// only what this game calls, built on MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Drawing with image manipulation. The manipulation sums the flips 8192 (horizontal) and 16384
 * (vertical) and a rotation; the flips are applied first, then the image is turned
 * counter-clockwise.
 */
public interface DirectGraphics {
    int ROTATE_90 = 90;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
