package io.syremex.text;

import io.syremex.collections.Array;

import java.nio.ByteBuffer;

/**
 * Packed atlas: the nodes placed in it, its size and its ARGB_8888 pixels.
 */
public class GlyphsAtlas {

    public ByteBuffer data;

    public final Array<AtlasNode> glyphs = new Array<>();

    public float width, height;

    public GlyphsAtlas(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
