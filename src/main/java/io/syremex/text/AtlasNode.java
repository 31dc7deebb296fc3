package io.syremex.text;

import io.syremex.graphics.textures.TextureRegion;

/**
 * One image placed in a glyph atlas: its pixels until the atlas is drawn, its place in the atlas
 * and the region of the atlas texture it covers.
 */
public class AtlasNode {

    /**
     * The pixels to draw into the atlas; null once freed.
     */
    public BitmapImage image;

    /**
     * Texture coordinates in the atlas: u.x/u.y left/right, v.x/v.y bottom/top.
     */
    public final TextureRegion region = new TextureRegion();

    /**
     * Top-left corner in the atlas, in pixels, set by GlyphRenderApi.pack.
     */
    public int x, y;

    public float width, height;

    /**
     * The texture this node's atlas is bound to, for renders that sample several.
     */
    public int textureIndex;

    public AtlasNode(BitmapImage image) {
        this.image = image;
        this.width = image.get().getWidth();
        this.height = image.get().getHeight();
    }

    /**
     * Recycles the pixels; the placement and region stay.
     */
    public void free() {
        image.get().recycle();
        image = null;
    }
}
