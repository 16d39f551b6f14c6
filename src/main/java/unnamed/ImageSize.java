/*
 * Holds a fixed width and height in pixels, set once by the constructor and read through two
 * getters.
 */
package unnamed;

/** A width and height in pixels. */
public class ImageSize {
    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
