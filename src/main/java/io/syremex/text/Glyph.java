package io.syremex.text;

import java.nio.ByteBuffer;

/**
 * One rendered character: its box in pixels, its advance and its ARGB_8888 pixels.
 */
public class Glyph {

    public int x, y, width, height;

    /**
     * Horizontal distance to the next glyph's origin.
     */
    public float advance;

    public ByteBuffer bitmap;

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
