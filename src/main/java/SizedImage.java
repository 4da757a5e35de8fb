/*
 * Pairs an image with an offset, zero at first, and with its size, which is read from the image; a
 * null image leaves width and height at 0.
 */
import javax.microedition.lcdui.Image;

public class SizedImage {
    Image image;
    int offsetX;
    int offsetY;
    int width;
    int height;

    public SizedImage(Image image) {
        this.image = image;
        this.offsetX = 0;
        this.offsetY = 0;
        if (image != null) {
            this.width = image.getWidth();
            this.height = image.getHeight();
        }
    }
}
