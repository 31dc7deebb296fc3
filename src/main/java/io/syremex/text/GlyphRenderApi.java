package io.syremex.text;

import io.syremex.collections.Array;
import io.syremex.lang.interfaces.Callback;

/**
 * Platform side of text rendering: rasterises glyphs, text lines and glyph atlases.
 */
public abstract class GlyphRenderApi {

    /**
     * Renders one code point of the font into the glyph and passes it to response.
     */
    abstract void setGlyph(Glyph glyph, int codePoint, io.syremex.text.api.Font font, Callback<Glyph> response);

    public abstract void getText(String text, io.syremex.text.api.Font font, float scale, Callback<TextImage> response);

    public abstract void getParagraph(String text, int maxWidth, int height, io.syremex.text.api.Font font, float scale, Callback<TextImage> response);

    /**
     * Packs the nodes into a width x height atlas and passes it, with its pixels, to response.
     */
    public abstract void getAtlas(Array<AtlasNode> list, int width, int height, int padding, boolean unused, boolean rotated, Callback<GlyphsAtlas> response);

    abstract boolean canDisplay(int codePoint, io.syremex.text.api.Font font);

    /**
     * Places the nodes in rows, left to right, each row below the tallest node of the one before,
     * with padding pixels around every node, and sets each node's position and region. Null
     * nodes are skipped; nodes past a full atlas are left out of its glyphs. This packer does not
     * rotate nodes and reads neither unused nor rotated.
     */
    GlyphsAtlas pack(Array<AtlasNode> list, int width, int height, int padding, boolean unused, boolean rotated) {
        GlyphsAtlas atlas = new GlyphsAtlas(width, height);

        int x = padding, y = padding, rowHeight = 0;
        for (int i = 0; i < list.size; i++) {
            AtlasNode node = list.get(i);
            if (node == null) continue;

            int w = (int) Math.ceil(node.width);
            int h = (int) Math.ceil(node.height);
            if (x + w + padding > width) {
                x = padding;
                y += rowHeight + padding;
                rowHeight = 0;
            }
            if (y + h + padding > height) break;

            node.x = x;
            node.y = y;
            // Pixel row 0 is the top of the texture, so the top of the node has the smaller v.
            node.region.u.to((float) x / width, (float) (x + w) / width);
            node.region.v.to((float) (y + h) / height, (float) y / height);
            atlas.glyphs.add(node);

            x += w + padding;
            rowHeight = Math.max(rowHeight, h);
        }
        return atlas;
    }

    /**
     * Releases what the renderer holds. This base holds nothing.
     */
    public void free() {
    }
}
