/**
 * Four package-visible int fields, x, y, width and height, and no methods.
 */
public class Rect {
    int x;
    int y;
    int width;
    int height;
}
