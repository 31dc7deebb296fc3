package io.syremex.text;

/**
 * A line of text drawn into one image, with the size it is shown at.
 */
public class TextImage {

    public final BitmapImage image;

    /**
     * The text drawn; GlyphRender clears it once the image is made.
     */
    public String value;

    public float width, height;

    public TextImage(BitmapImage image, String text) {
        this.image = image;
        this.value = text;
        this.width = image.get().getWidth();
        this.height = image.get().getHeight();
    }

    /**
     * Scales the shown size, e.g. 100 x 20 by 0.5 gives 50 x 10.
     */
    public TextImage mul(float scale) {
        width *= scale;
        height *= scale;
        return this;
    }
}
